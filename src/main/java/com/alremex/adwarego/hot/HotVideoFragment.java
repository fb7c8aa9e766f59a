/*
 * Shows a paged, pull-to-refresh list of hot videos and plays one video at a time inside whichever
 * item the visibility calculator picks as the active one. Pages are loaded by getHotVideoList on
 * the thread pool, wrapped in NetVideoItem and appended to mList, which the adapter and the
 * visibility calculator both hold. Scroll callbacks feed the calculator, which calls back
 * onActiveViewChangedActive; that records the position and holder, and playVideo moves the single
 * shared VideoPlayView into that holder. Orientation changes move the same player between its list
 * item and the activity's full-screen container, and lifecycle calls pause it and finally release
 * it.
 */
package com.alremex.adwarego.hot;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alremex.adwarego.MainGroupActivity;
import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.adapter.MarginDecoration;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.hot.adapter.NetVideoItem;
import com.alremex.adwarego.hot.adapter.VideoRecyclerViewAdapter;
import com.alremex.adwarego.hot.adapter.VideoViewHolder;
import com.alremex.adwarego.hot.util.VideoPlayView;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.NetWorkUtil;
import com.alremex.adwarego.tools.SPUtils;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.widget.ShareDialog;
import com.alremex.adwarego.widget.refresh.AdGoHeader;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.volokh.danylo.visibility_utils.calculator.DefaultSingleItemCalculatorCallback;
import com.volokh.danylo.visibility_utils.calculator.ListItemsVisibilityCalculator;
import com.volokh.danylo.visibility_utils.calculator.SingleListViewItemActiveCalculator;
import com.volokh.danylo.visibility_utils.scroll_utils.ItemsPositionGetter;
import com.volokh.danylo.visibility_utils.scroll_utils.RecyclerViewItemPositionGetter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Acts as the click listener for the search button and as the item callback for sharing and for
 * active-item changes reported by the calculator.
 */
public class HotVideoFragment extends Fragment implements View.OnClickListener, NetVideoItem.ItemCallback {
    private Handler handler;
    /**
     * Zero-based page index sent to the server; 0 means a refresh that clears the list before the
     * results are added.
     */
    private int page = 0;
    /**
     * Page size; a response with fewer items than this marks the end of the data.
     */
    private final int size = 20;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private ArrayList<NetVideoItem> mList = new ArrayList<>();
    /**
     * The calculator gets the mList reference at construction, so mList is only cleared and
     * appended to, never reassigned, and the calculator and adapter see the same items.
     */
    private final ListItemsVisibilityCalculator mVideoVisibilityCalculator = new SingleListViewItemActiveCalculator(new DefaultSingleItemCalculatorCallback(), mList);
    private ItemsPositionGetter mItemsPositionGetter;
    private PtrFrameLayout ptr;
    private VideoRecyclerViewAdapter adapter;
    /**
     * Set once a page comes back short; it blocks further paging until a pull-to-refresh resets
     * it.
     */
    private boolean isNoData = false;
    private boolean isLoading = false;//下一页的请求未返回
    /**
     * Last state reported by onScrollStateChanged; onActiveViewChangedActive starts playback only
     * while this is idle.
     */
    private int mScrollState;
    private FrameLayout fullScreen;
    /**
     * One player reused for every item; it sits in at most one parent at a time.
     */
    private VideoPlayView videoItemView;
    /**
     * Holder idiom: the instance is created when createFragment first touches this class.
     */
    private static class SingletonHolder {
        private static HotVideoFragment instance = new HotVideoFragment();
    }

    /**
     * Returns the same instance on every call, so fields such as mList, page and the playback
     * positions persist across uses.
     */
    public static Fragment createFragment() {
        return HotVideoFragment.SingletonHolder.instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across activity recreation; onCreateView still runs again, so
        // initView rebuilds the views and the player.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_video_fragment, container, false);
        initView(view);

        return view;
    }

    /**
     * initRefresh runs before initRecycler, which is fine because its first load is posted 100 ms
     * later, by which time the adapter and layout manager exist.
     */
    private void initView(View view) {
        ImageButton left = (ImageButton) view.findViewById(R.id.bar_left);
        left.setImageResource(R.drawable.ic_main_logo);
        ImageButton right = (ImageButton) view.findViewById(R.id.bar_right);
        right.setImageResource(R.drawable.ic_search);
        right.setOnClickListener(this);
        TextView title = (TextView) view.findViewById(R.id.bar_title);
        title.setText("精彩");

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        initVideo();
        initRefresh(view);
        initRecycler();
    }

    /**
     * Hiding pauses the player and sets isPause so playVideo refuses to start; showing only clears
     * the flag, and playback resumes at the next idle scroll or active-item change.
     */
    public void setState(boolean isShow) {
        if (!isShow) {
            pauseVideoView();
        } else {
            isPause = false;
        }
    }

    private void initVideo() {
        // The host must be a MainGroupActivity, which supplies the container used in landscape.
        fullScreen = ((MainGroupActivity) getActivity()).getFullScreen();
        videoItemView = new VideoPlayView(getActivity());
        videoItemView.setCompletionListener(new VideoPlayView.CompletionListener() {
            @Override
            public void completion(IMediaPlayer mp) {
                // A finished video is detached and its item's cover shown again.
                resetVideoView();
            }
        });
    }

    /**
     * Releases the player, empties the FrameLayout holding it and shows the cover on that layout's
     * parent item view.
     */
    private void resetVideoView() {
        if (videoItemView != null) {
            FrameLayout fl = (FrameLayout) videoItemView.getParent();
            videoItemView.release();
            if (fl != null && fl.getChildCount() > 0) {
                fl.removeAllViews();
                View itemView = (View) fl.getParent();
                if (itemView != null) {
                    itemView.findViewById(R.id.cover).setVisibility(View.VISIBLE);
                }
            }
            // Without this reset, playVideo's playingPostion == lastPostion check would block
            // replaying the same item.
            lastPostion = -1;
        }
    }

    /**
     * Gate for playVideo; set by pauseVideoView, cleared by onResume and setState(true).
     */
    boolean isPause = false;

    private void pauseVideoView() {
        isPause = true;
        if (videoItemView != null) {
            videoItemView.pause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The "sp_wifi" preference defaults to false; when it is false and Wi-Fi is off, rotation
        // handling is skipped after a toast.
        boolean isPlay = SPUtils.get(MyApplication.getContext(),"sp_wifi",false);
        if(!isPlay && !NetWorkUtil.isWifiDataEnable(MyApplication.getContext())){
            T.showShort(MyApplication.getContext(),"当前为非WIFI状态下");
            return;
        }

        // Moves the player back into its list item in portrait, into the full-screen container otherwise
        if (videoItemView != null) {
            videoItemView.onChanged(newConfig);
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                fullScreen.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                fullScreen.removeAllViews();
                // The player returns to its item only if that item is on screen, e.g.
                // playingPostion 7 with visible range 5..9; otherwise it stays detached.
                if (playingPostion != -1 && playingPostion <= mLayoutManager.findLastVisibleItemPosition() && playingPostion >= mLayoutManager.findFirstVisibleItemPosition()) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(playingPostion);
                    FrameLayout fl = (FrameLayout) viewHolder.itemView.findViewById(R.id.layout_video);
                    fl.removeAllViews();
                    fl.addView(videoItemView);
                    videoItemView.setShowContoller(true);
                }
                videoItemView.setContorllerVisiable();
            } else {
                // The player moves to full screen only while it has a parent; a detached player
                // leaves the list shown.
                ViewGroup parent = (ViewGroup) videoItemView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                    fullScreen.addView(videoItemView);
                    recyclerView.setVisibility(View.GONE);
                    fullScreen.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // With no player, the list is redrawn and the full-screen container hidden.
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            fullScreen.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the recommend-list request on the thread pool using the common JSON body; a failure
     * shows the error text.
     */
    public void getRecommendVideoList() {
        String jsonData = Common.CreateJsonData();
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getRecommendVideoList, jsonData, new OnHttpLinstener() {

            @Override
            public void onSuccess(int type, String result) {

            }

            @Override
            public void onFail(int type, String error) {
                T.showShort(getActivity(), error);
            }
        }));

    }


    /**
     * The page parameter shadows the field: the page == 0 check uses the parameter, while onFail
     * adjusts the field.
     */
    public void getHotVideoList(final int page, final int size) {
        String userId = LoginUtil.getUserId(getActivity());
        if(TextUtils.isEmpty(userId)){
            // A logged-out user is sent as an empty userId.
            userId = "";
        }
        String jsonData = Common.CreateJsonData(new String[]{"userId", userId + ""}, new String[]{"page", page + ""}, new String[]{"size", size + ""});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getHotVideoList, jsonData, new OnHttpLinstener() {
            @Override
            public void onSuccess(int type, String result) {
                ptr.refreshComplete();
                isLoading = false;
                // A page 0 result replaces the list, and the player is detached because the old
                // positions no longer apply.
                if (page == 0) {
                    mList.clear();
                    resetVideoView();
                }
                MainJson mainJson = Common.fromJson(result, MainJson.class);
                if (mainJson != null && mainJson.data != null) {
                    // With size 20, a response of 13 items sets isNoData to true, and one of 20
                    // sets it to false.
                    if (mainJson.data.size() < size) {
                        isNoData = true;
                    } else {
                        isNoData = false;
                    }
                    for (int i = 0; i < mainJson.data.size(); i++) {
                        mList.add(new NetVideoItem(mainJson.data.get(i), HotVideoFragment.this));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A null response or null data list leaves isNoData unchanged and only
                    // refreshes the list.
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFail(int type, String error) {
                ptr.refreshComplete();
                isLoading = false;
                // Undoes the increment made before the request so the same page is asked for again
                // next time; page 0 is never decremented.
                if (HotVideoFragment.this.page > 0) HotVideoFragment.this.page--;
                T.showShort(getActivity(), error);
            }
        }));

    }

    /**
     * Shape parsed from the response; only the data list is read.
     */
    class MainJson {
        ArrayList<MineVideoInfo> data;
    }

    private void initRefresh(View view) {
        handler = new Handler();
        ptr = (PtrFrameLayout) view.findViewById(R.id.ptr_main);
        AdGoHeader header = new AdGoHeader(getActivity());
        ptr.setHeaderView(header);
        ptr.addPtrUIHandler(header);
        // Starting a refresh waits 500 ms, then resets paging and loads page 0.
        ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isNoData = false;
                        page = 0;
                        getHotVideoList(page, size);
                    }
                }, 500);
            }
        });
        // Triggers onRefreshBegin shortly after creation, which performs the first load.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptr.autoRefresh();
            }
        }, 100);
    }

    /**
     * mItemsPositionGetter is set before any scroll callback can fire, since scrolling needs
     * laid-out items.
     */
    private void initRecycler() {
        adapter = new VideoRecyclerViewAdapter(mList);
        recyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                L.e("onScrollStateChanged");
                // Stored before the calculator runs, so an onActiveViewChangedActive call made
                // from it already sees the idle state and plays.
                mScrollState = scrollState;
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && !mList.isEmpty()) {
                    mVideoVisibilityCalculator.onScrollStateIdle(mItemsPositionGetter, mLayoutManager.findFirstVisibleItemPosition(), mLayoutManager.findLastVisibleItemPosition());
                }
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    // After the calculator's callback has started playback, this second call
                    // returns early because lastPostion equals playingPostion; it matters when the
                    // active item is unchanged but playback was blocked earlier, e.g. by isPause.
                    playVideo(playingPostion, videoViewHolder);
                }
                onLastPositionListener(scrollState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                L.e("onScrolled");
                if (!mList.isEmpty()) {
                    // The third argument is the visible count: first 3 and last 6 give 4.
                    mVideoVisibilityCalculator.onScroll(mItemsPositionGetter, mLayoutManager.findFirstVisibleItemPosition(), mLayoutManager.findLastVisibleItemPosition() - mLayoutManager.findFirstVisibleItemPosition() + 1, mScrollState);
                }
            }
        });
        mItemsPositionGetter = new RecyclerViewItemPositionGetter(mLayoutManager, recyclerView);
    }

    /**
     * Works out the last visible position for linear, grid or staggered managers and decides
     * whether to load the next page.
     */
    private void onLastPositionListener(int newState) {
        L.e("onLastPositionListener");
        int lastPosition = -1;
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                lastPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof LinearLayoutManager) {
                lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                // A staggered layout reports one last position per span; the largest is used.
                int[] lastPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastPositions);
                lastPosition = findMax(lastPositions);
            }
            // The next page is requested only when the last visible item is the last in the
            // adapter, the previous page was full and no page is on its way; page is advanced
            // before the request is sent, and taken back if it fails.
            if (lastPosition == recyclerView.getLayoutManager().getItemCount() - 1 && !isNoData && !isLoading) {
                // With 20 items loaded and position 19 visible, page goes from 0 to 1 and page 1
                // is requested; isLoading blocks a second request until a callback clears it.
                isLoading = true;
                page++;
                getHotVideoList(page, size);
            }
        }

    }

    /**
     * Rebuilt for each share so it is bound to that item.
     */
    ShareDialog shareDialog;

    @Override
    public void onShare(NetVideoItem info) {
        initShare(info);
        shareDialog.show();
    }

    @Override
    public void onActiveViewChangedActive(View newActiveView, int newActiveViewPosition) {
        playingPostion = newActiveViewPosition;
        // Item views must carry their VideoViewHolder as their tag for this cast to work.
        videoViewHolder = (VideoViewHolder) newActiveView.getTag();
        if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
            playVideo(playingPostion, videoViewHolder);
        }
    }

    /**
     * Returns early when paused, when no item is active, or when the active item already holds the
     * player.
     */
    private void playVideo(int position, VideoViewHolder holder) {
        if (isPause || playingPostion == -1 || playingPostion == lastPostion) {
            return;
        }
        ViewGroup parent;
        if (holder != null) {
            if (videoItemView.VideoStatus() == 4 && position != lastPostion) {
                videoItemView.stop();
                videoItemView.release();
            }
            // Shows the cover again on the item that held the player before.
            if (lastPostion != -1) {
                parent = (ViewGroup) videoItemView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                    View itemView = (View) parent.getParent();
                    if (itemView != null) {
                        itemView.findViewById(R.id.cover).setVisibility(View.VISIBLE);
                    }
                }
            }
            // A view can have only one parent, and addView throws IllegalStateException otherwise,
            // so any remaining parent, such as the full-screen container, is emptied first.
            if (videoItemView.getParent() != null) {
                parent = (ViewGroup) videoItemView.getParent();
                parent.removeAllViews();
            }

            holder.layout_video.addView(videoItemView);
            videoItemView.start(mList.get(position).info.videoUrl);
            // Recorded so repeated calls for the same position return early.
            lastPostion = position;
            holder.startVideo();
            mList.get(position).playNewVideo();
        }
    }

    /**
     * Position chosen by the calculator as active, or -1 before any choice.
     */
    private int playingPostion = -1;
    /**
     * Position whose holder currently hosts the player, or -1 when it is detached.
     */
    private int lastPostion = -1;
    private VideoViewHolder videoViewHolder;

    /**
     * Reads lastPositions[0] first, so the array must be non-empty; {4, 7, 6} gives 7.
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

    private void initShare(final NetVideoItem mineVideoInfo) {
        shareDialog = new ShareDialog.Builder(getActivity(), new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();

                // On success the item is told it was shared.
                mineVideoInfo.shareVideo();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(getActivity(), "分享失败" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Toast.makeText(getActivity(), "分享取消", Toast.LENGTH_SHORT).show();
            }
        }).initShareParams(mineVideoInfo.info.videoTitle + "", mineVideoInfo.info.activityTitle, "http://www.videoshare.example/share.html?id=" + mineVideoInfo.info.videoId, mineVideoInfo.info.videoId,mineVideoInfo.info.videoCoverUrl).create();
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setCancelable(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the share SDK so share flows that come back through an activity
        // result can finish.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        // Clears the pause gate but does not restart the player; that happens at the next idle
        // scroll or active-item change.
        isPause = false;
        super.onResume();
    }

    private void initScrollState() {
        if (!mList.isEmpty()) {
            // Posted so the visible positions are read after layout.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    L.e("initScrollState");
                    mVideoVisibilityCalculator.onScrollStateIdle(mItemsPositionGetter, mLayoutManager.findFirstVisibleItemPosition(), mLayoutManager.findLastVisibleItemPosition());
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_right:
                // The search button opens the search screen.
                SearchVideoActivity.doSearch(getActivity());
                break;
        }
    }

    @Override
    public void onPause() {
        // Pausing sets isPause as well, so no playback starts while the fragment is paused.
        pauseVideoView();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The player is detached only if an item was made active; it is then stopped, released,
        // destroyed and set to null, which turns resetVideoView and pauseVideoView into no-ops.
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
        videoItemView = null;
        super.onDestroy();
    }
}
