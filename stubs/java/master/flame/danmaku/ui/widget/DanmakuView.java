package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Stand-in for DanmakuFlameMaster's DanmakuView: keeps the danmaku, the prepared/running/shown
 * state and a timeline clock (running time since start/resume plus seek position); draws nothing.
 * prepare() parses on the main looper and then reports Callback.prepared(), asynchronously.
 */
public class DanmakuView extends View implements IDanmakuView {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile DrawHandler.Callback mCallback;
    private volatile boolean mVisible = true;

    // Guarded by this: state also touched from the app's worker threads.
    private BaseDanmakuParser mParser;
    private DanmakuContext mConfig;
    private Danmakus mDanmakus = new Danmakus();
    private boolean mPrepared;
    private boolean mRunning;
    /** Timeline position when the clock last started, or while it is stopped. */
    private long mBaseTime;
    private long mStartUptime;
    private boolean mShowFps;
    private boolean mDrawingCacheEnabled;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    @Override
    public void prepare(final BaseDanmakuParser parser, final DanmakuContext config) {
        synchronized (this) {
            mHandler.removeCallbacksAndMessages(null);
            mParser = parser;
            mConfig = config;
            mPrepared = false;
            mRunning = false;
            mBaseTime = 0;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                parser.setConfig(config);
                Danmakus parsed = parser.getDanmakus();
                DrawHandler.Callback callback = mCallback;
                if (finishPrepare(parser, parsed) && callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    /** False if the view was released or prepared with another parser meanwhile. */
    private synchronized boolean finishPrepare(BaseDanmakuParser parser, Danmakus parsed) {
        if (mParser != parser) {
            return false;
        }
        mDanmakus = parsed;
        mPrepared = true;
        return true;
    }

    @Override
    public synchronized boolean isPrepared() {
        return mPrepared;
    }

    /** True from prepare() until start/resume, and after pause. */
    @Override
    public synchronized boolean isPaused() {
        return mParser != null && !mRunning;
    }

    @Override
    public synchronized long getCurrentTime() {
        if (mRunning) {
            return mBaseTime + SystemClock.uptimeMillis() - mStartUptime;
        }
        return mBaseTime;
    }

    @Override
    public synchronized void addDanmaku(BaseDanmaku item) {
        mDanmakus.addItem(item);
    }

    @Override
    public void invalidateDanmaku(BaseDanmaku item, boolean remeasure) {
        postInvalidate();
    }

    /** Runs the clock from position 0. */
    @Override
    public synchronized void start() {
        mBaseTime = 0;
        mStartUptime = SystemClock.uptimeMillis();
        mRunning = true;
    }

    @Override
    public synchronized void pause() {
        if (mRunning) {
            mBaseTime = getCurrentTime();
            mRunning = false;
        }
    }

    /** Runs the clock from where it stopped; only once prepared. */
    @Override
    public synchronized void resume() {
        if (mPrepared && !mRunning) {
            mStartUptime = SystemClock.uptimeMillis();
            mRunning = true;
        }
    }

    @Override
    public synchronized void seekTo(Long ms) {
        mBaseTime = ms == null ? 0 : ms;
        mStartUptime = SystemClock.uptimeMillis();
    }

    @Override
    public void show() {
        mVisible = true;
    }

    /** Hides the danmaku; the clock keeps running and the view stays visible and clickable. */
    @Override
    public void hide() {
        mVisible = false;
    }

    @Override
    public boolean isShown() {
        return mVisible && super.isShown();
    }

    @Override
    public synchronized void release() {
        mHandler.removeCallbacksAndMessages(null);
        mParser = null;
        mConfig = null;
        mDanmakus = new Danmakus();
        mPrepared = false;
        mRunning = false;
        mBaseTime = 0;
    }

    @Override
    public synchronized void showFPS(boolean show) {
        mShowFps = show;
    }

    @Override
    public synchronized void enableDanmakuDrawingCache(boolean enable) {
        mDrawingCacheEnabled = enable;
    }
}
