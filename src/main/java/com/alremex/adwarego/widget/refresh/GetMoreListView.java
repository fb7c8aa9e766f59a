package com.alremex.adwarego.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with a load-more footer. When a scroll comes to rest with the footer in view, it calls
 * OnGetMoreListener.onGetMore once and shows "加载中…" until the caller reports the page with
 * getMoreComplete (more may follow), setNoMore (the end) or setHasMore (start over).
 */
public class GetMoreListView extends ListView {

    private final GetMoreFooter footer;
    private OnGetMoreListener onGetMoreListener;
    private OnScrollListener onScrollListener;

    public GetMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new GetMoreFooter(this);
        addFooterView(footer.view, null, false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && onGetMoreListener != null
                        && footer.startLoading(GetMoreListView.this)) {
                    onGetMoreListener.onGetMore();
                }
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        footer.watch(adapter);
        super.setAdapter(adapter);
    }

    /** The list keeps its own scroll listener for load-more; this one is called after it. */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        onScrollListener = l;
    }

    public void setOnGetMoreListener(OnGetMoreListener onGetMoreListener) {
        this.onGetMoreListener = onGetMoreListener;
    }

    /** The page asked for has arrived and more may follow. */
    public void getMoreComplete() {
        footer.setHasMore();
    }

    /** Allows loading more again, e.g. when a refresh starts over from the first page. */
    public void setHasMore() {
        footer.setHasMore();
    }

    /** The last page has arrived: the footer shows "没有更多了" and no more pages are asked for. */
    public void setNoMore() {
        footer.setNoMore("没有更多了");
    }

    /** Like {@link #setNoMore()}, with the given footer text. */
    public void setNoMore(String message) {
        footer.setNoMore(message);
    }

    /**
     * 加载更多回调
     */
    public interface OnGetMoreListener {
        void onGetMore();
    }
}
