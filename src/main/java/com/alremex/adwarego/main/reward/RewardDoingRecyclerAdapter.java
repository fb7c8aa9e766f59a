/*
 * Binds each MineVideoInfo in a list to an item_reward_finished row held by a
 * RewardFinishedInfoHolder. The constructor keeps the caller's list by reference rather than
 * copying it, and getItemCount reads its live size. Whoever owns the list must therefore call
 * notifyDataSetChanged after changing it.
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
import com.alremex.adwarego.tools.ImageUtil;

import java.util.List;

public class RewardDoingRecyclerAdapter extends RecyclerView.Adapter<RewardFinishedInfoHolder> {
    private List<MineVideoInfo> labels;
    /**
     * Both listeners go to each holder when it is created, so they must be set before rows are
     * first built; holders made earlier keep the listener they received.
     */
    private AdapterView.OnItemClickListener onItemClicklistener;
    private AdapterView.OnItemLongClickListener onLongClickListener;

    public RewardDoingRecyclerAdapter(List<MineVideoInfo> data) {
        labels = data;
    }

    @Override
    public RewardFinishedInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_finished, parent, false);
        return new RewardFinishedInfoHolder(view, onItemClicklistener, onLongClickListener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClicklistener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        onLongClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RewardFinishedInfoHolder holder, int position) {
        MineVideoInfo info = labels.get(position);
        // image_no is hidden on every row this adapter binds.
        holder.image_no.setVisibility(View.GONE);
        holder.txt_title.setText(info.videoTitle);
        holder.txt_support.setText(info.getClickLikeNum() + "");
        // Config.QINIU_THUMB_300_300 is appended to the cover address before loading.
        ImageUtil.loadImage(holder.image_vp, info.videoCoverUrl + Config.QINIU_THUMB_300_300);
        // Concatenating with an empty string turns a null headPortrait into the text "null"
        // instead of passing null to the loader.
        ImageUtil.loadImageHead(holder.head_image, info.headPortrait + "");
        holder.txt_name.setText(info.nickName);
        // An empty title clears the text a recycled row may still hold.
        if (!TextUtils.isEmpty(info.activityTitle)) {
            holder.txt_activity_title.setText("活动:" + info.activityTitle);
        } else {
            holder.txt_activity_title.setText("");
        }
        holder.item_dianji.setText(info.getClickCount() + "");
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }
}
