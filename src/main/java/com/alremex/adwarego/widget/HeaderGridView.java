package com.alremex.adwarego.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * 可加载更多的GridView: when a scroll comes to rest with the last cell in view, it asks its listener
 * for the next page. Each such scroll asks once, so there is no loading state to reset.
 */
public class HeaderGridView extends GridView {
    private OnGetMoreListener onGetMoreListener;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && onGetMoreListener != null
                        && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
                    onGetMoreListener.onGetMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }

    public void setOnGetMoreListener(OnGetMoreListener onGetMoreListener) {
        this.onGetMoreListener = onGetMoreListener;
    }

    /**
     * 加载更多回调
     */
    public interface OnGetMoreListener {
        void onGetMore();
    }
}
