/*
 * Shows a toast with the given text, briefly through s and for longer through l.
 */
package jeremy.plshortlib.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 统一管理类
 */
public class ToastUtils {

    //短时间显示Toast
    public static void s(Context context, String message) {
        // Toast.makeText needs a thread with a Looper, normally the UI thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    //长时间显示Toast
    public static void l(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
