/*
 * Looks up and keeps the child views of one video list row, so binding code can reach them without
 * searching the layout again. The constructor stores the holder as the row's tag. startVideo
 * removes the cover image from the layout (GONE); NetVideoItem.update makes it visible again when
 * the row is re-bound.
 */
package com.alremex.adwarego.hot.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.widget.RoundImageView;

public class VideoViewHolder extends RecyclerView.ViewHolder {
    public final ImageView mCover;
    public final TextView mVisibilityPercents;
    public final FrameLayout layout_video;
    public final TextView txt_click_count, txt_share_count, txt_like_count, mTitle,
            txt_nickname;

    public final RoundImageView img_head;
    public final Button btn_like, btn_share,add_friend;
    public final LinearLayout layout_toplay;

    public VideoViewHolder(final View view) {
        super(view);
        img_head = (RoundImageView) view.findViewById(R.id.img_head);
        txt_nickname = (TextView) view.findViewById(R.id.txt_nickname);
        add_friend = (Button) view.findViewById(R.id.add_friend);

        mTitle = (TextView) view.findViewById(R.id.txt_title);
        mCover = (ImageView) view.findViewById(R.id.cover);
        mVisibilityPercents = (TextView) view.findViewById(R.id.visibility_percents);
        txt_click_count = (TextView) view.findViewById(R.id.txt_click_count);
        btn_share = (Button) view.findViewById(R.id.btn_share);
        txt_share_count = (TextView) view.findViewById(R.id.txt_share_count);
        btn_like = (Button) view.findViewById(R.id.btn_like);
        txt_like_count = (TextView) view.findViewById(R.id.txt_like_count);

        layout_video = (FrameLayout) view.findViewById(R.id.layout_video);
        layout_toplay = (LinearLayout) view.findViewById(R.id.layout_toplay);

        // The row's tag is set here, so any code that inflates the row layout can recover the
        // holder from the view.
        view.setTag(this);
    }


    /**
     * Only hides the cover; it starts no playback itself.
     */
    public void startVideo() {
        mCover.setVisibility(View.GONE);
    }
}
