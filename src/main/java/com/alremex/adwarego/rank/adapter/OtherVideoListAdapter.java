/*
 * Feeds a list of video records into a RecyclerView, one row per record, built from the
 * item_my_video layout. onCreateViewHolder inflates a row and hands it the listeners held at that
 * moment. onBindViewHolder then copies one record's grade badge, title, like count, cover, avatar,
 * name and activity title into that row's views.
 */
package com.alremex.adwarego.rank.adapter;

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

public class OtherVideoListAdapter extends RecyclerView.Adapter<OtherVideoHolder> {
    private List<MineVideoInfo> labels;
    private AdapterView.OnItemClickListener onItemClicklistener;
    private AdapterView.OnItemLongClickListener onLongClickListener;
    /**
     * The list is kept by reference and must not be null, since getItemCount reads its size.
     */
    public OtherVideoListAdapter(List<MineVideoInfo> data) {
        labels = data;
    }

    @Override
    public OtherVideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_video, parent, false);
        // Listeners are captured when a holder is created, so the setters must run before rows are
        // created for every row to get them.
        return new OtherVideoHolder(view,onItemClicklistener, onLongClickListener);
    }
    public void setOnItemClickListener(
            AdapterView.OnItemClickListener listener) {
        onItemClicklistener = listener;
    }
    public void setOnItemLongClickListener(
            AdapterView.OnItemLongClickListener listener) {
        onLongClickListener = listener;
    }

    @Override
    public void onBindViewHolder(OtherVideoHolder holder, int position) {
        MineVideoInfo info=labels.get(position);
        // Only a grade of exactly "1" shows the badge. The else branch hides it again because
        // holders are reused for other records.
        if (!TextUtils.isEmpty(info.videoGrade)&&"1".equals(info.videoGrade)){
            holder.image_good.setVisibility(View.VISIBLE);
        }else{
            holder.image_good.setVisibility(View.GONE);
        }
        holder.txt_title.setText(info.videoTitle);
        // Concatenation turns the count into a string for the text view.
        holder.txt_support.setText(info.getClickLikeNum()+"");
        // The cover address gets the Config thumbnail suffix appended.
        ImageUtil.loadImage(holder.image_vp,info.videoCoverUrl+Config.QINIU_THUMB_300_300);
        ImageUtil.loadImageHead(holder.head_image,info.headPortrait+"");
        holder.txt_name.setText(info.nickName);
        if (!TextUtils.isEmpty(info.activityTitle)){
            holder.txt_activity_title.setText("活动:"+info.activityTitle);
        }else{
            // Cleared rather than left alone so a reused row does not keep the previous record's
            // activity.
            holder.txt_activity_title.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

}
