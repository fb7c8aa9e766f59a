/*
 * Shows a pull-to-refresh, two-column grid of hot videos under a looping banner of recommended
 * videos, and opens playback when either is tapped. A pull-down resets page to 0 and fetches both
 * lists. Loading more increments page and appends the next batch. MyPagerAdapter holds the banner
 * pages with a copy of the last item in front and a copy of the first at the end.
 * MyOnPageChangeListener jumps silently off those copies and keeps the dot row and title in step.
 * A self-rescheduling handler message advances the banner every 5 seconds unless isStopSwitch is
 * set by a drag or a pause.
 */
package com.alremex.adwarego.hot;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.adapter.MarginDecoration;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.main.reward.RewardDoingRecyclerAdapter;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.DensityUtil;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.video.PlayActivity;
import com.alremex.adwarego.widget.MyBannerViewPager;

import java.util.ArrayList;

import space.sye.z.library.RefreshRecyclerView;
import space.sye.z.library.adapter.RefreshRecyclerViewAdapter;
import space.sye.z.library.listener.OnBothRefreshListener;
import space.sye.z.library.manager.RecyclerMode;
import space.sye.z.library.manager.RecyclerViewManager;
import space.sye.z.library.manager.RefreshRecyclerAdapterManager;

/**
 * 精彩
 */

public class HotFragment extends Fragment implements View.OnClickListener{
    private RefreshRecyclerView recyclerView;
    private MyPagerAdapter myPagerAdapter;
    private TextView txt_title;
    private MyBannerViewPager viewpager;
    /**
     * Indicator dots, one per bannerList entry, rebuilt by setIcon and updateAdapter and indexed
     * by imagePosition.
     */
    private ImageView[] imageViews ;
    private LinearLayout view_imgs;
    /**
     * Recommended videos for the banner; the pager adapter, the dots and the page listener all
     * read this one list, which is refilled in place on each non-empty recommend reply.
     */
    private ArrayList<MineVideoInfo> bannerList = new ArrayList<>();
    /**
     * Hot videos backing the grid adapter; cleared only when a reply arrives while page is 0,
     * otherwise appended to.
     */
    private ArrayList<MineVideoInfo> list = new ArrayList<>();
    private RewardDoingRecyclerAdapter adapter;
    private RefreshRecyclerAdapterManager refreshRecyclerAdapterManager;
    /**
     * True while the user drags the banner or the fragment is paused; timeDoSth skips advancing
     * while it is set but keeps rescheduling.
     */
    private boolean isStopSwitch = false;
    /**
     * Zero-based page of the latest hot-video request: reset to 0 by pull-down and incremented
     * before each load-more.
     */
    private int page = 0;
    /**
     * Sent with every hot-video request; a reply with fewer items than this tells the list there
     * is nothing more to load.
     */
    private final int size = 20;

    private View headView;

    /**
     * Index into bannerList and imageViews of the shown banner: the pager position minus the
     * leading copy, wrapped at both ends.
     */
    int imagePosition;
    /**
     * Raw pager position last selected, counting the leading copy; auto-advance steps from this
     * value.
     */
    int realPosition;

    /**
     * Bound to the looper of the thread that constructs the fragment; message 1001 is the carousel
     * tick, which timeDoSth re-posts each time it runs.
     */
    Handler timeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001: // 自动轮播,5秒自动轮播一次
                    timeDoSth();
                    break;
                default:
                    break;
            }
            return true;
        }
    });


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_right:
                SearchVideoActivity.doSearch(getActivity());
                break;
        }
    }

    /**
     * The nested holder class is initialised on its first use, so the single instance is created
     * when createFragment is first called.
     */
    private static class SingletonHolder {
        private static HotFragment instance = new HotFragment();
    }

    /**
     * Returns the same fragment object on every call.
     */
    public static Fragment createFragment() {
        return SingletonHolder.instance;
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the fields and lists outlive each
        // view that onCreateView builds.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view){
        ImageButton leftBtn = (ImageButton) view.findViewById(R.id.bar_left);
        leftBtn.setImageResource(R.drawable.ic_main_logo);
        ImageButton rightBtn = (ImageButton) view.findViewById(R.id.bar_right);
        rightBtn.setImageResource(R.drawable.ic_search);
        rightBtn.setOnClickListener(this);
        TextView title = (TextView) view.findViewById(R.id.bar_title);
        title.setText("精彩");

        recyclerView = (RefreshRecyclerView) view.findViewById(R.id.recycler);
        // Inflated with the recycler as parent only for layout params and not attached; the
        // adapter manager places it as the grid header.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_hot, recyclerView, false);
        initViewPager(headView);
        // Must run after initViewPager, since loadRefresh hands the already built headView to the
        // manager.
        loadRefresh(view);
    }


    /**
     * Posts the recommend request to the thread pool and updates the banner from the reply's data
     * array. An empty array removes and hides the header. A missing body or data leaves the banner
     * unchanged. A failure only shows the error text.
     */
    public void getRecommendVideoList() {
        final String params = Common.CreateJsonData();
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getRecommendVideoList, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(final int requestCode, final String response) {
                MainJson json = Common.fromJson(response, MainJson.class);
                if (json != null && json.data != null) {
                    if (json.data.size()>0){
                        headView.setVisibility(View.VISIBLE);
                        bannerList.clear();
                        bannerList.addAll(json.data);
                        // bannerList is passed here, so the dot count and the page list come from
                        // the same data.
                        myPagerAdapter.updateAdapter(bannerList);
                        // With one banner, onPageSelected may not fire again, so the title is set
                        // directly here.
                        if (bannerList.size()==1)
                            txt_title.setText(bannerList.get(0).videoTitle);
                        // Re-adds the header that an earlier empty reply may have removed.
                        if (refreshRecyclerAdapterManager != null && headView != null)
                            refreshRecyclerAdapterManager.addHeaderView(headView);
                    }
                    else {
                        if (refreshRecyclerAdapterManager != null && headView != null)
                            refreshRecyclerAdapterManager.removeHeaderView(headView);
                        headView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFail(final int requestCode, final String error) {
                T.showShort(getActivity(), error);
            }
        }));
    }

    /**
     * Sends page and size as strings. The reply's data is appended to list, which is cleared first
     * when the page field, not the parameter, is 0. Every reply ends the refresh indicator, on
     * success and on failure.
     */
    public void getHotVideoList(final int page,final int size) {
        final String params = Common.CreateJsonData(new String[]{"page", page + ""}, new String[]{"size", size + ""});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getHotVideoList, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(final int requestCode, final String response) {
                recyclerView.onRefreshCompleted();
                MainJson json = Common.fromJson(response, MainJson.class);
                if (HotFragment.this.page == 0) {
                    list.clear();
                }
                if (json != null && json.data != null) {
                    list.addAll(json.data);
                    // For example, with size 20 a reply of 12 items marks the end of the data.
                    if (json.data.size()<size)
                        recyclerView.onNoData();
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFail(final int requestCode, final String error) {
                recyclerView.onRefreshCompleted();
                T.showShort(getActivity(), error);
            }
        }));
    }

    /**
     * Builds the grid adapter over list and, through the manager, attaches the banner header, both
     * refresh directions and item clicks. It then triggers a first refresh.
     */
    private void loadRefresh(final View view) {
        adapter = new RewardDoingRecyclerAdapter(list);
        recyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        recyclerView.setAdapter(adapter);
        // Two columns, so hot videos appear in pairs below the header.
        refreshRecyclerAdapterManager = RecyclerViewManager.with(adapter, new GridLayoutManager(getActivity(),2));
        refreshRecyclerAdapterManager.setMode(RecyclerMode.BOTH).addHeaderView(headView).setOnBothRefreshListener(new OnBothRefreshListener() {
            @Override
            public void onPullDown() {
                // page is reset inside the call itself, so the hot-list reply sees page 0 and
                // replaces the old items instead of appending.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getHotVideoList(page = 0,size);
                        getRecommendVideoList();
                    }
                }, 500);
            }

            @Override
            public void onLoadMore() {
                // Pre-increment: the first load-more after a refresh asks for page 1.
                getHotVideoList(++page,size);
            }
        }).setOnItemClickListener(new RefreshRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final RecyclerView.ViewHolder holder, final int position) {
                MineVideoInfo info = list.get(position);
                PlayActivity.start(getActivity(),info);
            }
        }).into(recyclerView, getActivity());

        // Asks the view to refresh on its own shortly after setup, so the first data loads without
        // a user pull.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.autoRefresh();
            }
        }, 100);
    }


    /**
     * Wires the banner header: adapter, tap to play, drag handling, page listener, dots and title.
     * The adapter is built before view_imgs is looked up, so its constructor call to updateAdapter
     * passes the view_imgs guard only if the field was already set.
     */
    public void initViewPager(View vp_main) {

        myPagerAdapter = new MyPagerAdapter(bannerList);
        txt_title = (TextView) vp_main.findViewById(R.id.txt_title);
        viewpager = (MyBannerViewPager) vp_main.findViewById(R.id.viewpager);
        viewpager.setAdapter(myPagerAdapter);
        viewpager.setOnSingleTouchListener(new MyBannerViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch(View v) {
                // This guards against a tap arriving after bannerList has shrunk below the current
                // item index.
                if (bannerList!=null && imagePosition<bannerList.size()){
                    MineVideoInfo info = bannerList.get(imagePosition);
                    PlayActivity.start(getActivity(),info);
                }
            }

            @Override
            public void onMove() {
                // Disables the list while the banner is dragged, so the gesture is not taken as a
                // pull-to-refresh, and pauses auto-advance until onUp.
                recyclerView.setEnabled(false);
                isStopSwitch = true;
            }

            @Override
            public void onUp() {
                recyclerView.setEnabled(true);
                isStopSwitch = false;
            }
        });
        viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        view_imgs = (LinearLayout) vp_main.findViewById(R.id.view_imgs);
        setIcon();
        txt_title.setText(bannerList.size() > 0 ? bannerList.get(0).videoTitle : "");
        // This starts the 5-second carousel loop right away, in place of the loop of an earlier
        // view. The first tick is a no-op while bannerList is empty.
        timeHandler.removeMessages(1001);
        timeHandler.sendEmptyMessage(1001);
    }

    /**
     * Holds prebuilt page views in viewlist instead of creating them per position. instantiateItem
     * and destroyItem only attach and detach those views.
     */
    class MyPagerAdapter extends PagerAdapter {
        ArrayList<View> viewlist = new ArrayList<>();

        public MyPagerAdapter(ArrayList<MineVideoInfo> list) {
            updateAdapter(list);
        }

        public void updateAdapter(ArrayList<MineVideoInfo> list) {
            // Does nothing until view_imgs exists, so the dots and pages are only built once the
            // header is wired.
            if (view_imgs != null) {
                view_imgs.removeAllViews();
                // The dots are sized from the bannerList field, not from the list parameter. The
                // two are the same only when the caller passes bannerList.
                imageViews = new ImageView[bannerList.size()];
                for (int i = 0; i < bannerList.size(); i++) {
                    ImageView imageView = new ImageView(getActivity());
                    int wh = DensityUtil.dip2px(getActivity(), 5);
                    int margins = DensityUtil.dip2px(getActivity(), 5);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(wh, wh);
                    layoutParams.setMargins(margins, margins, margins, margins);
                    imageView.setLayoutParams(layoutParams);
                    imageViews[i] = imageView;

                    if (i == 0) {
                        imageViews[i]
                                .setBackgroundResource(R.drawable.ic_icon_selected);
                    } else {
                        imageViews[i]
                                .setBackgroundResource(R.drawable.ic_icon_unselected);
                    }
                    view_imgs.addView(imageViews[i]);
                }
                // Page layout for n items when n > 1 is copy of last, items 0..n-1, copy of first,
                // giving n + 2 pages. For n = 3 that is [2, 0, 1, 2, 0]. A single item gets one
                // page and no copies.
                viewlist.clear();
                if (list.size() > 1) {
                    viewlist.add(addPager(list.get(list.size() - 1)));
                }
                for (int i = 0; i < list.size(); i++) {
                    viewlist.add(addPager(list.get(i)));
                }
                if (list.size() > 1) {
                    viewlist.add(addPager(list.get(0)));
                }
                notifyDataSetChanged();
                // Index 1 is the first real item when copies exist; with a single page the
                // ViewPager clamps this to 0.
                viewpager.setCurrentItem(1, false);
            }
        }

        /**
         * viewpager中加入图片布局
         */
        private View addPager(MineVideoInfo info) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_viewpager, viewpager, false);
            ImageView image_vp = (ImageView) view.findViewById(R.id.image_vp);
            // A fixed query suffix is appended to each cover URL before loading.
            ImageUtil.loadImage(image_vp, info.videoCoverUrl + "?imageView2/1/w/1000/h/500/q/75%7Cimageslim");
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
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes the ViewPager drop and re-request every page after notifyDataSetChanged, so a
            // rebuilt viewlist takes effect.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {// 将当前视图添加到container中
            View view = viewlist.get(position);
            container.addView(view);
            return view;
        }


    }

    /**
     * 实现OnPageChangeListener接口,主要在视图切换的时候使用
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Once the pager settles on a copy, it jumps without animation to the matching real page.
         * With 3 banners, settling on 0 moves to 3, and settling on 4 (greater than 3) moves to 1.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (bannerList.size() > 1) {
                if (position == 0 && positionOffset == 0f) {
                    viewpager.setCurrentItem(bannerList.size(), false);
                } else if (position > bannerList.size() && positionOffset == 0f) {
                    viewpager.setCurrentItem(1, false);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            realPosition = position;
            // Wraps the raw position to a dot index. With 3 banners, position 0 gives 2, position
            // 4 gives 0, and position 2 gives 1.
            imagePosition = position - 1 < 0 ? imageViews.length - 1 : position - 1 >= imageViews.length ? 0
                    : position - 1;
            imageViews[imagePosition].setBackgroundResource(R.drawable.ic_icon_selected);


            // Both titles are cut to 7 characters plus an ellipsis, so a 10-character title
            // "ABCDEFGHIJ" shows as "ABCDEFG…". A non-empty activityTitle is appended after "——".
            if (bannerList.size() == 1) {
                String title = bannerList.get(0).videoTitle;
                if (title.length() > 7) {
                    title = title.substring(0, 7) + "…";
                }
                String atitle = bannerList.get(0).activityTitle;
                if (atitle != null && atitle.length() > 7) {
                    atitle = atitle.substring(0, 7) + "…";
                }
                atitle = TextUtils.isEmpty(atitle) ? "" : "——" + atitle;
                txt_title.setText(title +atitle );
            } else {
                String title = bannerList.get(imagePosition).videoTitle;
                if (title.length() > 7) {
                    title = title.substring(0, 7) + "…";
                }
                String atitle = bannerList.get(imagePosition).activityTitle;
                if (atitle != null && atitle.length() > 7) {
                    atitle = atitle.substring(0, 7) + "…";
                }
                atitle = TextUtils.isEmpty(atitle) ? "" : "——" + atitle;
                // Shows an empty title if imagePosition is past the end of bannerList.
                txt_title.setText(bannerList.size() > imagePosition ? title +atitle  : "");
            }

            // The selected dot was set above; this clears every other one.
            for (int i = 0; i < imageViews.length; i++) {
                if (imagePosition != i) {
                    imageViews[i]
                            .setBackgroundResource(R.drawable.ic_icon_unselected);
                }
            }
        }
    }

    /**
     * 自动轮播,5秒自动轮播一次
     */
    private void timeDoSth() {
        // Steps one page from the last selected position; landing on the trailing copy is then
        // redirected by onPageScrolled.
        if (!isStopSwitch && bannerList.size() > 0) {
            viewpager.setCurrentItem(realPosition + 1, true);
        }
        // Re-posted unconditionally, so the loop keeps ticking while paused or empty and ends only
        // when onDestroy removes pending messages.
        timeHandler.sendEmptyMessageDelayed(1001, 5000);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops auto-advance while the fragment is not in front; onResume restarts it.
        isStopSwitch = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isStopSwitch = false;
    }

    @Override
    public void onDestroy() {
        // Drops any pending tick so the self-rescheduling loop stops.
        timeHandler.removeMessages(1001);
        super.onDestroy();
    }

    /**
     * Shape parsed from both endpoints' replies: an object whose data field is the array of
     * videos.
     */
    class MainJson {
        ArrayList<MineVideoInfo> data;
    }

    /**
     * Builds one 5dp dot with 5dp margins per bannerList entry and marks the first as selected,
     * matching the page that updateAdapter selects.
     */
    private void setIcon() {
        view_imgs.removeAllViews();
        imageViews = new ImageView[bannerList.size()];
        for (int i = 0; i < bannerList.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            int wh = DensityUtil.dip2px(getActivity(), 5);
            int margins = DensityUtil.dip2px(getActivity(), 5);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(wh, wh);
            layoutParams.setMargins(margins, margins, margins, margins);
            imageView.setLayoutParams(layoutParams);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i]
                        .setBackgroundResource(R.drawable.ic_icon_selected);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.ic_icon_unselected);
            }
            view_imgs.addView(imageViews[i]);
        }
    }

}
