package master.flame.danmaku.danmaku.model;

/** Stand-in for DanmakuFlameMaster's DanmakuTimer: the type of DrawHandler.Callback.updateTimer's argument. */
public class DanmakuTimer {
}
