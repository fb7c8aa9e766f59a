/*
 * Binds ActivityInfo rows into DoingInfoHolder views for the activity list. The tab type given at
 * construction decides the time text and whether the join button shows, while each row's
 * activityType decides the amount line. The data list is kept by reference, so the caller's later
 * changes show once it notifies the adapter.
 */
package com.alremex.adwarego.main.doing;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.entity.ActivityInfo;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.TimeTool;

import java.util.List;

public class DoingRecyclerAdapter  extends RecyclerView.Adapter<DoingInfoHolder> {
    private List<ActivityInfo> labels;
    private AdapterView.OnItemClickListener onItemClicklistener;
    private AdapterView.OnItemLongClickListener onLongClickListener;
    private int type; //0:正在参与的活动，1:即将开奖的活动，2.已开奖的活动

    public DoingRecyclerAdapter(List<ActivityInfo> data, int type) {
        labels = data;
        this.type = type;
    }

    @Override
    public DoingInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_list, parent, false);
        // Listeners are passed in when a holder is created, so a listener set later reaches only
        // holders created after that.
        return new DoingInfoHolder(view, onItemClicklistener, onLongClickListener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClicklistener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.onLongClickListener = listener;
    }

    @Override
    public void onBindViewHolder(DoingInfoHolder holder, int position) {
        ActivityInfo info = labels.get(position);

        ImageUtil.loadImageHead(holder.item_head, info.logo, R.drawable.ic_default);
        ImageUtil.loadImage(holder.image_banner, info.activityBanner);
        holder.item_name.setText(info.activityTitle);

        String timeStr = "";
        // Type 0 shows the time left until activityEndTime, type 1 a TimeTool form of
        // activityStartTime, type 2 a fixed ended label; any other type leaves the text empty.
        if (type == 0) {
            String endTimeStr = TimeTool.getEndDayStr(info.activityEndTime);
            timeStr = "剩余时间:" + endTimeStr;
        } else if (type == 1) {
            timeStr = TimeTool.getStrRmHMS(info.activityStartTime);
        } else if (type == 2) {
            timeStr = "已结束";
        }
        holder.item_time.setText(timeStr);

        // Only type 0 rows show the join button.
        if (type != 0){
            holder.item_button.setVisibility(View.GONE);
        } else {
            holder.item_button.setVisibility(View.VISIBLE);
        }

        // activityType 0 and 1 show the amount cast to int, so a fractional 99.9 would show as 99,
        // followed by a unit; type 2 shows a label and an empty amount.
        if (info.activityType == 0) {
            holder.item_money_unit.setText("奖金总额:");
            holder.item_money.setText((int)info.activityAmount + "元");
        } else if (info.activityType == 1) {
            holder.item_money_unit.setText("狗粮总额:");
            holder.item_money.setText((int)info.activityAmount + "斤");
        } else if (info.activityType == 2) {
            holder.item_money_unit.setText("公益活动");
            holder.item_money.setText("");
        }

        // An attendCount above zero marks the button selected and switches its label to the joined
        // text.
        holder.item_button.setSelected(info.attendCount > 0);
        holder.item_button.setText((info.attendCount > 0 ? "已参与" : "我要参与"));
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }
}
