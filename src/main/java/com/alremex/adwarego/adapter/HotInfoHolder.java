/*
 * Holds the title, view count, like count and cover views of one hot-list grid cell and forwards
 * row taps and long presses to the listeners given at construction.
 */
package com.alremex.adwarego.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alremex.adwarego.R;

public class HotInfoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public TextView txt_title,txt_watch,txt_support;
    public ImageView image_vp;
    AdapterView.OnItemClickListener onItemClicklistener;
    AdapterView.OnItemLongClickListener onLongClickListener;

    public HotInfoHolder(View itemView, AdapterView.OnItemClickListener onItemClicklistener, AdapterView.OnItemLongClickListener onLongClickListener) {
        super(itemView);
        txt_title=itemView.findViewById(R.id.txt_title);
        image_vp=itemView.findViewById(R.id.image_vp);
        txt_watch=itemView.findViewById(R.id.txt_watch);
        txt_support=itemView.findViewById(R.id.txt_support);

        this.onItemClicklistener=onItemClicklistener;
        this.onLongClickListener=onLongClickListener;

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (null != onItemClicklistener){
            // The AdapterView parent is passed as null and the id as 0; only the view and the
            // adapter position carry information.
            onItemClicklistener.onItemClick(null,v,getPosition(), 0);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (null != onLongClickListener){
            onLongClickListener.onItemLongClick(null,v,getPosition(), 0);
        }
        // Consuming the long press keeps a plain click from firing after it, whether or not a
        // listener is set.
        return true;
    }


}
