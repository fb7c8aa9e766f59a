/*
 * Shows a paged list of activities that reloads on pull-down and appends on load-more. Each load
 * posts a page, size and user id request through ThreadPoolUtils. The response either replaces the
 * list (page 0) or extends it, then tells the refresh view whether more pages may exist. The page
 * field is shared between the refresh listeners that set it and the response handlers that read or
 * roll it back. Tapping a row opens the activity by id and state.
 */
package com.alremex.adwarego.useract;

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
import android.widget.ImageButton;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.adapter.MarginDecoration;
import com.alremex.adwarego.entity.ActivityInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;

import java.util.ArrayList;

import space.sye.z.library.RefreshRecyclerView;
import space.sye.z.library.adapter.RefreshRecyclerViewAdapter;
import space.sye.z.library.listener.OnBothRefreshListener;
import space.sye.z.library.manager.RecyclerMode;
import space.sye.z.library.manager.RecyclerViewManager;
import space.sye.z.library.manager.RefreshRecyclerAdapterManager;

public class ActivityFragment extends Fragment implements View.OnClickListener {

    private RefreshRecyclerView recyclerView;
    /**
     * 活动集合
     */
    private ArrayList<ActivityInfo> list = new ArrayList<>();

    /**
     * 适配器
     */
    private ActFragAdapter adapter;
    /**
     * 延时操作
     */
    private Handler handler;

    private RefreshRecyclerAdapterManager recyclerViewManager;

    /**
     * Zero-based index of the last requested page; pull-down resets it to 0 and load-more
     * increments it before the request.
     */
    private int page = 0;
    /**
     * Page size sent with each request, and also the threshold for deciding the last page has been
     * reached.
     */
    private final int size = 20;
    /**
     * Kept across onCreateView calls so the same inflated layout and its list are reused when the
     * fragment's view is recreated.
     */
    View view;

    public ActivityFragment() {
    }

    public static ActivityFragment newInstance() {
        return new ActivityFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_activity, container, false);
        } else {
            // A reused view may still be attached to its old container and must be detached before
            // it is returned, or adding it again would throw.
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
        // A reused view already has its decoration, listeners and list.
        if (recyclerView == null) {
            initView(view);
        }
    }

    private void initView(View view) {
        ImageButton bar_left = (ImageButton) view.findViewById(R.id.bar_left);
        bar_left.setVisibility(View.INVISIBLE);
        ImageButton bar_right = (ImageButton) view.findViewById(R.id.bar_right);
        bar_right.setVisibility(View.INVISIBLE);
        TextView bar_title = (TextView) view.findViewById(R.id.bar_title);
        bar_title.setText("活动");

        recyclerView = (RefreshRecyclerView) view.findViewById(R.id.recycler);
        setOnScrollerListener();
        loadRefresh(view);
    }

    private void allActList(String userId, int page, int size) {

        // An absent user id is sent as an empty string rather than being left out.
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }

        String params = Common.CreateJsonData(new String[]{"page", "" + page},
                new String[]{"size", "" + size},
                new String[]{"userId", userId}
        );
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.allActList, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                // Decoding that yields null is treated like an empty page by the check below. The
                // page field is read rather than the argument, so it reflects any change made
                // while the request was in flight.
                MainJson mainJson = Common.fromJson(result, MainJson.class);

                //刷新
                if (ActivityFragment.this.page == 0) {
                    list.clear();
                }

                // An empty result on page 0 leaves the list cleared and marks no data; on later
                // pages the earlier rows are kept.
                if (mainJson == null || mainJson.advertisingList == null || mainJson.advertisingList.size() == 0) {
                    //加载更多无数据时页码回退
                    if (ActivityFragment.this.page > 0) {
                        ActivityFragment.this.page -= 1;
                    }
                    adapter.notifyDataSetChanged();
                    recyclerView.onNoData();
                } else {
                    list.addAll(mainJson.advertisingList);
                    adapter.notifyDataSetChanged();
                    recyclerView.refreshComplete();
                    // A short page means the end: with size 20, a page returning 7 rows is added
                    // and then marked as having no more data, while 20 rows keep load-more open.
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
                // A failed load-more is asked for again next time.
                if (ActivityFragment.this.page > 0) {
                    ActivityFragment.this.page -= 1;
                }
                // The list is not changed on failure; both completion calls are made since the
                // failure may come from either a pull-down or a load-more.
                recyclerView.refreshComplete();
                recyclerView.onRefreshCompleted();
            }
        }));
    }


    @SuppressLint("ResourceAsColor")
    private void loadRefresh(View view) {
        // Created on the thread running this method, so the load-more runnables run on that
        // thread's looper.
        handler = new Handler();
        adapter = new ActFragAdapter(list);

        recyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerViewManager = RecyclerViewManager.with(adapter, new LinearLayoutManager(getActivity()));
        recyclerViewManager.setMode(RecyclerMode.BOTH);
        recyclerViewManager.setOnBothRefreshListener(new OnBothRefreshListener() {
            @Override
            public void onPullDown() {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Page is reset to 0 only after a 500 ms delay, and the response for page
                        // 0 clears the list before adding rows.
                        recyclerView.onRefreshCompleted();
                        page = 0;
                        allActList(LoginUtil.getUserId(getActivity()), page, size);
                    }
                }, 500);
            }

            @Override
            public void onLoadMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Incremented before sending, so from page 0 the first load-more requests
                        // page 1.
                        page += 1;
                        allActList(LoginUtil.getUserId(getActivity()), page, size);
                    }
                }, 50);
            }
        });


        recyclerViewManager.setOnItemClickListener(new RefreshRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                // Position is used directly as an index into the same list the adapter shows.
                ActivityInfo tmp = list.get(position);
                Common.goActivity(getActivity(), tmp.activityId, "" + tmp.activityState);
            }
        });

        recyclerViewManager.into(recyclerView, getActivity());

        // The first load is started by autoRefresh after a 100 ms delay, after the manager has
        // been attached to the view.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.autoRefresh();
            }
        }, 100);
    }

    /**
     * 监听滑动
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
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Shape of the decoded response: only advertisingList is read, and a null or empty list counts
     * as no data.
     */
    class MainJson {
        ArrayList<ActivityInfo> advertisingList;
    }

}
