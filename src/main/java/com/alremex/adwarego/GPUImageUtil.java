/*
 * Lazily created singleton. Once init is called with the Application, it creates a video
 * subdirectory under the app's preferred cache location and returns that path. Before init, the
 * path is null.
 */
package com.alremex.adwarego;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class GPUImageUtil {

    private String videoPath;

    //应用管理
    private Context context;
    private static GPUImageUtil gpuImageUtil;

    public static GPUImageUtil get() {
        if (gpuImageUtil == null) {
            gpuImageUtil = new GPUImageUtil();
        }
        return gpuImageUtil;
    }

    private GPUImageUtil() {
    }

    public void init(Application application) {
        context = application;
        // For example, with external storage mounted this is the external cache directory plus
        // /video.
        videoPath = getBaseCacheDir(context) + File.separator + "video";
        File file = new File(videoPath);
        if (!file.exists()){
            file.mkdirs();
        }
        Log.e("TAG","GPUImageUtil path:"+getVideoCacheDir());
        initVCamera();
    }

    private void initVCamera() {
    }

    /**
     * Prefers the app's external cache directory when storage is mounted, then the external
     * storage root, and falls back to the internal cache directory otherwise.
     */
    public static String getBaseCacheDir(Context context) {

        String storagePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (context.getExternalCacheDir() != null) {
                storagePath = context.getExternalCacheDir().getAbsolutePath();
            } else if (Environment.getExternalStorageDirectory() != null) {
                storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                storagePath = context.getCacheDir().getAbsolutePath();
            }
        } else {
            storagePath = context.getCacheDir().getAbsolutePath();
        }

        return storagePath;
    }



    public String getVideoCacheDir(){
        return videoPath;
    }

}
