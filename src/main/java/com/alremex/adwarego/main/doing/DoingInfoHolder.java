/*
 * Holds the views of one item_main_list row for DoingRecyclerAdapter and turns taps on the whole
 * row into AdapterView-style item click and long-click callbacks.
 */
package com.alremex.adwarego.main.doing;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alremex.adwarego.R;

public class DoingInfoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public ImageView item_head, image_banner;
    public TextView item_name;
    public TextView item_time;
    public TextView item_money_unit;
    public TextView item_money;
    public TextView item_button;
    AdapterView.OnItemClickListener onItemClicklistener;
    AdapterView.OnItemLongClickListener onLongClickListener;

    /**
     * Listeners are fixed here at construction; a null listener means that kind of tap is ignored.
     */
    public DoingInfoHolder(View itemView, AdapterView.OnItemClickListener onItemClicklistener,
                           AdapterView.OnItemLongClickListener onLongClickListener) {
        super(itemView);
        item_head = (ImageView) itemView.findViewById(R.id.item_head);
        item_name = (TextView) itemView.findViewById(R.id.item_name);
        item_time = (TextView) itemView.findViewById(R.id.item_time);
        item_money_unit = (TextView) itemView.findViewById(R.id.item_money_unit);
        item_money = (TextView) itemView.findViewById(R.id.item_money);
        item_button = (TextView) itemView.findViewById(R.id.item_button);
        image_banner = (ImageView) itemView.findViewById(R.id.image_banner);

        this.onItemClicklistener = onItemClicklistener;
        this.onLongClickListener = onLongClickListener;

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (onItemClicklistener != null) {
            // No AdapterView is involved, so parent is passed as null and id as 0; the position
            // comes from getPosition() at the time of the tap.
            onItemClicklistener.onItemClick(null, v, getPosition(), 0);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onLongClickListener != null) {
            onLongClickListener.onItemLongClick(null, v, getPosition(), 0);
        }
        // The long click is reported as handled even with no listener, so it does not also fire a
        // normal click.
        return true;
    }
}
