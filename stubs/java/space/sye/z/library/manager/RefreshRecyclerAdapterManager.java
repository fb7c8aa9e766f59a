package space.sye.z.library.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import space.sye.z.library.RefreshRecyclerView;
import space.sye.z.library.adapter.RefreshRecyclerViewAdapter;
import space.sye.z.library.listener.OnBothRefreshListener;
import space.sye.z.library.listener.OnLoadMoreListener;

/**
 * Replacement for RecyclerViewManager's RefreshRecyclerAdapterManager: collects the mode,
 * headers and listeners, and hands them to a RefreshRecyclerView in into().
 */
public class RefreshRecyclerAdapterManager {

    private final RefreshRecyclerViewAdapter adapter;
    private final RecyclerView.LayoutManager layoutManager;
    private RecyclerMode mode;
    private OnBothRefreshListener bothRefreshListener;
    private OnLoadMoreListener loadMoreListener;
    private RefreshRecyclerView view;

    RefreshRecyclerAdapterManager(RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layoutManager) {
        this.adapter = new RefreshRecyclerViewAdapter(adapter);
        this.layoutManager = layoutManager;
        if (layoutManager instanceof GridLayoutManager) {
            spanHeadersFully((GridLayoutManager) layoutManager);
        }
    }

    public RefreshRecyclerAdapterManager setMode(RecyclerMode mode) {
        this.mode = mode;
        rebind();
        return this;
    }

    public RefreshRecyclerAdapterManager addHeaderView(View header) {
        adapter.addHeaderView(header);
        return this;
    }

    public RefreshRecyclerAdapterManager removeHeaderView(View header) {
        adapter.removeHeaderView(header);
        return this;
    }

    public RefreshRecyclerAdapterManager setOnBothRefreshListener(OnBothRefreshListener listener) {
        this.bothRefreshListener = listener;
        rebind();
        return this;
    }

    public RefreshRecyclerAdapterManager setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        rebind();
        return this;
    }

    public RefreshRecyclerAdapterManager setOnItemClickListener(RefreshRecyclerViewAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
        return this;
    }

    public void into(RefreshRecyclerView view, Context context) {
        this.view = view;
        rebind();
    }

    /** Settings changed after into() reach the view too. */
    private void rebind() {
        if (view != null) {
            view.bind(layoutManager, adapter, mode, bothRefreshListener, loadMoreListener);
        }
    }

    /** Header rows take the whole width of a grid; the app's rows keep their own span sizes. */
    private void spanHeadersFully(final GridLayoutManager grid) {
        final GridLayoutManager.SpanSizeLookup appLookup = grid.getSpanSizeLookup();
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int headers = adapter.getHeaderCount();
                if (position < headers) {
                    return grid.getSpanCount();
                }
                return appLookup.getSpanSize(position - headers);
            }
        });
    }
}
