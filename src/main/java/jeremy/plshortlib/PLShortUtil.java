/*
 * Copies each file from the app's assets folder mvs into ShortVideo/mvs on external storage and
 * skips files that are already there at full length. init starts that copy on a new thread and
 * gives it the application context. copyAssetsToSD can also be called directly; it blocks and
 * returns the target directory.
 */
package jeremy.plshortlib;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PLShortUtil {

    public static void init(final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Passing the application context means the thread holds no reference to the
                // caller's shorter-lived context.
                copyAssetsToSD(context.getApplicationContext());
            }
        }).start();
    }
    public static File copyAssetsToSD(Context context) {
        File filters = new File(Environment.getExternalStorageDirectory() + "/ShortVideo/mvs");
        try {
            // mkdirs returns false without throwing when the directory already exists, so running
            // the copy again is harmless.
            filters.mkdirs();
            //获得assets目录下所有的文件名
            String[] fileNames = context.getAssets().list("mvs");
            //循环拷贝每一个文件到sdcard中
            for (String filename : fileNames) {
                InputStream assetsFileInputStream = context.getAssets().open("mvs/" + filename);
                File file = new File(filters, filename);
                // Files already present whole are left as they are, so later runs copy only new
                // names and files that an earlier copy left short.
                if (file.exists() && file.length() == assetsFileInputStream.available()) {
                    assetsFileInputStream.close();
                    continue;
                }
                FileOutputStream outputStream = new FileOutputStream(file);
                // The file is copied in 1 KB chunks until read returns -1 at the end of the
                // stream.
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = assetsFileInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                }
                outputStream.flush();
                //关闭文件流
                assetsFileInputStream.close();
                outputStream.close();
            }
        } catch (Exception e) {
            // An exception stops the whole loop, so files after the failing one are not copied.
            // The directory is still returned.
            e.printStackTrace();
        }
        return filters;
    }

}
