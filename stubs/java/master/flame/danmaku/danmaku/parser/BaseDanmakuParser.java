package master.flame.danmaku.danmaku.parser;

import android.content.res.Resources;

import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;

/**
 * Stand-in for DanmakuFlameMaster's BaseDanmakuParser: a subclass's parse() turns mDataSource into
 * danmaku, creating items with mContext.mDanmakuFactory. The danmaku view calls setConfig and
 * getDanmakus in prepare().
 */
public abstract class BaseDanmakuParser {

    /** Set by load(). */
    protected IDataSource<?> mDataSource;
    /** Set by setConfig() (a subclass may also set it itself). */
    protected DanmakuContext mContext;

    private Danmakus mDanmakus;

    /** Display density from the system display metrics. */
    private final IDisplayer mDisplayer = new IDisplayer() {
        @Override
        public float getDensity() {
            return Resources.getSystem().getDisplayMetrics().density;
        }
    };

    public BaseDanmakuParser load(IDataSource<?> source) {
        mDataSource = source;
        return this;
    }

    public BaseDanmakuParser setConfig(DanmakuContext config) {
        if (config != null) {
            mContext = config;
        }
        return this;
    }

    public IDisplayer getDisplayer() {
        return mDisplayer;
    }

    /** Runs parse() once and keeps its result (an empty Danmakus if it returns null). */
    public synchronized Danmakus getDanmakus() {
        if (mDanmakus == null) {
            Danmakus parsed = parse();
            mDanmakus = parsed != null ? parsed : new Danmakus();
        }
        return mDanmakus;
    }

    protected abstract Danmakus parse();
}
