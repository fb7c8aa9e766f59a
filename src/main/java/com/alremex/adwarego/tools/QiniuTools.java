/*
 * Uploads a local file in two stages. First, a JSON request carrying the type and file name is run
 * on the shared thread pool to fetch an upload token. Then a newly started thread hands that
 * token, the file and its name to QiNiuUtil. Every outcome goes to the caller's
 * OnQiniuUploadListener, which may be null. It gets error for an empty path, a failed or
 * unparsable token response, or an upload error; progress while sending; and complete with an
 * address built from the file name.
 */
package com.alremex.adwarego.tools;

import android.text.TextUtils;

import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.qiniu.android.QiNiuUtil;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;

import org.json.JSONObject;

public class QiniuTools {
    /**
     * 上传文件
     */
    public static void upLoad(String type, String filePath, String fileName, OnQiniuUploadListener listener) {
        getToken(type, filePath, fileName, listener);
    }

    /**
     * 获取token，成功后上传文件
     */
    private static void getToken(final String type, final String filePath, final String fileName, final OnQiniuUploadListener listener) {
        // Checked before any request is made, so a null or empty path reports an error at once and
        // no token is fetched.
        if (TextUtils.isEmpty(filePath)) {
            if (listener != null) listener.error("未选择文件");
            return;
        }
        String param = Common.CreateJsonData(
                new String[]{"type", type},
                new String[]{"file", fileName});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getToken, param, new OnHttpLinstener() {
            @Override
            public void onSuccess(int where, String result) {
                // A null result from Common.fromJson counts as failure and the raw response text
                // is passed to error. A parsed object with a null token still goes on to the
                // upload step.
                MainTokenJson mainJson = Common.fromJson(result, MainTokenJson.class);
                if (mainJson == null){
                    if (listener != null) listener.error(result);
                }else {
                    QiNiuUploadFile(mainJson.token, filePath, fileName, listener);
                }
            }

            @Override
            public void onFail(int where, String result) {
                if (listener != null) listener.error(result);
            }
        }));
    }

    /**
     * 七牛上传文件
     */
    private static void QiNiuUploadFile(final String token, final String filePath, final String fileName,
                                        final OnQiniuUploadListener listener) {
        // The upload runs on its own new thread, not on the thread pool used for the token
        // request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                QiNiuUtil.get().uploadFile(token, fileName, file, new QiNiuUtil.OnUploadListener() {
                    @Override
                    public void progress(String key, double percent) {
                        if (listener != null) listener.progress(percent);
                    }

                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        L.e("response:" + info + "\n" + response);
                        // The key and response from the upload are only logged. The string passed
                        // to complete is a fixed address prefix plus the requested fileName, so it
                        // matches the stored object only when the upload kept that name.
                        if (listener != null) listener.complete("http://files.example/" + fileName);
                    }

                    @Override
                    public void error(ResponseInfo info, String error) {
                        if (listener != null) listener.error(error);
                    }
                });
            }
        }).start();
    }

    /**
     * Target type for parsing the token response; only its token field is read.
     */
    class MainTokenJson {
        String token;
    }

    //成功失败的回调
    public interface OnQiniuUploadListener {
        public void complete(String key);

        public void error(String error);

        public void progress(double percent);
    }
}
