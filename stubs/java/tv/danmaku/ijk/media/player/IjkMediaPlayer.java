/**
 * Stand-in for ijkplayer's IjkMediaPlayer: keeps the player state and reports prepared, seek-complete,
 * completion and error to the listeners on the main looper, but decodes and draws nothing.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;

public class IjkMediaPlayer implements IMediaPlayer {

    /** No native libraries exist here; nothing to load. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    /** Native profiling is not available in the stand-in. */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnSeekCompleteListener seekCompleteListener;

    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private long duration;
    /** Position at the moment playback last started or was moved; the clock runs from startedAt. */
    private long basePosition;
    private long startedAt;

    /** Fires when the playback clock may have reached the end of the media. */
    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (!playing || duration <= 0) {
                return;
            }
            if (getCurrentPosition() < duration) {
                scheduleEndCheck();
                return;
            }
            basePosition = duration;
            playing = false;
            if (completionListener != null) {
                completionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public void setDataSource(String path) {
        dataSource = path;
    }

    /** Reads the duration of a local file when it can, then reports onPrepared on the main looper. */
    public void prepareAsync() {
        final String path = localPath(dataSource);
        if (path != null && !new File(path).exists()) {
            // The real player reports an unknown error (what = 1) for a file it cannot open.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (errorListener == null || !errorListener.onError(IjkMediaPlayer.this, 1, 0)) {
                        if (completionListener != null) {
                            completionListener.onCompletion(IjkMediaPlayer.this);
                        }
                    }
                }
            });
            return;
        }
        duration = path != null ? readDuration(path) : 0;
        basePosition = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (duration > 0 && basePosition >= duration) {
            basePosition = 0; // starting again after completion plays from the beginning
        }
        startedAt = SystemClock.elapsedRealtime();
        playing = true;
        scheduleEndCheck();
    }

    public void pause() {
        if (playing) {
            basePosition = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(endCheck);
        }
    }

    public void stop() {
        pause();
        prepared = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        reset();
        preparedListener = null;
        completionListener = null;
        errorListener = null;
        seekCompleteListener = null;
    }

    public void reset() {
        handler.removeCallbacksAndMessages(null);
        dataSource = null;
        prepared = false;
        playing = false;
        duration = 0;
        basePosition = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long msec) {
        long target = Math.max(0, msec);
        if (duration > 0) {
            target = Math.min(target, duration);
        }
        basePosition = target;
        startedAt = SystemClock.elapsedRealtime();
        if (playing) {
            scheduleEndCheck();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    /** Duration in ms, read from a local file; 0 when unknown (network streams). */
    public long getDuration() {
        return duration;
    }

    /** Advances with the clock while playing; capped at the duration when it is known. */
    public long getCurrentPosition() {
        long position = basePosition;
        if (playing) {
            position += SystemClock.elapsedRealtime() - startedAt;
        }
        return duration > 0 ? Math.min(position, duration) : position;
    }

    /** Nothing is drawn; the display is accepted and ignored. */
    public void setDisplay(SurfaceHolder holder) {
    }

    public void setSurface(Surface surface) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        if (playing && duration > 0) {
            handler.postDelayed(endCheck, Math.max(0, duration - getCurrentPosition()));
        }
    }

    /** The file path for a plain path or a file:// URI; null for anything else (e.g. http). */
    private static String localPath(String source) {
        if (source == null) {
            return null;
        }
        if (source.startsWith("/")) {
            return source;
        }
        if (source.startsWith("file:")) {
            return Uri.parse(source).getPath();
        }
        return null;
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value != null ? Long.parseLong(value) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
