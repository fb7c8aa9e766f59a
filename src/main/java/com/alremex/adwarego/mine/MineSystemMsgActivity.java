/*
 * Shows the logged-in user's system messages in a pull-to-refresh list that pages in blocks of 20.
 * loadRefresh wires a pull-down that resets page to 0 and a load-more callback that increments it,
 * both delayed 500 ms on a Handler. It also triggers an automatic refresh 100 ms after setup.
 * getSystemList posts the request, clears or appends into the shared list that backs the adapter,
 * and decides whether more pages exist from the returned count. Each row can expand or collapse
 * its text, and tapping a row opens the fans or comment screens according to its message type.
 */
package com.alremex.adwarego.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseActivity;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.widget.BaseMyListViewAdapter;
import com.alremex.adwarego.widget.refresh.AdGoHeader;
import com.alremex.adwarego.widget.refresh.GetMoreListView;
import com.umeng.message.push.PushUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class MineSystemMsgActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private PtrFrameLayout ptr;
    private Handler handler;
    /**
     * Zero-based page index shared by the refresh and load-more callbacks: reset to 0 on refresh,
     * incremented on load-more.
     */
    private int page = 0;
    private final int size = 20;
    /**
     * Handed to the adapter at construction, so it is mutated in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<SystemMsg> list = new ArrayList<SystemMsg>();
    private GetMoreListView listview;
    private BaseMyListViewAdapter<SystemMsg> adapter = new BaseMyListViewAdapter<SystemMsg>(list) {
        @Override
        public View getView(ArrayList<SystemMsg> list, int position, View convertView, ViewGroup parent) {
            // Rows may be recycled, so every view property below is set from msg on each call
            // instead of being left over from a previous row.
            convertView = getConvertView(MineSystemMsgActivity.this, convertView, parent, R.layout.item_system_msg);
            TextView item_time = (TextView) findViewById(convertView, R.id.item_time);
            final TextView item_content = (TextView) findViewById(convertView, R.id.item_content);
            final TextView item_open = (TextView) findViewById(convertView, R.id.item_open);
            final SystemMsg msg = list.get(position);
            item_time.setText(msg.createTime);
            item_content.setText(msg.messageContext);
            // Expansion state lives on the SystemMsg rather than the view, so a recycled row shows
            // the state of the message it now displays. setMinLines(0) is needed because an
            // earlier setLines(2) also fixed the minimum at 2.
            if (msg.isOpen) {
                item_content.setMaxLines(Integer.MAX_VALUE);
                item_content.setMinLines(0);
                item_open.setText("收起 <<");
            } else {
                item_content.setLines(2);
                item_open.setText("查看全文 >>");
            }
            // Updates both the model flag and the current views directly, so no adapter refresh is
            // needed for the toggle.
            item_open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (msg.isOpen) {
                        msg.isOpen = false;
                        item_content.setLines(2);
                        item_open.setText("查看全文 >>");
                    } else {
                        msg.isOpen = true;
                        item_content.setMaxLines(Integer.MAX_VALUE);
                        item_content.setMinLines(0);
                        item_open.setText("收起 <<");
                    }
                }
            });
            return convertView;
        }
    };

    /**
     * The application context has no activity task, so FLAG_ACTIVITY_NEW_TASK is required for
     * startActivity from it.
     */
    public static void start() {
        Context context = MyApplication.getContext();
        context.startActivity(new Intent(context, MineSystemMsgActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mine_system_msg);
        initView();
    }

    private void initView() {
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.GONE);
        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("系统消息");

        listview = (GetMoreListView) findViewById(R.id.system_listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        loadRefresh();
    }


    @SuppressLint("ResourceAsColor")
    private void loadRefresh() {
        // Created before any postDelayed below uses it; the no-argument constructor binds it to
        // the looper of the thread running onCreate.
        handler = new Handler();
        ptr = (PtrFrameLayout) findViewById(R.id.ptr_main);
        // header
        AdGoHeader header = new AdGoHeader(this);
        // The header is both the visible header view and a UI handler, so it receives the pull and
        // refresh state changes it draws.
        ptr.setHeaderView(header);
        ptr.addPtrUIHandler(header);

        ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Returning to page 0 makes the success callback clear the list before
                        // adding results.
                        page = 0;
                        getSystemList(page, size);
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
                        // Advances the shared counter before requesting, so the callback appends
                        // instead of clearing.
                        page++;
                        getSystemList(page, size);
                    }
                }, 500);
            }
        });

        // autoRefresh goes through the PtrHandler above, so the first load is page 0 after a
        // further 500 ms.
        handler.postDelayed(new Runnable() {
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

    // 请求系统消息列表
    private void getSystemList(final int page, final int size) {

        // Without a user id nothing is requested.
        String userid = LoginUtil.getUserIdOrLogin(this);
        if (userid == null) return;
        // Page and size are sent as strings, and type is always "0".
        String data = Common.CreateJsonData(
                new String[]{"size", "" + size},
                new String[]{"page", "" + page},
                new String[]{"type", "0"},
                new String[]{"userId", userid}
        );

        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getSystemList, data, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                // Ends the refresh indicator before parsing, for both refresh and load-more
                // requests.
                ptr.refreshComplete();
                MainJson mainJson = Common.fromJson(result, MainJson.class);
                if (mainJson != null && mainJson.data != null) {
                    // The captured page parameter decides clearing, not the field: page 0 replaces
                    // the contents and later pages append.
                    if (page == 0) {
                        list.clear();
                    }
                    list.addAll(mainJson.data);
                    adapter.notifyDataSetChanged();
                    // A short page marks the end. With size 20, receiving 13 items calls
                    // setNoMore, while exactly 20 keeps load-more enabled even if the next page
                    // turns out empty.
                    if (mainJson.data.size() < size) {
                        listview.setNoMore();
                    } else {
                        listview.setHasMore();
                    }
                } else {
                    // An unparsable response or missing data also stops further loading.
                    listview.setNoMore();
                }
                // Runs after every successful response, whether or not it parsed.
                PushUtil.pushSystemMsgNum = 0;
            }

            @Override
            public void onFail(int code, String result) {
                ptr.refreshComplete();
                // The failure result is passed to T.showShort, and the list is left as it was.
                T.showShort(getApplicationContext(), result);
            }
        }));
    }

    /**
     * A null data field is handled the same as reaching the last page.
     */
    class MainJson {
        ArrayList<SystemMsg> data;
    }

    /**
     * isOpen is row view state toggled by the expand control and starts collapsed.
     */
    class SystemMsg {
        public String createTime;
        public String isDelete;
        public String messageContext;
        public String messageId;
        public String messageType;
        public String userId;
        public boolean isOpen = false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A logged-in user is required before any navigation; the fans screen is opened with this
        // id.
        String userId = LoginUtil.getUserIdOrLogin(this);
        if (userId == null) return;
        // Dispatch is by the messageType string: "1" opens fans with the user id and 0, "2" opens
        // comment messages, and "0" or any other value does nothing.
        SystemMsg msg = list.get(position);
        // 系统通知，目前没有跳转
        if ("0".equals(msg.messageType)) {

        } else if ("1".equals(msg.messageType)) {
            // 跳转粉丝消息
            MineFansActivity.start(userId, 0);

        } else if ("2".equals(msg.messageType)) {
            // 跳转评论消息
            MineCommentMsgActivity.start();
        }

    }
}
