package com.alremex.adwarego.tools;

import android.content.Context;
import android.widget.ImageView;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;

/**
 * Image loading through Glide: URLs, local paths and content URIs.
 */
public class ImageUtil {

    public static void loadImage(ImageView imageView, String url) {
        Glide.with(context(imageView)).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * An avatar, with the default head picture while it loads or when it fails.
     */
    public static void loadImageHead(ImageView imageView, String url) {
        loadImageHead(imageView, url, R.drawable.ic_default);
    }

    public static void loadImageHead(ImageView imageView, String url, int placeholderRes) {
        Glide.with(context(imageView)).load(url).placeholder(placeholderRes).error(placeholderRes)
                .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(imageView);
    }

    /**
     * Banners and covers, cropped to fill the view.
     */
    public static void loadImageBig(ImageView imageView, String url) {
        Glide.with(context(imageView)).load(url).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * The start page: the downloaded image kept by downImage, else the given picture.
     */
    public static void loadImageWelCome(ImageView imageView, String url, int placeholderRes) {
        Glide.with(context(imageView)).load(url).placeholder(placeholderRes).error(placeholderRes)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().into(imageView);
    }

    /**
     * Downloads the image into the disk cache, for a later launch.
     */
    public static void downImage(String url) {
        Glide.with(MyApplication.getContext()).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    /**
     * Loads follow the application, so a view of a closed screen does not make Glide throw.
     */
    private static Context context(ImageView imageView) {
        return imageView.getContext().getApplicationContext();
    }
}
