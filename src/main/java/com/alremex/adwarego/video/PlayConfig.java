/*
 * Player height limits of 300 and 150 dp, converted to pixels once when the class loads.
 */
package com.alremex.adwarego.video;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.tools.DensityUtil;

public class PlayConfig {
    final static int MAX_PLAY_HEIGHT= DensityUtil.dip2px(MyApplication.getContext(),300);
    final static int MIN_PLAY_HEIGHT= DensityUtil.dip2px(MyApplication.getContext(),150);

}
