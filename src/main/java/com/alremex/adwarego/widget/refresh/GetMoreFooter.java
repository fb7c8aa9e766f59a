package com.alremex.adwarego.widget.refresh;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alremex.adwarego.R;

/**
 * The load-more footer of GetMoreListView and GetMoreSwipeListView and its state: more pages to
 * get ("上拉加载更多"), a page loading ("加载中…"), or no more pages. It stays empty while the
 * list's adapter has no rows.
 */
class GetMoreFooter {

    private static final int HAS_MORE = 0;
    private static final int LOADING = 1;
    private static final int NO_MORE = 2;

    final View view;
    private final ProgressBar progress;
    private final TextView text;
    private int state;
    private ListAdapter adapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };

    GetMoreFooter(ListView list) {
        view = LayoutInflater.from(list.getContext()).inflate(R.layout.layout_get_more_footer, list, false);
        progress = (ProgressBar) view.findViewById(R.id.get_more_progress);
        text = (TextView) view.findViewById(R.id.get_more_text);
        setHasMore();
    }

    /** Follows the adapter the list shows, to hide the footer while it is empty. */
    void watch(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        refresh();
    }

    void setHasMore() {
        show(HAS_MORE, "上拉加载更多");
    }

    void setNoMore(String message) {
        show(NO_MORE, message);
    }

    /**
     * Called when a scroll of the list comes to rest. With more pages to get and the footer in
     * view, switches to loading and returns true: the caller then asks for the next page.
     */
    boolean startLoading(ListView list) {
        if (state != HAS_MORE || adapter == null || adapter.isEmpty()
                || list.getLastVisiblePosition() != list.getCount() - 1) {
            return false;
        }
        show(LOADING, "加载中…");
        return true;
    }

    private void show(int newState, String message) {
        state = newState;
        text.setText(message);
        refresh();
    }

    private void refresh() {
        boolean hasRows = adapter != null && !adapter.isEmpty();
        text.setVisibility(hasRows ? View.VISIBLE : View.GONE);
        progress.setVisibility(hasRows && state == LOADING ? View.VISIBLE : View.GONE);
    }
}
