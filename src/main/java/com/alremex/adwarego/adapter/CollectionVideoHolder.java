/*
 * Looks up the views of one collection row and routes taps to the adapter's listeners. A tap on
 * the row goes to the item-click listener, a long press to the long-click listener, and a tap on
 * txt_delete to the delete listener, each passing the row's current position.
 */
package com.alremex.adwarego.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.widget.RoundImageView;

public class CollectionVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public TextView txt_title,txt_name,txt_support,txt_activity_title,txt_delete;
    public ImageView image_vp,image_good;
    public RoundImageView head_image;
    AdapterView.OnItemClickListener onItemClicklistener;
    AdapterView.OnItemLongClickListener onLongClickListener;

    public CollectionVideoHolder(View itemView, AdapterView.OnItemClickListener onItemClicklistener, AdapterView.OnItemLongClickListener onLongClickListener,final AdapterView.OnItemClickListener onDeletelistener) {
        super(itemView);
        image_good=itemView.findViewById(R.id.image_good);
        txt_title=itemView.findViewById(R.id.txt_title);
        image_vp=itemView.findViewById(R.id.image_vp);
        txt_support=itemView.findViewById(R.id.txt_support);
        head_image=itemView.findViewById(R.id.head_image);
        txt_name=itemView.findViewById(R.id.txt_name);
        txt_activity_title=itemView.findViewById(R.id.txt_activity_title);
        txt_delete=itemView.findViewById(R.id.txt_delete);
        this.onItemClicklistener=onItemClicklistener;
        this.onLongClickListener=onLongClickListener;

        // The delete listener is captured from the constructor argument rather than kept in a
        // field; like the other two it receives a null parent and an id of 0, so it must work from
        // the position and view alone.
        txt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onDeletelistener){
                    onDeletelistener.onItemClick(null,v,getPosition(), 0);
                }
            }
        });

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (null != onItemClicklistener){
            onItemClicklistener.onItemClick(null,v,getPosition(), 0);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (null != onLongClickListener){
            onLongClickListener.onItemLongClick(null,v,getPosition(), 0);
        }
        // Returning true consumes the long press even when no listener is set, so a normal click
        // does not follow it.
        return true;
    }


}
