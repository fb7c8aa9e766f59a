/**
 * Stand-in for FFmpegMediaMetadataRetriever (whose native ffmpeg libraries cannot load here):
 * hands every call on to android.media.MediaMetadataRetriever.
 */
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class FFmpegMediaMetadataRetriever {

    public static final int OPTION_CLOSEST_SYNC = MediaMetadataRetriever.OPTION_CLOSEST_SYNC;

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) throws IllegalArgumentException {
        retriever.setDataSource(path);
    }

    public Bitmap getFrameAtTime() {
        return retriever.getFrameAtTime();
    }

    public Bitmap getFrameAtTime(long timeUs, int option) {
        return retriever.getFrameAtTime(timeUs, option);
    }

    public void release() {
        try {
            retriever.release();
        } catch (Exception ignored) {
            // release() declares IOException on newer platforms; nothing is left to clean up.
        }
    }
}
