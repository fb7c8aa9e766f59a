/*
 * Binds ActivityInfo records to new-activity rows built from item_new_act_list and
 * NewActInfoHolder. The type given at construction decides both the time text and whether the join
 * button shows. The list is held by reference, so getItemCount and binding read its current state,
 * and the caller must notify the adapter after changing it.
 */
package com.alremex.adwarego.main.rank;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.entity.ActivityInfo;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.TimeTool;

import java.util.List;

public class NewActRecyclerAdapter extends RecyclerView.Adapter<NewActInfoHolder> {


    private AdapterView.OnItemClickListener onItemClicklistener;
    private AdapterView.OnItemLongClickListener onLongClickListener;
    private List<ActivityInfo> labels;
    /**
     * Chooses the time text and the join button's visibility in onBindViewHolder.
     */
    private int type;//type 0：正在进行,1:排行榜，2:已结束

    public NewActRecyclerAdapter(List<ActivityInfo> data, int type) {
        labels = data;
        this.type = type;
    }

    @Override
    public NewActInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_act_list, parent, false);
        // Holders keep the listeners present when they are created, so a listener set later
        // reaches only holders created afterwards.
        return new NewActInfoHolder(view, onItemClicklistener, onLongClickListener);

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClicklistener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.onLongClickListener = listener;
    }

    @Override
    public void onBindViewHolder(NewActInfoHolder holder, int position) {
        ActivityInfo info = labels.get(position);
        ImageUtil.loadImage(holder.item_head, info.logo);
        holder.item_name.setText(info.activityTitle);

        // Both branches set visibility because a recycled holder keeps the last row's state; a
        // null or empty name hides the field.
        if (TextUtils.isEmpty(info.supplierName)) {
            holder.item_business_name.setVisibility(View.GONE);
        } else {
            holder.item_business_name.setVisibility(View.VISIBLE);
            holder.item_business_name.setText(info.supplierName);
        }


        // Starts empty, so a type outside 0..2 leaves the time field blank rather than showing a
        // recycled row's text.
        String timeStr = "";
        if (type == 0) {
            // Type 0 shows remaining time, derived by TimeTool from the end time, after a fixed
            // prefix.
            String endTimeStr = TimeTool.getEndDayStr(info.activityEndTime);
            timeStr = "剩余时间:" + endTimeStr;
        } else if (type == 1) {
            // Type 1 shows the start time as formatted by TimeTool.getStrRmHMS.
            timeStr = TimeTool.getStrRmHMS(info.activityStartTime);
        } else if (type == 2) {
            timeStr = "已结束";
        }
        holder.item_time.setText(timeStr);
        // The int cast drops the fraction, e.g. 12.9 shows as 12.
        holder.item_money.setText((int) info.activityAmount + "元");

        if (type != 0) {
            holder.item_button.setVisibility(View.GONE);
        } else {
            holder.item_button.setVisibility(View.VISIBLE);
        }

        // A positive attendCount selects the button and shows the joined label; zero or less shows
        // the join label.
        holder.item_button.setSelected(info.attendCount > 0);
        holder.item_button.setText(info.attendCount > 0 ? "已参与" : "我要参与");
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

}
