/*
 * Fills nine-grid cells with video covers, each showing its title and click count, and opens
 * playback when a cell is tapped. For a single video, the cell is first sized to a square whose
 * sides equal the parent width. Both display paths then set center-crop and text and load the
 * cover through ImageUtil.
 */
package com.alremex.adwarego.widget.ninegridlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.video.PlayActivity;

import java.util.List;

public class NineGridTestLayout extends NineGridLayout {
    protected static final int MAX_W_H_RATIO = 3;

    public NineGridTestLayout(Context context) {
        super(context);
    }

    public NineGridTestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean displayOneImage(final RatioImageView imageView, MineVideoInfo url, final int parentWidth) {
        // Width and height are both parentWidth, so a lone video fills a square cell as wide as
        // the grid.
        setOneImageLayoutParams(imageView, parentWidth, parentWidth);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTitle(url.videoTitle);
        imageView.setCount(url.getClickCount());
        ImageUtil.loadImage(imageView, url.videoCoverUrl);
        return false;
    }

    @Override
    protected void displayImage(RatioImageView imageView, MineVideoInfo url) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTitle(url.videoTitle);
        imageView.setCount(url.getClickCount());
        ImageUtil.loadImage(imageView, url.videoCoverUrl);
    }

    @Override
    protected void onClickImage(int i, MineVideoInfo url, List<MineVideoInfo> list) {
        // Only the tapped video is passed on; the index and the full list are ignored.
        PlayActivity.start(mContext, url);
    }
}
