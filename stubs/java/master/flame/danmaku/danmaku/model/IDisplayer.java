package master.flame.danmaku.danmaku.model;

/** Stand-in for DanmakuFlameMaster's IDisplayer: the screen danmaku are drawn on. */
public interface IDisplayer {

    /** Text drawn with an outline (DanmakuContext.setDanmakuStyle). */
    int DANMAKU_STYLE_STROKEN = 2;

    /** Screen density (DisplayMetrics.density). */
    float getDensity();
}
