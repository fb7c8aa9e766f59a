package space.sye.z.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;
import space.sye.z.library.adapter.RefreshRecyclerViewAdapter;
import space.sye.z.library.listener.OnBothRefreshListener;
import space.sye.z.library.listener.OnLoadMoreListener;
import space.sye.z.library.manager.RecyclerMode;

/**
 * Replacement for RecyclerViewManager's RefreshRecyclerView: an ultra-ptr PtrFrameLayout around a
 * RecyclerView. Pull-down (or autoRefresh) calls onPullDown; reaching the last row calls
 * onLoadMore once per page; onNoData stops load-more until the next pull-down.
 */
public class RefreshRecyclerView extends PtrFrameLayout {

    private final RecyclerView recyclerView;
    private RefreshRecyclerViewAdapter adapter;
    private RecyclerMode mode;
    private OnBothRefreshListener bothRefreshListener;
    private OnLoadMoreListener loadMoreListener;
    /** A load-more was asked for and its page has not arrived yet. */
    private boolean loadingMore;
    /** The last page was short or empty: no load-more until the next pull-down. */
    private boolean noMoreData;
    /** A pull-down refresh was started and the app has not reported it done. */
    private boolean pullingDown;
    /** Number of app rows when the pending load-more was asked for. */
    private int rowsAtLoadMore;

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        StatusHeader header = new StatusHeader(context);
        setHeaderView(header);
        addPtrUIHandler(header);

        recyclerView = new RecyclerView(context);
        addView(recyclerView, new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT,
                MarginLayoutParams.MATCH_PARENT));
        mContent = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                checkLoadMore();
            }
        });

        setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return mode == RecyclerMode.BOTH && super.checkCanDoRefresh(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                noMoreData = false;
                loadingMore = false;
                if (mode == RecyclerMode.BOTH && bothRefreshListener != null) {
                    pullingDown = true;
                    bothRefreshListener.onPullDown();
                } else {
                    refreshComplete();
                }
            }
        });
    }

    /**
     * Starts a refresh (onPullDown) at once, without the header slide-in animation: ultra-ptr's
     * animation re-posts itself until the clock moves, which never ends under Robolectric's
     * paused looper.
     */
    @Override
    public void autoRefresh() {
        autoRefresh(true, 0);
    }

    /** Shows the app's adapter as is (RecyclerViewManager's into() later puts its wrapper here). */
    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    /** Ends the pull-down indicator and lets the last row ask for the next page again. */
    public void onRefreshCompleted() {
        refreshComplete();
        pullingDown = false;
        loadingMore = false;
    }

    /** End of data: ends the pull-down indicator and offers no load-more until the next pull-down. */
    public void onNoData() {
        refreshComplete();
        pullingDown = false;
        loadingMore = false;
        noMoreData = true;
    }

    /** Called by RefreshRecyclerAdapterManager.into() (and its setters afterwards). */
    public void bind(RecyclerView.LayoutManager layoutManager, RefreshRecyclerViewAdapter adapter,
                     RecyclerMode mode, OnBothRefreshListener bothRefreshListener,
                     OnLoadMoreListener loadMoreListener) {
        this.mode = mode;
        this.bothRefreshListener = bothRefreshListener;
        this.loadMoreListener = loadMoreListener;
        if (recyclerView.getLayoutManager() != layoutManager) {
            recyclerView.setLayoutManager(layoutManager);
        }
        if (this.adapter != adapter) {
            this.adapter = adapter;
            recyclerView.setAdapter(adapter);
        }
    }

    private void checkLoadMore() {
        if (adapter == null || (mode != RecyclerMode.BOTH && mode != RecyclerMode.BOTTOM)) {
            return;
        }
        int rows = adapter.getItemCount() - adapter.getHeaderCount();
        if (loadingMore && rows != rowsAtLoadMore) {
            loadingMore = false; // the asked-for page has arrived
        }
        if (loadingMore || noMoreData || pullingDown || rows == 0
                || lastVisiblePosition() < adapter.getItemCount() - 1) {
            return;
        }
        if (mode == RecyclerMode.BOTH && bothRefreshListener != null) {
            loadingMore = true;
            rowsAtLoadMore = rows;
            bothRefreshListener.onLoadMore();
        } else if (mode == RecyclerMode.BOTTOM && loadMoreListener != null) {
            loadingMore = true;
            rowsAtLoadMore = rows;
            loadMoreListener.onLoadMore();
        }
    }

    private int lastVisiblePosition() {
        int last = RecyclerView.NO_POSITION;
        int bottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child.getTop() < bottom) {
                last = Math.max(last, recyclerView.getChildAdapterPosition(child));
            }
        }
        return last;
    }

    /** Plain text header shown while pulling down. */
    private static class StatusHeader extends TextView implements PtrUIHandler {

        StatusHeader(Context context) {
            super(context);
            int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
            setPadding(0, pad, 0, pad);
            setGravity(Gravity.CENTER);
            setText("下拉刷新");
        }

        @Override
        public void onUIReset(PtrFrameLayout frame) {
            setText("下拉刷新");
        }

        @Override
        public void onUIRefreshPrepare(PtrFrameLayout frame) {
            setText("下拉刷新");
        }

        @Override
        public void onUIRefreshBegin(PtrFrameLayout frame) {
            setText("正在刷新...");
        }

        @Override
        public void onUIRefreshComplete(PtrFrameLayout frame) {
            setText("刷新完成");
        }

        @Override
        public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
                                       PtrIndicator indicator) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                setText(indicator.isOverOffsetToRefresh() ? "释放刷新" : "下拉刷新");
            }
        }
    }
}
