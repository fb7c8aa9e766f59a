/*
 * Caches the views of one ranking row and turns taps and long presses on the whole row into
 * AdapterView-style listener calls. The listeners are fixed when the holder is constructed, and
 * each call passes a null parent, the holder's position and id 0.
 */
package com.alremex.adwarego.main.rank;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alremex.adwarego.R;

public class HotActInfoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Looked up once per holder, so binding a row does no findViewById calls.
     */
    public TextView item_business_name, item_name, item_all_money, item_button;
    public ImageView image_banner;

    AdapterView.OnItemClickListener onItemClicklistener;
    AdapterView.OnItemLongClickListener onLongClickListener;
    public HotActInfoHolder(View itemView, AdapterView.OnItemClickListener onItemClicklistener,
                            AdapterView.OnItemLongClickListener onLongClickListener) {//监听处理逻辑余下接口写
        super(itemView);
        item_business_name = (TextView) itemView.findViewById(R.id.item_business_name);
        item_name = (TextView) itemView.findViewById(R.id.item_name);
        item_all_money = (TextView) itemView.findViewById(R.id.item_all_money);
        item_button = (TextView) itemView.findViewById(R.id.item_button);
        image_banner = (ImageView) itemView.findViewById(R.id.image_banner);

        this.onItemClicklistener = onItemClicklistener;
        this.onLongClickListener = onLongClickListener;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Either listener may be null, and in that case the tap does nothing.
        if (onItemClicklistener != null) {
            onItemClicklistener.onItemClick(null, v, getPosition(), 0);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onLongClickListener != null) {
            onLongClickListener.onItemLongClick(null, v, getPosition(), 0);
        }
        // Returns true even without a listener, so every long press is reported as handled.
        return true;
    }
}
