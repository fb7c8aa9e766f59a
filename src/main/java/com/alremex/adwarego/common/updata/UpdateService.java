/*
 * Downloads an APK from a URL into app storage while showing progress in a custom status-bar
 * notification, then opens the package installer on success. A client binds through
 * DownLoadBinder, takes the service instance from it, optionally sets an UpdateCallback, and calls
 * startUpdate. That call builds the notification and runs UpdateThread, whose background step
 * calls downloadUpdateFile; that step calls MemoryAvailable, which picks external or internal
 * storage and creates the target file before any bytes are written. onPostExecute then rewrites
 * the same notification (id 0) with the outcome, stops the service and clears the static isUpdate
 * guard so a new download may begin.
 */
package com.alremex.adwarego.common.updata;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.tools.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载服务类
 */
public class UpdateService extends Service
{
    /**
     * Result codes that downloadUpdateFile returns and onPostExecute branches on; the null-URL
     * case in startUpdate never produces one because no download starts.
     */
    private static final int DOWNLOAD_FAIL = -2;
    private static final int DOWNLOAD_NOMEMORY = -1;
    private static final int DOWNLOAD_COMPLETE = 1;
    /**
     * Byte thresholds that getSize uses to choose the unit, kept as floats so the divisions there
     * give fractional values.
     */
    private static final float SIZE_GB = 1024 * 1024 * 1024;
    private static final float SIZE_MB = 1024 * 1024;
    private static final float SIZE_KB = 1024;
    /**
     * Static, so it blocks a second download across every instance of the service until
     * onPostExecute resets it.
     */
    private static boolean isUpdate = false;
    private String appName = null;
    private String appUrl = null;
    private File updateDir = null;
    /**
     * Set only by createFile, which MemoryAvailable calls on its success paths, so it is non-null
     * whenever the download loop writes to it.
     */
    private File updateFile = null;
    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;
    /**
     * Optional listener; start runs on the caller's thread, progress on the AsyncTask worker
     * thread, and end on the main thread from onPostExecute.
     */
    private UpdateCallback callback;

    /**
     * 下载状态回调接口
     */
    public interface UpdateCallback
    {
        /**
         * Receives whole-number percentages from 0 to 100, sent at roughly 5% steps during the
         * download.
         */
        void progress(float percent);

        /**
         * Called at the top of every startUpdate, even when a download is already running and
         * nothing new starts.
         */
        void start();

        /**
         * Called once a started download finishes with any result, or at once when startUpdate
         * gets a null name or URL.
         */
        void end();
    }

    /**
     * 设置回调
     * @param callback UpdateCallback
     */
    public void setCallback(UpdateCallback callback)
    {
        // Call before startUpdate, or the start notice and early progress reports go to no
        // listener.
        this.callback = callback;
    }

    /**
     * 绑定服务类
     * @param intent Intent
     * @return IBinder
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind returns a fresh binder wrapping this same service instance, which clients
        // reach through getService.
        return new DownLoadBinder(this);
    }

    /**
     * 开始下载
     * @param appName 名称
     * @param appUrl 下载地址
     */
    public void startUpdate(String appName, String appUrl)
    {
        // start is signalled before the busy check, so a call during an active download gets start
        // with no matching end.
        if(callback != null)
        {
            callback.start();
        }
        // Set true before the argument check so a concurrent call is turned away; the else branch
        // below undoes it when no download starts.
        if (!isUpdate)
        {
            isUpdate = true;
            this.appName = appName;
            this.appUrl = appUrl;
            // Both values are needed: appName becomes the file name in createFile and appUrl is
            // the download source.
            if(this.appName != null && this.appUrl != null)
            {
                updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                updateNotification = new Notification();
                updateNotification.icon = R.drawable.ic_launcher;
                updateNotification.tickerText = "正在下载 " + this.appName;
                updateNotification.when = System.currentTimeMillis();
                updateIntent = new Intent(this, MyApplication.class);
                updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
                updateNotification.contentIntent = updatePendingIntent;
                updateNotification.contentIntent.cancel();
                updateNotification.contentView = new RemoteViews(getPackageName(), R.layout.updata_notification);
                updateNotification.contentView.setImageViewResource(R.id.notification_img, R.drawable.ic_launcher);
                updateNotification.contentView.setTextViewText(R.id.notification_name, this.appName + " 正在下载");
                updateNotification.contentView.setTextViewText(R.id.notification_speed, "0MB (0%)");
                // Id 0 is reused for every later update, so each notify replaces this notification
                // rather than adding another.
                updateNotificationManager.notify(0, updateNotification);
                // The download runs off the main thread; this method returns at once, and the
                // outcome arrives through onPostExecute.
                new UpdateThread().execute();
            }
            else
            {
                // Resetting the flag lets a later call with valid arguments start a download.
                isUpdate = false;
                if(callback != null)
                {
                    callback.end();
                }
            }
        }
    }

    /**
     * 更改安装包权限
     * @param fileName 文件路径
     */
    private void chmodFile(String fileName)
    {
        // Mode 644 makes the file readable by other processes, which a file in the private files
        // directory otherwise is not, so the installer opened by the view intent can read it.
        String cmd = "chmod 644 " + fileName;
        try
        {
            Runtime.getRuntime().exec(cmd);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 下载安装包到本地文件
     * @param urlStr 地址
     * @return 状态
     */
    private int downloadUpdateFile(String urlStr)
    {
        HttpGet httpGet;
        try
        {
            // URI parsing is strict about characters such as spaces; the catch path hands the raw
            // string to HttpGet after swapping spaces for '+'.
            httpGet = new HttpGet(new URI(urlStr));
        }
        catch (URISyntaxException e)
        {
            String encodeUrl = urlStr.replace(' ', '+');
            httpGet = new HttpGet(encodeUrl);
            e.printStackTrace();
        }
        HttpClient client = new DefaultHttpClient();
        InputStream is = null;
        FileOutputStream fos = null;
        try
        {
            HttpResponse response = client.execute(httpGet);
            if (response != null)
            {
                int stateCode = response.getStatusLine().getStatusCode();
                L.e("update stateCode:" + stateCode);
                if (stateCode == HttpStatus.SC_OK)
                {
                    HttpEntity entity = response.getEntity();
                    if (entity != null)
                    {
                        // getContentLength gives -1 when the server sends no length;
                        // MemoryAvailable then checks only its 1 MB margin.
                        long fullSize = entity.getContentLength();
                        // Besides checking free space, this call creates or empties updateFile, so
                        // it must run before the output stream is opened.
                        if (MemoryAvailable(fullSize))
                        {
                            is = entity.getContent();
                            if (is != null)
                            {
                                // Passing false truncates the file, so nothing from an earlier
                                // attempt remains.
                                fos = new FileOutputStream(updateFile, false);
                                byte[] buf = new byte[4096];
                                int ch;
                                long process = 0;
                                int per = 0;
                                // read returns -1 at end of stream, which ends the loop; the
                                // buffer is 4 KB per pass.
                                while ((ch = is.read(buf)) > 0)
                                {
                                    fos.write(buf, 0, ch);
                                    process += ch;
                                    // per is the next percentage to report, so only about every 5%
                                    // triggers a UI update. With fullSize 1,000,000 the first
                                    // 4096-byte chunk reports and per becomes 5; the next report
                                    // comes once process reaches 50,000 (5%), then per becomes 10.
                                    if (per == 0 || (int) (process * 100 / fullSize) >= per)
                                    {
                                        per += 5;
                                        updateNotification.contentView.setTextViewText(R.id.notification_speed, getMsgSpeed(process, fullSize));
                                        // With fullSize 1,000,000 and process 250,000 this gives
                                        // 25; it can be negative when the length is unknown (-1).
                                        int progress = (int) ((process / (float) fullSize) * 100);
                                        if(callback != null)
                                        {
                                            callback.progress(progress);
                                        }
                                        //更新下载状态栏
                                        updateNotificationManager.notify(0, updateNotification);
                                    }
                                }
                                // Byte counts decide the outcome: with fullSize 1,000,000 a stream
                                // that ends at 999,000 bytes returns DOWNLOAD_FAIL.
                                fos.flush();
                                // An unknown length (-1) takes the whole stream; a known one must be reached.
                                if (fullSize < 0 || fullSize == process)
                                {
                                    L.e("update success");
                                    return DOWNLOAD_COMPLETE;//下载成功
                                }
                                L.e("update fail");
                                return DOWNLOAD_FAIL;//下载失败
                            }
                        }
                        else
                        {
                            // Aborting releases the connection without reading the body, since
                            // nothing will be written.
                            if (httpGet != null)
                            {
                                httpGet.abort();//放弃请求
                            }
                            L.e("update no memory");
                            return DOWNLOAD_NOMEMORY;//没有足够的内存
                        }
                    }
                }
            }
            // Reached for any non-200 status, a null response or entity, or a null content stream.
            return DOWNLOAD_FAIL;//下载失败
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return DOWNLOAD_FAIL; //下载失败
        }
        finally
        {
            // Runs on every path, including the early returns, so both streams are closed whatever
            // the result.
            try
            {
                if (fos != null)
                {
                    fos.close();
                }
                if (is != null)
                {
                    is.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            if (client != null)
            {
                // Each download builds its own DefaultHttpClient, so shutting down its connection
                // manager frees all its connections.
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * 下载APP文件的线程
     */
    class UpdateThread extends AsyncTask<Void, Void, Integer>
    {
        /**
         * Runs on a worker thread; the result integer is passed to onPostExecute on the main
         * thread.
         */
        protected Integer doInBackground(Void... unused)
        {
            return downloadUpdateFile(appUrl);
        }

        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            // The "downloading" suffix set in startUpdate is removed for every outcome before the
            // branches below set the status text.
            updateNotification.contentView.setTextViewText(R.id.notification_name, appName);
            if(callback != null)
            {
                callback.end();
            }
            if (result == DOWNLOAD_COMPLETE)
            {
                L.d("update", "下载成功");
                // Runs before the install intent is built, since the installer must be able to
                // read the file.
                chmodFile(updateFile.getPath());
                Uri uri = Uri.fromFile(updateFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // The notification's tap target switches from the app intent to this install
                // intent, so tapping it later reopens the installer.
                updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, 0);
                updateNotification.contentIntent = updatePendingIntent;
                updateNotification.contentView.setTextViewText(R.id.notification_speed, "下载完成");
                updateNotification.tickerText = appName + "下载完成";
                updateNotification.when = System.currentTimeMillis();
                updateNotification.defaults = Notification.DEFAULT_SOUND;// 提示音
                updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                updateNotificationManager.notify(0, updateNotification);
                // Opens the installer right away as well; NEW_TASK is needed because the context
                // is a service, not an activity.
                startActivity(intent);
                stopSelf();
            }
            else if (result == DOWNLOAD_NOMEMORY)
            {
                updateNotification.tickerText = appName + "下载失败";
                updateNotification.when = System.currentTimeMillis();
                updateNotification.contentView.setTextViewText(R.id.notification_speed, "下载失败，您的内存不足");
                updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                updateNotification.defaults = Notification.DEFAULT_SOUND;// 提示音
                updateNotificationManager.notify(0, updateNotification);
                stopSelf();
            }
            else if (result == DOWNLOAD_FAIL)
            {
                updateNotification.tickerText = appName + "下载失败";
                updateNotification.when = System.currentTimeMillis();
                updateNotification.contentView.setTextViewText(R.id.notification_speed, "下载失败");
                updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                updateNotification.defaults = Notification.DEFAULT_SOUND;// 提示音
                updateNotificationManager.notify(0, updateNotification);
                stopSelf();
            }
            // Cleared last, after every branch, so another startUpdate can run once the result has
            // been shown.
            isUpdate = false;
        }
    }

    /**
     * 内存是否足够缓存安装包
     * @param length 文件长度
     * @return 是否可用
     */
    private boolean MemoryAvailable(long length)
    {
        // Adds a 1 MB margin: a 20 MB package needs more than 21 MB free.
        length += 1024 * 1024;
        boolean available = true;
        // External storage is preferred; internal is used only when external is missing or too
        // small, and false means neither has room.
        if (MemoryStatus.externalMemoryAvailable())
        {
            if (MemoryStatus.getAvailableExternalMemorySize() <= length)
            {
                // External is mounted but short, so internal storage is tried before giving up.
                if (MemoryStatus.getAvailableInternalMemorySize() <= length)
                {
                    available = false;
                }
                else
                {
                    createFile(false);
                }
            }
            else
            {
                createFile(true);
            }
        }
        else
        {
            if (MemoryStatus.getAvailableInternalMemorySize() <= length)
            {
                available = false;
            }
            else
            {
                createFile(false);
            }
        }
        return available;
    }

    /**
     * 下载大小提示消息
     * @param finishedSize 完成大小
     * @param totalSize 总共大小
     * @return 文本
     */
    public static String getMsgSpeed(long finishedSize, long totalSize)
    {
        // Produces text such as "1.5KB/3.0KB (50.0%)" from 1536 and 3072 bytes.
        StringBuffer sBuf = new StringBuffer();
        sBuf.append(getSize(finishedSize));
        sBuf.append("/");
        sBuf.append(getSize(totalSize));
        sBuf.append(" ");
        sBuf.append(getPercentSize(finishedSize, totalSize));
        return sBuf.toString();
    }

    /**
     * 计算当前总下载量
     * @param size 下载量
     * @return 大小
     */
    public static String getSize(long size)
    {
        // Rounds to one decimal: 1536 bytes gives 1536/1024 = 1.5, round(15)/10.0 = 1.5, so
        // "1.5KB"; 500 gives "500.0B".
        float finishedsize = size;
        String str = "";
        // Values below zero or of 1 GB and more match no branch and return an empty string.
        if (finishedsize >= 0 && finishedsize < SIZE_KB)
        {
            str = Math.round(finishedsize * 10) / 10.0D + "B";
        }
        else if (finishedsize >= SIZE_KB && finishedsize < SIZE_MB)
        {
            str = Math.round((finishedsize / SIZE_KB) * 10) / 10.0D + "KB";
        }
        else if (finishedsize >= SIZE_MB && finishedsize < SIZE_GB)
        {
            str = Math.round((finishedsize / SIZE_MB) * 10) / 10.0D + "MB";
        }
        return str;
    }

    /**
     * 计算百分比
     * @param currentSize 当前下载量
     * @param totalSize 总共带下载量
     * @return 百分比文本
     */
    public static String getPercentSize(long currentSize, long totalSize)
    {
        String percentSize = "";
        // Guards the division below: a zero total returns "(0.0%)".
        if (totalSize == 0)
        {
            percentSize = "0.0";
        }
        else
        {
            // Casting first keeps the fraction: 512 of 2048 gives 25.0, formatted "(25.0%)".
            double percent = (double) currentSize / totalSize * 100;
            percentSize = new DecimalFormat("0.0").format(percent);
        }
        return "(" + percentSize + "%" + ")";
    }

    /**
     * 文件创建
     * @param sd_available SD卡是否可用，true为可用，false为不可用
     */
    private void createFile(boolean sd_available)
    {
        if(sd_available)
        {
            // An app-specific folder on external storage, so no storage permission is requested
            // here.
            updateDir = getExternalFilesDir("Download");
        }
        else
        {
            updateDir = getFilesDir();
        }
        // The file is named from appName, so two downloads with the same name share one file.
        updateFile = new File(updateDir.getPath(), appName + ".apk");
        if (!updateDir.exists())
        {
            updateDir.mkdirs();
        }
        if (!updateFile.exists())
        {
            try
            {
                updateFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // An existing file is deleted and recreated empty, so a failed earlier attempt never
            // leaves old bytes behind.
            updateFile.delete();
            try
            {
                updateFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 对外公开自身的一个静态类
     */
    public static class DownLoadBinder extends Binder
    {
        /**
         * Holds the service that created the binder, so bound clients call its methods directly
         * within the same process.
         */
        UpdateService service;

        public DownLoadBinder(UpdateService myService)
        {
            service = myService;
        }

        /**
         * Clients use the returned service to call setCallback and then startUpdate.
         */
        public UpdateService getService()
        {
            return service;
        }
    }
}
