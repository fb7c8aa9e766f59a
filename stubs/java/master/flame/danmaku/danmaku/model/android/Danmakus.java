package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** Stand-in for DanmakuFlameMaster's Danmakus: a thread-safe collection of danmaku items. */
public class Danmakus {

    private final List<BaseDanmaku> items = new ArrayList<BaseDanmaku>();

    /** Adds the item; false for null. */
    public synchronized boolean addItem(BaseDanmaku item) {
        return item != null && items.add(item);
    }
}
