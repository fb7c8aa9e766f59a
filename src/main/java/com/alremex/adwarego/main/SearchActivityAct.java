/*
 * Activity search screen: the text typed into a box drives requests to
 * HttpConstant.searchActivity, and the results fill a pull-to-refresh list with load-more paging.
 * Each edit of the box, and the search button, stores the text in keyWord, resets page to 0 and
 * searches. Pull-down and load-more reuse the stored keyWord after a 500 ms delay. Responses write
 * into list, which the field-initialized adapter renders, and they drive both the ptr header and
 * the list's more/no-more state; tapping a row opens that activity.
 */
package com.alremex.adwarego.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseActivity;
import com.alremex.adwarego.entity.ActivityInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.tools.TimeTool;
import com.alremex.adwarego.widget.BaseMyListViewAdapter;
import com.alremex.adwarego.widget.refresh.AdGoHeader;
import com.alremex.adwarego.widget.refresh.GetMoreListView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class SearchActivityAct extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    /**
     * The adapter is built around this same list object, so changing it and notifying is enough to
     * redraw.
     */
    ArrayList<ActivityInfo> list = new ArrayList<>();
    GetMoreListView listview;
    private Handler handler;
    private PtrFrameLayout ptr;
    /**
     * Zero-based page; the response callback reads this field, not the page value it was sent
     * with, to decide whether to clear list.
     */
    private int page = 0;
    EditText edit_search;
    private final int size = 20;

    /**
     * Last searched text; pull-down and load-more search again with it.
     */
    private String keyWord = "";
    public static void doSearch(Context context){
        Intent intent = new Intent(context, SearchActivityAct.class);
        context.startActivity(intent);
    }

    private BaseMyListViewAdapter<ActivityInfo> adapter = new BaseMyListViewAdapter<ActivityInfo>(list) {
        @Override
        public View getView(ArrayList<ActivityInfo> list, int position, View convertView, ViewGroup parent) {
            // Rows are bound through the base adapter's helpers, which take a recycled convertView
            // when one is given.
            convertView = getConvertView(getApplicationContext(), convertView, parent, R.layout.item_searchactivity_list);
            ImageView item_head = (ImageView) findViewById(convertView, R.id.item_head);
            TextView item_name = (TextView) findViewById(convertView, R.id.item_name);
            TextView item_time = (TextView) findViewById(convertView, R.id.item_time);
            TextView item_content = (TextView) findViewById(convertView, R.id.item_content);
            TextView item_money = (TextView) findViewById(convertView, R.id.item_money);
            TextView item_button = (TextView) findViewById(convertView, R.id.item_button);
            ImageUtil.loadImage(item_head, list.get(position).logo);
            item_name.setText(list.get(position).activityTitle);
            // Remaining-time text, replaced below by the ended label when activityState is 2.
            String endTimeStr = TimeTool.getEndDayStr(list.get(position).activityEndTime);
            item_time.setText("剩余:" + endTimeStr);
            if(list.get(position).activityState == 2){
                item_time.setText("已结束");
                item_button.setVisibility(View.GONE);
            } else {
                item_button.setVisibility(View.VISIBLE);
            }
            item_content.setText(list.get(position).activitySubTitle);
            ActivityInfo info = list.get(position);
            // The amount label depends on activityType: 0 shows the total in 元, 1 shows 斤, and 2
            // shows a fixed public-welfare label.
            if(info.activityType == 0){
                item_money.setText("总金额：" + info.activityAmount + "元");
            } else if(info.activityType == 1){
                item_money.setText("狗粮：" + info.activityAmount + "斤");
            } else if(info.activityType == 2){
                item_money.setText("公益活动");
            }
            // Activities with attendCount above 0 get the selected button and the joined label;
            // others get the join-now label.
            item_button.setSelected(list.get(position).attendCount > 0);
            item_button.setText(list.get(position).attendCount > 0 ? "已参与" : "立即参与");
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_activity);
        initView();
    }

    private void initView() {
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.INVISIBLE);
        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("活动搜索");

        edit_search = (EditText) findViewById(R.id.edit_search);
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit starts a new search from page 0 with the whole text, including when
                // the box has just been emptied.
                keyWord = edit_search.getText().toString();
                page = 0;
                searchActivity(page, size, keyWord);
            }
        });
        listview = (GetMoreListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        loadRefresh();
    }
    @SuppressLint("ResourceAsColor")
    private void loadRefresh() {
        handler = new Handler();
        ptr = (PtrFrameLayout) findViewById(R.id.ptr_main);
        AdGoHeader headerView = new AdGoHeader(this);
        ptr.setHeaderView(headerView);
        ptr.addPtrUIHandler(headerView);
        // On pull-down, after 500 ms, paging is reopened with setHasMore and page 0 is searched
        // with the last keyWord.
        ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listview.setHasMore();
                        page = 0;
                        searchActivity(page, size, keyWord);
                    }
                },500);

            }
        });
        listview.setOnGetMoreListener(new GetMoreListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // page is advanced before the request, so the response sees a page above 0
                        // and appends rows instead of clearing.
                        page++;
                        searchActivity(page, size, keyWord);
                    }
                },500);
            }
        });
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions with no entry in list are ignored, so list.get never goes out of range.
        if(position < list.size()){
            ActivityInfo info = list.get(position);
            Common.goActivity(this , info.activityId, info.activityState + "");
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Same as a text change: the box text is taken and the search restarts from page 0.
            case R.id.btn_search:
                keyWord = edit_search.getText().toString();
                page = 0;
                searchActivity(page, size, keyWord);
                break;
            case R.id.bar_left:
                this.finish();
                break;
        }
    }
    private void searchActivity(final int page, int size, String keyWord) {
        // A logged-out user is sent as an empty userId alongside page, size and keyWord.
        String userId = LoginUtil.getUserId(this);
        if(TextUtils.isEmpty(userId)) userId = "";
        String params = Common.CreateJsonData(
                new String[]{"page", "" + page},
                new String[]{"size", "" + size},
                new String[]{"userId", userId},
                new String[]{"keyWord", "" + keyWord});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.searchActivity, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                // The pull-down header is closed on every response, whether it succeeds or fails.
                ptr.refreshComplete();
                MainJson mainJson = Common.fromJson(result, MainJson.class);
                // A response that fails to parse, or has no advertisingList, changes neither the
                // rows nor the paging state.
                if(mainJson != null && mainJson.advertisingList != null){
                    if(SearchActivityAct.this.page == 0){
                        list.clear();
                    }
                    list.addAll(mainJson.advertisingList);
                    adapter.notifyDataSetChanged();
                    // A first page with no rows shows a centered no-results message; any other
                    // result removes it.
                    if(SearchActivityAct.this.page == 0 && list.size() == 0){
                        T.showCenter("未搜索到信息");
                    } else {
                        T.cancelCenter();
                    }
                    // Paging ends when a page brings fewer than 10 rows: 9 rows call setNoMore,
                    // while 15 call getMoreComplete and leave load-more open.
                    if(mainJson.advertisingList.size() < 10){
                        listview.setNoMore();
                    } else {
                        listview.getMoreComplete();
                    }
                }
            }

            @Override
            public void onFail(int code, String result) {
                // A failure closes the header and shows the server's text; rows and page stay as
                // they were.
                ptr.refreshComplete();
                T.showShort(getApplicationContext(), result);
            }
        }));
    }

    /**
     * Response shape for searchActivity; the results are read from a field named advertisingList.
     */
    class MainJson {
        ArrayList<ActivityInfo> advertisingList;
    }
}
