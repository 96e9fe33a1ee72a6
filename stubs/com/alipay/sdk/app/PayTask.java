/*
 * Replaces Alipay's SDK (com.alipay.sdk.app.PayTask), which can't answer here (no Alipay app or server): the
 * members ui.recharge.RechargeActivity calls. Pay is answered unpaid: resultStatus 6001, the user cancelled.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Pays the signed order (run off the main thread, as Alipay's blocks until the user is done).
     *
     * @return resultStatus, result and memo, as Alipay's
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
