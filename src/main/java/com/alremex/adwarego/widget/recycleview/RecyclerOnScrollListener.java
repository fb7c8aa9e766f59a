package com.alremex.adwarego.widget.recycleview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when a downward scroll shows the last row. It then waits until the row count
 * changes (the page has arrived) before asking again, and asks no more once a FooterAdapter has
 * been told setCanLoadMore(false).
 */
public abstract class RecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;
    private boolean loading;
    private int countWhenAsked;

    public RecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int count = layoutManager.getItemCount();
        if (loading && count != countWhenAsked) {
            loading = false;
        }
        if (loading || dy <= 0 || layoutManager.findLastVisibleItemPosition() < count - 1) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof FooterAdapter && !((FooterAdapter) adapter).canLoadMore()) {
            return;
        }
        loading = true;
        countWhenAsked = count;
        onLoadMore();
    }

    /** Asks for the next page. */
    public abstract void onLoadMore();
}
