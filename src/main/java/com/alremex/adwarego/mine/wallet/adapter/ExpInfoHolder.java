/*
 * Holds the views of one expense row and turns clicks and long clicks on layout_exp into
 * AdapterView-style callbacks. Both listeners are fixed when the holder is built, so the adapter
 * must have them set before it creates the holder. Each callback gets a null parent, the holder's
 * position from getPosition and an id of 0, and either listener may be null.
 */
package com.alremex.adwarego.mine.wallet.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alremex.adwarego.R;

public class ExpInfoHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener, View.OnLongClickListener {

    public TextView item_name;
    public TextView item_money;
    public TextView item_time;
    public LinearLayout layout_exp;
    AdapterView.OnItemClickListener onItemClicklistener;
    AdapterView.OnItemLongClickListener onLongClickListener;

    public ExpInfoHolder(View itemView, AdapterView.OnItemClickListener itemClickListener, AdapterView.OnItemLongClickListener longClickListener) {
        super(itemView);

        item_name = (TextView) itemView.findViewById(R.id.item_name);
        item_money = (TextView) itemView.findViewById(R.id.item_money);
        item_time = (TextView) itemView.findViewById(R.id.item_time);
        layout_exp = (LinearLayout) itemView.findViewById(R.id.layout_exp);

        onItemClicklistener = itemClickListener;
        onLongClickListener = longClickListener;

        layout_exp.setOnClickListener(this);
        layout_exp.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (onItemClicklistener != null) {
            onItemClicklistener.onItemClick(null, v, getPosition(), 0);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onLongClickListener != null) {
            onLongClickListener.onItemLongClick(null, v, getPosition(), 0);
        }
        // The long click is reported as consumed even when no listener is set, so no ordinary
        // click fires after it.
        return true;
    }

}
