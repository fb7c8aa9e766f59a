package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/** Stand-in for DanmakuFlameMaster's IDanmakuView: the danmaku view's controls, as the app calls them. */
public interface IDanmakuView {

    void setCallback(DrawHandler.Callback callback);

    /** Loads the parser's danmaku with the given settings, then reports Callback.prepared(). */
    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    boolean isPrepared();

    boolean isPaused();

    /** Danmaku timeline position in milliseconds. */
    long getCurrentTime();

    void addDanmaku(BaseDanmaku item);

    void invalidateDanmaku(BaseDanmaku item, boolean remeasure);

    void start();

    void pause();

    void resume();

    void seekTo(Long ms);

    void show();

    void hide();

    boolean isShown();

    void release();

    void showFPS(boolean show);

    void enableDanmakuDrawingCache(boolean enable);
}
