/*
 * Asks the system media scanner to index one file. scanFile stores the path and type, then
 * connects. The connect callback issues the scan, and the scan-complete callback disconnects. Path
 * and type are fields read later in the callback, so a second scanFile call before the connection
 * opens replaces the first file.
 */
package jeremy.plshortlib.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * 通知系统媒体库扫描一个文件：连接 MediaScannerConnection，连上后扫描，扫描完成后断开。
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection connection;
    private String path;
    private String mimeType;

    public MediaScanner(Context context) {
        connection = new MediaScannerConnection(context, this);
    }

    /**
     * mime 为 null 时由扫描器按扩展名判断类型。
     */
    public void scanFile(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
        // Connecting is asynchronous; the scan itself happens in onMediaScannerConnected.
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(path, mimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}
