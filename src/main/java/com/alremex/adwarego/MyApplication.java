package com.alremex.adwarego;

import android.app.Application;
import android.content.Context;

import jeremy.plshortlib.PLShortUtil;

/**
 * The application: holds the context that the app's static helpers read and runs the start-up
 * set-up that no screen does.
 */
public class MyApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        GPUImageUtil.get().init(this);
        PLShortUtil.init(this);
    }
}
