/*
 * Binds a list of MineVideoInfo records to ranked rows built from item_reward_finished, one row
 * per list entry. The list is held by reference. The click and long-click listeners are handed to
 * each holder when it is created, so they must be set before the RecyclerView first creates
 * holders. Holders created earlier keep whatever listener values were set at that moment.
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

public class RewardFinishedRecyclerAdapter extends RecyclerView.Adapter<RewardFinishedInfoHolder> {

    /**
     * Held by reference, not copied; getItemCount calls size() on it, so it must be non-null.
     */
    private List<MineVideoInfo> labels;
    private AdapterView.OnItemClickListener onItemClicklistener;
    private AdapterView.OnItemLongClickListener onLongClickListener;

    public RewardFinishedRecyclerAdapter(List<MineVideoInfo> data) {
        this.labels = data;
    }

    @Override
    public RewardFinishedInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_finished, parent, false);
        // The listeners are captured here, at creation time, and are not pushed into holders that
        // already exist.
        return new RewardFinishedInfoHolder(view, onItemClicklistener, onLongClickListener);
    }

    /**
     * 条目点击事件
     *
     * @param listener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClicklistener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.onLongClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RewardFinishedInfoHolder holder, final int position) {
        final MineVideoInfo info = labels.get(position);
        // The rank badge comes from the adapter position, not from the data. Positions 0 to 2 get
        // the three medal drawables and the rest share one; for example, position 3 gets
        // ic_video_no_normal and the text "No.4".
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
        holder.txt_no.setText("No." + (position + 1));
        // The like amount is formatted by Common.formatDouble and prefixed with the yuan sign.
        holder.txt_money.setText("¥" + Common.formatDouble(info.likeAmount));
        holder.txt_title.setText(info.videoTitle);
        // The empty-string concatenation passes text rather than an int, which setText would treat
        // as a resource id.
        holder.txt_support.setText(info.getClickLikeNum() + "");
        ImageUtil.loadImage(holder.image_vp, info.videoCoverUrl + Config.QINIU_THUMB_300_300);
        ImageUtil.loadImageHead(holder.head_image, info.headPortrait + "");
        holder.txt_name.setText(info.nickName);
        // The else branch clears the text because holders are recycled; without it a row with no
        // activity would show the previous row's title.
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
