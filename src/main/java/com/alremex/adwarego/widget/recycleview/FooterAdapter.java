package com.alremex.adwarego.widget.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alremex.adwarego.R;

/**
 * RecyclerView adapter whose content rows come from the subclass, followed (when useFooter) by a
 * load-more footer: a spinner with "加载中…" while more can be loaded, "没有更多了" after
 * setCanLoadMore(false). Content positions are the adapter positions before the footer.
 */
public abstract class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View type of the footer; content types are the subclass's and may be any position. */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private boolean canLoadMore = true;

    /** Whether the footer row is shown after the content rows. */
    public abstract boolean useFooter();

    public abstract RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindContentItemView(RecyclerView.ViewHolder holder, int position);

    public abstract int getContentItemCount();

    public abstract int getContentItemType(int position);

    /** False once the last page is in: the footer then says so and the scroll listener stops loading. */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        if (useFooter()) {
            notifyItemChanged(getContentItemCount());
        }
    }

    boolean canLoadMore() {
        return canLoadMore;
    }

    @Override
    public int getItemCount() {
        return getContentItemCount() + (useFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (useFooter() && position == getContentItemCount()) {
            return TYPE_FOOTER;
        }
        return getContentItemType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_get_more_footer, parent, false);
            return new FooterHolder(view);
        }
        return onCreateContentItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).bind(canLoadMore);
        } else {
            onBindContentItemView(holder, position);
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        private final View progress;
        private final TextView text;

        FooterHolder(View view) {
            super(view);
            progress = view.findViewById(R.id.get_more_progress);
            text = (TextView) view.findViewById(R.id.get_more_text);
        }

        void bind(boolean canLoadMore) {
            progress.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
            text.setText(canLoadMore ? "加载中…" : "没有更多了");
        }
    }
}
