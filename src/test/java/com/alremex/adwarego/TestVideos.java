package com.alremex.adwarego;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Videos on the phone, as the pickers find them: a file in external storage, its row in the
 * media store (Robolectric has no media provider, so a small one stands in for it), and the frame
 * a retriever gives for it (Robolectric decodes no video).
 */
public class TestVideos {

    private static final String[] COLUMNS = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE, MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.DATE_ADDED};

    /**
     * Puts a video file named displayName into external storage and into the media store, with a
     * frame at the times the app's thumbnail code asks for: getFrameAtTime() (under Robolectric that
     * is time 1 µs) and the sync frame at 4 s. Returns the file.
     */
    public static File add(String displayName, String title, long durationMs) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + displayName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("test video " + displayName).getBytes("UTF-8"));
        }
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xff3366cc);
        for (long timeUs : new long[]{1, 4000000}) {
            ShadowMediaMetadataRetriever.addFrame(file.getPath(), timeUs, frame);
        }
        MediaStoreStandIn store = store();
        store.rows.add(new Object[]{String.valueOf(store.rows.size() + 1), title, "Camera", "<unknown>", displayName,
                "video/mp4", file.getPath(), durationMs, file.length(), "640x480", (long) store.rows.size()});
        return file;
    }

    private static MediaStoreStandIn store() {
        ContentProvider provider = ShadowContentResolver.getProvider(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        if (provider instanceof MediaStoreStandIn) {
            return (MediaStoreStandIn) provider;
        }
        MediaStoreStandIn store = new MediaStoreStandIn();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        return store;
    }

    /** The media store's video table: a query gives the asked columns in the asked order. */
    static class MediaStoreStandIn extends ContentProvider {
        final List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<String> all = Arrays.asList(COLUMNS);
            String[] columns = projection == null ? COLUMNS : projection;
            List<Object[]> sorted = new ArrayList<>(rows);
            if (sortOrder != null) {
                final int by = all.indexOf(sortOrder.split(" ")[0]);
                Comparator<Object[]> order = Comparator.comparing(row -> (Comparable) row[by]);
                sorted.sort(sortOrder.toUpperCase().endsWith(" DESC") ? order.reversed() : order);
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : sorted) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row[all.indexOf(columns[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
