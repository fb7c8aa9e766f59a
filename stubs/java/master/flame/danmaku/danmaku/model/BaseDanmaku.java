package master.flame.danmaku.danmaku.model;

/** Stand-in for DanmakuFlameMaster's BaseDanmaku: one danmaku item, its text, style and time. */
public class BaseDanmaku {

    /** Scrolls right to left (the app's model 1). */
    public static final int TYPE_SCROLL_RL = 1;
    /** Fixed at the bottom (model 4). */
    public static final int TYPE_FIX_BOTTOM = 4;
    /** Fixed at the top (model 5). */
    public static final int TYPE_FIX_TOP = 5;

    public CharSequence text;
    public int padding;
    public byte priority;
    public boolean isLive;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public int borderColor;
    /** Measured size in px, set by a cache stuffer's measure(). */
    public float paintWidth;
    public float paintHeight;

    private long time;

    /** Timeline position in milliseconds at which the danmaku appears. */
    public void setTime(long time) {
        this.time = time;
    }
}
