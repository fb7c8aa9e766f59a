package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

/** Stand-in for DanmakuFlameMaster's DrawHandler: only its Callback, through which a danmaku view reports. */
public class DrawHandler {

    /** Events of a danmaku view; prepared() comes on the main thread once the parser's danmaku are loaded. */
    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }
}
