/*
 * Lists the user's income and expense records in a refreshable RecyclerView, paged 20 at a time.
 * Pull-down resets the page to 0 and load-more advances it; both call getTransactionRecordList,
 * which adds each response to the list the adapter wraps. The first load comes from an auto
 * refresh posted 100 ms after setup. Tapping an income row opens its detail unless its traYype is
 * 3.
 */
package com.alremex.adwarego.mine.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.mine.wallet.adapter.IncAndExpItemDecoration;
import com.alremex.adwarego.mine.wallet.adapter.MineIncAndExpAdapter;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;

import java.io.Serializable;
import java.util.ArrayList;

import space.sye.z.library.RefreshRecyclerView;
import space.sye.z.library.listener.OnBothRefreshListener;
import space.sye.z.library.manager.RecyclerMode;
import space.sye.z.library.manager.RecyclerViewManager;
import space.sye.z.library.manager.RefreshRecyclerAdapterManager;

/**
 * adwarego
 * 收支明细
 */
public class MineIncAndExpFormAct extends Activity implements View.OnClickListener {
    private RefreshRecyclerView recyclerView;
    private Handler handler;

    private MineIncAndExpAdapter adapter;
    private RefreshRecyclerAdapterManager recyclerViewManager;

    public static void start(Context context) {
        Intent intent = new Intent(context, MineIncAndExpFormAct.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_activity);
        initView();
    }

    private void initView() {
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        // INVISIBLE rather than GONE, so the button still takes its space in the bar.
        bar_right.setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.bar_title)).setText("收支明细");

        recyclerView = (RefreshRecyclerView) findViewById(R.id.recycler);

        loadRefresh();
    }

    /**
     * Shared with the adapter, which is built on this instance; it is cleared and refilled in
     * place.
     */
    private ArrayList<RecordInfo> list = new ArrayList<>();
    /**
     * Zero-based page sent with each request; the failure callback undoes a load-more step.
     */
    private int page = 0;
    private final int size = 20;

    @SuppressLint("ResourceAsColor")
    private void loadRefresh() {
        handler = new Handler();
        // The adapter wraps the same list instance, so notifyDataSetChanged is enough after the
        // list changes.
        adapter = new MineIncAndExpAdapter(list);

        IncAndExpItemDecoration itemDecoration = new IncAndExpItemDecoration(this, adapter);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        // BOTH mode enables pull-down and load-more, both routed to the listener below.
        recyclerViewManager = RecyclerViewManager.with(adapter, new LinearLayoutManager(this));
        recyclerViewManager.setMode(RecyclerMode.BOTH);
        recyclerViewManager.setOnBothRefreshListener(new OnBothRefreshListener() {
            @Override
            public void onPullDown() {
                // Ends the refresh indicator after 500 ms, before the request, then reloads from
                // page 0. Both response callbacks call onRefreshCompleted again.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.onRefreshCompleted();
                        getTransactionRecordList(page = 0, size);
                    }
                }, 500);
            }

            @Override
            public void onLoadMore() {
                // Load-more advances the page after a 50 ms delay; a failure takes it back.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getTransactionRecordList(++page, size);
                    }
                }, 50);
            }
        });
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the income layout reacts; a tap on the expense layout does nothing.
                if (view.getId() == R.id.layout_exp) {

                } else if (view.getId() == R.id.layout_inc) {
                    RecordInfo info = list.get(position);
                    // Records of traYype 3 open no detail; the others pass their record and
                    // activity ids.
                    if (info.traYype != 3) {
                        MineIncDetailAct.start(MineIncAndExpFormAct.this, info.transactionRecordId, info.activityId);
                    }
                }
            }
        });
        recyclerViewManager.into(recyclerView, this);
        // Posted 100 ms after the manager is attached to the view.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.autoRefresh();
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                finish();
                break;
        }
    }

    /**
     * Sends page, size and user id as JSON on the thread pool; no type field is sent. The
     * parameters shadow the fields, so the callbacks compare against the page of this request.
     */
    private void getTransactionRecordList(final int page, final int size) {
        String userId = LoginUtil.getUserId(MyApplication.getContext());
        // An absent user id is sent as an empty string.
        if (userId == null) {
            userId = "";
        }
        String jsonString = Common.CreateJsonData(
                new String[]{"page", "" + page},
                new String[]{"size", "" + size},
                new String[]{"userId", userId});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getTransactionRecordList, jsonString,
                new OnHttpLinstener() {
                    @Override
                    public void onSuccess(int code, String result) {
                        recyclerView.onRefreshCompleted();
                        MainJson model = Common.fromJson(result, MainJson.class);
                        // Page 0 replaces the list; later pages append.
                        if (page == 0) {
                            list.clear();
                        }
                        if (model == null || model.data == null) {
                            recyclerView.onNoData();
                            adapter.notifyDataSetChanged();
                        } else {
                            // A short page, such as 12 records when size is 20, is treated as the
                            // last one and onNoData is signalled. A full page signals nothing.
                            if (model.data.size() < size) {
                                recyclerView.onNoData();
                            }
                            list.addAll(model.data);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(int code, String result) {
                        recyclerView.onRefreshCompleted();
                        // Undoes the load-more increment on the field; a failed page 0 leaves it
                        // at 0.
                        if (page > 0) MineIncAndExpFormAct.this.page--;
                        T.showShort(getApplicationContext(), result);
                    }
                }));
    }

    /**
     * Parsed response shape; only data, one page of records, is read.
     */
    class MainJson {
        ArrayList<RecordInfo> data;
    }

    /**
     * One income or expense row as parsed from the response. traYype decides whether a tap opens a
     * detail, and the record and activity ids are passed to MineIncDetailAct.
     */
    public class RecordInfo implements Serializable {
        public String countAmount;
        public String title;
        public String activityId;
        public String videoId;
        public String transactionRecordId;
        public String userId;
        public int traYype;
        public String atcTitle;
        public String supName;
        public String createTime;
        public String receiveName;
    }
}
