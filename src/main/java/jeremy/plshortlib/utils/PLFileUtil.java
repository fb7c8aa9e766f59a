/*
 * Asks the media scanner to index a file so that it appears in media apps. Below Android 4.4 it
 * broadcasts a scan-file intent carrying the file Uri. From 4.4 on it passes the path to
 * MediaScanner.
 */
package jeremy.plshortlib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

public class PLFileUtil {

    private static final String ACTION_MEDIA_SCANNER_SCAN_DIR = "android.intent.action.MEDIA_SCANNER_SCAN_DIR";

    public static void scanFile(Context ctx, String path) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            scanFileAsync(ctx, Uri.fromFile(new File(path)));
        } else {
            MediaScanner scanner = new MediaScanner(ctx);
            scanner.scanFile(path, null);
        }
    }

    private static void scanFileAsync(Context ctx, Uri filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(filePath);
        // sendBroadcast returns at once, and the scan itself runs later.
        ctx.sendBroadcast(scanIntent);
    }

    private static void scanDirAsync(Context ctx, Uri dir) {
        Intent scanIntent = new Intent(ACTION_MEDIA_SCANNER_SCAN_DIR);
        scanIntent.setData(dir);
        ctx.sendBroadcast(scanIntent);
    }
}
