/*
 * Caches the title, view count, like count and cover views of one item_grid_hot cell; it attaches
 * no click handling, so rows built from it do not respond to taps.
 */
package com.alremex.adwarego.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alremex.adwarego.R;

public class OtherInfoHolder extends RecyclerView.ViewHolder {
    public TextView txt_title,txt_watch,txt_support;
    public ImageView image_vp;

    public OtherInfoHolder(View itemView){
        super(itemView);
        txt_title=itemView.findViewById(R.id.txt_title);
        image_vp=itemView.findViewById(R.id.image_vp);
        txt_watch=itemView.findViewById(R.id.txt_watch);
        txt_support=itemView.findViewById(R.id.txt_support);
    }
}
