package com.alremex.adwarego.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.youth.banner.Banner;

/**
 * 首页广告轮播 (head_main_new_banner). The builder calls, auto play and update(List) all come from
 * Banner.
 */
public class MyBanner extends Banner {

    public MyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
