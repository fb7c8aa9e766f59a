/*
 * Shares a video through the social sharing SDK on behalf of one Activity, in two forms. One is a
 * UMVideo, sent by share; the other is a UMWeb link carrying the same text and thumbnail, sent by
 * shareWeb. An initParams overload must run first to build the stored UMVideo. shareQQ, shareQzone
 * and shareSina send that stored video. The WX methods build a new UMVideo or UMWeb for the URL
 * they are given and copy the stored thumbnail, title and description onto it. Results, errors and
 * cancels reach the listener from setUMShareListener through mShareListener. The host Activity's
 * onActivityResult must be relayed to UMShareAPI.
 */
package com.alremex.adwarego.tools;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;

public class UMShareUtil {
    private Activity activity;
    /**
     * Caller's listener; may remain null, and then outcomes are not reported anywhere.
     */
    private UMShareListener shareListener;
    /**
     * Video built by the latest initParams call. Every share method reads it, so it must be set
     * before any of them is called.
     */
    private UMVideo video;
    private String videoURL;

    public UMShareUtil(Activity activity) {
        this.activity = activity;
    }

    public void setUMShareListener(UMShareListener mShareListener) {
        shareListener = mShareListener;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 添加分享视频的参数
     *
     * @param videoURL    视频链接地址
     * @param thumb       视频缩略图
     * @param title       视频标题
     * @param description 视频内容介绍
     */
    public void initParams(String videoURL, Bitmap thumb, String title, String description) {
        // Null thumb is skipped, and null or empty title and description are left unset on the
        // UMVideo.
        video = new UMVideo(videoURL);
        this.videoURL = videoURL;
        if (thumb != null) {
            video.setThumb(new UMImage(activity, thumb));
        }
        if (!TextUtils.isEmpty(title)) {
            video.setTitle(title);
        }
        if (!TextUtils.isEmpty(description)) {
            video.setDescription(description);
        }
    }

    /**
     * 添加分享视频的参数
     *
     * @param videoURL    视频链接地址
     * @param thumb       视频缩略图网络图片地址
     * @param title       视频标题
     * @param description 视频内容介绍
     */
    public void initParams(String videoURL, String thumb, String title, String description) {
        video = new UMVideo(videoURL);
        this.videoURL = videoURL;
        // Only a null thumbnail URL is skipped; an empty string is still wrapped in a UMImage.
        if (thumb != null) {
            video.setThumb(new UMImage(activity, thumb));
        }
        if (!TextUtils.isEmpty(title)) {
            video.setTitle(title);
        }
        if (!TextUtils.isEmpty(description)) {
            video.setDescription(description);
        }
    }

    public void shareWX(String videoUrl) {
        // Shares videoUrl as a video, not the stored URL, taking only thumbnail and text from the
        // stored video.
        UMVideo wxVideo = new UMVideo(videoUrl);
        wxVideo.setThumb(video.getThumbImage());
        wxVideo.setTitle(video.getTitle());
        wxVideo.setDescription(video.getDescription());
        share(SHARE_MEDIA.WEIXIN, wxVideo);
    }

    public void shareWXWeb(String webUrl) {
        // Same content as shareWX, but wrapped as a web link and sent through shareWeb instead of
        // share.
        UMWeb wxWeb = new UMWeb(webUrl);
        wxWeb.setThumb(video.getThumbImage());
        wxWeb.setTitle(video.getTitle());
        wxWeb.setDescription(video.getDescription());
        shareWeb(SHARE_MEDIA.WEIXIN, wxWeb);
    }

    public void shareWXCircleWeb(String webUrl) {
        UMWeb wxWeb = new UMWeb(webUrl);
        wxWeb.setThumb(video.getThumbImage());
        String videoTitle = video.getTitle();
        // Title and description are each cut to their first seven characters plus an ellipsis and
        // joined by a double dash. For example, title "ABCDEFGHIJ" and description "12345678" give
        // "ABCDEFG…——1234567…". The untrimmed description is still set as the description.
        if (videoTitle.length() > 7) {
            videoTitle = videoTitle.substring(0, 7) + "…";
        }
        String actTitle = video.getDescription();
        if (actTitle != null && actTitle.length() > 7) {
            actTitle = actTitle.substring(0, 7) + "…";
        }
        if (TextUtils.isEmpty(actTitle)) {
            actTitle = "";
        } else {
            actTitle = "——" + actTitle;
        }
        wxWeb.setTitle(videoTitle + actTitle);
        wxWeb.setDescription(video.getDescription());
        shareWeb(SHARE_MEDIA.WEIXIN_CIRCLE, wxWeb);
    }

    /**
     * 分享微信朋友圈
     *
     * @param videoUrl 视频链接地址
     */
    public void shareWXCircle(String videoUrl) {
        UMVideo wxVideo = new UMVideo(videoUrl);
        wxVideo.setThumb(video.getThumbImage());
        String videoTitle = video.getTitle();
        // Same trimming as shareWXCircleWeb, with the result sent as a UMVideo through share.
        if (videoTitle.length() > 7) {
            videoTitle = videoTitle.substring(0, 7) + "…";
        }
        String actTitle = video.getDescription();
        if (actTitle != null && actTitle.length() > 7) {
            actTitle = actTitle.substring(0, 7) + "…";
        }
        if (TextUtils.isEmpty(actTitle)) {
            actTitle = "";
        } else {
            actTitle = "——" + actTitle;
        }
        wxVideo.setTitle(videoTitle + actTitle);
        wxVideo.setDescription(video.getDescription());
        share(SHARE_MEDIA.WEIXIN_CIRCLE, wxVideo);
    }

    /**
     * 分享QQ
     */
    public void shareQQ() {
        share(SHARE_MEDIA.QQ, video);
    }

    /**
     * 分享QQ空间
     */
    public void shareQzone() {
        // Built directly instead of through share so that the title is always attached as text for
        // this platform.
        ShareAction shareAction = new ShareAction(activity)
                .withMedia(video)
                .setPlatform(SHARE_MEDIA.QZONE)
                .setCallback(mShareListener);
        shareAction.withText(video.getTitle());
        shareAction.share();
    }

    /**
     * 分享新浪微博
     */
    public void shareSina() {
        share(SHARE_MEDIA.SINA, video);
    }

    /**
     * 复制链接到剪贴板
     */
    public void copyText(Context context, String text) {
        // Null or empty text is ignored; otherwise it replaces the clipboard contents.
        if (!TextUtils.isEmpty(text)) {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(text);
        }
    }

    /**
     * 分享
     */
    public void share(SHARE_MEDIA share_media, UMVideo video) {
        ShareAction shareAction = new ShareAction(activity)
                .withMedia(video)
                .setPlatform(share_media)
                .setCallback(mShareListener);
        // Only SINA gets the title as accompanying text; other platforms get the video alone.
        if (share_media == SHARE_MEDIA.SINA) {
            shareAction.withText(video.getTitle());
        }
        shareAction.share();
    }

    /**
     * 分享
     */
    public void shareWeb(SHARE_MEDIA share_media, UMWeb web) {
        // Link counterpart of share; the SINA rule for the title text is the same.
        ShareAction shareAction = new ShareAction(activity)
                .withMedia(web)
                .setPlatform(share_media)
                .setCallback(mShareListener);
        if (share_media == SHARE_MEDIA.SINA) {
            shareAction.withText(web.getTitle());
        }
        shareAction.share();
    }

    /**
     * Created with the field declarations, before the constructor body, so every share can
     * register it. onStart is not forwarded, and the other callbacks pass through only when
     * shareListener is set.
     */
    private UMShareListener mShareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param share_media 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }


        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (shareListener != null) shareListener.onResult(platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (shareListener != null) shareListener.onError(platform, t);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (shareListener != null) shareListener.onCancel(platform);
        }
    };
}
