/*
 * Shows a pull-to-refresh, load-more list of activities fetched 20 per page, with an optional
 * header banner of ads that advances itself every 5 seconds. onCreateView builds the list in
 * loadRefresh, which schedules the first refresh. Each pull-down resets page to 0 and calls
 * getActivityList and getAdvertisingList. Those post JSON requests through ThreadPoolUtils and
 * update list, advertisingList and the adapters in their callbacks. The banner wraps its ads with
 * a copy of the last ad in front and of the first at the end, and MyOnPageChangeListener jumps off
 * those copies so the loop looks seamless. The shared flag isStopSwitch pauses auto-advance while
 * ads reload, while the list or banner is dragged and while the fragment is paused.
 */
package com.alremex.adwarego.main.doing;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alremex.adwarego.R;
import com.alremex.adwarego.adapter.MarginDecoration;
import com.alremex.adwarego.entity.ActivityInfo;
import com.alremex.adwarego.entity.AdvertisingInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.main.AdvertisingDetailAct;
import com.alremex.adwarego.main.rank.HotActActivity;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.DensityUtil;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.widget.MyBannerViewPager;

import java.util.ArrayList;

import space.sye.z.library.RefreshRecyclerView;
import space.sye.z.library.adapter.RefreshRecyclerViewAdapter;
import space.sye.z.library.listener.OnBothRefreshListener;
import space.sye.z.library.manager.RecyclerMode;
import space.sye.z.library.manager.RecyclerViewManager;
import space.sye.z.library.manager.RefreshRecyclerAdapterManager;

public class HopeFragment extends Fragment implements View.OnClickListener {
    private RefreshRecyclerView recyclerView;
    private DoingRecyclerAdapter adapter;
    private Handler handler;
    private RefreshRecyclerAdapterManager recyclerViewManager;
    private View headerView;
    /**
     * Rows of the activity list; cleared only when a response arrives while page is 0, and
     * appended to by later pages.
     */
    private ArrayList<ActivityInfo> list = new ArrayList<>();
    private LinearLayout layout_btn;
    private MyBannerViewPager viewpager;
    private LinearLayout view_imgs;
    /**
     * Indicator dots, one per entry of advertisingList, rebuilt whenever the ads change.
     */
    private ImageView[] imageViews;
    /**
     * Index of the selected dot and ad, derived from realPosition in onPageSelected.
     */
    int imagePosition;
    /**
     * Raw ViewPager page, counting the wrap-around copies; timeDoSth advances from it.
     */
    int realPosition;
    private MyPagerAdapter myPagerAdapter;
    private ArrayList<AdvertisingInfo> advertisingList = new ArrayList<>();
    /**
     * Zero-based page of the latest list request; onLoadMore raises it and the callbacks step it
     * back on failure or an empty page.
     */
    private int page = 0;
    private final int size = 20;
    /**
     * Sent as the request type and passed to the adapter and to Common.goActivity; 2 skips the
     * banner, and 1 hides the rank buttons.
     */
    private int type = 1;

    public static HopeFragment newInstance() {
        return new HopeFragment();
    }

    /**
     * Drives the banner loop: message 1001 runs timeDoSth, which posts the next 1001, so the chain
     * keeps itself alive until its messages are removed.
     */
    Handler timeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1001) {
                timeDoSth();
            }
            return true;
        }
    });

    /**
     * Moves one page right with animation unless paused or no ads are loaded, then reschedules
     * itself in 5000 ms whether or not it moved, so a pause only skips ticks; landing on a wrap
     * copy is undone by onPageScrolled.
     */
    private void timeDoSth() {
        if (!isStopSwitch) {
            if (advertisingList.size() > 0)
                viewpager.setCurrentItem(realPosition + 1, true);
        }
        timeHandler.sendEmptyMessageDelayed(1001, 5000);
    }

    @Override
    public void onDestroy() {
        // Stops the self-rescheduling loop, which would otherwise keep posting after the fragment
        // is destroyed.
        timeHandler.removeMessages(1001);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_doing, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        recyclerView = (RefreshRecyclerView) view.findViewById(R.id.recycler);
        setOnScrollerListener();
        loadRefresh(view);
    }

    /**
     * Fetches the banner ads for the given type; type 2 has no banner, so nothing is requested.
     */
    private void getAdvertisingList(int type) {
        if (type == 2)
            return;
        // Pauses auto-advance while the request runs and the pages are rebuilt; both callbacks
        // clear the flag again.
        isStopSwitch = true;
        String params = Common.CreateJsonData(new String[][]{{"type", type + ""}});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getAdvertisingList, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                AdvertisingInfo.AdJsonMain adJsonMain = Common.fromJson(result, AdvertisingInfo.AdJsonMain.class);
                // Replaced in place rather than reassigned, so the field stays the list whose size
                // the pager adapter uses for its dots.
                advertisingList.clear();
                advertisingList.addAll(adJsonMain.advertisingList);
                myPagerAdapter.updateAdapter(advertisingList);
                if (headerView != null && adJsonMain.advertisingList.size() > 0) {
                    headerView.setVisibility(View.VISIBLE);
                    // Taken out first, so a second refresh does not add the banner twice.
                    recyclerViewManager.removeHeaderView(headerView);
                    recyclerViewManager.addHeaderView(headerView);
                }
                isStopSwitch = false;
            }

            @Override
            public void onFail(int code, String result) {
                // A failed reload keeps a banner that already has ads; the header is hidden only
                // when advertisingList is empty.
                if (headerView != null && advertisingList.size() == 0) {
                    headerView.setVisibility(View.GONE);
                }
                T.showShort(getActivity(), result);
                isStopSwitch = false;
            }
        }));
    }

    /**
     * Requests one page of activities, sending a missing user id as an empty string. The
     * parameters page and size shadow the fields, so the callbacks read HopeFragment.this.page to
     * see the page as it stands when the response arrives.
     */
    private void getActivityList(String userId, int page, int size, int type) {
        if (TextUtils.isEmpty(userId))
            userId = "";
        String params = Common.CreateJsonData(new String[]{"page", page + ""},
                new String[]{"size", size + ""}, new String[]{"userId", userId},
                new String[]{"type", type + ""});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getActivityList, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                MainJson mainJson = Common.fromJson(result, MainJson.class);
                if (HopeFragment.this.page == 0) {
                    list.clear();
                }
                if (mainJson != null && mainJson.advertisingList != null && mainJson.advertisingList.size() != 0) {
                    list.addAll(mainJson.advertisingList);
                    adapter.notifyDataSetChanged();
                    recyclerView.refreshComplete();
                    // A short page means no more rows: with size 20, a reply of 13 rows calls
                    // onNoData, while 20 rows leaves load-more open.
                    if (mainJson.advertisingList.size() < size) {
                        recyclerView.onNoData();
                    } else {
                        recyclerView.onRefreshCompleted();
                    }
                } else {
                    // An empty page after the first one steps page back, so the next load-more
                    // asks for the same page again. An empty first page notifies, so the cleared
                    // list is drawn.
                    if (HopeFragment.this.page > 0)
                        HopeFragment.this.page--;
                    else
                        adapter.notifyDataSetChanged();
                    recyclerView.onNoData();
                }
            }

            @Override
            public void onFail(int code, String result) {
                T.showShort(getActivity(), result);
                recyclerView.refreshComplete();
                // A failed load-more asks for the same page again next time.
                if (HopeFragment.this.page > 0)
                    HopeFragment.this.page--;
                recyclerView.onRefreshCompleted();
            }
        }));
    }

    /**
     * Wires adapter, layout manager and refresh listeners, attaches the manager to the view,
     * builds the banner header unless type is 2 and schedules the first refresh.
     */
    @SuppressLint("ResourceAsColor")
    private void loadRefresh(View view) {
        handler = new Handler();
        adapter = new DoingRecyclerAdapter(list, type);
        recyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerViewManager = RecyclerViewManager.with(adapter, new LinearLayoutManager(getActivity()));
        recyclerViewManager.setMode(RecyclerMode.BOTH);
        recyclerViewManager.setOnBothRefreshListener(new OnBothRefreshListener() {
            @Override
            public void onPullDown() {
                // After 500 ms, resets to page 0 and reloads both list and banner; the page-0
                // response then clears list before adding rows.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.onRefreshCompleted();
                        page = 0;
                        getActivityList(LoginUtil.getUserId(getActivity()), page, size, type);
                        getAdvertisingList(type);
                    }
                }, 500);
            }

            @Override
            public void onLoadMore() {
                // Raises page before the request, so the success and failure paths in
                // getActivityList act on the page just asked for.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        getActivityList(LoginUtil.getUserId(getActivity()), page, size, type);
                    }
                }, 50);
            }
        });
        recyclerViewManager.setOnItemClickListener(new RefreshRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                // Opens the tapped activity, passing type as a string.
                ActivityInfo info = list.get(position);
                Common.goActivity(getActivity(), info.activityId, type + "");
            }
        });
        recyclerViewManager.into(recyclerView, getActivity());
        if (type != 2) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager, recyclerView, false);
            // Adding and removing at once leaves the header out of the list here;
            // getAdvertisingList attaches it only when ads arrive.
            recyclerViewManager.addHeaderView(headerView);
            recyclerViewManager.removeHeaderView(headerView);
            layout_btn = (LinearLayout) headerView.findViewById(R.id.layout_btn);
            initViewPager(headerView);
            // Starts the 5-second auto-advance loop at once, in place of the loop of an earlier
            // view. The first call advances only if ads are already loaded.
            timeHandler.removeMessages(1001);
            timeHandler.sendEmptyMessage(1001);
            // Type 1 shows the banner alone; any other type also wires and shows the four rank
            // buttons.
            if (type == 1) {
                layout_btn.setVisibility(View.GONE);
            } else {
                setRankBtns(headerView);
                layout_btn.setVisibility(View.VISIBLE);
            }
        }
        // Starts the first load 100 ms after the view is built, through the library's auto
        // refresh.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.autoRefresh();
            }
        }, 100);
    }

    /**
     * Pauses the banner while the list is dragged by hand and resumes it when scrolling stops; the
     * settling state after a fling leaves the flag unchanged.
     */
    private void setOnScrollerListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//停止
                    isStopSwitch = false;
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {//用手拖动
                    isStopSwitch = true;
                }
            }
        });
    }

    /**
     * Routes the four rank buttons in the header to onClick.
     */
    private void setRankBtns(View headerView) {
        headerView.findViewById(R.id.layout_popularity).setOnClickListener(this);
        headerView.findViewById(R.id.layout_prize).setOnClickListener(this);
        headerView.findViewById(R.id.layout_gl).setOnClickListener(this);
        headerView.findViewById(R.id.layout_gy).setOnClickListener(this);
    }

    /**
     * Shared pause flag read by timeDoSth; set true by dragging, ad reloads and onPause, and false
     * by the matching end events and onResume.
     */
    private boolean isStopSwitch = false;

    @Override
    public void onPause() {
        super.onPause();
        isStopSwitch = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isStopSwitch = false;
    }

    /**
     * Shape of the activity-list response parsed by Common.fromJson; the rows come from its
     * advertisingList field even though they are ActivityInfo.
     */
    class MainJson {
        ArrayList<ActivityInfo> advertisingList;
    }

    /**
     * Binds the banner pager to advertisingList. On a first build view_imgs is still null when the
     * adapter is constructed, so its updateAdapter returns at once and setIcon draws the dots
     * instead.
     */
    public void initViewPager(View vp_main) {
        viewpager = (MyBannerViewPager) vp_main.findViewById(R.id.viewpager);
        myPagerAdapter = new MyPagerAdapter(advertisingList);
        viewpager.setAdapter(myPagerAdapter);
        viewpager.setCurrentItem(0);
        viewpager.addOnPageChangeListener(new MyOnPageChangeListener());
        viewpager.setOnSingleTouchListener(new MyBannerViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch(View v) {
                // imagePosition always indexes the real ads, not the wrapped pages, so it is
                // bounds-checked against advertisingList.
                if (advertisingList != null && imagePosition < advertisingList.size()) {
                    AdvertisingInfo info = advertisingList.get(imagePosition);
                    // A detail link takes priority; otherwise the linked activity opens with the
                    // ad's own activityState as its type.
                    if (!TextUtils.isEmpty(info.advertisingDetail)) {
                        AdvertisingDetailAct.start(getActivity(), info.advertisingDetail);
                    } else if (!TextUtils.isEmpty(info.activityId)) {
                        Common.goActivity(getActivity(), info.activityId, info.activityState + "");
                    }
                }
            }

            @Override
            public void onMove() {
                // While the banner is being dragged, the list is disabled and auto-advance paused;
                // onUp restores both.
                recyclerView.setEnabled(false);
                isStopSwitch = true;
            }

            @Override
            public void onUp() {
                recyclerView.setEnabled(true);
                isStopSwitch = false;
            }
        });
        view_imgs = (LinearLayout) vp_main.findViewById(R.id.view_imgs);
        setIcon();
    }

    /**
     * Draws one 5 dp dot per ad with 5 px side margins, the first marked selected; with no ads it
     * leaves the row empty.
     */
    private void setIcon() {
        view_imgs.removeAllViews();
        imageViews = new ImageView[advertisingList.size()];
        for (int i = 0; i < advertisingList.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            int width = DensityUtil.dip2px(getActivity(), 5f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
            layoutParams.setMargins(5, 0, 5, 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(layoutParams);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.ic_icon_selected);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.ic_icon_unselected);
            }
            view_imgs.addView(imageViews[i]);
        }
    }

    /**
     * Feeds the banner from viewlist, a wrapped copy of the ads: with ads A, B, C it holds C, A,
     * B, C, A, so swiping past either end lands on a copy that onPageScrolled swaps for the real
     * page.
     */
    class MyPagerAdapter extends PagerAdapter {
        ArrayList<AdvertisingInfo> viewlist = new ArrayList<>();

        public MyPagerAdapter(ArrayList<AdvertisingInfo> list) {
            updateAdapter(list);
        }

        /**
         * Rebuilds dots and pages; with a single ad no copies are added and the pager is not
         * moved, and with none the pager is left empty.
         */
        public void updateAdapter(ArrayList<AdvertisingInfo> list) {
            if (view_imgs == null)
                return;
            view_imgs.removeAllViews();
            // Indicator dots are built from the field advertisingList, not from the list parameter,
            // so dot count matches the pages only when callers pass advertisingList.
            imageViews = new ImageView[advertisingList.size()];
            for (int i = 0; i < advertisingList.size(); i++) {
                ImageView imageView = new ImageView(getActivity());
                int width = DensityUtil.dip2px(getActivity(), 5f);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
                layoutParams.setMargins(5, 0, 5, 0);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                imageView.setLayoutParams(layoutParams);
                imageViews[i] = imageView;
                if (i == 0) {
                    imageViews[i].setBackgroundResource(R.drawable.ic_icon_selected);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.ic_icon_unselected);
                }
                view_imgs.addView(imageViews[i]);
            }
            viewlist.clear();
            if (list.size() > 1)
                viewlist.add(list.get(list.size() - 1));
            for (int i = 0; i < list.size(); i++) {
                viewlist.add(list.get(i));
            }
            if (list.size() > 1)
                viewlist.add(list.get(0));
            notifyDataSetChanged();
            // Starts on page 1, the first real ad, without animation.
            if (list.size() > 1)
                viewpager.setCurrentItem(1, false);
        }

        /**
         * Inflates a fresh page and loads the ad image from its URL.
         */
        private View addPager(AdvertisingInfo info) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_viewpager, viewpager, false);
            ImageView image_vp = (ImageView) view.findViewById(R.id.image_vp);
            ImageUtil.loadImage(image_vp, info.advertisingUrl);
            return view;
        }

        @Override
        public int getCount() {
            return viewlist.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);// 删除页卡
        }

        /**
         * Each position gets a newly inflated view; destroyItem removes it from the container
         * again.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {// 这个方法用来实例化页卡
            AdvertisingInfo info = viewlist.get(position);
            View view = addPager(info);
            container.addView(view);
            return view;
        }

        /**
         * POSITION_NONE makes ViewPager drop and re-create every page on notifyDataSetChanged, so
         * replaced ads are redrawn.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Once a scroll settles on a copy, jumps without animation to the real page: with 3
            // ads, page 0 (copy of C) goes to 3 and page 4 (copy of A) goes to 1. With one ad
            // there are no copies, so nothing happens.
            if (advertisingList.size() > 1) {
                if (position == 0 && positionOffset == 0) {
                    //跳转item
                    viewpager.setCurrentItem(advertisingList.size(), false);
                } else if (position > advertisingList.size() && positionOffset == 0) {
                    viewpager.setCurrentItem(1, false);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            //此方法是页面跳转完的时候调用，
            // position是你当前选中的页面的Position（位置编号）
            realPosition = position;
            // Maps the raw page to a dot: page 0 wraps to the last dot, page n+1 to dot 0,
            // otherwise page minus 1; with 3 ads, pages 0 to 4 give dots 2, 0, 1, 2, 0.
            imagePosition = position - 1 < 0 ? imageViews.length - 1 : position - 1 >= imageViews.length ? 0 : position - 1;
            imageViews[imagePosition].setBackgroundResource(R.drawable.ic_icon_selected);
            for (int i = 0; i < imageViews.length; i++) {
                if (imagePosition != i) {
                    imageViews[i].setBackgroundResource(R.drawable.ic_icon_unselected);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each rank button opens HotActActivity with its own index, 0 to 3.
        switch (v.getId()) {
            case R.id.layout_popularity:
                HotActActivity.start(getActivity(), 0);
                break;
            case R.id.layout_prize:
                HotActActivity.start(getActivity(), 1);
                break;
            case R.id.layout_gl:
                HotActActivity.start(getActivity(), 2);
                break;
            case R.id.layout_gy:
                HotActActivity.start(getActivity(), 3);
                break;
        }
    }
}
