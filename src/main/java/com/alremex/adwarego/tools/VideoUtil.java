/*
 * Produces video thumbnails and caches them as image files in a ThumbnailsCache folder under the
 * external cache directory. getVideoThumbnail tries three extractors in turn and stops at the
 * first that returns a bitmap. setThumbnailToView queues a ThumbnailsToViewThread on the thread
 * pool. That task reads the cached file for the video id, or on a miss extracts a frame and saves
 * it, then posts the bitmap to a main-thread handler that sets it on the ImageView. filePath is
 * computed once when the class is first used, so the external cache directory must be available by
 * then.
 */
package com.alremex.adwarego.tools;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.http.ThreadPoolUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoUtil {

    /**
     * Size cap in pixels, used both when shrinking extracted frames and when decoding cached
     * files.
     */
    public static final int VIDEO_THUMB_WIDTH = 1000;//缩略图宽
    public static final int VIDEO_THUMB_HEIGHT = 1000;//缩略图高

    /**
     * Bound to the main looper so pool threads can hand finished bitmaps back for ImageView
     * updates.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Folder path ending in a separator; cache files are named by video id plus ".png".
     */
    final static String filePath = MyApplication.getContext().getExternalCacheDir().getAbsolutePath()//外部缓存目录
            + File.separator + "ThumbnailsCache" + File.separator;//缩略图文件夹

    /**
     * 获取视频的缩略图
     * 依次尝试FFMPEG抽帧、ThumbnailUtils和MediaMetadataRetriever，直到得到缩略图。
     *
     * @param videoPath 视频的路径
     * @return 视频缩略图
     */
    public static Bitmap getVideoThumbnail(String videoPath) {
        // Fallback order: FFmpeg retriever first, then the platform ThumbnailUtils, then
        // MediaMetadataRetriever. A null at every stage yields null.
        Bitmap bitmap = getThumbnailToViewByFFMPEG(videoPath);
        if (bitmap == null) {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        }
        if (bitmap == null) {
            bitmap = createVideoThumbnail(videoPath, VIDEO_THUMB_WIDTH, VIDEO_THUMB_HEIGHT);
        }
        return bitmap;
    }

    //FFMPEG对视频文件抽取帧
    private static Bitmap getThumbnailToViewByFFMPEG(String videoPath) {
        FFmpegMediaMetadataRetriever retriever = null;
        Bitmap bitmap=null;
        // An IllegalArgumentException from the data source, or an UnsatisfiedLinkError when the
        // native library cannot be linked, is printed and leaves the bitmap null or partly set.
        // The caller then falls back; other throwables propagate after release.
        try {
            retriever = new FFmpegMediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            // The default frame first shows whether the source yields any frame. Only then is the
            // sync frame nearest 4,000,000 microseconds (4 s) requested, and the first frame is
            // kept if that call returns null.
            bitmap = retriever.getFrameAtTime();
            if (bitmap != null){
                Bitmap temp = retriever.getFrameAtTime(4000000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (temp != null) {
                    bitmap = temp;
                }
                // Only the width is tested. A 1920x1080 frame is centre-cropped and scaled to
                // 1000x1000 with the original recycled, while a 720x1280 portrait frame is
                // returned unchanged.
                if (bitmap.getWidth()>VIDEO_THUMB_WIDTH){
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap,VIDEO_THUMB_WIDTH,VIDEO_THUMB_HEIGHT,
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                }
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (UnsatisfiedLinkError ule){
            ule.printStackTrace();
        } finally {
            if (retriever != null) {
                // Released in finally, so the native retriever is freed on success and on a caught
                // failure alike.
                retriever.release();
            }
        }
        return bitmap;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static Bitmap createVideoThumbnail(String url, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int kind = MediaStore.Images.Thumbnails.MINI_KIND;
        try {
            // From API 14 the overload taking a header map is used; older devices use the plain
            // path form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            bitmap = retriever.getFrameAtTime();//获取帧图片数据
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }

        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    static class ThumbnailsToViewThread implements Runnable {
        /**
         * Cache file for this video, fixed at construction from info.videoId.
         */
        File file;
        ImageView imageView;
        MineVideoInfo info;
        int defres;

        public ThumbnailsToViewThread(ImageView imageView, MineVideoInfo info, int defres) {
            file = new File(filePath, info.videoId + ".png");
            this.imageView = imageView;
            this.info = info;
            this.defres = defres;
        }

        @Override
        public void run() {
            // Decoded at the same size cap. A null or recycled result counts as a cache miss and
            // triggers extraction.
            Bitmap bitmap = BitMapUtil.getBitmap(file.getAbsolutePath(), VIDEO_THUMB_WIDTH, VIDEO_THUMB_HEIGHT);
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = getVideoThumbnail(info.videoUrl);
                // Saving is skipped when extraction also failed, because saveBitmap returns null
                // for a null bitmap.
                saveBitmap(bitmap, info.videoId);
            }
            final Bitmap finalBitmap = bitmap;
            // The ImageView is touched only on the main thread. Without a usable bitmap it keeps
            // its current image and a message is printed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (finalBitmap != null && !finalBitmap.isRecycled()) {
                        imageView.setImageBitmap(finalBitmap);
                    } else {
                        System.out.println("BitMapUtil setImageBitmap bitmap failed");
                    }
                }
            });
        }
    }

    /**
     * 通过ImageView设置视频缩略图
     */
    public static void setThumbnailToView(final MineVideoInfo info, final ImageView imageView,
                                          final int defres) {
        // Null view or info only logs and returns; no task is queued.
        if (imageView == null || info == null) {
            System.err.println("imageView or info is null");
            return;
        }
        ThreadPoolUtils.execute(new ThumbnailsToViewThread(imageView, info, defres));
    }

    /**
     * Writes the bitmap JPEG-encoded at quality 100 under the videoId.png name that
     * ThumbnailsToViewThread reads, overwriting any earlier file. The path is returned even when
     * writing threw an IOException, so a non-null result does not prove the file exists.
     */
    public static String saveBitmap(Bitmap bm, String videoId) {
        if (bm == null || videoId == null) {
            System.err.println("Bitmap or videoId is null");
            return null;
        }
        // Creates the cache folder on first use; mkdirs also creates missing parent folders.
        File dirFile = new File(filePath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File myCaptureFile = new File(filePath, videoId + ".png");
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return myCaptureFile.getAbsolutePath();
    }
}
