/*
 * Shows a paged, pull-to-refresh list of activities ranked by the kind passed in the launch
 * intent, and opens an activity's detail when a row is tapped. start puts the kind into the
 * intent, and initView reads it back to pick the title. loadRefresh wires the list so that
 * pull-down resets page to 0 and load-more increments it, each then calling getActivityRank. The
 * list is shared with the adapter: the reply callback clears it for page 0 and appends otherwise,
 * and a failed load-more steps page back. The first load starts on its own shortly after setup.
 */
package com.alremex.adwarego.main.rank;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.adapter.MarginDecoration;
import com.alremex.adwarego.base.BaseActivity;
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

//排行榜页面
public class HotActActivity extends BaseActivity implements View.OnClickListener {

    private RefreshRecyclerView recyclerView;
    /**
     * Shared with the adapter, which reads it directly, so changes here show after
     * notifyDataSetChanged; the item click listener indexes into this same list.
     */
    private ArrayList<ActivityInfo> list = new ArrayList<>();
    private HotActRecyclerAdapter adapter;
    private Handler handler;
    private RefreshRecyclerAdapterManager recyclerViewManager;

    /**
     * Zero-based index of the last requested page: pull-down sets it to 0, load-more increments
     * it, and a failed request above 0 decrements it.
     */
    private int page = 0;
    /**
     * Sent to the server as the page size and also used to detect the last page: a reply with
     * fewer than 20 items ends load-more.
     */
    private final int size = 20;

    private int type = 0;//type 0：人气最高,1:奖金最高，2:撒狗粮,3公益活动

    /**
     * Callers choose the ranking kind here; it travels under the "type" extra, which initView
     * reads back with 0 as the default.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, HotActActivity.class);
        intent.putExtra("type", type);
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
        bar_right.setVisibility(View.INVISIBLE);
        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        // A missing extra gives 0, and any value other than 0, 1 or 2 falls through to the last
        // title.
        type = getIntent().getIntExtra("type", 0);
        bar_title.setText(type == 0 ? "人气最高" :
                type == 1 ? "奖金最高" :
                        type == 2 ? "撒狗粮" :
                                "公益活动"
        );
        recyclerView = (RefreshRecyclerView) findViewById(R.id.recycler);
        loadRefresh();
    }

    @SuppressLint("ResourceAsColor")
    private void loadRefresh() {
        // Bound to the looper of the thread that runs onCreate, and used to delay the load-more
        // request by 50 ms.
        handler = new Handler();
        // Adapter type 0 keeps the join button visible on each row.
        adapter = new HotActRecyclerAdapter(list, 0);
        recyclerView.addItemDecoration(new MarginDecoration(this));
        recyclerView.setAdapter(adapter);
        // The listeners below are registered on the manager before into() hands the view to it.
        recyclerViewManager = RecyclerViewManager.with(adapter, new LinearLayoutManager(this));
        // BOTH enables the pull-down and the load-more callbacks.
        recyclerViewManager.setMode(RecyclerMode.BOTH);
        recyclerViewManager.setOnBothRefreshListener(new OnBothRefreshListener() {
            @Override
            public void onPullDown() {
                //自定义具体业务
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //刷新完成调用可隐藏加载状态部局
                        recyclerView.onRefreshCompleted();
                        // Resetting to 0 makes onSuccess replace the list instead of appending to
                        // it.
                        page = 0;
                        getActivityRank(page, size, type);
                    }
                }, 500);
            }

            @Override
            public void onLoadMore() {

                //自定义具体业务
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Advanced before the request so onSuccess sees a non-zero page and
                        // appends; for example, the second load-more asks for page 2.
                        page++;
                        getActivityRank(page, size, type);
                    }
                }, 50);

            }
        });
        recyclerViewManager.setOnItemClickListener(new RefreshRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                // Ignores positions past the data, e.g. position 20 when the list holds 20 items.
                if (position < list.size()) {
                    ActivityInfo info = list.get(position);
                    Common.goActivity(HotActActivity.this, info.activityId, info.activityState + "");
                }
            }
        });
        recyclerViewManager.into(recyclerView, this);
        // The first load goes through autoRefresh, 100 ms after setup, instead of a direct
        // getActivityRank call.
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
     * The parameters hide the fields of the same names, so the callbacks read
     * HotActActivity.this.page to get the page at reply time, which can differ from the page that
     * was sent. A missing user id is sent as an empty string, and the request runs on
     * ThreadPoolUtils and reports back through OnHttpLinstener.
     */
    private void getActivityRank(int page, int size, int type) {

        String userId = LoginUtil.getUserId(this);
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }
        String data = Common.CreateJsonData(
                new String[]{"page", page + ""},
                new String[]{"size", size + ""},
                new String[]{"userId", userId},
                new String[]{"type", type + ""}
        );
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getActivityRank, data, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                recyclerView.onRefreshCompleted();
                // A null parse result or a null advertisingList leaves both the list and page
                // unchanged.
                MainJson mainJson = Common.fromJson(result, MainJson.class);
                if (mainJson != null) {
                    if (mainJson.advertisingList != null) {

                        // Page 0 replaces the whole list; any later page appends to it.
                        if (HotActActivity.this.page == 0) {
                            HotActActivity.this.list.clear();
                        }
                        HotActActivity.this.list.addAll(mainJson.advertisingList);
                        adapter.notifyDataSetChanged();
                        // The centered notice shows only when the first page comes back empty; any
                        // other result cancels it.
                        if (HotActActivity.this.page == 0 && HotActActivity.this.list.size() == 0) {
                            T.showCenter("未搜索到信息");
                        } else {
                            T.cancelCenter();
                        }
                        // A short page marks the end. With size 20, a reply of 12 items calls
                        // onNoData, while a reply of exactly 20 keeps load-more active.
                        if (mainJson.advertisingList.size() < size) {
                            recyclerView.onNoData();
                        } else {
                            recyclerView.onRefreshCompleted();
                        }

                    }
                }
            }

            @Override
            public void onFail(int code, String result) {
                recyclerView.onRefreshCompleted();
                // A failed load-more asks for the same page again next time.
                if (HotActActivity.this.page > 0) {
                    HotActActivity.this.page--;
                }
                // Shows the failure text passed back with the response.
                T.showShort(getApplicationContext(), result);
            }
        }));
    }

    /**
     * Parse target for the reply; only advertisingList is read.
     */
    class MainJson {
        ArrayList<ActivityInfo> advertisingList;
    }
}
