/*
 * Shows the user's video collection as a pull-to-refresh list with a keyword search box, paging
 * and swipe-to-remove rows. Every load goes through getVideoCollectionList, which posts keyword,
 * page, size and user id and, in its callback, replaces the rows for page 0 or appends them for
 * later pages. The shared list holds the rows, the page field tracks the last page asked for, and
 * keyWord holds the current filter. Typing, the search button and pull-down all reset page to 0,
 * while get-more advances it. Swiping a row reveals one menu item that removes it on the server,
 * and the player screen can send back an update or removal for a row.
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
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.DensityUtil;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.video.PlayActivity;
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

public class MineCollectionVideoFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{
    private PtrFrameLayout ptr;
    private Handler handler;
    private GetMoreSwipeListView listview;
    private EditText edit_search;
    /**
     * Rows shown by the adapter: cleared only when a page-0 response arrives, appended to for
     * later pages, and shrunk by removals.
     */
    private ArrayList<MineVideoInfo> list=new ArrayList<>();
    /**
     * Page index last requested, starting at 0; advanced before a get-more request and stepped
     * back when that request fails.
     */
    private int page =0;
    private final int size =20;
    /**
     * Current search filter, sent with every list request; the empty string means no filter, and
     * pull-down refresh clears it.
     */
    private String keyWord="";
    public MineCollectionVideoFragment() {
        // Required empty public constructor
    }

    public static MineCollectionVideoFragment newInstance() {
        MineCollectionVideoFragment fragment = new MineCollectionVideoFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_collection, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        edit_search = (EditText) view.findViewById(R.id.edit_search);
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs on every edit, so each keystroke sends a fresh request with the box's whole
            // text; the page=0 in the call also resets the field.
            @Override
            public void afterTextChanged(Editable s) {
                keyWord=edit_search.getText().toString();
                getVideoCollectionList(keyWord,page=0,size);
            }
        });
        view.findViewById(R.id.btn_search).setOnClickListener(this);
        listview = (GetMoreSwipeListView) view.findViewById(R.id.listview);
        // adapter is a field initialised when the fragment is constructed, so it already exists
        // here.
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        initSwipeMenuList(listview);
        // Must come after listview is assigned, because loadRefresh registers the get-more
        // listener on it and schedules the first refresh.
        loadRefresh(view);
    }

    private void initSwipeMenuList(SwipeMenuListView mListView) {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // create adds a single item, so the menu index passed to the click listener is
                // always 0 and only position is used.
                SwipeMenuItem deleteItem = new SwipeMenuItem(MyApplication.getContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));

                // 120 dp converted to pixels for the screen density.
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
                removeVideoCollection(position);
            }
        });
        // Pull-to-refresh is disabled for the length of a row swipe and enabled again when it
        // ends, so one drag does not act on both.
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                ptr.setEnabled(false);

            }

            @Override
            public void onSwipeEnd(int position) {
                ptr.setEnabled(true);
            }
        });
    }

    /**
     * Hands one page request to ThreadPoolUtils; nothing is sent when no user id comes back. The
     * page parameter shadows the field, so the callbacks judge the response by the page that was
     * asked for, even if the field has moved since.
     */
    private void getVideoCollectionList(String keyWord,int page,int size){
        String  userId=LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        if(!TextUtils.isEmpty(userId)) {
            // Each pair is a key and its value, and every value goes in as a string, numbers
            // included.
            String params= Common.CreateJsonData(new String[]{"keyWord",""+keyWord},new String[]{"page",""+page},new String[]{"size",""+size},new String[]{"userId",userId});
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getVideoCollectionList, params, new OnHttpLinstener() {
                @Override
                public void onSuccess(int code, String result) {
                    // The refresh header is closed on success and failure alike.
                    ptr.refreshComplete();
                    MainJson mainJson = Common.fromJson(result,MainJson.class);
                    // Rows are cleared only when the response arrives, not when the request is
                    // sent, so the old rows stay on screen until then.
                    if (page == 0) {
                        list.clear();
                    }
                    // A missing body or data array adds nothing; the adapter is told either way,
                    // so a page-0 response without data shows an empty list.
                    if(mainJson!=null&&mainJson.data!=null) {
                        list.addAll(mainJson.data);
                        adapter.notifyDataSetChanged();
                        if(page==0&&list.size()==0){
                            listview.setNoMore();
                        }
                        // A page with fewer than 10 rows ends paging: 7 rows call setNoMore, while
                        // 15 rows call getMoreComplete.
                        if(mainJson.data.size()<10){
                            listview.setNoMore();
                        }else{
                            listview.getMoreComplete();
                        }
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFail(int code, String result) {
                    ptr.refreshComplete();
                    // Only the field is stepped back, and only for pages above 0: if page 2 fails,
                    // the field returns to 1 and the next get-more asks for 2 again.
                    if (page > 0) MineCollectionVideoFragment.this.page--;
                    listview.getMoreComplete();
                    T.showShort(MyApplication.getContext(),result);
                }

            }));
        }
    }
    /**
     * Holds the response's data array, the only part of the response the callbacks read.
     */
    class MainJson{
        ArrayList<MineVideoInfo> data;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_search:
                keyWord=edit_search.getText().toString();
                // Same as a text change: reads the box, resets page to 0 and reloads.
                getVideoCollectionList(keyWord,page=0,size);
                break;
        }
    }

    /**
     * Removes the row at the index the menu reported, and only after the server confirms. The
     * row is captured when the request is sent, so a refresh meanwhile loses no other row.
     */
    public void removeVideoCollection(final int position) {
        final String  userId=LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        if(TextUtils.isEmpty(userId))
            T.showShort(MyApplication.getContext(),"未登录");
        else{
            // position must index a current row, or list.get throws before any request is sent.
            final String videoId = list.get(position).videoId;
            final MineVideoInfo row = list.get(position);
            String params=Common.CreateJsonData(new String[]{"videoId",""+videoId},new String[]{"userId",userId});
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.deleteVideoCollection, params, new OnHttpLinstener() {
                @Override
                public void onSuccess(int code, String result) {
                    list.remove(row);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFail(int code, String result) {
                    T.showShort(MyApplication.getContext(),result);
                }

            }));
        }
    }

    /**
     * Binds one row per entry: title, click count, like count, proceeds with the 元 suffix, cover
     * image and an optional activity label.
     */
    BaseMyListViewAdapter<MineVideoInfo> adapter=new BaseMyListViewAdapter<MineVideoInfo>(list) {
        @Override
        public View getView(ArrayList<MineVideoInfo> list, int position, View convertView, ViewGroup parent) {
            View itemView = getConvertView(getActivity(), convertView, parent, R.layout.item_mine_collection);
            TextView textView= (TextView) findViewById(itemView,R.id.item_name);
            ImageView img_head= (ImageView) findViewById(itemView,R.id.img_head);
            TextView item_dianji = (TextView) findViewById(itemView,R.id.item_dianji);
            TextView item_xin = (TextView) findViewById(itemView,R.id.item_xin);
            TextView item_money = (TextView) findViewById(itemView,R.id.item_money);
            TextView txt_activity_title = (TextView) findViewById(itemView,R.id.txt_activity_title);
            MineVideoInfo mineVideoInfo=list.get(position);
            textView.setText(mineVideoInfo.videoTitle);
            // Counts go through ""+ so setText receives text; an int would be taken by TextView as
            // a resource id.
            item_dianji.setText(""+mineVideoInfo.getClickCount());
            item_xin.setText(""+mineVideoInfo.getClickLikeNum());
            item_money.setText(mineVideoInfo.proceeds+"元");
            ImageUtil.loadImage(img_head,mineVideoInfo.videoCoverUrl+"?imageView2/1/w/500/h/250/q/75%7Cimageslim");
            // Recycled rows keep their old text, so the label is set to empty when there is no
            // activity title.
            if(!TextUtils.isEmpty(mineVideoInfo.activityTitle)){
                txt_activity_title.setText("活动:"+mineVideoInfo.activityTitle);
            }else{
                txt_activity_title.setText("");
            }
            return itemView;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the list size are ignored, so only data rows open the player; the
        // position is passed along so the result can find the row again.
        if(position<list.size()) {
            PlayActivity.startByFragment(this, list.get(position), position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PlayActivity returns type and position; the -1 defaults stand for a missing extra, and
        // either one being missing skips the update, as does a position no longer in the list.
        int type = data.getIntExtra("type",-1);
        int position = data.getIntExtra("position",-1);
        if(type>=0&&position>=0&&list.size()>position){
            L.e("update info "+type+":"+position);
            // Type 0 merges the returned info into the existing row object; any other non-negative
            // type removes the row, e.g. type 1 at position 3 of 5 rows leaves 4 rows.
            if(type==0){
                MineVideoInfo newInfo = (MineVideoInfo) data.getSerializableExtra("info");
                MineVideoInfo info = list.get(position);
                info.updateInfo(newInfo);
                adapter.notifyDataSetChanged();
            }else {
                list.remove(position);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @SuppressLint("ResourceAsColor")
    private void loadRefresh(View view) {
        // Created here, it delays every list request made by refresh and get-more.
        handler = new Handler();
        ptr = (PtrFrameLayout) view.findViewById(R.id.ptr_main);
        final AdGoHeader header = new AdGoHeader(getActivity());

        ptr.setHeaderView(header);
        ptr.addPtrUIHandler(header);
        ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // After 500 ms the get-more state is reset, any keyword is dropped and page 0 is
                // requested.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listview.setHasMore();
                        page=0;
                        if(!TextUtils.isEmpty(keyWord)){
                            // Clearing the box also fires afterTextChanged, which sends its own
                            // page-0 request with the now empty text.
                            edit_search.setText("");
                            keyWord="";
                        }
                        getVideoCollectionList(keyWord,page=0,size);
                    }
                },500);
            }
        });
        listview.setOnGetMoreListener(new GetMoreSwipeListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page field advances before the request; a failed request takes it back.
                        getVideoCollectionList(keyWord,++page,size);
                    }
                },500);
            }
        });

        // 100 ms after setup, autoRefresh opens the header and leads to onRefreshBegin, so the
        // first load is sent about 600 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptr.autoRefresh();
            }
        },100);
    }

}
