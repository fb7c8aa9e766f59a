package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.util.IOUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Replacement for DanmakuFlameMaster's DanmakuLoaderFactory with its AcFun loader: the loader reads
 * a JSON array text from a stream and holds the JSONArray in its data source.
 */
public class DanmakuLoaderFactory {

    public static final String TAG_ACFUN = "acfun";

    /** A new loader for the tag, or null for a tag other than TAG_ACFUN. */
    public static ILoader create(String tag) {
        if (TAG_ACFUN.equalsIgnoreCase(tag)) {
            return new AcFunLoader();
        }
        return null;
    }

    /** Reads the whole stream (UTF-8) as a JSON array and closes it. */
    private static class AcFunLoader implements ILoader {
        private IDataSource<JSONArray> dataSource;

        @Override
        public void load(InputStream in) throws IllegalDataException {
            if (in == null) {
                throw new IllegalDataException(new NullPointerException("no input stream"));
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                final JSONArray array = new JSONArray(out.toString("UTF-8"));
                dataSource = new IDataSource<JSONArray>() {
                    @Override
                    public JSONArray data() {
                        return array;
                    }
                };
            } catch (IOException e) {
                throw new IllegalDataException(e);
            } catch (JSONException e) {
                throw new IllegalDataException(e);
            } finally {
                IOUtils.closeQuietly(in);
            }
        }

        @Override
        public IDataSource<JSONArray> getDataSource() {
            return dataSource;
        }
    }
}
