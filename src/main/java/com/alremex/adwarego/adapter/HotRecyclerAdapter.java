/*
 * Shows MineVideoInfo entries as item_grid_hot cells built by HotInfoHolder, filling title, view
 * count, like count and cover on each bind. The click and long-click listeners are copied into
 * holders as they are created, so setters called after rows exist do not reach those rows.
 */
package com.alremex.adwarego.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.tools.ImageUtil;

import java.util.List;

public class HotRecyclerAdapter extends RecyclerView.Adapter<HotInfoHolder> {
    private List<MineVideoInfo> videos;
    private AdapterView.OnItemClickListener onItemClicklistener;
    private AdapterView.OnItemLongClickListener onLongClickListener;

    public HotRecyclerAdapter(List<MineVideoInfo> videos) {
        this.videos=videos;
    }

    @Override
    public HotInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the view itself while the parent's layout
        // params still apply.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_hot,parent,false);
        return new HotInfoHolder(view,onItemClicklistener,onLongClickListener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClicklistener) {
        this.onItemClicklistener=onItemClicklistener;
    }
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onLongClickListener) {
        this.onLongClickListener=onLongClickListener;
    }
    @Override
    public void onBindViewHolder(HotInfoHolder holder, int position) {
        final MineVideoInfo video=videos.get(position);
        holder.txt_title.setText(video.videoTitle);
        holder.txt_watch.setText(video.getClickCount());
        holder.txt_support.setText(video.getClickLikeNum());
        // Unlike the collection list, the cover URL is loaded without a thumbnail suffix.
        ImageUtil.loadImage(holder.image_vp,video.videoCoverUrl);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
