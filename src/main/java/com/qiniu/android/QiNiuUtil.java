package com.qiniu.android;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

import java.io.File;

/**
 * 七牛上传封装：用一个 UploadManager 上传文件，进度与结果经 OnUploadListener 回调。
 */
public class QiNiuUtil {

    /**
     * The upload host. The zone builds "http://" + this name (useHttps is off), and the JVM proxy
     * settings (http.proxyHost/http.proxyPort) send that plain-http host to the local stub server.
     */
    private static final String UP_HOST = "upload.qiniu.example";

    private static QiNiuUtil qiNiuUtil;

    private final UploadManager uploadManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized QiNiuUtil get() {
        if (qiNiuUtil == null) {
            qiNiuUtil = new QiNiuUtil();
        }
        return qiNiuUtil;
    }

    private QiNiuUtil() {
        Configuration config = new Configuration.Builder()
                .zone(new FixedZone(new String[]{UP_HOST}))
                .useHttps(false)
                .build();
        uploadManager = new UploadManager(config);
    }

    /**
     * 上传文件。progress 的 percent 为 0~1；complete 与 error 在主线程回调
     * （调用方在 error 里直接操作界面）。
     */
    public void uploadFile(String token, String key, File file, final OnUploadListener listener) {
        UploadOptions options = new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                listener.progress(key, percent);
            }
        }, null);
        uploadManager.put(file, key, token, new UpCompletionHandler() {
            @Override
            public void complete(final String key, final ResponseInfo info, final JSONObject response) {
                // The SDK reports some failures (a bad token, an empty file) on the calling thread,
                // so the result is always handed to the main thread here.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (info.isOK()) {
                            listener.complete(key, info, response);
                        } else {
                            listener.error(info, info.error);
                        }
                    }
                });
            }
        }, options);
    }

    public interface OnUploadListener {
        void progress(String key, double percent);

        void complete(String key, ResponseInfo info, JSONObject response);

        void error(ResponseInfo info, String message);
    }
}
