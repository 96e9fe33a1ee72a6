package com.ixvovan.e_running.ui.recharge;

import java.util.Map;

/**
 * Alipay's pay answer (PayTask.payV2): resultStatus 9000 paid, 8000 in progress, 4000 failed, 5000
 * repeated request, 6001 cancelled, 6002 network error, 6004 result unknown.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
