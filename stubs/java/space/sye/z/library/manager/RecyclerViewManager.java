package space.sye.z.library.manager;

import android.support.v7.widget.RecyclerView;

/** Replacement for RecyclerViewManager's entry point: starts the setup of a RefreshRecyclerView. */
public final class RecyclerViewManager {

    private RecyclerViewManager() {
    }

    public static RefreshRecyclerAdapterManager with(RecyclerView.Adapter<?> adapter,
                                                     RecyclerView.LayoutManager layoutManager) {
        return new RefreshRecyclerAdapterManager(adapter, layoutManager);
    }
}
