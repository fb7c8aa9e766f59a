/*
 * Holds the views of one income or tip row and forwards clicks and long clicks on layout_inc to
 * AdapterView-style listeners. The listeners are captured in the constructor, so ones set on the
 * adapter afterwards do not reach this holder. Callbacks receive a null parent, the position from
 * getPosition and an id of 0; a null listener makes that gesture do nothing beyond the return
 * value.
 */
package com.alremex.adwarego.mine.wallet.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alremex.adwarego.R;

public class IncInfoHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener, View.OnLongClickListener {

    public TextView item_name;
    public TextView item_support_name;
    public TextView item_money;
    public TextView item_time;
    public LinearLayout layout_inc;
    AdapterView.OnItemClickListener onItemClicklistener;
    AdapterView.OnItemLongClickListener onLongClickListener;

    public IncInfoHolder(View itemView, AdapterView.OnItemClickListener itemClickListener, AdapterView.OnItemLongClickListener longClickListener) {
        super(itemView);

        item_name = (TextView) itemView.findViewById(R.id.item_name);
        item_support_name = (TextView) itemView.findViewById(R.id.item_support_name);
        item_money = (TextView) itemView.findViewById(R.id.item_money);
        item_time = (TextView) itemView.findViewById(R.id.item_time);
        layout_inc = (LinearLayout) itemView.findViewById(R.id.layout_inc);

        onItemClicklistener = itemClickListener;
        onLongClickListener = longClickListener;

        layout_inc.setOnClickListener(this);
        layout_inc.setOnLongClickListener(this);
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
        // Returning true consumes the long press whether or not a listener exists, which stops a
        // click from following it.
        return true;
    }

}
