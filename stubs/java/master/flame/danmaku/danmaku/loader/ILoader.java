package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

/** Stand-in for DanmakuFlameMaster's ILoader: reads danmaku data and holds it as a data source for a parser. */
public interface ILoader {

    void load(InputStream in) throws IllegalDataException;

    /** The data read by the last successful load, or null. */
    IDataSource<?> getDataSource();
}
