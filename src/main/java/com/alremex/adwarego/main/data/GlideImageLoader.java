/*
 * Loads banner images: each banner item arrives as the path object, is cast to AdvertisingInfo,
 * and its advertisingUrl is loaded into the ImageView through ImageUtil.
 */
package com.alremex.adwarego.main.data;

import android.content.Context;
import android.widget.ImageView;

import com.alremex.adwarego.entity.AdvertisingInfo;
import com.alremex.adwarego.tools.ImageUtil;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        AdvertisingInfo info = (AdvertisingInfo) path;
        ImageUtil.loadImage(imageView, info.advertisingUrl);
    }
}
