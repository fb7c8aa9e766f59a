package master.flame.danmaku.danmaku.util;

import java.io.IOException;
import java.io.InputStream;

/** Replacement for DanmakuFlameMaster's IOUtils: closing streams without errors. */
public class IOUtils {

    /** Closes the stream if not null, ignoring any IOException. */
    public static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
