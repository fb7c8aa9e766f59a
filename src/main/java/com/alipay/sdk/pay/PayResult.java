/*
 * Keeps two entries of the raw payment map as strings; a null map, or a map that lacks either key,
 * leaves that field null.
 */
package com.alipay.sdk.pay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付结果：从 PayTask.payV2 返回的 Map 中取出 resultStatus、result。
 * resultStatus 为 "9000" 表示支付成功（AlipayUtil 据此判断）。
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // Keys other than these two are ignored, and TextUtils.equals compares a null key without
        // throwing.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            }
        }
    }

    /**
     * 支付状态码，"9000" 为成功。
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * 同步返回的需要验证的信息。
     */
    public String getResult() {
        return result;
    }
}
