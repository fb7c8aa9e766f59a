/*
 * Holds the views of one item_reward_finished row and turns taps on the whole row into
 * AdapterView-style callbacks carrying the row's position.
 */
package com.alremex.adwarego.main.reward;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.widget.RoundImageView;

public class RewardFinishedInfoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public TextView txt_title;// 标题
    public ImageView image_vp;//封面
    public TextView txt_support;//点赞
    public LinearLayout image_no;// 排行
    public TextView txt_no;// 排行
    public TextView txt_money;//钱
    public RoundImageView head_image;// 头像
    public TextView txt_name;//头像昵称
    public TextView txt_activity_title;//活动标题
    public TextView item_dianji;//点击量
    AdapterView.OnItemClickListener onItemClicklistener;
    AdapterView.OnItemLongClickListener onLongClickListener;

    /**
     * Listeners are fixed at construction, and a null listener means that gesture is ignored.
     */
    public RewardFinishedInfoHolder(View itemView, AdapterView.OnItemClickListener onItemClicklistener, AdapterView.OnItemLongClickListener onLongClickListener) {
        super(itemView);
        txt_title = (TextView) itemView.findViewById(R.id.txt_title);
        image_vp = (ImageView) itemView.findViewById(R.id.image_vp);
        txt_support = (TextView) itemView.findViewById(R.id.txt_support);
        image_no = (LinearLayout) itemView.findViewById(R.id.image_no);
        txt_no = (TextView) itemView.findViewById(R.id.txt_no);
        txt_money = (TextView) itemView.findViewById(R.id.txt_money);
        head_image = (RoundImageView) itemView.findViewById(R.id.head_image);
        txt_name = (TextView) itemView.findViewById(R.id.txt_name);
        txt_activity_title = (TextView) itemView.findViewById(R.id.txt_activity_title);
        item_dianji = (TextView) itemView.findViewById(R.id.item_dianji);
        this.onItemClicklistener = onItemClicklistener;
        this.onLongClickListener = onLongClickListener;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (onItemClicklistener != null) {
            // No AdapterView exists here, so parent is null and id is 0. Receivers must rely on
            // position alone.
            onItemClicklistener.onItemClick(null, v, getPosition(), 0);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onLongClickListener != null) {
            onLongClickListener.onItemLongClick(null, v, getPosition(), 0);
        }
        // Returns true even without a listener, so a long press is always consumed and is not
        // followed by a normal click.
        return true;
    }
}
