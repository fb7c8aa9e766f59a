/*
 * Binds ActivityInfo records to ranking rows, inflating item_hot_act_list and creating a
 * HotActInfoHolder for each row. The list is held by reference, so changes the caller makes show
 * after the caller notifies the adapter, and getItemCount reads its current size.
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
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.ImageUtil;

import java.util.List;

public class HotActRecyclerAdapter extends RecyclerView.Adapter<HotActInfoHolder> {


    private AdapterView.OnItemClickListener onItemClicklistener;
    private AdapterView.OnItemLongClickListener onLongClickListener;
    private List<ActivityInfo> labels;
    /**
     * Only 0 shows the join button; every other value hides it.
     */
    private int type;//type 0：正在进行,1:排行榜，2:已结束

    public HotActRecyclerAdapter(List<ActivityInfo> data, int type) {
        labels = data;
        this.type = type;
    }

    @Override
    public HotActInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_act_list, parent, false);
        // Each holder takes the listeners current at its creation, so a listener set later reaches
        // only holders created after that.
        return new HotActInfoHolder(view, onItemClicklistener, onLongClickListener);

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClicklistener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.onLongClickListener = listener;
    }

    @Override
    public void onBindViewHolder(HotActInfoHolder holder, int position) {
        ActivityInfo info = labels.get(position);
        ImageUtil.loadImage(holder.image_banner,info.activityBanner);
        holder.item_name.setText(info.activityTitle);
        // The prize-pool amount is formatted by Common.formatDoubleNotNull and placed between a
        // fixed prefix and the currency unit.
        holder.item_all_money.setText("奖金池:" + Common.formatDoubleNotNull(info.activityAmount) + "元");

        // Visibility is set in both branches because a recycled holder keeps the previous row's
        // state; a null or empty supplier name hides the field.
        if (TextUtils.isEmpty(info.supplierName)) {
            holder.item_business_name.setVisibility(View.GONE);
        } else {
            holder.item_business_name.setVisibility(View.VISIBLE);
            holder.item_business_name.setText(info.supplierName);
        }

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
