/*
 * Displays MineVideoInfo entries in the same item_grid_hot layout as the hot list, but through
 * OtherInfoHolder, which offers no click or long-click listeners. Binding copies title, view
 * count, like count and cover into each reused cell.
 */
package com.alremex.adwarego.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alremex.adwarego.R;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.tools.ImageUtil;

import java.util.List;

public class OtherRecyclerAdapter extends RecyclerView.Adapter<OtherInfoHolder> {
    private List<MineVideoInfo> videos;

    public OtherRecyclerAdapter(List<MineVideoInfo> videos) {
        this.videos=videos;
    }

    @Override
    public OtherInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_hot,parent,false);
        return new OtherInfoHolder(view);
    }
    @Override
    public void onBindViewHolder(OtherInfoHolder holder, int position) {
        MineVideoInfo video=videos.get(position);
        holder.txt_title.setText(video.videoTitle);
        holder.txt_watch.setText(video.getClickCount());
        holder.txt_support.setText(video.getClickLikeNum());
        // Every field is set on each bind, so a recycled cell shows nothing left over from the
        // previous video.
        ImageUtil.loadImage(holder.image_vp,video.videoCoverUrl);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
