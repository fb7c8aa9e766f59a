/*
 * Shows the user's withdrawal records as a pinned-header list grouped by month, with pull-down
 * refresh and load-more paging. Setup posts an auto refresh that runs the pull-down handler, which
 * requests page 0, while load-more requests the next page. Each response is added to the flat
 * list, and the whole list is then regrouped into the month map that the adapter reads. The page
 * field is shared by both paths and by the failure callback.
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
import com.alremex.adwarego.mine.wallet.adapter.DrawMoneyAdapter;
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
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * adwarego
 * 提现记录页面
 */
public class MineDrawMoneyListActivity extends Activity implements View.OnClickListener {

    private PtrFrameLayout ptr;
    private PinnedHeaderListView listView;
    private Handler handler;

    /**
     * Response shape: only the data array, the records of one page, is read from the parsed
     * result.
     */
    class MainJson {
        ArrayList<DrawMoneyChildInfo> data;
    }

    /**
     * Maps each month group key to that month's records. The adapter keeps this same instance, so
     * addDatas clears and refills it in place rather than replacing it.
     */
    private HashMap<DrawMoneyGroupInfo, ArrayList<DrawMoneyChildInfo>> datas = new HashMap<DrawMoneyGroupInfo, ArrayList<DrawMoneyChildInfo>>();
    DrawMoneyAdapter adapter;
    /**
     * Every record loaded so far across pages, in arrival order; the month map is rebuilt from it.
     */
    private ArrayList<DrawMoneyChildInfo> list = new ArrayList<>();
    /**
     * Zero-based page index. Pull-down resets it to 0 and load-more advances it before each
     * request (and takes it back if the request fails).
     */
    private int page = 0;
    private final int size = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_draw_money);
        initView();
    }

    private void initView() {
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.bar_title)).setText("提现记录");

        listView = (PinnedHeaderListView) findViewById(R.id.pinned_listview);

        // This only posts the first refresh, so the adapter created below is set before any
        // response reaches addDatas.
        loadRefresh();

        adapter = new DrawMoneyAdapter(datas);
        listView.setAdapter(adapter);
    }

    /**
     * Regroups the full list on every call, so earlier pages are never counted twice. Records
     * whose month labels match share one group, and that group's money is the sum of their
     * transactionAmount. For example, two records of 10 and 5 in one month give one group of 15
     * with two children.
     */
    private void addDatas() {
        datas.clear();
        for (int i = 0; i < list.size(); i++) {
            DrawMoneyChildInfo info = list.get(i);

            try {
                String time = monthFormat.format(format.parse(info.createTime));
                DrawMoneyGroupInfo groupInfo = new DrawMoneyGroupInfo();
                groupInfo.time = time;
                // The stored key is returned, so the amount is added to the object the map already
                // holds, not to the fresh probe.
                DrawMoneyGroupInfo group = containsKey(groupInfo);
                if (group != null) {
                    group.money += info.transactionAmount;
                    ArrayList<DrawMoneyChildInfo> childs = datas.get(groupInfo);
                    childs.add(info);
                } else {
                    ArrayList<DrawMoneyChildInfo> childs = new ArrayList<>();
                    childs.add(info);
                    groupInfo.money += info.transactionAmount;
                    datas.put(groupInfo, childs);
                }
            } catch (ParseException e) {
                // A record whose time does not parse is left out of every group but stays in the
                // list.
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Scans the entries linearly, comparing with equals. Returns the key instance held in the map,
     * or null when the key is null or no entry matches.
     */
    private DrawMoneyGroupInfo containsKey(DrawMoneyGroupInfo key) {
        if (key != null) {
            Set<Map.Entry<DrawMoneyGroupInfo, ArrayList<DrawMoneyChildInfo>>> sets = datas.entrySet();
            Iterator<Map.Entry<DrawMoneyGroupInfo, ArrayList<DrawMoneyChildInfo>>> iter = sets.iterator();
            while (iter.hasNext()) {
                Map.Entry<DrawMoneyGroupInfo, ArrayList<DrawMoneyChildInfo>> entry = iter.next();
                DrawMoneyGroupInfo storedKey = entry.getKey();
                if (key.equals(storedKey)) {
                    return storedKey;
                }
            }
        }
        return null;
    }

    /**
     * Posts one page request to the thread pool with page, size, type 1 and the user id. The
     * parameters shadow the fields, so the callbacks see the page this request was sent for, not
     * later changes to the field.
     */
    private void getDrawMoneyList(final int page, final int size) {
        String userId = LoginUtil.getUserId(MyApplication.getContext());
        // With no stored user id, an empty string is sent rather than skipping the request.
        if (userId == null) {
            userId = "";
        }
        String jsonString = Common.CreateJsonData(
                new String[]{"page", "" + page},
                new String[]{"size", "" + size},
                new String[]{"type", "1"},
                new String[]{"userId", userId});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getDrawMoneyList, jsonString,
                new OnHttpLinstener() {
                    @Override
                    public void onSuccess(int code, String result) {
                        MainJson model = Common.fromJson(result, MainJson.class);
                        // A page 0 response replaces earlier records; any other page appends.
                        if (page == 0) {
                            list.clear();
                        }
                        if (model == null || model.data == null) {
                            listView.setNoMore();
                            adapter.notifyDataSetChanged();
                        } else {
                            // A page shorter than size is taken as the last page; after a full one
                            // the footer may ask for the next.
                            if (model.data.size() < size) {
                                listView.setNoMore();
                            } else {
                                listView.getMoreComplete();
                            }
                            list.addAll(model.data);
                            addDatas();
                        }
                    }

                    @Override
                    public void onFail(int code, String result) {
                        // Only the field is decremented, undoing the load-more increment; a failed
                        // page 0 leaves it at 0. The footer is reset so load-more can be tried
                        // again.
                        if (page > 0) MineDrawMoneyListActivity.this.page--;
                        listView.setHasMore();
                        T.showShort(getApplicationContext(), result);
                    }
                }));
    }

    @SuppressLint("ResourceAsColor")
    private void loadRefresh() {
        handler = new Handler();
        ptr = (PtrFrameLayout) findViewById(R.id.ptr_main);
        final AdGoHeader header = new AdGoHeader(this);
        ptr.setHeaderView(header);
        ptr.addPtrUIHandler(header);
        ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // After 500 ms the footer is reset and the header closed before the request is
                // sent, so the header does not wait for the response.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setHasMore();
                        ptr.refreshComplete();
                        getDrawMoneyList(page = 0, size);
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
                        // Pre-increment: the field advances first, then the new value is sent. A
                        // failed request takes it back.
                        getDrawMoneyList(++page, size);
                    }
                }, 500);
            }
        });
        // Posted 100 ms after setup; autoRefresh runs the handler above, so the first load follows
        // the pull-down path.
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
        }
    }

    /**
     * Must match the createTime strings in the response, or those records go to the ParseException
     * branch. monthFormat's output is the group label, so grouping is by calendar month.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
}
