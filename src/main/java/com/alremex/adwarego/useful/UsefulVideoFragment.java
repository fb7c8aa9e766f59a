/*
 * Shows one category's videos as a paged, pull-to-refresh list in which one item at a time plays
 * inline. A single VideoPlayView is moved between item containers. The visibility calculator
 * reports the most visible item through onActiveViewChangedActive, and playVideo attaches the
 * player to that item's frame once scrolling is idle. getUseVideoList fetches pages of 20: page 0
 * replaces the list and tears down playback, later pages are appended, and reaching the last item
 * requests the next page. On rotation the player moves between its list item and the host's
 * full-screen container. The paths share playingPostion, lastPostion, mScrollState, isPause,
 * isLoading and isNoData.
 */
package com.alremex.adwarego.useful;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alremex.adwarego.MainGroupActivity;
import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.adapter.MarginDecoration;
import com.alremex.adwarego.entity.CategoryInfo;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.hot.util.VideoPlayView;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.NetWorkUtil;
import com.alremex.adwarego.tools.SPUtils;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.useful.adapter.UsefulVideoInfo;
import com.alremex.adwarego.useful.adapter.UsefulVideoRecyclerViewAdapter;
import com.alremex.adwarego.useful.adapter.UsefulVideoViewHolder;
import com.alremex.adwarego.widget.refresh.AdGoHeader;
import com.volokh.danylo.visibility_utils.calculator.DefaultSingleItemCalculatorCallback;
import com.volokh.danylo.visibility_utils.calculator.ListItemsVisibilityCalculator;
import com.volokh.danylo.visibility_utils.calculator.SingleListViewItemActiveCalculator;
import com.volokh.danylo.visibility_utils.scroll_utils.ItemsPositionGetter;
import com.volokh.danylo.visibility_utils.scroll_utils.RecyclerViewItemPositionGetter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class UsefulVideoFragment extends Fragment implements View.OnClickListener, UsefulVideoInfo.ItemCallback {

    View view;
    private Handler handler;
    private PtrFrameLayout ptr;
    CategoryInfo info;

    private FrameLayout fullScreen;


    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private int mScrollState;

    private UsefulVideoRecyclerViewAdapter adapter;
    private VideoPlayView videoItemView;
    /**
     * Zero-based index of the page last requested. It is incremented before each next-page request
     * and rolled back on failure.
     */
    private int page = 0;//当前页数
    private final int size = 20;//每页数量
    private ArrayList<UsefulVideoInfo> mList = new ArrayList<>();
    private ItemsPositionGetter mItemsPositionGetter;
    /**
     * The calculator is given mList itself, the same list the adapter shows, so it sees items
     * appended later. mList is declared above, so it is already non-null here.
     */
    private final ListItemsVisibilityCalculator mVideoVisibilityCalculator
            = new SingleListViewItemActiveCalculator(new DefaultSingleItemCalculatorCallback(), mList);

    private boolean isNoData = false;//是否没有更多数据
    private boolean isLoading = false;//下一页的请求未返回

    /**
     * The category travels in the arguments bundle and is read back in onCreateView.
     */
    public static UsefulVideoFragment newInstance(CategoryInfo categoryInfo) {
        UsefulVideoFragment f = new UsefulVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("categoryInfo", categoryInfo);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            info = (CategoryInfo) getArguments().getSerializable("categoryInfo");
        }
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_useful_video, container, false);
            initView(view);
        } else {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
        }

        return view;
    }

    /**
     * isPause blocks playVideo while the page is paused or hidden. isInit ensures the first
     * automatic refresh happens only once.
     */
    boolean isPause = false;
    boolean isInit = false;

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        // The cast requires the host activity to be MainGroupActivity; its full-screen container
        // is where the player goes in landscape.
        fullScreen = ((MainGroupActivity) getActivity()).getFullScreen();
        initVideo();
        initRefresh(view);
        initRecycler();
        // initData runs last because the refresh it triggers leads to a reply that uses ptr, the
        // adapter and the layout manager, all set up by the calls above.
        initData();
    }

    private void initData() {
        // setUserVisibleHint can arrive before the view exists. In that case ptr is still null,
        // and the first load waits until initView calls this again.
        if (getUserVisibleHint() && !isInit && ptr != null) {
            ptr.autoRefresh();
            isInit = true;
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager reports visibility here, which starts the first load for a page whose view was
        // built while off-screen.
        if (getUserVisibleHint()) {
            initData();
        }
    }

    /**
     * Hiding pauses the player. Showing only clears isPause and does not resume; playback restarts
     * on the next idle scroll or active-item change.
     */
    public void setState(boolean isShow) {
        if (!isShow) {
            pauseVideoView();
        } else {
            isPause = false;
        }
    }

    private void initVideo() {
        videoItemView = new VideoPlayView(getActivity());
        videoItemView.setShowContoller(false);
        videoItemView.setCompletionListener(new VideoPlayView.CompletionListener() {
            @Override
            public void completion(IMediaPlayer mp) {
                // When a clip finishes, the player is detached and the cover is restored, so the
                // same item can be played again later.
                resetVideoView();
            }
        });
    }

    /**
     * Assumes the player's parent is a FrameLayout whose own parent is the item view holding
     * R.id.cover.
     */
    private void resetVideoView() {
        if (videoItemView == null) {
            return;
        }
        FrameLayout frameLayout = (FrameLayout) videoItemView.getParent();

        videoItemView.release();
        if (frameLayout != null && frameLayout.getChildCount() > 0) {
            frameLayout.removeAllViews();
            View itemView = (View) frameLayout.getParent();
            if (itemView != null) {
                itemView.findViewById(R.id.cover).setVisibility(View.VISIBLE);
            }
        }
        // -1 means no item holds the player, so playVideo's same-position guard will not skip the
        // next start.
        lastPostion = -1;
    }

    private void pauseVideoView() {
        // isPause is set before pausing so that idle-scroll callbacks cannot restart playback
        // until onResume or setState(true).
        isPause = true;
        if (videoItemView != null) {
            videoItemView.pause();
        }
    }

    //设置翻转逻辑
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isWifi = SPUtils.get(MyApplication.getContext(), "sp_wifi", false);
        // If the stored "sp_wifi" flag is false and no Wi-Fi is available, only a toast is shown
        // and the player is not moved.
        if (!isWifi && !NetWorkUtil.isWifiDataEnable(MyApplication.getContext())) {
            T.showShort(MyApplication.getContext(), "当前为非WIFI状态下");
            return;
        }
        if (videoItemView != null) {
            videoItemView.onChanged(newConfig);
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
                fullScreen.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                fullScreen.removeAllViews();

                // The player goes back into its list item only if the playing item is still
                // between the first and last visible positions. Otherwise it stays detached after
                // the full-screen container is cleared.
                if (playingPostion != -1 && playingPostion <= mLayoutManager.findLastVisibleItemPosition() &&
                        playingPostion >= mLayoutManager.findFirstVisibleItemPosition()) {

                    FrameLayout frameLayout = (FrameLayout) recyclerView
                            .findViewHolderForAdapterPosition(playingPostion)
                            .itemView.findViewById(R.id.layout_video);
                    frameLayout.removeAllViews();
                    frameLayout.addView(videoItemView);
                    videoItemView.setShowContoller(true);
                }

                videoItemView.setContorllerVisiable();
            } else {
                // In landscape the player's whole current container is emptied and the player
                // moves into the full-screen container while the list is hidden. Nothing changes
                // if the player has no parent.
                ViewGroup viewGroup = (ViewGroup) videoItemView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeAllViews();
                    fullScreen.addView(videoItemView);
                    recyclerView.setVisibility(View.GONE);
                    fullScreen.setVisibility(View.VISIBLE);
                }

            }
        } else {
            // With no player, the list is only redrawn and made visible again.
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            fullScreen.setVisibility(View.GONE);
        }

    }


    private UsefulVideoViewHolder videoViewHolder;
    /**
     * Adapter position of the item last reported active, or -1 before any. Both callers pass this
     * same value as position.
     */
    private int playingPostion = -1;

    private void playVideo(int position, UsefulVideoViewHolder viewHolder) {
        // Guards in order: paused or no active item, the active item already holds the player, or
        // no holder. For example, once item 3 is playing, another idle event with playingPostion 3
        // returns here.
        if (isPause || playingPostion == -1) {
            return;
        }
        if (playingPostion == lastPostion) {
            return;
        }
        if (viewHolder == null) {
            return;
        }
        if (videoItemView.VideoStatus() == 4 &&
                position != lastPostion) {
            videoItemView.stop();
            videoItemView.release();
        }
        // The player is detached from the previously playing item and that item's cover is shown
        // again.
        if (lastPostion != -1) {
            ViewGroup viewGroup = (ViewGroup) videoItemView.getParent();
            if (viewGroup != null) {
                viewGroup.removeAllViews();
                View itemView = (View) viewGroup.getParent();
                if (itemView != null) {
                    itemView.findViewById(R.id.cover).setVisibility(View.VISIBLE);
                }
            }
        }
        // A view can have only one parent, so any remaining container is emptied before the player
        // is added to the new frame.
        if (videoItemView.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) videoItemView.getParent();
            viewGroup.removeAllViews();
        }
        viewHolder.layout_video.addView(videoItemView);
        videoItemView.start(mList.get(position).info.videoUrl);
        // lastPostion is recorded right after starting so the guard above can tell the player is
        // already in this item.
        lastPostion = position;
        viewHolder.startVideo();
        mList.get(position).playNewVideo();
    }


    /**
     * Parsed reply shape: an object whose data field holds the page's items.
     */
    class MainJson {
        ArrayList<MineVideoInfo> data;

    }

    public void getUseVideoList(final int page, final int size) {
        // Example request for category vcId 5, second page: type "5", page "1", size "20".
        String params = Common.CreateJsonData(new String[]{"type", info.vcId + ""},
                new String[]{"page", page + ""},
                new String[]{"size", size + ""});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getUseVideoList, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                // Both callbacks complete the refresh and clear isLoading, so the header hides and
                // paging can continue.
                ptr.refreshComplete();
                isLoading = false;
                // Page 0 is a full reload. Old positions become invalid, so the list is cleared
                // and playback torn down before appending.
                if (page == 0) {
                    mList.clear();
                    resetVideoView();
                }
                MainJson mainJson = Common.fromJson(result, MainJson.class);
                if (mainJson != null && mainJson.data != null) {
                    // With size 20, a reply of 20 items allows more paging. A reply of 7 sets
                    // isNoData, and no further page is requested.
                    if (mainJson.data.size() < size) {
                        isNoData = true;
                    } else {
                        isNoData = false;
                    }
                    for (int i = 0; i < mainJson.data.size(); i++) {
                        mList.add(new UsefulVideoInfo(mainJson.data.get(i), UsefulVideoFragment.this));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // An unparsable reply leaves isNoData unchanged; for page 0 the list has
                    // already been emptied.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(int code, String result) {
                ptr.refreshComplete();
                isLoading = false;
                // The parameter page shadows the field, so the field is reached through the outer
                // instance. Rolling it back makes the next attempt request the same page.
                if (UsefulVideoFragment.this.page > 0) UsefulVideoFragment.this.page--;
                T.showShort(getActivity(), result);
            }
        }));
    }

    private void initRefresh(View view) {
        handler = new Handler();
        ptr = (PtrFrameLayout) view.findViewById(R.id.ptr_main);
        AdGoHeader header = new AdGoHeader(getActivity());
        ptr.setHeaderView(header);
        ptr.addPtrUIHandler(header);
        ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout ptrFrameLayout) {
                // Each pull resets paging to page 0 and clears isNoData, after a 10 ms post.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        isNoData = false;
                        page = 0;
                        getUseVideoList(page, size);
                    }
                }, 10L);
            }
        });
    }

    private void initRecycler() {
        adapter = new UsefulVideoRecyclerViewAdapter(mList);
        recyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                L.e("onScrollStateChanged");
                mScrollState = newState;
                // The calculator is consulted only when there are items to measure.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !mList.isEmpty()) {
                    mVideoVisibilityCalculator.onScrollStateIdle(mItemsPositionGetter,
                            mLayoutManager.findFirstVisibleItemPosition(),
                            mLayoutManager.findLastVisibleItemPosition());
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Each time scrolling stops, the active item gets a play attempt; playVideo's
                    // guards make this a no-op when that item already plays.
                    playVideo(playingPostion, videoViewHolder);
                }
                // The next-page check runs on every scroll state change but acts only when idle.
                onLastPositionListener(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                L.e("onScrolled");
                if (!mList.isEmpty()) {
                    // The visible count is last minus first plus one; for example, first 2 and
                    // last 4 give 3.
                    mVideoVisibilityCalculator.onScroll(mItemsPositionGetter,
                            mLayoutManager.findFirstVisibleItemPosition(),
                            mLayoutManager.findLastVisibleItemPosition() -
                                    mLayoutManager.findFirstVisibleItemPosition() + 1,
                            mScrollState);
                }

            }
        });
        mItemsPositionGetter = new RecyclerViewItemPositionGetter(mLayoutManager, recyclerView);

    }

    private int lastPostion = -1;

    private void onLastPositionListener(int newState) {
        L.e("onLastPositionListener");
        int lastPosition = -1;
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {  //滚动停止状态
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            //判断当前layoutManager的类型
            // 获取最后一个可见的ItemPosition
            if (layoutManager instanceof GridLayoutManager) {
                lastPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof LinearLayoutManager) {
                lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                // A staggered layout reports one last position per span, and the largest is used.
                int[] lastPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastPositions);
                lastPosition = findMax(lastPositions);
            }
            // Loads the next page when the final item is visible, e.g. with 20 items a last
            // visible position of 19 requests page 1, unless the last page was short or a page is
            // on its way.
            if (lastPosition == recyclerView.getLayoutManager().getItemCount() - 1 && !isNoData && !isLoading) {
                //最后一个item可见时加载下一页（position值从零开始）
                isLoading = true;
                page++;
                getUseVideoList(page, size);

            }
        }
    }

    @Override
    public void onClick(View v) {
        // The view id is read, but no action follows.
        v.getId();
    }

    @Override
    public void onShare(UsefulVideoInfo clickedView) {

    }

    @Override
    public void onActiveViewChangedActive(View newActiveView, int newActiveViewPosition) {
        // The holder comes from the view's tag. Playback starts at once only when idle; during a
        // scroll it waits for the idle callback.
        playingPostion = newActiveViewPosition;
        videoViewHolder = (UsefulVideoViewHolder) newActiveView.getTag();
        if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
            playVideo(playingPostion, videoViewHolder);
        }
    }

    /**
     * Expects at least one element, since index 0 seeds the maximum.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    @Override
    public void onResume() {
        // Only clears the pause flag; the player resumes through the next idle scroll or
        // active-item change.
        isPause = false;
        super.onResume();
    }

    private void initScrollState() {
        if (!mList.isEmpty()) {
            // Posting defers the calculation until after the list has laid out its visible items.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    L.e("initScrollState");
                    mVideoVisibilityCalculator.onScrollStateIdle(mItemsPositionGetter,
                            mLayoutManager.findFirstVisibleItemPosition(),
                            mLayoutManager.findLastVisibleItemPosition());
                }
            });
        }
    }

    @Override
    public void onPause() {
        pauseVideoView();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The player is detached from its container first when an item has been active, then
        // stopped, released and destroyed.
        if (playingPostion != -1) {
            if (videoItemView == null) {
                return;
            }
            ViewGroup view = (ViewGroup) videoItemView.getParent();
            if (view != null) {
                view.removeAllViews();
            }
        }
        videoItemView.stop();
        videoItemView.release();

        videoItemView.onDestroy();
        // The field is cleared so resetVideoView and pauseVideoView become no-ops afterwards.
        videoItemView = null;

        super.onDestroy();
    }
}
