package com.ixvovan.e_running.entity;

import java.util.Map;

/**
 * Alipay's sign-in answer (AuthTask.authV2): resultStatus ("9000" done, "6001" cancelled, "6002"
 * network, "4000" system error) and, inside the "&"-joined result, result_code ("200" ok, "202"
 * system error, "1005" account frozen) and auth_code. A missing value is "", never null.
 */
public class AuthResult {
    private String resultStatus = "";
    private String resultCode = "";
    private String authCode = "";

    /**
     * @param removeBrackets strip the quotes Alipay puts around the result's values
     */
    public AuthResult(Map<String, String> raw, boolean removeBrackets) {
        if (raw.get("resultStatus") != null) {
            resultStatus = raw.get("resultStatus");
        }
        String result = raw.get("result");
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            int equals = pair.indexOf('=');
            if (equals < 0) {
                continue;
            }
            String value = pair.substring(equals + 1);
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            switch (pair.substring(0, equals)) {
                case "result_code":
                    resultCode = value;
                    break;
                case "auth_code":
                    authCode = value;
                    break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
