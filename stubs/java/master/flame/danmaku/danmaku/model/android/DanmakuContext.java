package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

/** Stand-in for DanmakuFlameMaster's DanmakuContext: holds the danmaku settings and the item factory. */
public class DanmakuContext {

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    private int danmakuStyle;
    private float[] danmakuStyleValues;
    private boolean duplicateMergingEnabled;
    private float scrollSpeedFactor = 1f;
    private float scaleTextSize = 1f;
    private BaseCacheStuffer cacheStuffer;
    private BaseCacheStuffer.Proxy cacheStufferProxy;
    private Map<Integer, Integer> maximumLines;
    private Map<Integer, Boolean> overlappingEnabled;
    private int danmakuMargin;

    private DanmakuContext() {
    }

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /** style is an IDisplayer.DANMAKU_STYLE_* constant; values are its parameters (e.g. stroke width). */
    public DanmakuContext setDanmakuStyle(int style, float... values) {
        danmakuStyle = style;
        danmakuStyleValues = values;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enable) {
        duplicateMergingEnabled = enable;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer stuffer, BaseCacheStuffer.Proxy proxy) {
        cacheStuffer = stuffer;
        cacheStufferProxy = proxy;
        return this;
    }

    /** Maximum lines per danmaku type. */
    public DanmakuContext setMaximumLines(Map<Integer, Integer> pairs) {
        maximumLines = pairs;
        return this;
    }

    /** Per danmaku type, whether items of that type are kept from overlapping. */
    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
        overlappingEnabled = pairs;
        return this;
    }

    /** Margin between danmaku lines, in px. */
    public DanmakuContext setDanmakuMargin(int margin) {
        danmakuMargin = margin;
        return this;
    }
}
