/** Replacement for Banner's ImageLoader: makes each page's ImageView and fills it with an image. */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Loads the image described by path (one element of the banner's list) into imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** Makes the view of one page; the banner calls displayImage on it afterwards. */
    public ImageView createImageView(Context context, Object path) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
