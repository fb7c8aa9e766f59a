package space.sye.z.library.listener;

/** Replacement for RecyclerViewManager's OnLoadMoreListener: called when the last row is reached. */
public interface OnLoadMoreListener {

    void onLoadMore();
}
