/*
 * Shows one tab of activities as a paged, pull-to-refresh list, with a looping ad banner and four
 * rank buttons added as a list header unless type is 2. onCreateView builds everything once
 * through loadRefresh, which ends with a delayed autoRefresh call on the refresh view. Pulling
 * down resets page to 0 and reloads both activities and ads, while loading more advances page and
 * fetches the next block of 20. Results arrive in OnHttpLinstener callbacks that fill the list and
 * advertisingList fields, which the recycler adapter and the banner adapter read directly. A
 * 5-second message loop on timeHandler advances the banner, and isStopSwitch (set by list
 * dragging, banner touches, pause and ad loading) makes a tick skip the move without stopping the
 * loop.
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

public class DoingFragment extends Fragment implements View.OnClickListener {
    /**
     * Activity rows; the same list object is handed to DoingRecyclerAdapter, so changes made here
     * show after notifyDataSetChanged. Page 0 results replace it and later pages append to it.
     */
    private ArrayList<ActivityInfo> list = new ArrayList<>();
    /**
     * Real ads without wrap copies; MyPagerAdapter builds its looping page list from this, and the
     * dot count and imagePosition both index into it.
     */
    private ArrayList<AdvertisingInfo> advertisingList = new ArrayList<>(); //广告json
    private DoingRecyclerAdapter adapter;
    private RefreshRecyclerView recyclerView;
    private RefreshRecyclerAdapterManager recyclerViewManager;
    private Handler handler;

    /**
     * Zero-based page of the latest request; onPullDown resets it, onLoadMore advances it, and
     * getActivityList callbacks step it back when a later page comes back empty or fails.
     */
    private int page = 0;//页码
    private final int size = 20;//一页数据条数

    private MyPagerAdapter myPagerAdapter;
    private MyBannerViewPager viewpager; //广告栏
    private ImageView[] imageViews;
    private LinearLayout layout_btn, view_imgs;
    /**
     * Tab kind (0, 1 or 2 as in the method docs); sent with both requests, passed to the row
     * adapter, and decides whether the banner header is built.
     */
    private int type = 0;
    private View layout_viewpager;

    private View headerView;

    public static DoingFragment newInstance() {
        return new DoingFragment();
    }

    /**
     * Index into `advertisingList` of the ad currently shown, i.e. the adapter position with the
     * two wrap pages taken out.
     */
    int imagePosition;//图片的真实位置
    /**
     * Adapter position of the selected banner page, wrap pages included; timeDoSth scrolls to the
     * page after it.
     */
    int realPosition;//图片滑动的真实位置

    /**
     * Message 1001 is the banner tick; any other message is ignored but still reported as handled.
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
    private boolean isStopSwitch = false;

    /**
     * On each tick, advances the banner one page unless paused or empty, then always schedules the
     * next tick, so the loop outlives any pause. With three ads at position 3 (the last real one)
     * it smooth-scrolls to 4, the wrap copy of the first, and onPageScrolled then jumps to 1.
     */
    private void timeDoSth() {
        if (!isStopSwitch && advertisingList.size() > 0) {
            viewpager.setCurrentItem(realPosition + 1, true);
        }
        timeHandler.sendEmptyMessageDelayed(1001, 5000L);
    }

    @Override
    public void onDestroy() {
        // Ends the tick loop; a still pending 1001 message would otherwise call timeDoSth after
        // the fragment is destroyed.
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
     * 获取广告列表数据，type-> 0:正在进行的活动，1:即将开奖的活动，2.已开奖的活动
     */
    private void getAdvertisingList(int type) {
        // Type 2 has no banner header, since loadRefresh only inflates it for other types, so no
        // ads are requested.
        if (type != 2) {
            // Auto-advance is paused while the ad list and pages are replaced; both callbacks
            // clear the flag again.
            isStopSwitch = true;
            String params = Common.CreateJsonData(new String[][]{{"type", type + ""}});
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getAdvertisingList, params, new OnHttpLinstener() {
                @Override
                public void onSuccess(int code, String result) {
                    AdvertisingInfo.AdJsonMain adJsonMain = Common.fromJson(result, AdvertisingInfo.AdJsonMain.class);

                    // `advertisingList` must be filled before updateAdapter, because the indicator
                    // dots are sized from `advertisingList`, not from the argument.
                    advertisingList.clear();
                    advertisingList.addAll(adJsonMain.advertisingList);
                    myPagerAdapter.updateAdapter(advertisingList);
                    // The header is shown only when the server returned ads; layout_viewpager is
                    // null when no header was inflated.
                    if (layout_viewpager != null && adJsonMain.advertisingList.size() > 0) {
                        layout_viewpager.setVisibility(View.VISIBLE);
                    } else if (layout_viewpager != null) {
                        layout_viewpager.setVisibility(View.GONE);
                    }
                    isStopSwitch = false;
                }

                @Override
                public void onFail(int code, String result) {
                    // A failed reload keeps ads already loaded on screen and hides the header only
                    // when there are none.
                    if (layout_viewpager != null && advertisingList.size() == 0) {
                        layout_viewpager.setVisibility(View.GONE);
                    }
                    T.showShort(getActivity(), result);
                    isStopSwitch = false;
                }
            }));
        }
    }

    /**
     * userId 用户ID
     * page 当前页码，从0开始
     * size 每页多少条记录
     * type 0:正在进行的活动，1:即将开奖的活动，2.已开奖的活动
     */
    private void getActivityList(String userId, int page, int size, int type) {
        // A null or empty user ID is sent as an empty string.
        userId = TextUtils.isEmpty(userId) ? "" : userId;

        String params = Common.CreateJsonData(
                new String[]{"page", page + ""},
                new String[]{"size", size + ""},
                new String[]{"userId", userId},
                new String[]{"type", type + ""}
        );

        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getActivityList, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                MainJson mainJson = Common.fromJson(result, MainJson.class);

                // The field, not the page parameter, is checked here: page 0 means a refresh, so
                // old rows are dropped before the new ones are added.
                if (DoingFragment.this.page == 0) list.clear();
                if (mainJson != null && mainJson.advertisingList != null && mainJson.advertisingList.size() != 0) {

                    list.addAll(mainJson.advertisingList);
                    adapter.notifyDataSetChanged();
                    recyclerView.refreshComplete();
                    // A short page ends paging: with size 20, a reply of 13 rows calls onNoData,
                    // while exactly 20 leaves load-more on.
                    if (mainJson.advertisingList.size() < size) {
                        recyclerView.onNoData();
                    } else {
                        recyclerView.onRefreshCompleted();
                    }
                } else {
                    // Empty reply: on a later page, page steps back so the next load-more asks for
                    // the same page again; on page 0 the list was just cleared, so the adapter is
                    // told to show it empty.
                    if (DoingFragment.this.page > 0)
                        DoingFragment.this.page--;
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
                if (DoingFragment.this.page > 0)
                    DoingFragment.this.page--;
                recyclerView.onRefreshCompleted();
            }
        }));

    }

    //加载刷新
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
                // After 500 ms the refresh state is ended, page goes back to 0, and activities and
                // ads are both reloaded; page inside this Runnable reads the field just reset.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.onRefreshCompleted();
                        DoingFragment.this.page = 0;
                        getActivityList(LoginUtil.getUserId(getActivity()), page, size, type);
                        getAdvertisingList(type);
                    }
                }, 500);
            }

            @Override
            public void onLoadMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Advance first. getActivityList steps back if this page turns out empty
                        // or fails.
                        DoingFragment.this.page++;
                        getActivityList(LoginUtil.getUserId(getActivity()), page, size, type);
                    }
                }, 50);
            }
        });
        recyclerViewManager.setOnItemClickListener(new RefreshRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                // position is used directly as an index into list; the activity ID and the tab
                // type go to Common.goActivity.
                ActivityInfo info = list.get(position);
                Common.goActivity(getActivity(), info.activityId, type + "");
            }
        });
        recyclerViewManager.into(recyclerView, getActivity());

        //添加viewpager头部
        if (type != 2) {
            // The header is inflated against recyclerView without attaching, then handed to the
            // manager; layout_viewpager and layout_btn are kept for later show and hide.
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager, recyclerView, false);
            recyclerViewManager.addHeaderView(headerView);
            layout_btn = (LinearLayout) headerView.findViewById(R.id.layout_btn);
            layout_viewpager = headerView.findViewById(R.id.layout_viewpager);
            initViewPager(headerView);
            // Starts the 5-second tick loop, in place of the loop of an earlier view. It keeps
            // running until onDestroy.
            timeHandler.removeMessages(1001);
            timeHandler.sendEmptyMessage(1001);
            // Type 1 shows only the banner; type 0 also wires the four rank buttons.
            if (type == 1) {
                layout_btn.setVisibility(View.GONE);
            } else {
                setRankBtns(headerView);
                layout_btn.setVisibility(View.VISIBLE);
            }
        }
        // Posted 100 ms later, so autoRefresh runs only after the manager and header set up above
        // are in place.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.autoRefresh();
            }
        }, 100);

    }

    private void setOnScrollerListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging the list pauses the banner and going idle resumes it; the settling
                // state leaves the flag as it is.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isStopSwitch = false;
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isStopSwitch = true;
                }
            }
        });
    }

    //绑定排行榜按钮
    private void setRankBtns(View headerView) {
        // Each button routes to onClick, which maps it to a HotActActivity index.
        headerView.findViewById(R.id.layout_popularity).setOnClickListener(this);
        headerView.findViewById(R.id.layout_prize).setOnClickListener(this);
        headerView.findViewById(R.id.layout_gl).setOnClickListener(this);
        headerView.findViewById(R.id.layout_gy).setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the flag changes on pause; the tick loop keeps running until onDestroy.
        isStopSwitch = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isStopSwitch = false;
    }

    /**
     * Parsed activity reply; its list field has the same name as in the ad reply but holds
     * ActivityInfo rows.
     */
    class MainJson {
        ArrayList<ActivityInfo> advertisingList;
    }


    /**
     * 初始化viewpager
     */
    public void initViewPager(View vp_main) {
        viewpager = (MyBannerViewPager) vp_main.findViewById(R.id.viewpager);
        // On first creation view_imgs is still null, so the constructor's updateAdapter does
        // nothing and the pager starts with no pages; setIcon below builds the dots once view_imgs
        // is found.
        myPagerAdapter = new MyPagerAdapter(advertisingList);
        viewpager.setAdapter(myPagerAdapter);
        viewpager.setCurrentItem(0);
        viewpager.addOnPageChangeListener(new MyOnPageChangeListener());
        viewpager.setOnSingleTouchListener(new MyBannerViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch(View v) {
                // imagePosition is checked against the current list, which a reload may have made
                // shorter.
                if (advertisingList == null || imagePosition >= advertisingList.size()) return;
                AdvertisingInfo info = advertisingList.get(imagePosition);
                // An ad without a detail link opens its activity when it has an ID and otherwise
                // does nothing; an ad with a link opens AdvertisingDetailAct with it.
                if (TextUtils.isEmpty(info.advertisingDetail)) {
                    if (!TextUtils.isEmpty(info.activityId))//跳转到活动详情
                        Common.goActivity(getActivity(), info.activityId, info.activityState + "");
                } else {//跳转到内置浏览器
                    AdvertisingDetailAct.start(getActivity(), info.advertisingDetail);
                }
            }

            @Override
            public void onMove() {
                // While a finger moves on the banner, the list is disabled and auto-advance
                // paused; onUp undoes both.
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
     * Rebuilds one dot per ad, 5 dp square with 5 px side margins, the first one selected; with no
     * ads the row stays empty and imageViews has length 0.
     */
    private void setIcon() {
        view_imgs.removeAllViews();
        imageViews = new ImageView[advertisingList.size()];
        for (int i = 0; i < advertisingList.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            int width = DensityUtil.dip2px(getActivity(), 5.0F);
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
     * Banner pager adapter; viewlist holds the pages in display order, with wrap copies when there
     * are two or more ads.
     */
    class MyPagerAdapter extends PagerAdapter {
        ArrayList<AdvertisingInfo> viewlist = new ArrayList<>();

        public MyPagerAdapter(ArrayList<AdvertisingInfo> list) {
            updateAdapter(list);
        }

        public void updateAdapter(ArrayList<AdvertisingInfo> list) {
            // Nothing is rebuilt until view_imgs exists, not even viewlist.
            if (view_imgs != null) {
                view_imgs.removeAllViews();
                // Dots are counted from advertisingList, not from list, so callers fill
                // advertisingList first.
                imageViews = new ImageView[advertisingList.size()];
                for (int i = 0; i < advertisingList.size(); i++) {
                    ImageView imageView = new ImageView(getActivity());
                    int width = DensityUtil.dip2px(getActivity(), 5.0F);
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
                // With more than one ad the pages become last, all ads, first: ads A, B, C give C,
                // A, B, C, A, five pages. One ad gives a single page with no copies.
                viewlist.clear();
                if (list.size() > 1)
                    viewlist.add(list.get(list.size() - 1));
                for (int i = 0; i < list.size(); i++) {
                    viewlist.add(list.get(i));
                }
                if (list.size() > 1)
                    viewlist.add(list.get(0));
                notifyDataSetChanged();
                // Starts at position 1, the first real ad, so swiping back lands on the wrap copy
                // of the last ad.
                if (list.size() > 1)
                    viewpager.setCurrentItem(1, false);
            }
        }

        private View addPager(AdvertisingInfo info) {
            // Each page is a new item_viewpager view whose image loads from advertisingUrl; pages
            // are not reused.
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
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        //数据变化时重建所有页面
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // position indexes viewlist, wrap copies included.
            AdvertisingInfo info = viewlist.get(position);
            View view = addPager(info);
            container.addView(view);
            return view;
        }
    }


    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Once a swipe settles on a wrap copy, the pager jumps without animation to the
            // matching real page. With three ads, settling on 0 (copy of C) jumps to 3, and
            // settling on 4 (copy of A) jumps to 1.
            if (advertisingList.size() > 1) {
                if (position == 0 && positionOffset == 0) {
                    viewpager.setCurrentItem(advertisingList.size(), false);
                } else if (position > advertisingList.size() && positionOffset == 0) {
                    viewpager.setCurrentItem(1, false);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Maps the pager position back to an ad index: with three ads, position 0 gives 2,
            // position 4 gives 0, and position 2 gives 1. That dot is then marked selected and
            // every other dot unselected.
            realPosition = position;
            imagePosition = (position - 1) < 0 ? imageViews.length - 1
                    : (position - 1) >= imageViews.length ? 0 : position - 1;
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
        // layout_popularity, layout_prize, layout_gl and layout_gy open HotActActivity with 0, 1,
        // 2 and 3; any other ID does nothing.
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
