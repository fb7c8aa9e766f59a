package com.alremex.adwarego.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * SwipeMenuListView with the load-more footer of {@link GetMoreListView}: when a scroll comes to
 * rest with the footer in view, it calls OnGetMoreListener.onGetMore once and shows "加载中…"
 * until getMoreComplete, setNoMore or setHasMore.
 */
public class GetMoreSwipeListView extends SwipeMenuListView {

    private final GetMoreFooter footer;
    private OnGetMoreListener onGetMoreListener;

    public GetMoreSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new GetMoreFooter(this);
        addFooterView(footer.view, null, false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && onGetMoreListener != null
                        && footer.startLoading(GetMoreSwipeListView.this)) {
                    onGetMoreListener.onGetMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /** The footer follows the app's adapter; the swipe list wraps it for the menus. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        footer.watch(adapter);
        super.setAdapter(adapter);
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

    /**
     * 加载更多回调
     */
    public interface OnGetMoreListener {
        void onGetMore();
    }
}
