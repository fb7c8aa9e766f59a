/*
 * Shows a pull-to-refresh, paged list of activities for the current user and returns the one the
 * user taps to the calling screen. A pull-down, and an automatic refresh shortly after creation,
 * resets to page 0, while reaching the end of the list requests the next page. Both go through
 * getActivityList, whose callbacks append to the shared list, notify the adapter and settle the
 * refresh and load-more states. The adapter turns each entry's end time into a days-and-hours
 * countdown and labels the row by activity type.
 */
package com.alremex.adwarego.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.alremex.adwarego.widget.BaseMyListViewAdapter;
import com.alremex.adwarego.widget.refresh.AdGoHeader;
import com.alremex.adwarego.widget.refresh.GetMoreListView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SelectActivityAct extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Handler handler;
    private GetMoreListView listview;
    private PtrFrameLayout ptr;

    /**
     * Backing data shared with the adapter; it is declared before the adapter field so it already
     * exists when the adapter is built during field initialization.
     */
    private ArrayList<ActivityInfo> list = new ArrayList<>();
    /**
     * Index of the last requested page, starting at 0: refresh resets it, load-more increments it
     * before requesting, and a failed load-more steps it back.
     */
    private int page = 0;
    /**
     * Page size sent with every request.
     */
    private final int size = 20;
    private String keyWord = "";

    /**
     * Opens the picker for a result; on selection the caller receives RESULT_OK with the chosen
     * ActivityInfo under the "info" extra.
     */
    public static void start(Activity context, int requestCode) {
        Intent intent = new Intent(context, SelectActivityAct.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_activity);
        initView();
    }

    private void initView() {
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.INVISIBLE);
        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("选择活动");

        listview = (GetMoreListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);

        loadRefresh();
    }

    @SuppressLint("ResourceAsColor")
    private void loadRefresh() {
        // The handler must exist before the listeners below and the auto refresh post their
        // delayed work on it.
        handler = new Handler();
        ptr = (PtrFrameLayout) findViewById(R.id.ptr_main);
        AdGoHeader header = new AdGoHeader(this);
        // The header is registered both as the drawn view and as a UI handler, so it follows the
        // pull and refresh states.
        ptr.setHeaderView(header);
        ptr.addPtrUIHandler(header);
        ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Turns load-more back on, since a short final page may have turned it
                        // off.
                        listview.setHasMore();
                        // The assignment resets the page field to 0 and passes it as the request's
                        // page, so the success callback clears the old rows.
                        getActivityList(LoginUtil.getUserId(SelectActivityAct.this), page = 0, size, 0);
                    }
                }, 500);
            }
        });
        listview.setOnGetMoreListener(new GetMoreListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Pre-increments the field, so the first load-more after a refresh asks
                        // for page 1.
                        getActivityList(LoginUtil.getUserId(SelectActivityAct.this), ++page, size, 0);
                    }
                }, 500);
            }
        });
        // Starts the first load without a user pull: after 100 ms the header refreshes, which in
        // turn posts the page 0 request 500 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptr.autoRefresh();
            }
        }, 100);
    }

    /**
     * 根据时间字符串获取剩余时间
     *
     * @param time 目标时间字符串
     * @return 当前时间到目标时间的毫秒数，无法解析时为 0
     */
    public long getEndDaysByStr(String time) {
        Date tDate = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            tDate = sdf.parse(time);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        // An unparseable string yields 0, which the adapter shows as 0天0小时 rather than as ended.
        if (tDate == null) {
            return 0;
        }
        Date nDate = new Date();
        return getGapCount(nDate, tDate);
    }

    /**
     * 返回两个日期之间相差的毫秒数
     */
    public long getGapCount(Date startDate, Date endDate) {
        // Positive when endDate is later; for example, an end exactly one day ahead gives
        // 86,400,000.
        return endDate.getTime() - startDate.getTime();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks at positions past the loaded data are ignored.
        if (position < list.size()) {
            ActivityInfo info = list.get(position);
            Intent data = new Intent();
            data.putExtra("info", info);
            setResult(RESULT_OK, data);
            finish();
        }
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
     * The response is mapped onto this class; only advertisingList is read.
     */
    class MainJson {
        ArrayList<ActivityInfo> advertisingList;
    }


    /**
     * 获取活动列表
     */
    private void getActivityList(String userId, int page, int size, int actType) {
        // A missing user id is sent as an empty string instead of null.
        userId = TextUtils.isEmpty(userId) ? "" : userId;
        String params = Common.CreateJsonData(new String[]{"page", page + ""}, new String[]{"size", size + ""},
                new String[]{"userId", userId}, new String[]{"type", actType + ""});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getActivityList, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                ptr.refreshComplete();
                MainJson mainJson = Common.fromJson(result, MainJson.class);
                if (mainJson != null && mainJson.advertisingList != null) {
                    // The parameter page shadows the field, so the field is read explicitly; a
                    // value of 0 means this response replaces the list instead of extending it.
                    if (SelectActivityAct.this.page == 0) {
                        list.clear();
                    }
                    list.addAll(mainJson.advertisingList);
                    adapter.notifyDataSetChanged();
                    if (SelectActivityAct.this.page == 0 && list.size() == 0) {
                        T.showCenter("未搜索到信息");
                    }
                    // A batch of fewer than 10 entries turns load-more off; otherwise the footer
                    // is released so the next page can be requested.
                    if (mainJson.advertisingList.size() < 10) {
                        listview.setNoMore();
                    } else {
                        listview.getMoreComplete();
                    }
                }
            }

            @Override
            public void onFail(int code, String result) {
                ptr.refreshComplete();
                // A failed load-more asks for the same page again next time.
                if (SelectActivityAct.this.page > 0) {
                    SelectActivityAct.this.page--;
                }
                listview.getMoreComplete();
                T.showShort(getApplicationContext(), result);
            }
        }));
    }


    private BaseMyListViewAdapter<ActivityInfo> adapter = new BaseMyListViewAdapter<ActivityInfo>(list) {

        @Override
        public View getView(ArrayList<ActivityInfo> list, int position, View convertView, ViewGroup parent) {
            convertView = getConvertView(getApplicationContext(), convertView, parent, R.layout.item_selectactivity_list);
            ImageView item_head = (ImageView) findViewById(convertView, R.id.item_head);
            TextView item_name = (TextView) findViewById(convertView, R.id.item_name);
            TextView item_time = (TextView) findViewById(convertView, R.id.item_time);
            TextView item_content = (TextView) findViewById(convertView, R.id.item_content);
            ImageView img_money_sign = (ImageView) findViewById(convertView, R.id.img_money_sign);
            TextView item_money = (TextView) findViewById(convertView, R.id.item_money);
            TextView item_video_num = (TextView) findViewById(convertView, R.id.item_video_num);

            ImageUtil.loadImage(item_head, list.get(position).logo);
            item_name.setText(list.get(position).activityTitle);
            // Milliseconds until the end time; for example, 90,000,000 gives allHour 25, so day 1
            // and hour 1, shown as 1天1小时.
            long endTimes = getEndDaysByStr(list.get(position).activityEndTime);
            long allHour = endTimes / (60 * 60 * 1000);
            long day = allHour / 24;
            long hour = allHour % 24;
            // Any negative remainder shows the ended label instead of a countdown.
            item_time.setText(endTimes >= 0 ? (day + "天" + hour + "小时") : "已结束");
            // State 2 forces the ended label even when the end time is still ahead.
            if (list.get(position).activityState == 2){
                item_time.setText("已结束");
            }
            item_content.setText(list.get(position).activitySubTitle);
            ActivityInfo info = list.get(position);
            // Type 0 shows the money sign and the amount truncated to an int, while types 1 and 2
            // hide the sign and show a fixed label.
            if (info.activityType == 0) {
                img_money_sign.setVisibility(View.VISIBLE);
                item_money.setText(String.valueOf((int) list.get(position).activityAmount));
            } else if (info.activityType == 1) {
                img_money_sign.setVisibility(View.GONE);
                item_money.setText("狗粮活动");
            } else if (info.activityType == 2) {
                img_money_sign.setVisibility(View.GONE);
                item_money.setText("公益活动");
            }
            item_video_num.setText(String.valueOf(list.get(position).videoCount));

            return convertView;
        }
    };
}
