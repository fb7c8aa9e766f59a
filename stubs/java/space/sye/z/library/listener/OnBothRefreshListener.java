package space.sye.z.library.listener;

/** Replacement for RecyclerViewManager's OnBothRefreshListener: pull-down and load-more callbacks. */
public interface OnBothRefreshListener {

    void onPullDown();

    void onLoadMore();
}
