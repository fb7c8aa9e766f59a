/*
 * Lists the user's income records grouped by month, with pull-to-refresh and paged loading.
 * loadRefresh wires the pull frame and the list's get-more callback; each posts a delayed
 * getRecordList call, refresh with page 0 and get-more with the next page. An automatic refresh
 * loads the first page. Each successful reply is added to list, and addDatas rebuilds the
 * month-keyed datas map from the whole list before notifying the adapter; tapping a record opens
 * MineIncomeDetailActivity.
 */
package com.alremex.adwarego.mine.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.entity.DrawMoneyChildInfo;
import com.alremex.adwarego.entity.DrawMoneyGroupInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.mine.wallet.adapter.IncomeAdapter;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.widget.pinnedheaderlistview.PinnedHeaderListView;
import com.alremex.adwarego.widget.refresh.AdGoHeader;
import com.alremex.adwarego.widget.refresh.GetMoreListView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 我的钱包 - 收入记录
 */
public class MineIncomeListActivity extends Activity implements View.OnClickListener {

    private PtrFrameLayout ptr;
    private Handler handler;
    private PinnedHeaderListView listView;
    IncomeAdapter adapter;
    /**
     * Month group to its records, rebuilt from list on each reply; a group's money is the sum of
     * its records' countAmount.
     */
    private HashMap<DrawMoneyGroupInfo, ArrayList<DrawMoneyChildInfo>> datas = new HashMap<>();
    private ArrayList<DrawMoneyChildInfo> list = new ArrayList<>();
    /**
     * Zero-based page index. Refresh resets it to 0 and get-more pre-increments it; a failed
     * request takes it back.
     */
    private int page = 0;
    /**
     * Page size sent to the server; a reply shorter than this ends paging.
     */
    private final int size = 20;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_income);
        initView();
    }

    private void initView() {
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.GONE);
        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("收入记录");

        listView = (PinnedHeaderListView) findViewById(R.id.pinned_listview);
        // loadRefresh comes before the adapter is created, but it only posts delayed work to the
        // main thread, so adapter is set before any reply uses it.
        loadRefresh();

        adapter = new IncomeAdapter(datas);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new IncomeAdapter.MyOnItemClickListener() {
            @Override
            public void onItemClick(DrawMoneyChildInfo info) {
                MineIncomeDetailActivity.start(info);
            }
        });
    }

    private void addDatas() {
        // Rebuilt from scratch each time, so a record loaded on an earlier page is never counted
        // twice.
        datas.clear();
        // 将父子列表转化为 Hashmap
        for (int i = 0; i < list.size(); i++) {
            DrawMoneyChildInfo info = list.get(i);
            try {
                // This turns createTime in yyyy-MM-dd HH:mm:ss into a yyyy年MM月 label, which becomes
                // the group key. A record whose time fails to parse is left out of every group.
                String time = monthFormat.format(format.parse(info.createTime));
                DrawMoneyGroupInfo group = new DrawMoneyGroupInfo();
                group.time = time;
                // The money update goes to the key already stored in the map, because the new
                // group object only serves as a probe.
                DrawMoneyGroupInfo key = containsKey(group);
                if (key != null) {
                    key.money += info.countAmount;
                    ArrayList<DrawMoneyChildInfo> childs = datas.get(group);
                    childs.add(info);
                } else {
                    ArrayList<DrawMoneyChildInfo> childs = new ArrayList<>();
                    childs.add(info);
                    // A new month starts from this record's amount; records of 5 and 3 in one
                    // month end with money 8.
                    group.money += info.countAmount;
                    datas.put(group, childs);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear search by equals; it returns the stored key object rather than a boolean so the
     * caller can add to its money, and null input or no match gives null.
     */
    private DrawMoneyGroupInfo containsKey(DrawMoneyGroupInfo group) {
        if (group != null) {
            for (Map.Entry<DrawMoneyGroupInfo, ArrayList<DrawMoneyChildInfo>> entry : datas.entrySet()) {
                DrawMoneyGroupInfo key = entry.getKey();
                if (group.equals(key)) {
                    return key;
                }
            }
        }
        return null;
    }

    private void getRecordList(final int page, final int size) {
        String userId = LoginUtil.getUserId(MyApplication.getContext());
        if (userId == null) {
            userId = "";
        }
        String params = Common.CreateJsonData(new String[]{"page", "" + page}, new String[]{"size", "" + size}, new String[]{"userId", userId});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getRecordList, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int responseCode, String responseInfo) {
                MainJson mainJson = Common.fromJson(responseInfo, MainJson.class);
                // page is the requested page captured by this callback, not the field; page 0
                // means refresh, so older records are dropped first.
                if (page == 0) {
                    list.clear();
                }
                if (mainJson != null && mainJson.data != null) {
                    // With size 20, a reply of 20 records keeps get-more active, while 7 records
                    // set no-more.
                    if (mainJson.data.size() < size) {
                        listView.setNoMore();
                    } else {
                        listView.getMoreComplete();
                    }
                    list.addAll(mainJson.data);
                    addDatas();
                } else {
                    listView.setNoMore();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(int responseCode, String responseInfo) {
                // A failed get-more moves the field back, so the next attempt asks for the same
                // page again; has-more is restored so the list can retry.
                if (page > 0) MineIncomeListActivity.this.page--;
                listView.setHasMore();
                T.showShort(MineIncomeListActivity.this.getApplicationContext(), responseInfo);
            }
        }));
    }

    @SuppressLint("ResourceAsColor")
    private void loadRefresh() {
        handler = new Handler();
        ptr = (PtrFrameLayout) findViewById(R.id.ptr_main);
        AdGoHeader header = new AdGoHeader(this);
        ptr.setHeaderView(header);
        ptr.addPtrUIHandler(header);
        ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reopens get-more in case a previous load set no-more, and ends the pull
                        // animation at once instead of waiting for the reply; the call also resets
                        // the page field to 0.
                        listView.setHasMore();
                        ptr.refreshComplete();
                        getRecordList(page = 0, size);
                    }
                }, 500);
            }
        });
        listView.setOnGetMoreListener(new GetMoreListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Pre-increments the field, so the first get-more after a refresh asks for
                        // page 1.
                        getRecordList(++page, size);
                    }
                }, 500);
            }
        });
        // The first load runs through the same refresh path, 100 ms after setup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ptr.autoRefresh();
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                finish();
                break;
            default:
                break;
        }
    }

    class MainJson {
        ArrayList<DrawMoneyChildInfo> data;
    }
}
