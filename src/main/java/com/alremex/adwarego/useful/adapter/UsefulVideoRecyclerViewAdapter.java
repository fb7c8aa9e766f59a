/*
 * Feeds a list of UsefulVideoInfo items to a RecyclerView and lets each item inflate and bind its
 * own row. The list is held by reference, so changes to it show after a notify call.
 */
package com.alremex.adwarego.useful.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class UsefulVideoRecyclerViewAdapter extends RecyclerView.Adapter<UsefulVideoViewHolder> {
    private final List<UsefulVideoInfo> mList;

    public UsefulVideoRecyclerViewAdapter(List<UsefulVideoInfo> list) {
        mList = list;
    }

    @Override
    public UsefulVideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Row creation is delegated to the item at index viewType, which is passed the screen
        // width in pixels for the row height.
        UsefulVideoInfo usefulVideoInfo = mList.get(viewType);
        View resultView = usefulVideoInfo.createView(viewGroup, viewGroup.getContext().getResources().getDisplayMetrics().widthPixels);
        return new UsefulVideoViewHolder(resultView);
    }

    @Override
    public void onBindViewHolder(UsefulVideoViewHolder viewHolder, int position) {
        mList.get(position).update(position,viewHolder);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


}
