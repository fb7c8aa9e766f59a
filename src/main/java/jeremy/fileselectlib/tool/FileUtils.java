/*
 * Turns a file path into a Uri: a FileProvider content Uri from Android 7.0 (API 24) on, and a
 * plain file Uri on older versions.
 */
package jeremy.fileselectlib.tool;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {
    /****
     * 获取文件Uri，区分7.0
     **/
    public static Uri getFileUri(Context context, String filePath) {
        Uri localFileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws IllegalArgumentException.
            localFileUri = FileProvider.getUriForFile(context, "com.alremex.adwarego.fileProvider", new File(filePath));
        } else {
            localFileUri = Uri.fromFile(new File(filePath));
        }
        return localFileUri;
    }
}
