/*
 * Home list screen: a pull-to-refresh RecyclerView of activities, with a header that holds an
 * auto-playing ad banner and a grid of up to six recommended videos. One instance is shared
 * through a holder class and retained across activity re-creation, so its fields, view and page
 * counter live on. onCreateView reuses the view, and onActivityCreated rebuilds the list wiring on
 * every attach. A pull-down resets page to 0 and fires three requests (activity list, banner ads,
 * recommended videos); load-more advances page and fetches only the activity list, and the
 * response callbacks write back into the shared lists and widgets.
 */
package com.alremex.adwarego.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alremex.adwarego.MainGroupActivity;
import com.alremex.adwarego.R;
import com.alremex.adwarego.adapter.MarginDecoration;
import com.alremex.adwarego.entity.ActivityInfo;
import com.alremex.adwarego.entity.AdvertisingInfo;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.hot.SearchVideoActivity;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.main.data.GlideImageLoader;
import com.alremex.adwarego.main.doing.DoingRecyclerAdapter;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.widget.MyBanner;
import com.alremex.adwarego.widget.ninegridlayout.NineGridTestLayout;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;

import space.sye.z.library.RefreshRecyclerView;
import space.sye.z.library.adapter.RefreshRecyclerViewAdapter;
import space.sye.z.library.listener.OnBothRefreshListener;
import space.sye.z.library.manager.RecyclerMode;
import space.sye.z.library.manager.RecyclerViewManager;
import space.sye.z.library.manager.RefreshRecyclerAdapterManager;

public class MainNewFragment extends Fragment implements View.OnClickListener {
    private RefreshRecyclerView recyclerView;
    private Handler handler;
    private RefreshRecyclerAdapterManager recyclerViewManager;
    View view;
    /**
     * Rows shown by adapter; a response clears them only when page is 0 at the time it arrives.
     */
    private ArrayList<ActivityInfo> list = new ArrayList<>();
    /**
     * Zero-based page of the activity list; the request callbacks read this field rather than the
     * page value they were sent with.
     */
    private int page = 0;
    private final int size = 20;
    private DoingRecyclerAdapter adapter;
    /**
     * Activity type sent with requests and item clicks; no code here assigns it, so it stays 0.
     */
    private int type = 0;
    private MyBanner mb_banner;
    private View headerView;
    private NineGridTestLayout layout_nine_grid;

    /**
     * Holds at most six recommended videos for layout_nine_grid; tjList refills it on each
     * response.
     */
    private ArrayList<MineVideoInfo> videoList = new ArrayList<>();
    /**
     * Empty list handed to the banner at setup; fresh ads reach the banner later through
     * mb_banner.update.
     */
    private ArrayList<AdvertisingInfo> advertisingList = new ArrayList<>();

    /**
     * Returns the single MainNewFragment held by SingletonHolder, so every caller gets the same
     * object.
     */
    public static Fragment createFragment() {
        return MainNewFragment.SingletonHolder.instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance through activity re-creation, so view, lists and page survive and
        // are wired up again in onActivityCreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a second call the kept view is still attached to the old container; it is detached
        // first, because a view that has a parent cannot be added to a new one.
        if (view == null) {
            view = inflater.inflate(R.layout.main_fragment_new, container, false);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on every attach, including after re-creation, so each setup step in initView must
        // cope with running more than once.
        initView(view);
    }

    private void initView(View view) {
        if(view != null){
            view.findViewById(R.id.layout_search).setOnClickListener(this);
            recyclerView = (RefreshRecyclerView) view.findViewById(R.id.recycler);
            // loadRefresh must run before the banner lookup below, because it is what inflates
            // headerView.
            loadRefresh();
            mb_banner = (MyBanner) headerView.findViewById(R.id.mb_banner);
            // The banner starts on the current advertisingList and turns every 5000 ms;
            // getAdvertisingList swaps in fresh ads later.
            mb_banner.setImages(advertisingList)

                    .setIndicatorGravity(6)
                    .setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            AdvertisingInfo info = advertisingList.get(position);
                            // An ad with no detail text opens its linked activity when it has an
                            // id; an ad with neither does nothing on click.
                            if (TextUtils.isEmpty(info.advertisingDetail)) {
                                if (!TextUtils.isEmpty(info.activityId)) {
                                    Common.goActivity(getActivity(), info.activityId, info.activityState + "");
                                }
                            } else {
                                AdvertisingDetailAct.start(getActivity(), info.advertisingDetail);
                            }
                        }
                    })
                    //Glide 加载图片简单用法
                    .setViewPagerIsScroll(true)
                    .setDelayTime(5000)
                    .setImageLoader(new GlideImageLoader())
                    .startAutoPlay();

            layout_nine_grid = (NineGridTestLayout) headerView.findViewById(R.id.layout_nine_grid);

        }
    }

    @SuppressLint("ResourceAsColor")
    private void loadRefresh() {
        handler = new Handler();
        // A new adapter is built around the same list object, so rows loaded before re-creation
        // are shown again.
        adapter = new DoingRecyclerAdapter(list, type);
        // The kept view is set up again for a re-created activity; its margins are added once.
        if (recyclerViewManager == null)
            recyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        recyclerView.setAdapter(adapter);
        // A new manager is built on each call, which also marks the decoration above as already
        // added for later calls.
        recyclerViewManager = RecyclerViewManager
                .with(adapter, new LinearLayoutManager(getActivity()));
        recyclerViewManager.setMode(RecyclerMode.BOTH);
        recyclerViewManager.setOnBothRefreshListener(new OnBothRefreshListener() {
            @Override
            public void onPullDown() {
                // The spinner is stopped right away, before any data returns; page goes back to 0
                // so the list response clears the old rows.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.onRefreshCompleted();
                        page = 0;
                        getActivityList(LoginUtil.getUserId(getActivity()),page,size,type);
                        getAdvertisingList(type);
                        tjList();
                    }
                },50);
            }
            @Override
            public void onLoadMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // page is advanced before the request. getActivityList steps it back when
                        // that page comes back empty or fails, so the same page is asked for again
                        // next time.
                        page++;
                        getActivityList(LoginUtil.getUserId(getActivity()),page,size,type);
                    }
                },50);
            }
        });
        recyclerViewManager.setOnItemClickListener(new RefreshRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                // Opens the tapped activity, passing the fragment's type as the state argument.
                ActivityInfo info = list.get(position);
                Common.goActivity(getActivity(), info.activityId, "" + type);
            }
        });
        recyclerViewManager.into(recyclerView, getActivity());

        // recyclerView is passed only for the header's layout params (attach is false); the
        // manager adds the header itself.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.head_main_new_banner,
                recyclerView, false);

        recyclerViewManager.addHeaderView(headerView);

        // Both header shortcuts are handled in onClick and switch tabs in the host activity.
        headerView.findViewById(R.id.layout_tuijian).setOnClickListener(this);
        headerView.findViewById(R.id.layout_tuijian_act).setOnClickListener(this);
        // Posted rather than called inline, so the auto refresh starts only after this setup has
        // returned.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.autoRefresh();
            }
        },50);

    }

    @Override
    public void onClick(View v) {
        // getActivity() is cast to MainGroupActivity, so the fragment must be hosted there, or a
        // tap on either shortcut throws ClassCastException.
        switch (v.getId()){
            case R.id.layout_tuijian:
                ((MainGroupActivity)getActivity()).goToYouYong();
                break;
            case R.id.layout_tuijian_act:
                ((MainGroupActivity)getActivity()).goToHuoDong();
                break;
            case R.id.layout_search:
                SearchVideoActivity.doSearch(getActivity());
                break;
        }
    }

    private void getAdvertisingList(int type) {
        // Type 2 sends no request and leaves the banner as it was.
        if (type != 2) {
            String params = Common.CreateJsonData(
                    new String[]{"type", "" + type}
            );
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getAdvertisingList, params, new OnHttpLinstener() {
                @Override
                public void onSuccess(int code, String result) {
                    // The parsed AdJsonMain's list replaces the banner's images.
                    AdvertisingInfo.AdJsonMain adJsonMain = Common.fromJson(result, AdvertisingInfo.AdJsonMain.class);
                    mb_banner.update(adJsonMain.advertisingList);
                }

                @Override
                public void onFail(int code, String result) {
                    T.showShort(getActivity(), result);
                }
            }));
        }

    }

    /**
     * Fetches one page of activities, sending page, size, userId and type as JSON; a missing
     * userId is sent as empty text. The final page parameter only goes into the request.
     */
    private void getActivityList(String userId, final int page, final int size, int activityType) {
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }
        String params = Common.CreateJsonData(
                new String[]{"page", "" + page},
                new String[]{"size", "" + size},
                new String[]{"userId", userId},
                new String[]{"type", "" + activityType});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getActivityList, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                MainJson mainJson = Common.fromJson(result, MainJson.class);
                // Checked against the field when the response arrives: page 0 means a refresh, so
                // the old rows are dropped.
                if (MainNewFragment.this.page == 0) {
                    list.clear();
                }

                // An empty or unparsed page makes a load-more step back, so if page 3 comes back
                // empty, page returns to 2 and the next load-more asks for 3 again; either way
                // onNoData is called.
                if (mainJson == null || mainJson.advertisingList == null || mainJson.advertisingList.size() == 0) {
                    if (MainNewFragment.this.page > 0) {
                        MainNewFragment.this.page--;
                    } else {
                        // An empty first page notifies, so the cleared list is drawn.
                        adapter.notifyDataSetChanged();
                    }
                    recyclerView.onNoData();
                } else {
                    list.addAll(mainJson.advertisingList);
                    adapter.notifyDataSetChanged();
                    recyclerView.refreshComplete();
                    // A short page ends paging: with size 20, a page of 7 calls onNoData, while a
                    // full 20 keeps load-more open.
                    if (mainJson.advertisingList.size() < size) {
                        recyclerView.onNoData();
                    } else {
                        recyclerView.onRefreshCompleted();
                    }
                }

            }
            @Override
            public void onFail(int code, String result) {
                T.showShort(getActivity(), result);
                recyclerView.refreshComplete();
                // A failed load-more asks for the same page again next time.
                if (MainNewFragment.this.page > 0) {
                    MainNewFragment.this.page--;
                }
                recyclerView.onRefreshCompleted();
            }
        }));
    }

    /**
     * Loads the recommended videos, always page 0 with size 6, independent of the activity list
     * paging.
     */
    public void tjList() {
        String params = Common.CreateJsonData(
                new String[]{"page", "" +0},
                new String[]{"size", "" + 6});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.tjList, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                VideoJson mainJson = Common.fromJson(result, VideoJson.class);

                // Cleared first, so an unparsed response shows an empty grid instead of the old
                // videos.
                videoList.clear();
                if (mainJson == null || mainJson.data == null ) {
                    layout_nine_grid.setIsShowAll(true);
                    layout_nine_grid.setUrlList(videoList);
                } else {
                    // Caps the grid at six even when the server sends more; for example, 9 items
                    // become the first 6 (indices 0 to 5).
                    if(mainJson.data.size() > 6){
                        videoList.addAll(mainJson.data.subList(0,6));
                    } else {
                        videoList.addAll(mainJson.data);
                    }
                    layout_nine_grid.setIsShowAll(true);
                    layout_nine_grid.setUrlList(videoList);
                }
            }
            @Override
            public void onFail(int code, String result) {
                T.showShort(getActivity(), result);
            }
        }));
    }

    /**
     * Response shape for getActivityList; the activities are read from a field named
     * advertisingList.
     */
    class MainJson {
        ArrayList<ActivityInfo> advertisingList;
    }

    class VideoJson {
        ArrayList<MineVideoInfo> data;
    }

    /**
     * Holder idiom: the instance is built once, when this class is first accessed.
     */
    private static class SingletonHolder {
        private static MainNewFragment instance = new MainNewFragment();
    }

}
