/**
 * Billing stand-in for Alipay's PayTask: there is no Alipay app or server here, so every payment
 * answers unpaid (resultStatus "6001", user cancelled).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "not paid (stand-in)");
        return result;
    }

    public String getVersion() {
        return "stand-in";
    }
}
