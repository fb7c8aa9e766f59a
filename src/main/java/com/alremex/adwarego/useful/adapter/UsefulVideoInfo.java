/*
 * Wraps one video record as a list item that a visibility tracker can query and activate, and
 * binds that record into a UsefulVideoViewHolder row. createView builds the row with a 16:9
 * height, update fills it and remembers the holder, and playNewVideo later reuses that holder to
 * bump the click count. Tapping the cover opens PlayActivity for the record, while becoming the
 * active item is only forwarded to the ItemCallback given at construction.
 */
package com.alremex.adwarego.useful.adapter;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.video.PlayActivity;
import com.volokh.danylo.visibility_utils.items.ListItem;

import java.io.Serializable;

public class UsefulVideoInfo implements ListItem, View.OnClickListener,Serializable {
    private static final String TAG = "NetVideoItem";
    /**
     * Holder last bound by update; playNewVideo reads it, so update must run on this item first.
     */
    UsefulVideoViewHolder viewHolder;
    private ItemCallback mItemCallback;
    public MineVideoInfo info;
    public UsefulVideoInfo(MineVideoInfo info,ItemCallback mItemCallback){
        this.info=info;
        this.mItemCallback=mItemCallback;
    }


    @Override
    public int getVisibilityPercents(View view) {
        // Stays 100 unless one of the two clipping checks below matches.
        int percents = 100;

        final Rect mCurrentViewRect = new Rect();
        view.getLocalVisibleRect(mCurrentViewRect);
        L.v(TAG, "getVisibilityPercents mCurrentViewRect top " + mCurrentViewRect.top + ", left " + mCurrentViewRect.left + ", bottom " + mCurrentViewRect.bottom + ", right " + mCurrentViewRect.right);

        final int height = view.getHeight();
        L.v(TAG, "getVisibilityPercents height " + height);

        // Example with height 400: a visible rect with top 100 gives (400-100)*100/400 = 75, while
        // one with top 0 and bottom 300 takes the second branch and also gives 75.
        if (viewIsPartiallyHiddenTop(mCurrentViewRect)) {
            // view is partially hidden behind the top edge
            percents = (height - mCurrentViewRect.top) * 100 / height;
        } else if (viewIsPartiallyHiddenBottom(mCurrentViewRect, height)) {
            percents = mCurrentViewRect.bottom * 100 / height;
        }

        L.v(TAG, "<< getVisibilityPercents, percents " + percents);
        return percents;
    }

    @Override
    public void setActive(View newActiveView, int newActiveViewPosition) {
        L.v(TAG, "setActive, newActiveViewPosition " + newActiveViewPosition);
        // A null callback makes activation a no-op.
        if (mItemCallback != null) {
            mItemCallback.onActiveViewChangedActive(newActiveView , newActiveViewPosition);
        }
    }

    @Override
    public void deactivate(View currentView, int position) {
    }


    private boolean viewIsPartiallyHiddenTop(Rect mCurrentViewRect) {
        return mCurrentViewRect.top > 0;
    }

    private boolean viewIsPartiallyHiddenBottom(Rect mCurrentViewRect, int height) {
        return mCurrentViewRect.bottom > 0 && mCurrentViewRect.bottom < height;
    }

    public void update(int postion, UsefulVideoViewHolder viewHolder){
        this.viewHolder=viewHolder;
        //加载图片
        ImageUtil.loadImageHead(viewHolder.img_head, info.headPortrait);
        viewHolder.mTitle.setText(info.videoTitle);
        viewHolder.txt_nickname.setText(info.nickName);
        // Set back to visible because a recycled holder may have had its cover hidden by
        // startVideo.
        viewHolder.mCover.setVisibility(View.VISIBLE);
        // A fixed image-processing query string is appended to the stored cover URL before
        // loading.
        ImageUtil.loadImageBig(viewHolder.mCover,info.videoCoverUrl+"?imageView2/1/w/1000/h/500/q/75%7Cimageslim");
        viewHolder.mCover.setOnClickListener(this);
        viewHolder.txt_click_count.setText(info.getClickCount());
    }

    public View createView(ViewGroup parent, int screenWidth){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_useful_video, parent, false);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Height follows a 16:9 ratio of the screen width, so 1080 gives 1080*9/16 = 607 in
        // integer math. Inflating with the parent supplies these layout params.
        layoutParams.height = screenWidth * 9 / 16;

        UsefulVideoViewHolder usefulVideoViewHolder = new UsefulVideoViewHolder(view);
        view.setTag(usefulVideoViewHolder);
        return view;
    }

    public interface ItemCallback {
        void onActiveViewChangedActive(View newActiveView, int newActiveViewPosition);
        void onShare(UsefulVideoInfo info);
    }

    public void playNewVideo(){
        // Shows the text returned by addClickNum and also reports the click through
        // Common.addClickCount with the current user id.
        viewHolder.txt_click_count.setText(info.addClickNum());
        Common.addClickCount(LoginUtil.getUserId(MyApplication.getContext()),info.videoId);
    }

    @Override
    public void onClick(View v) {
        PlayActivity.start(v.getContext(),info);
    }
}
