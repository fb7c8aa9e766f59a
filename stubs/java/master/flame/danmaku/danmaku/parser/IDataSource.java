package master.flame.danmaku.danmaku.parser;

/** Stand-in for DanmakuFlameMaster's IDataSource: data a loader has read, for a parser. */
public interface IDataSource<T> {

    /** The loaded data (a JSONArray for the AcFun loader). */
    T data();
}
