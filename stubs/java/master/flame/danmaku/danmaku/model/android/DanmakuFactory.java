package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** Stand-in for DanmakuFlameMaster's DanmakuFactory: creates danmaku items by type. */
public class DanmakuFactory {

    DanmakuFactory() {
    }

    /** A new item for TYPE_SCROLL_RL, TYPE_FIX_BOTTOM or TYPE_FIX_TOP; null for any other type. */
    public BaseDanmaku createDanmaku(int type) {
        switch (type) {
            case BaseDanmaku.TYPE_SCROLL_RL:
            case BaseDanmaku.TYPE_FIX_BOTTOM:
            case BaseDanmaku.TYPE_FIX_TOP:
                return new BaseDanmaku();
            default:
                return null;
        }
    }
}
