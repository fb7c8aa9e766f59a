/*
 * Fetches the public-IP answer on a pool thread and hands it to the listener on the main thread. A
 * null answer or an exception becomes onFail with code -1; any other answer becomes onSuccess with
 * code 0 and the trimmed text.
 */
package com.alremex.adwarego.tools;

import android.os.Handler;
import android.os.Looper;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.http.HttpRequest;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;

/**
 * Asks the public-IP service named by the setting net_ip_url, which answers "ip(location)".
 */
public class NetIPUtil {

    /**
     * Bound to the main looper, so listener callbacks run where they may touch views.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void getNetIp(final OnHttpLinstener listener) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                String ip = null;
                try {
                    String answer = HttpRequest.doGet(MyApplication.getContext().getString(R.string.net_ip_url));
                    ip = answer == null ? null : answer.trim();
                } catch (Exception e) {
                    L.e("getNetIp: " + e.getMessage());
                }
                // A final copy is needed so the inner Runnable can capture it.
                final String result = ip;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty answer still counts as success, because only null is treated as
                        // failure.
                        if (result == null) {
                            listener.onFail(-1, "请求失败");
                        } else {
                            listener.onSuccess(0, result);
                        }
                    }
                });
            }
        });
    }
}
