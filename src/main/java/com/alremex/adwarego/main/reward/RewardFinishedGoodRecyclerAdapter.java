/*
 * Binds a ranked list of MineVideoInfo items into RewardFinishedInfoHolder rows for the good-video
 * fragment. The list passed to the constructor is kept by reference, so the fragment fills that
 * same list and calls notifyDataSetChanged. Click and long-click listeners are handed to each
 * holder when it is created.
 */
package com.alremex.adwarego.main.reward;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alremex.adwarego.Config;
import com.alremex.adwarego.R;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.ImageUtil;

import java.util.List;

public class RewardFinishedGoodRecyclerAdapter extends RecyclerView.Adapter<RewardFinishedInfoHolder> {

    /**
     * Read only in onCreateViewHolder, so a listener must be set before the RecyclerView creates
     * its first holders; holders made earlier keep the old one.
     */
    private AdapterView.OnItemClickListener onItemClicklistener;
    private AdapterView.OnItemLongClickListener onLongClickListener;
    private List<MineVideoInfo> labels;

    public RewardFinishedGoodRecyclerAdapter(List<MineVideoInfo> data) {
        labels = data;
    }


    @Override
    public RewardFinishedInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_finished, parent, false);
        return new RewardFinishedInfoHolder(view, onItemClicklistener, onLongClickListener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClicklistener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.onLongClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RewardFinishedInfoHolder holder, int position) {
        MineVideoInfo info = labels.get(position);
        // The first three positions get their own rank backgrounds and every later one shares a
        // plain one. Rank therefore follows list order, not a field of the item.
        switch (position) {
            case 0:
                holder.image_no.setBackgroundResource(R.drawable.ic_video_no1);
                break;
            case 1:
                holder.image_no.setBackgroundResource(R.drawable.ic_video_no2);
                break;
            case 2:
                holder.image_no.setBackgroundResource(R.drawable.ic_video_no3);
                break;
            default:
                holder.image_no.setBackgroundResource(R.drawable.ic_video_no_normal);
                break;
        }
        // Position 0 shows No.1 and position 9 shows No.10.
        holder.txt_no.setText("No." + (position + 1));
        holder.txt_money.setText("¥" + Common.formatDouble(info.goodAmount));
        holder.txt_title.setText(info.videoTitle);//文字描述
        holder.txt_support.setText(info.getClickLikeNum() + "");//点赞数
        // The cover request appends the Config thumbnail suffix to videoCoverUrl.
        ImageUtil.loadImage(holder.image_vp, info.videoCoverUrl + Config.QINIU_THUMB_300_300);
        ImageUtil.loadImageHead(holder.head_image, info.headPortrait + "");
        holder.txt_name.setText(info.nickName);//昵称
        // A null or empty activityTitle clears the text a recycled row may still hold.
        if (!TextUtils.isEmpty(info.activityTitle))
            holder.txt_activity_title.setText("活动:" + info.activityTitle);
        else
            holder.txt_activity_title.setText("");
        holder.item_dianji.setText(info.getClickCount()+"");
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

}
