/*
 * Binds activity records into rows of the item_main_list layout. It chooses the time text, amount
 * label and join button from each record's activityState and activityType codes. Click and
 * long-click listeners are handed to each DoingInfoHolder when it is created.
 */
package com.alremex.adwarego.useract;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.entity.ActivityInfo;
import com.alremex.adwarego.main.doing.DoingInfoHolder;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.TimeTool;

import java.util.List;

public class ActFragAdapter extends RecyclerView.Adapter<DoingInfoHolder> {
    private List<ActivityInfo> labels;
    private AdapterView.OnItemClickListener onItemClicklistener;
    private AdapterView.OnItemLongClickListener onLongClickListener;

    public ActFragAdapter(List<ActivityInfo> data) {
        this.labels = data;
    }

    @Override
    public DoingInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_list, parent, false);
        // Listeners are read at creation time, so set them before the first rows are built;
        // holders made earlier keep what was set then.
        return new DoingInfoHolder(view, onItemClicklistener, onLongClickListener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClicklistener) {
        this.onItemClicklistener = onItemClicklistener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }


    @Override
    public void onBindViewHolder(DoingInfoHolder holder, int position) {
        ActivityInfo tmp = labels.get(position);
        ImageUtil.loadImageHead(holder.item_head, tmp.logo, R.drawable.ic_default);
        ImageUtil.loadImage(holder.image_banner, tmp.activityBanner);
        holder.item_name.setText(tmp.activityTitle);
        // Starts empty, so a state other than 0, 1 or 2 clears any time text left by a recycled
        // row.
        String timeStr = "";
        if (tmp.activityState==0) {
            // State 0 shows the time remaining to the end, state 1 shows the start time through
            // TimeTool, and state 2 shows a fixed ended label.
            String endTimeStr = TimeTool.getEndDayStr(tmp.activityEndTime);
            timeStr = "剩余时间:" + endTimeStr;
        }
        else if (tmp.activityState==1){
            timeStr= TimeTool.getStrRmHMS(tmp.activityStartTime);
        }
        else if (tmp.activityState==2){
            timeStr="已结束";
        }
        holder.item_time.setText(timeStr);


        if (tmp.activityType==0){
            holder.item_money_unit.setText("奖金总额:");
            // The int cast truncates the amount, so 99.9 shows as 99. A type other than 0, 1 or 2
            // leaves both money views as the recycled row had them.
            holder.item_money.setText((int)tmp.activityAmount+"元");
        }
        else if (tmp.activityType==1){
            holder.item_money_unit.setText("狗粮总额:");
            holder.item_money.setText((int)tmp.activityAmount+"斤");
        }
        else if (tmp.activityType==2){
            holder.item_money_unit.setText("公益活动");
            holder.item_money.setText("");
        }

        if (tmp.activityState==0){
            // The button is selected when the user already joined (attendCount above zero); the
            // final else branch treats unknown states the same way.
            holder.item_button.setSelected(tmp.attendCount>0);
            holder.item_button.setText(tmp.attendCount>0?"已参与":"我要参与");
        }
        else if (tmp.activityState==1){
            holder.item_button.setSelected(false);
            holder.item_button.setText("期待中");
        }
        else if (tmp.activityState==2){
            holder.item_button.setSelected(true);
            holder.item_button.setText("已结束");
        }
        else {
            holder.item_button.setSelected(tmp.attendCount>0);
            holder.item_button.setText(tmp.attendCount>0?"已参与":"我要参与");
        }
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

}
