/*
 * Shows toasts through two cached Toast instances. default_toast serves the show, showShort and
 * showLong family: one object is reused, so a new message replaces the text and duration of the
 * one already built instead of creating another. toast serves showCenter; it is created once on
 * the application context with centred gravity. Each cache is dropped only by its own cancel
 * method, after which the next call builds a fresh Toast. The isShow flag silences only the show
 * family, and showCenter ignores it.
 */
package com.alremex.adwarego.tools;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.alremex.adwarego.MyApplication;

/**
 * Toast统一管理类
 */

public class T {
    /**
     * Public switch read by both show overloads; when false they return without touching any
     * toast.
     */
    public static boolean isShow = true;

    /**
     * Toast对象
     */
    private static Toast default_toast;
    private static Toast toast;

    private T() {
        /** 不能被实例化*/
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 短时间显示Toast
     *
     * @param context 上下文环境
     * @param message 显示内容
     */
    public static void showShort(Context context, CharSequence message) {
        if (context != null) show(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * 短时间显示Toast
     *
     * @param context 上下文环境
     * @param message 显示内容
     **/
    public static void showShort(Context context, int message) {
        if (context != null) show(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * 长时间显示Toast
     *
     * @param context 上下文环境
     * @param message 显示内容
     **/
    public static void showLong(Context context, CharSequence message) {
        if (context != null) show(context, message, Toast.LENGTH_LONG);
    }

    /**
     * 长时间显示Toast
     *
     * @param context 上下文环境
     * @param message 显示内容
     **/
    public static void showLong(Context context, int message) {
        if (context != null) show(context, message, Toast.LENGTH_LONG);
    }

    /**
     * 自定义显示Toast时间
     *
     * @param context  上下文环境
     * @param message  显示内容
     * @param duration 显示时长
     **/
    public static void show(Context context, CharSequence message, int duration) {
        if (context != null && isShow) {
            if (context instanceof Activity) {
                // An Activity context is replaced by its application context, so the cached
                // default_toast is built on the application context rather than on the Activity.
                context = context.getApplicationContext();
            }
            // The message and duration given to makeText matter only on the first call. Every
            // call, including the first, then sets both explicitly on the reused instance.
            if (default_toast == null) {
                default_toast = Toast.makeText(context, message, duration);
            }
            default_toast.setText(message);
            default_toast.setDuration(duration);
            default_toast.show();
        }
    }

    /**
     * 自定义显示Toast时间
     *
     * @param context  上下文环境
     * @param message  显示内容
     * @param duration 显示时长
     **/
    public static void show(Context context, int message, int duration) {
        if (context != null && isShow) {
            // This overload takes a string resource id and uses the given context as it is when
            // the toast is first created.
            if (default_toast == null) {
                default_toast = Toast.makeText(context, message, duration);
            }
            default_toast.setText(message);
            default_toast.setDuration(duration);
            default_toast.show();
        }
    }

    public static void cancel() {
        // Nulling the field after cancel makes the next show call create a new Toast instead of
        // reusing the cancelled one.
        if (default_toast != null) {
            default_toast.cancel();
            default_toast = null;
        }
    }

    public static void showCenter(String msg) {
        if (msg != null) {
            // The centred toast is always LENGTH_LONG. Gravity is set only when it is created, and
            // later calls just swap the text; a null msg does nothing.
            if (toast == null) {
                toast = Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setText(msg);
            } else {
                toast.setText(msg);
            }
            toast.show();
        }
    }

    public static void cancelCenter() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
