/*
 * Shows a searchable, paged list of videos and opens the player for a tapped row. Every edit of
 * the search box, the search button, pull-to-refresh and scroll-to-end all go through searchVideo,
 * which posts a JSON query to the search endpoint on the thread pool. The page field is shared by
 * all of them: new searches and refreshes reset it to 0, load-more raises it, and a failed request
 * lowers it again. The reply callback clears or appends to the list that backs the adapter, then
 * tells the list view whether more pages may exist.
 */
package com.alremex.adwarego.hot;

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
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.video.PlayActivity;
import com.alremex.adwarego.widget.BaseMyListViewAdapter;
import com.alremex.adwarego.widget.refresh.AdGoHeader;
import com.alremex.adwarego.widget.refresh.GetMoreListView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class SearchVideoActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Opens this screen from any Context, with no extras; the search starts empty and waits for
     * typed input.
     */
    public static void doSearch(Context context) {
        Intent intent = new Intent(context, SearchVideoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shared by the adapter, which is built from this same instance; it is declared above the
     * adapter field so that it is already set when the adapter is constructed.
     */
    ArrayList<MineVideoInfo> list = new ArrayList<MineVideoInfo>();
    GetMoreListView listview;
    EditText edit_search;
    /**
     * Zero-based page that the response callback checks; it can differ from the page argument a
     * request was sent with.
     */
    private int page = 0;
    /**
     * Requested page size; the end-of-results test in the callback compares against 10, not this
     * value.
     */
    private final int size = 20;
    private Handler handler;
    private PtrFrameLayout ptr;
    /**
     * Latest query text; the callback compares its own captured keyword with this field.
     */
    private String keyWord = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_video);
        initView();
    }

    private void initView() {
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);

        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.INVISIBLE);
        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("视频搜索");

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
                // Each keystroke starts a fresh search from page 0, so clearing the box triggers
                // the empty-keyword prompt.
                keyWord = edit_search.getText().toString();
                searchVideo(page = 0, size, keyWord);
            }
        });


        listview = (GetMoreListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        // Has to run after listview is assigned, because it installs the load-more listener on it.
        loadRefresh();
    }

    @SuppressLint("ResourceAsColor")
    private void loadRefresh() {
        // Created on the UI thread in onCreate, so the delayed runnables below run on that thread.
        handler = new Handler();
        ptr = (PtrFrameLayout) findViewById(R.id.ptr_main);
        final AdGoHeader header = new AdGoHeader(this);
        ptr.setHeaderView(header);
        ptr.addPtrUIHandler(header);
        ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // After 500 ms, setHasMore re-enables load-more (it may have been switched off by
                // a short page), then page 0 is reloaded.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        listview.setHasMore();
                        searchVideo(page = 0, size, keyWord);
                    }
                }, 500);
            }
        });

        listview.setOnGetMoreListener(new GetMoreListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Raised before the request goes out; onFail lowers it again so the same
                        // page is asked for on the next try.
                        page++;
                        searchVideo(page, size, keyWord);
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions at or beyond the data size are ignored, so no player opens for rows that have
        // no matching entry.
        if (position < list.size()) {
            PlayActivity.start(this, list.get(position));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                finish();
                break;
            case R.id.btn_search:
                keyWord = edit_search.getText().toString();
                searchVideo(page = 0, size, keyWord);
                break;
            default:
                break;
        }
    }


    /**
     * With an empty keyword no request is sent: a prompt is shown and any running refresh
     * indicator is stopped.
     */
    private void searchVideo(int page, int size, final String keyWord) {
        if (TextUtils.isEmpty(keyWord)) {
            T.showShort(this, "您还未填写关键词哦~");
            ptr.refreshComplete();
        } else {
            String params;
            // The request body is a JSON object with page, size and keyWord, each sent as a
            // string.
            params = Common.CreateJsonData(new String[]{"page", "" + page},
                    new String[]{"size", "" + size},
                    new String[]{"keyWord", "" + keyWord});
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.search, params,
                    new OnHttpLinstener() {
                        @Override
                        public void onSuccess(int code, String result) {
                            ptr.refreshComplete();
                            // A reply for an earlier keyword, overtaken by a later keystroke, is
                            // dropped.
                            if (!keyWord.equals(SearchVideoActivity.this.keyWord))
                                return;
                            MainJson mainJson = Common.fromJson(result, MainJson.class);
                            if (mainJson != null && mainJson.data != null) {
                                // A reply for page 0 replaces the list; replies for later pages
                                // are appended.
                                if (SearchVideoActivity.this.page == 0)
                                    list.clear();
                                list.addAll(mainJson.data);
                                adapter.notifyDataSetChanged();

                                if (SearchVideoActivity.this.page == 0 && list.size() == 0) {
                                    T.showCenter("未搜索到信息");
                                }

                                // A reply with fewer than 10 items is taken as the last page: 8
                                // items ends load-more, while 15 or 20 leave it enabled.
                                if (mainJson.data.size() < 10) {
                                    listview.setNoMore();
                                } else {
                                    listview.getMoreComplete();
                                }
                            }
                        }

                        @Override
                        public void onFail(int code, String result) {
                            ptr.refreshComplete();
                            listview.getMoreComplete();
                            // Undoes the increment from load-more, e.g. a failed page 3 sets page
                            // back to 2, so the next scroll asks for 3 again; page 0 is never
                            // lowered.
                            if (SearchVideoActivity.this.page > 0)
                                SearchVideoActivity.this.page--;
                            T.showShort(getApplicationContext(), result);
                        }
                    }
            ));
        }
    }

    /**
     * Binds each search result to the item_search_video row layout, reusing recycled views through
     * getConvertView.
     */
    private BaseMyListViewAdapter<MineVideoInfo> adapter = new BaseMyListViewAdapter<MineVideoInfo>(
            list) {

        @Override
        public View getView(ArrayList<MineVideoInfo> list, final int position,
                            View convertView, ViewGroup parent) {
            View view = getConvertView(SearchVideoActivity.this.getApplicationContext(),
                    convertView, parent, R.layout.item_search_video);
            TextView textView = (TextView) findViewById(view, R.id.item_name);
            ImageView img_head = (ImageView) findViewById(view, R.id.img_head);
            TextView item_dianji = (TextView) findViewById(view, R.id.item_dianji);
            TextView item_xin = (TextView) findViewById(view, R.id.item_xin);
            TextView txt_activity_title= (TextView) findViewById(view, R.id.txt_activity_title);

            MineVideoInfo info = list.get(position);
            textView.setText(info.videoTitle);
            item_dianji.setText(info.getClickCount() + "");
            item_xin.setText(info.getClickLikeNum() + "");
            // A fixed query string is appended to the cover URL before loading.
            ImageUtil.loadImage(img_head, info.videoCoverUrl + "?imageView2/1/w/500/h/250/q/75%7Cimageslim");
            // The else branch has to clear the text, because a recycled row would otherwise keep
            // the previous video's activity label.
            if(!TextUtils.isEmpty(info.activityTitle)){
                txt_activity_title.setText("活动:"+info.activityTitle);
            }else{
                txt_activity_title.setText("");
            }

            return view;
        }

    };

    /**
     * Target type for Common.fromJson; only the data array of the reply is read, and a missing
     * data field leaves the list unchanged.
     */
    class MainJson {
        ArrayList<MineVideoInfo> data;
    }
}
