package master.flame.danmaku.danmaku.loader;

/** Stand-in for DanmakuFlameMaster's IllegalDataException: thrown by a loader given unreadable data. */
public class IllegalDataException extends Exception {

    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
