package com.alremex.adwarego.tools;

import android.widget.ImageView;

/**
 * Frees the image of a view when its screen is cleaned up. The bitmaps come from Glide's pool,
 * so the drawable is dropped rather than the bitmap recycled.
 */
public class RecycleBitmap {

    public static void recycleImageView(ImageView imageView) {
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }
}
