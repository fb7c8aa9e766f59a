/*
 * Holds the child views of one video row and relays taps on the row as AdapterView-style item
 * callbacks. The constructor finds each child once by id for the binding code, keeps the two
 * listeners it is given and registers itself on the row, so onClick and onLongClick forward the
 * row's position to whichever listener is set.
 */
package com.alremex.adwarego.rank.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.widget.RoundImageView;

public class OtherVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
    public ImageView image_good;
    public TextView txt_title;
    public ImageView image_vp;
    public TextView txt_support;
    public RoundImageView head_image;
    public TextView txt_name;
    public TextView txt_activity_title;

    /**
     * Either listener may be null, and the matching tap is then ignored.
     */
    AdapterView.OnItemClickListener onItemClicklistener;
    AdapterView.OnItemLongClickListener onLongClickListener;

    public OtherVideoHolder(View itemView, AdapterView.OnItemClickListener onItemClicklistener, AdapterView.OnItemLongClickListener onLongClickListener) {
        super(itemView);
        image_good= (ImageView) itemView.findViewById(R.id.image_good);
        txt_title= (TextView) itemView.findViewById(R.id.txt_title);
        image_vp= (ImageView) itemView.findViewById(R.id.image_vp);
        txt_support= (TextView) itemView.findViewById(R.id.txt_support);
        head_image= (RoundImageView) itemView.findViewById(R.id.head_image);
        txt_name= (TextView) itemView.findViewById(R.id.txt_name);
        txt_activity_title= (TextView) itemView.findViewById(R.id.txt_activity_title);
        this.onItemClicklistener = onItemClicklistener;
        this.onLongClickListener = onLongClickListener;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (onItemClicklistener != null) {
            // The parent is passed as null and the id as 0, so a listener can rely only on the
            // view and the position.
            onItemClicklistener.onItemClick(null,v, getPosition(),0);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onLongClickListener != null) {
            onLongClickListener.onItemLongClick(null,v, getPosition(),0);
        }
        // Returns true even when no listener is set, which consumes the long press.
        return true;
    }
}
