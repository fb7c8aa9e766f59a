/*
 * Shares a web link through the social sharing SDK on behalf of one Activity. An initParams
 * overload must run first: it builds the UMWeb that every share method reads, with an optional
 * thumbnail plus a title and description. The thumbnail is the launcher icon, a Bitmap or an image
 * URL. shareQQ, shareQzone and shareSina send that UMWeb as it is. shareWX and shareWXCircle copy
 * its thumbnail and text onto a new UMWeb for another link. All shares report through the private
 * mShareListener, which forwards result, error and cancel to the listener from setUMShareListener.
 * The host Activity's onActivityResult must be relayed to UMShareAPI through this class.
 */
package com.alremex.adwarego.tools;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class UMSharePromotionUtil {
    private Activity activity;
    /**
     * Caller's listener. It may stay null, and then share outcomes are simply dropped.
     */
    private UMShareListener shareListener;
    /**
     * Page built by the latest initParams call; it must be set before any share method runs, since
     * they all read it.
     */
    private UMWeb web;
    private String url;

    public UMSharePromotionUtil(Activity activity) {
        this.activity = activity;
    }

    public void setUMShareListener(UMShareListener mShareListener) {
        shareListener = mShareListener;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 添加分享网页的参数
     *
     * @param url         链接地址
     * @param title       网页标题
     * @param description 内容介绍
     */
    public void initParams(String url, String title, String description) {
        web = new UMWeb(url);
        this.url = url;

        // Default thumbnail is the launcher icon, decoded through the application's resources. If
        // decoding returns null, the page is left without a thumbnail.
        Bitmap bmp = BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.ic_launcher);
        if (bmp != null) {
            web.setThumb(new UMImage(activity, bmp));
        }
        // Null or empty title and description are not set on the UMWeb, leaving those fields as
        // the UMWeb had them.
        if (!TextUtils.isEmpty(title)) {
            web.setTitle(title);
        }
        if (!TextUtils.isEmpty(description)) {
            web.setDescription(description);
        }
    }

    /**
     * 添加分享网页的参数
     * @param url 链接地址
     * @param thumb 缩略图
     * @param title 网页标题
     * @param description 内容介绍
     */
    public void initParams(String url, Bitmap thumb, String title, String description) {
        web = new UMWeb(url);
        this.url = url;
        if (thumb != null) {
            web.setThumb(new UMImage(activity, thumb));
        }
        if (!TextUtils.isEmpty(title)) {
            web.setTitle(title);
        }
        if (!TextUtils.isEmpty(description)) {
            web.setDescription(description);
        }
    }

    /**
     * 添加分享网页的参数
     * @param url 链接地址
     * @param thumb 缩略图
     * @param title 网页标题
     * @param description 内容介绍
     */
    public void initParams(String url, String thumb, String title, String description) {
        web = new UMWeb(url);
        this.url = url;
        // Only a null thumb URL skips the thumbnail. An empty string is still wrapped in a
        // UMImage, unlike title and description, which are tested with isEmpty.
        if (thumb != null) {
            web.setThumb(new UMImage(activity, thumb));
        }
        if (!TextUtils.isEmpty(title)) {
            web.setTitle(title);
        }
        if (!TextUtils.isEmpty(description)) {
            web.setDescription(description);
        }
    }

    public void shareWX(String videoUrl) {
        // The shared page points at videoUrl, not the stored url; only thumbnail, title and
        // description are borrowed from the page set by initParams.
        UMWeb wxWeb = new UMWeb(videoUrl);
        wxWeb.setThumb(web.getThumbImage());
        wxWeb.setTitle(web.getTitle());
        wxWeb.setDescription(web.getDescription());
        share(SHARE_MEDIA.WEIXIN, wxWeb);
    }

    /**
     * 分享微信朋友圈
     *
     * @param videoUrl 分享链接地址
     */
    public void shareWXCircle(String videoUrl) {
        UMWeb wxWeb = new UMWeb(videoUrl);
        wxWeb.setThumb(web.getThumbImage());
        String videoTitle = web.getTitle();
        // Title and description are each cut to their first seven characters plus an ellipsis and
        // joined with a double dash. For example, title "ABCDEFGHIJ" and description "XYZ" give
        // "ABCDEFG…——XYZ". A null or empty description leaves the title alone, and the full
        // description still goes into the description field.
        if (videoTitle.length() > 7) {
            videoTitle = videoTitle.substring(0, 7) + "…";
        }
        String actTitle = web.getDescription();
        if (actTitle != null && actTitle.length() > 7) {
            actTitle = actTitle.substring(0, 7) + "…";
        }
        if (TextUtils.isEmpty(actTitle)) {
            actTitle = "";
        } else {
            actTitle = "——" + actTitle;
        }
        wxWeb.setTitle(videoTitle + actTitle);
        wxWeb.setDescription(web.getDescription());
        share(SHARE_MEDIA.WEIXIN_CIRCLE, wxWeb);
    }

    /**
     * 分享QQ
     */
    public void shareQQ() {
        share(SHARE_MEDIA.QQ, web);
    }

    /**
     * 分享QQ空间
     */
    public void shareQzone() {
        // Built here instead of through share so that the title is always attached as text for
        // this platform; share attaches text only for SINA.
        ShareAction shareAction = new ShareAction(activity)
                .withMedia(web)
                .setPlatform(SHARE_MEDIA.QZONE)
                .setCallback(mShareListener);
        shareAction.withText(web.getTitle());
        shareAction.share();
    }

    /**
     * 分享新浪微博
     */
    public void shareSina() {
        share(SHARE_MEDIA.SINA, web);
    }

    /**
     * 复制链接到剪贴板
     *
     */
    public void copyText(Context context, String text) {
        // Null or empty text leaves the clipboard unchanged; otherwise the text replaces the
        // clipboard contents through the system ClipboardManager.
        if (!TextUtils.isEmpty(text)) {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(text);
        }
    }

    /**
     * 分享
     */
    public void share(SHARE_MEDIA share_media, UMWeb web) {
        ShareAction shareAction = new ShareAction(activity)
                .withMedia(web)
                .setPlatform(share_media)
                .setCallback(mShareListener);
        // Only SINA gets the page title as accompanying text; the other platforms receive the
        // media alone.
        if (share_media == SHARE_MEDIA.SINA) {
            shareAction.withText(web.getTitle());
        }
        shareAction.share();
    }

    /**
     * Initialised with the field declarations, so it exists before the constructor body runs and
     * every share can register it. onStart is not forwarded; the other three callbacks reach
     * shareListener only when it is set.
     */
    private UMShareListener mShareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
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
