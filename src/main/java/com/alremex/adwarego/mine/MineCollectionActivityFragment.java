/*
 * Shows the signed-in user's collected activities in a searchable list with pull-to-refresh,
 * load-more paging and a swipe action that cancels a collection. Every load goes through
 * getActivityCollectionList, which sends keyword, page, size and user id on a thread pool; its
 * callback clears the shared list on page 0, appends the results and sets the list's no-more or
 * get-more state. The search box, search button, refresh and load-more paths all share the page
 * and keyWord fields, and each one resets or advances page before it calls. Opening an item sends
 * its row index along, so onActivityResult can drop that row when the detail screen reports type
 * 1.
 */
package com.alremex.adwarego.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.entity.ActivityInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.main.reward.CollectionUtil;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.DensityUtil;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.tools.TimeTool;
import com.alremex.adwarego.widget.BaseMyListViewAdapter;
import com.alremex.adwarego.widget.refresh.AdGoHeader;
import com.alremex.adwarego.widget.refresh.GetMoreSwipeListView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class MineCollectionActivityFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    EditText edit_search;
    GetMoreSwipeListView listview;
    ArrayList<ActivityInfo> list = new ArrayList<ActivityInfo>();
    /**
     * Zero-based index of the last requested page. Search and refresh reset it to 0, load-more
     * increments it, and a failed load-more decrements it.
     */
    private int page = 0;
    /**
     * Each request asks for 20 rows, but onSuccess treats any page with fewer than 10 rows as the
     * last one.
     */
    private final int size = 20;
    private PtrFrameLayout ptr;
    private Handler handler;
    /**
     * Current search filter. An empty string sends an unfiltered query.
     */
    private String keyWord = "";
    /**
     * The adapter wraps the same list that the network callbacks and removal paths change, so each
     * notifyDataSetChanged rebinds rows from the list's current contents.
     */
    private BaseMyListViewAdapter<ActivityInfo> adapter = new BaseMyListViewAdapter<ActivityInfo>(list) {
        @Override
        public View getView(ArrayList<ActivityInfo> list, final int position, View convertView, ViewGroup parent) {
            View itemView = getConvertView(MineCollectionActivityFragment.this.getActivity(), convertView, parent, R.layout.item_searchactivity_list);
            ImageView item_head = (ImageView) findViewById(itemView, R.id.item_head);
            TextView item_name = (TextView) findViewById(itemView, R.id.item_name);
            TextView item_time = (TextView) findViewById(itemView, R.id.item_time);
            TextView item_content = (TextView) findViewById(itemView, R.id.item_content);
            TextView item_money = (TextView) findViewById(itemView, R.id.item_money);
            TextView item_button = (TextView) findViewById(itemView, R.id.item_button);

            ImageUtil.loadImage(item_head, list.get(position).logo);
            item_name.setText(list.get(position).activityTitle);

            // The remaining-time text is set first, and activity states 2 and 1 then replace it.
            // For example, state 0 keeps "剩余:" plus the end-day string.
            String endTimeStr = TimeTool.getEndDayStr(list.get(position).activityEndTime);
            item_time.setText("剩余:" + endTimeStr);
            // State 2 shows the ended text and hides the join button. State 1 shows the waiting
            // text but keeps the button visible.
            if (list.get(position).activityState == 2) {
                item_time.setText("已结束");
                item_button.setVisibility(View.GONE);
            } else {
                if (list.get(position).activityState == 1) {
                    item_time.setText("期待中");
                }
                item_button.setVisibility(View.VISIBLE);
            }

            ActivityInfo info = list.get(position);
            // Type 0 shows the amount in yuan, type 1 shows dog food in jin, and type 2 shows a
            // charity label with no amount.
            if (info.activityType == 0) {
                item_money.setText("总金额：" + info.activityAmount + "元");
            } else if (info.activityType == 1) {
                item_money.setText("狗粮：" + info.activityAmount + "斤");
            } else if (info.activityType == 2) {
                item_money.setText("公益活动");
            }
            item_content.setText(list.get(position).activitySubTitle);

            // A positive attendCount marks the button as selected and shows the joined label
            // instead of the join prompt.
            item_button.setSelected(list.get(position).attendCount > 0);
            item_button.setText(list.get(position).attendCount > 0 ? "已参与" : "立即参与");

            return itemView;
        }
    };

    public MineCollectionActivityFragment() {
    }

    public static MineCollectionActivityFragment newInstance() {
        MineCollectionActivityFragment f = new MineCollectionActivityFragment();
        return f;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        initView(view);
        return view;
    }


    /**
     * Wiring runs in this order: search watcher, adapter, swipe menu, then loadRefresh, which
     * assigns ptr. The swipe listener reads ptr only when a swipe happens, after this method has
     * finished.
     */
    private void initView(View view) {
        edit_search = (EditText) view.findViewById(R.id.edit_search);
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text change, including the clearing done by pull-to-refresh, starts a new
                // page-0 query with the current text.
                keyWord = edit_search.getText().toString();
                // The assignment resets the page field and passes 0 to the request in one
                // expression.
                getActivityCollectionList(keyWord, page = 0, size);
            }
        });
        view.findViewById(R.id.btn_search).setOnClickListener(this);
        listview = (GetMoreSwipeListView) view.findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        initSwipeMenuList(listview);
        loadRefresh(view);
    }

    private void initSwipeMenuList(SwipeMenuListView mListView) {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Each row gets one red action 120 dp wide, so the menu index passed to the click
                // listener is always 0.
                SwipeMenuItem deleteItem = new SwipeMenuItem(MyApplication.getContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(DensityUtil.dip2px(MyApplication.getContext(), 120));
                deleteItem.setTitle("取消收藏");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position is the row index at swipe time, and the list is indexed with it
                // directly.
                removeCollection(position);
            }
        });

        // Disable pull-to-refresh while a row is being swiped
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // Pull-to-refresh is turned off for the length of a horizontal swipe, so the two
                // gestures do not fight, and turned back on when the swipe ends.
                ptr.setEnabled(false);
            }

            @Override
            public void onSwipeEnd(int position) {
                ptr.setEnabled(true);
            }
        });
    }

    /**
     * The page parameter shadows the field, so the callbacks compare against the page this request
     * was made for and not the field's value when the response arrives.
     */
    private void getActivityCollectionList(String keyWord, final int page, int size) {
        // If this returns an empty id, no request is sent and no callback runs, so a running
        // refresh is not completed here.
        final String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        if (!TextUtils.isEmpty(userId)) {
            String params = Common.CreateJsonData(new String[]{"keyWord", "" + keyWord}, new String[]{"page", "" + page},
                    new String[]{"size", "" + size}, new String[]{"userId", userId});
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getActivityCollectionList, params, new OnHttpLinstener() {
                @Override
                public void onSuccess(int code, String result) {
                    // Both callbacks finish the refresh before anything else, so the header
                    // collapses even when parsing fails.
                    ptr.refreshComplete();
                    MainJson mainJson = Common.fromJson(result, MainJson.class);
                    // On page 0 the list is cleared before parsing, so an unparsable first page
                    // leaves the list empty.
                    if (page == 0)
                        list.clear();
                    if (mainJson != null && mainJson.data != null) {
                        list.addAll(mainJson.data);
                        adapter.notifyDataSetChanged();
                        if (page == 0 && list.size() == 0)
                            listview.setNoMore();

                        // With 15 rows returned, 15 ≥ 10, so more loads stay enabled. With 5 rows,
                        // the list shows no more.
                        if (mainJson.data.size() < 10)
                            listview.setNoMore();
                        else
                            listview.getMoreComplete();
                    } else
                        adapter.notifyDataSetChanged();
                }

                @Override
                public void onFail(int code, String result) {
                    ptr.refreshComplete();
                    // Only a failed load-more steps the shared page back, so the next load-more
                    // asks for the same page again. For example, the field at 2 fails and drops to
                    // 1, and the next ++page requests 2 again.
                    if (page > 0) MineCollectionActivityFragment.this.page--;
                    listview.getMoreComplete();
                    T.showShort(MyApplication.getContext(), result);
                }
            }));
        }
    }

    /**
     * Parse target for Common.fromJson. Only the data array is read from the response.
     */
    class MainJson {
        ArrayList<ActivityInfo> data;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // Does the same as the text watcher: a fresh page-0 search with the box's current
                // text.
                keyWord = edit_search.getText().toString();
                getActivityCollectionList(keyWord, page = 0, size);
                break;
        }
    }

    /**
     * The position is the row index at swipe time, and that row is removed once the server
     * confirms.
     */
    public void removeCollection(final int position) {
        // The row object is captured now and removed by object, not by index, once the server
        // confirms, because the list may have shifted while the request was pending.
        final ActivityInfo row = list.get(position);
        CollectionUtil.deleteActivityCollection(list.get(position).activityId, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                list.remove(row);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code, String result) {
                T.showShort(MyApplication.getContext(), result);
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the end of the data list are ignored.
        if (position < list.size()) {
            ActivityInfo info = list.get(position);
            // The row position is passed along so the result intent can send it back to
            // onActivityResult.
            Common.goActivityByFragment(this, info.activityId, "" + info.activityState, position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // Both extras default to -1, which the check below rejects.
        int type = data.getIntExtra("type", -1);
        int position = data.getIntExtra("position", -1);

        // The bounds check guards against the list having shrunk or reloaded since the item was
        // opened. Only type 1 removes the row at that position.
        if (type >= 0 && position >= 0 && list.size() > position) {
            L.e("update info " + type + ":" + position);
            if (type == 1) {
                list.remove(position);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    private void loadRefresh(View view) {
        // The handler is created here on the UI thread, so every delayed runnable below runs on it
        // and can touch views.
        handler = new Handler();
        ptr = (PtrFrameLayout) view.findViewById(R.id.ptr_main);
        AdGoHeader header = new AdGoHeader(getActivity());
        ptr.setHeaderView(header);
        ptr.addPtrUIHandler(header);
        ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // The load starts 500 ms after the refresh gesture begins.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Load-more is turned back on, since a refresh starts again from page 0.
                        listview.setHasMore();
                        page = 0;
                        if (!TextUtils.isEmpty(keyWord)) {
                            // Clearing the box fires the text watcher, which already sends a
                            // page-0 request before the call below sends its own.
                            edit_search.setText("");
                            keyWord = "";
                        }
                        getActivityCollectionList(keyWord, page = 0, size);
                    }
                }, 500);
            }

        });

        listview.setOnGetMoreListener(new GetMoreSwipeListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The field is incremented before the call, so the request asks for the
                        // next page; a failed request takes it back.
                        getActivityCollectionList(keyWord, ++page, size);
                    }
                }, 500);
            }
        });
        // The first load runs through the refresh handler about 100 ms after the view is built, so
        // the data request goes out roughly 600 ms after creation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptr.autoRefresh();
            }
        }, 100);
    }

}
