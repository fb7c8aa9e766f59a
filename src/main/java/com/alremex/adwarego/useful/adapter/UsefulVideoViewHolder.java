/*
 * Looks up the views of one video row once by id and keeps them in final fields for binding.
 */
package com.alremex.adwarego.useful.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.widget.RoundImageView;

public class UsefulVideoViewHolder extends RecyclerView.ViewHolder {
    public final TextView mTitle;
    public final TextView txt_nickname;
    public final ImageView mCover;
    public final TextView mVisibilityPercents;
    public final RoundImageView img_head;
    public final TextView txt_click_count;

    public final FrameLayout layout_video;

    public UsefulVideoViewHolder(View view) {
        super(view);
        img_head= (RoundImageView) view.findViewById(R.id.img_head);
        txt_nickname= (TextView) view.findViewById(R.id.txt_nickname);
        mTitle = (TextView) view.findViewById(R.id.txt_title);
        mCover = (ImageView) view.findViewById(R.id.cover);
        mVisibilityPercents = (TextView) view.findViewById(R.id.visibility_percents);
        txt_click_count= (TextView) view.findViewById(R.id.txt_click_count);
        layout_video = (FrameLayout) view.findViewById(R.id.layout_video);
        // Replaces any tag set earlier on the same view, so the view's tag ends up being this
        // holder.
        view.setTag(this);
    }

    /**
     * Hides the cover image; update makes it visible again when the holder is bound.
     */
    public void startVideo(){
        mCover.setVisibility(View.GONE);
    }

}
