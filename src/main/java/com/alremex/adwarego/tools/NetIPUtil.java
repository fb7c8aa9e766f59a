package com.alremex.adwarego.tools;

import android.os.Handler;
import android.os.Looper;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the public-IP service named by the setting net_ip_url, which answers "ip(location)".
 */
public class NetIPUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void getNetIp(final OnHttpLinstener listener) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                String ip = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(
                            MyApplication.getContext().getString(R.string.net_ip_url)).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                        in.close();
                        ip = out.toString("UTF-8").trim();
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    L.e("getNetIp: " + e.getMessage());
                }
                final String result = ip;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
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
