package com.alremex.adwarego.hot.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Rows of the hot video list: each NetVideoItem builds its row (video_item) and binds it to a
 * VideoViewHolder. The list is the caller's own, so changes need a notify call.
 */
public class VideoRecyclerViewAdapter extends RecyclerView.Adapter<VideoViewHolder> {

    private final ArrayList<NetVideoItem> mList;

    public VideoRecyclerViewAdapter(ArrayList<NetVideoItem> list) {
        mList = list;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // All rows have one type and createView does not depend on the item, so the first item
        // builds every row. The row's tag is the holder, as the fragment reads it back.
        View view = mList.get(0).createView(viewGroup,
                viewGroup.getContext().getResources().getDisplayMetrics().widthPixels);
        return (VideoViewHolder) view.getTag();
    }

    @Override
    public void onBindViewHolder(VideoViewHolder viewHolder, int position) {
        mList.get(position).update(position, viewHolder);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
