/*
 * Starts an Alipay order payment and reports the outcome to a caller-supplied listener. payV2
 * stores the listener, then runs the SDK's PayTask on a new thread. That thread wraps the result
 * map in a message tagged SDK_PAY_FLAG and posts it to mHandler, which turns the status into
 * onSuccess or onFiled on the handler's thread. When APPID is empty, a warning dialog is shown
 * instead, and onFiled fires once the user confirms it.
 */
package com.alipay.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AlipayUtil {
    // 商户PID
    public static final String PID = "";
    // 商户收款账号
    public static final String TARGET_ID = "";
    public static final String APPID = "YOUR_ALIPAY_APPID";
    // 支付宝账户登录授权业务
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Message code for a payment result; handleMessage acts only on this code and ignores any
     * other.
     */
    private static final int SDK_PAY_FLAG = 1;
    Activity activity;

    public AlipayUtil(Activity activity) {
        this.activity = activity;
    }

    private OnAlipayListener onAlipayListener;

    public void payV2(final String orderInfo, OnAlipayListener onAlipayListener) {
        // The field is read only when the result arrives, so calling again before the first result
        // comes back sends that first result to the newer listener.
        this.onAlipayListener = onAlipayListener;
        if (TextUtils.isEmpty(APPID)) {
            new AlertDialog.Builder(activity).setTitle("警告").setMessage("需要配置APPID")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                            if (onAlipayListener != null) {
                                onAlipayListener.onFiled();
                            }
                        }
                    }).show();
            return;
        }
        // The SDK call runs on a separate thread, and its result reaches the listener only through
        // mHandler, never from this thread directly.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * 获取支付宝 SDK 版本号。
     */
    public void getSDKVersion() {
        PayTask payTask = new PayTask(activity);
        payTask.getVersion();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    // Any status other than "9000", including a missing one, takes the onFiled
                    // branch.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        if (onAlipayListener != null) {
                            onAlipayListener.onSuccess();
                        }
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        if (onAlipayListener != null) {
                            onAlipayListener.onFiled();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public interface OnAlipayListener {
        void onSuccess();

        void onFiled();
    }
}
