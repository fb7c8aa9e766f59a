/*
 * Passes log calls to android.util.Log only while the static isDebug flag is true; the
 * one-argument forms use the fixed tag.
 */
package com.alremex.adwarego.tools;

import android.util.Log;

/**
 * Log统一管理类: a switchable wrapper of android.util.Log; the one-argument forms use TAG.
 */
public class L {

    /**
     * Public and mutable: setting it to false silences every method here.
     */
    public static boolean isDebug = true;
    private static final String TAG = "adwarego";

    private L() {
        // Throwing here blocks instantiation even through reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void i(String tag, String msg) {
        // String.valueOf passes a null message on as the text "null".
        if (isDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        if (isDebug) Log.v(tag, String.valueOf(msg));
    }
}
