/*
 * Shows a paged list of activities of type 2 fetched from the server, with pull-to-refresh and
 * load-more. onCreateView inflates the layout, and loadRefresh wires the adapter, the refresh
 * manager and the listeners, then starts a refresh by itself 100 ms later. Pull-down resets page
 * to 0 and load-more advances it; both call getActivityList, whose callback fills the shared list
 * the adapter draws. The callback also steps page back when a load-more returns nothing or fails,
 * and tapping an item opens that activity by id and type.
 */
package com.alremex.adwarego.main.doing;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.alremex.adwarego.tools.Common;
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

public class FinishFragment extends Fragment implements View.OnClickListener {
	private RefreshRecyclerView recyclerView;
	private DoingRecyclerAdapter adapter;
	private RefreshRecyclerAdapterManager recyclerViewManager;
	/**
	 * Handed to the adapter in loadRefresh; the request callback clears or appends to it and then
	 * notifies the adapter.
	 */
	private ArrayList<ActivityInfo> list = new ArrayList<>();

	private MyBannerViewPager viewpager;
	private LinearLayout view_imgs;
	private LinearLayout layout_btn;
	private ImageView[] imageViews;
	private ArrayList<AdvertisingInfo> advertisingList = new ArrayList<AdvertisingInfo>();
	private Handler handler;
	/**
	 * Zero-based page sent to the server; while it is 0, a response replaces the list instead of
	 * extending it.
	 */
	private int page = 0;
	/**
	 * Rows asked for per page; a reply shorter than this is taken as the last page.
	 */
	private final int size = 20;
	/**
	 * Sent as the request's type, and also passed to the adapter and to the opened activity.
	 */
	private int type = 2;

	public static FinishFragment newInstance() {
		return new FinishFragment();
	}

	@Override
	public void onDestroy() {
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

	private void getActivityList(String userid, int page, int size, int type) {
		// TextUtils.isEmpty is also true for null, so a missing user id is sent as an empty
		// string.
		if (TextUtils.isEmpty(userid)) {
			userid = "";
		}
		// For example, page 1 gives page "1", size "20", userId and type "2" as the request
		// fields.
		String param = Common.CreateJsonData(new String[] { "page", page + "" }, new String[] { "size", size + "" }, new String[] { "userId", userid }, new String[] { "type", type + "" });
		ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getActivityList, param, new OnHttpLinstener() {
			@Override
			public void onSuccess(int code, String json) {
				MainJson mainJson = Common.fromJson(json, MainJson.class);
				// The page parameter shadows the field, so the field is named explicitly to read
				// its value when the reply arrives.
				if (FinishFragment.this.page == 0) {
					FinishFragment.this.list.clear();
				}
				if (mainJson == null || mainJson.advertisingList == null || mainJson.advertisingList.size() == 0) {
					// Undo the increment made by onLoadMore, so the next load-more asks for the
					// same page again instead of skipping one. An empty first page notifies, so
					// the cleared list is drawn.
					if (FinishFragment.this.page > 0) {
						FinishFragment.this.page--;
					} else {
						adapter.notifyDataSetChanged();
					}
					recyclerView.onNoData();
				} else {
					// For example, a reply of 20 rows leaves load-more open, while 7 rows marks
					// the end through onNoData.
					list.addAll(mainJson.advertisingList);

					adapter.notifyDataSetChanged();
					recyclerView.refreshComplete();
					// a short page means there is nothing more to load
					if (mainJson.advertisingList.size() < size) {
						recyclerView.onNoData();
					} else {
						recyclerView.onRefreshCompleted();
					}
				}

			}

			@Override
			public void onFail(int code, String msg) {
				T.showShort(getActivity(), msg);
				recyclerView.refreshComplete();
				// A failed load-more asks for the same page again next time.
				if (FinishFragment.this.page > 0) FinishFragment.this.page--;
				recyclerView.onRefreshCompleted();
			}
		}));

	}

	/**
	 * Only the shape Common.fromJson fills; the rows come from the key advertisingList but are
	 * read as ActivityInfo.
	 */
	class MainJson {
		ArrayList<ActivityInfo> advertisingList;
	}

	@SuppressLint("ResourceAsColor")
	private void loadRefresh(View view) {
		// Created here and used only to delay load-more requests.
		handler = new Handler();
		adapter = new DoingRecyclerAdapter(list, type);
		recyclerView.addItemDecoration(new MarginDecoration(getActivity()));
		recyclerView.setAdapter(adapter);
		recyclerViewManager = RecyclerViewManager.with(adapter, new LinearLayoutManager(getActivity()));
		// BOTH turns on pull-down refresh and load-more together.
		recyclerViewManager.setMode(RecyclerMode.BOTH);
		recyclerViewManager.setOnBothRefreshListener(new OnBothRefreshListener() {
			@Override
			public void onPullDown() {
				recyclerView.postDelayed(new Runnable() {
					@Override
					public void run() {
						recyclerView.onRefreshCompleted();
						// Resetting to 0 makes the next reply clear the list before adding rows.
						page = 0;
						getActivityList(LoginUtil.getUserId(getActivity()), page, size, type);
					}
				}, 500);
			}

			@Override
			public void onLoadMore() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Advanced before the request; it is rolled back when the page comes back
						// empty or fails.
						page++;
						getActivityList(LoginUtil.getUserId(getActivity()), page, size, type);
					}
				}, 50);
			}
		});
		recyclerViewManager.setOnItemClickListener(new RefreshRecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView.ViewHolder holder, int position) {
				// The clicked position is used directly as the index into list.
				ActivityInfo activityInfo = list.get(position);
				Common.goActivity(getActivity(),activityInfo.activityId,type+"");

			}
		});
		// Attaches the configured manager, with its mode and listeners, to the view.
		recyclerViewManager.into(recyclerView, getActivity());
		recyclerView.postDelayed(new Runnable() {

			@Override
			public void run() {

				// Starts a refresh without a user gesture, so the first page loads on open.
				recyclerView.autoRefresh();

			}
		}, 100);

	}

	@Override
	public void onClick(View v) {

	}

	private void setOnScrollerListener() {
		// 设置滑动监听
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

}
