/*
 * Binds a list of MineVideoInfo entries to rows inflated from item_other_video, one
 * CollectionVideoHolder per row. The three listeners are stored by setters and handed to each
 * holder only when onCreateViewHolder builds it, so they should be set before the RecyclerView
 * first lays out rows. The model flag decides in onBindViewHolder whether each row shows its
 * delete button.
 */
package com.alremex.adwarego.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alremex.adwarego.Config;
import com.alremex.adwarego.R;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.tools.ImageUtil;

import java.util.List;

public class CollectionVideoAdapter extends RecyclerView.Adapter<CollectionVideoHolder> {
    private List<MineVideoInfo> videos;
    private AdapterView.OnItemClickListener onItemClicklistener;
    private AdapterView.OnItemLongClickListener onLongClickListener;
    private AdapterView.OnItemClickListener onDeletelistener;
    /**
     * Zero hides the delete button on every row and any other value shows it; a change reaches
     * only rows bound afterwards, so existing rows keep their state until they are rebound.
     */
    int model=0;
    public CollectionVideoAdapter(List<MineVideoInfo> videos) {
        this.videos=videos;
    }

    @Override
    public CollectionVideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other_video,parent,false);
        return new CollectionVideoHolder(view,onItemClicklistener,onLongClickListener,onDeletelistener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClicklistener) {
        this.onItemClicklistener=onItemClicklistener;
    }
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onLongClickListener) {
        this.onLongClickListener=onLongClickListener;
    }

    public void setOnDeleteListener(AdapterView.OnItemClickListener onItemClicklistener) {
        this.onDeletelistener=onItemClicklistener;
    }
    public void setModel( int model) {
        this.model=model;
    }
    @Override
    public void onBindViewHolder(CollectionVideoHolder holder, final int position) {
        final MineVideoInfo video =videos.get(position);
        // Only a videoGrade of exactly "1" shows image_good; anything else, including null or
        // empty, hides it, so a recycled row never keeps the mark from a previous video.
        if(!TextUtils.isEmpty(video.videoGrade)&&"1".equals(video.videoGrade)){
            holder.image_good.setVisibility(View.VISIBLE);
        } else {
            holder.image_good.setVisibility(View.GONE);
        }
        holder.txt_title.setText(video.videoTitle);
        holder.txt_support.setText(video.getClickLikeNum());

        // The cover URL gets Config.QINIU_THUMB_300_300 appended before loading.
        ImageUtil.loadImage(holder.image_vp,video.videoCoverUrl+Config.QINIU_THUMB_300_300);
        ImageUtil.loadImageHead(holder.head_image, video.headPortrait + "");
        holder.txt_name.setText(video.nickName);

        // An empty activity title clears the text a recycled row may still show.
        if (!TextUtils.isEmpty(video.activityTitle)) {
            holder.txt_activity_title.setText("活动:" + video.activityTitle);
        } else {
            holder.txt_activity_title.setText("");
        }

        holder.txt_delete.setVisibility(model==0?View.GONE:View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so changes made to it by the caller need a notify call
        // before the count and the shown rows agree.
        return videos.size();
    }
}
