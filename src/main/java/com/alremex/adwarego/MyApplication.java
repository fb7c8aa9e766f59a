package com.alremex.adwarego;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.support.multidex.MultiDex;

import com.alremex.adwarego.loaddex.LoadResActivity;

import java.io.FileInputStream;

import jeremy.plshortlib.PLShortUtil;

/**
 * The application: holds the context that the app's static helpers read and runs the start-up
 * set-up that no screen does.
 */
public class MyApplication extends Application {

    /**
     * LoadResActivity's process, as the manifest names it.
     */
    private static final String LOAD_DEX_PROCESS = ":loaddex";
    private static final long LOAD_DEX_TIMEOUT = 60 * 1000;

    private static Context context;

    private boolean loadDexProcess;

    public static Context getContext() {
        return context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        loadDexProcess = isLoadDexProcess();
        if (loadDexProcess) {
            // LoadResActivity installs the dex itself in this process.
            return;
        }
        String vmVersion = System.getProperty("java.vm.version");
        if (vmVersion != null && vmVersion.startsWith("1.")) {
            // A VM without native multidex takes long for the first install: the splash does it
            // in its own process while this one waits, then the install here is quick.
            waitForLoadDex(base);
        }
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        if (loadDexProcess) {
            return;
        }
        GPUImageUtil.get().init(this);
        PLShortUtil.init(this);
    }

    private void waitForLoadDex(Context base) {
        base.startActivity(new Intent(base, LoadResActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ActivityManager am = (ActivityManager) base.getSystemService(Context.ACTIVITY_SERVICE);
        String process = base.getPackageName() + LOAD_DEX_PROCESS;
        long start = System.currentTimeMillis();
        boolean seen = false;
        while (System.currentTimeMillis() - start < LOAD_DEX_TIMEOUT) {
            boolean running = false;
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                running |= process.equals(info.processName);
            }
            if (seen && !running) {
                return;
            }
            seen |= running;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean isLoadDexProcess() {
        try (FileInputStream in = new FileInputStream("/proc/" + Process.myPid() + "/cmdline")) {
            byte[] buffer = new byte[256];
            int n = in.read(buffer);
            return n > 0 && new String(buffer, 0, n).trim().endsWith(LOAD_DEX_PROCESS);
        } catch (Exception e) {
            return false;
        }
    }
}
