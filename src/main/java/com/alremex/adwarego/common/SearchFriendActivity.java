/*
 * Searches other users by keyword and shows them in a pull-to-refresh list that loads further
 * pages, with a follow or unfollow button on each row. Each edit of the search box, each pull and
 * each load-more goes through personRankList, which posts keyWord, page, size and type to the
 * rank-list endpoint. A page-0 reply replaces the rows and a later page is appended. The list, the
 * adapter and the page counter are shared by the search callbacks, the follow calls and the
 * profile screen's result, which write isFriend back into entries and redraw. onCreate calls
 * loadRefresh last, and that call assigns ptr, which the search path needs.
 */
package com.alremex.adwarego.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseActivity;
import com.alremex.adwarego.entity.PersonRankInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.rank.OtherInfoActivity;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.widget.BaseMyListViewAdapter;
import com.alremex.adwarego.widget.refresh.AdGoHeader;
import com.alremex.adwarego.widget.refresh.GetMoreListView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class SearchFriendActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Delays each pull refresh and load-more request by 500 ms; created in loadRefresh.
     */
    private Handler handler;
    private PtrFrameLayout ptr ;
    private EditText edit_search;
    private GetMoreListView listview;
    /**
     * Backing data for the adapter, cleared only when a page-0 reply arrives, so old results stay
     * on screen while a new search is in flight.
     */
    private ArrayList<PersonRankInfo> list = new ArrayList<>();
    /**
     * Text of the latest search; replies for any other keyword are dropped in onSuccess.
     */
    private String keyWord="";
    /**
     * Zero-based page of the latest request: reset to 0 by a new search or a pull, raised by
     * load-more before its request, and lowered again if that request fails.
     */
    private int page = 0;
    private final int size = 20;
    /**
     * Sent as the type field; nothing in this class changes it from 0.
     */
    private int type = 0;
    @Override
    public void onClick(View v) {
        // Only the title bar's back button is handled, and it closes the screen.
        switch (v.getId()) {

            case R.id.bar_left:
                finish();
                break;

            default:
                break;
        }

    }

    public static void start(Context c) {
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a Context that is not an Activity.
        c.startActivity(new Intent(c, SearchFriendActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.INVISIBLE);

        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("添加关注");

        edit_search = (EditText) findViewById(R.id.edit_search);

        edit_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change, including clearing the box, resets page to 0 through the assignment
                // inside the call. An empty keyword only ends the refresh and sends nothing, so
                // the old rows stay. Typing "ab" sends a request for "a" and then one for "ab",
                // and the reply for "a" is discarded.
                keyWord = edit_search.getText().toString();
                personRankList(keyWord,page = 0, size,type);
            }
        });


        listview = (GetMoreListView) findViewById(R.id.rank_listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        loadRefresh();
    }


    /**
     * The parameters shadow the fields of the same names, and onSuccess compares the two to detect
     * stale replies. A missing user id is sent as an empty string, and the search still runs.
     */
    private void personRankList( String keyWord ,int page , int size,int type){
        if(TextUtils.isEmpty(keyWord)){
            ptr.refreshComplete();
            return;
        }
        String userId = LoginUtil.getUserId(getApplicationContext());
        if(TextUtils.isEmpty(userId)){
            userId="";
        }
        String params = Common.CreateJsonData(
                new String[]{"userId", userId },
                new String[]{"keyWord", "" + keyWord },
                new String[]{"page", "" + page },
                new String[]{"size", "" + size },
                new String[]{"type", "" + type } );
        ThreadPoolUtils.execute( new JsonRunnable( HttpConstant.personRankList, params, new OnHttpLinstener() {

            @Override
            public void onSuccess(int code, String result) {

                // A reply for an older keyword or page is dropped; the newest request's reply
                // fills the list.
                if (!keyWord.equals(SearchFriendActivity.this.keyWord) || page != SearchFriendActivity.this.page) {
                    return;
                }
                MainJson mainJson = Common.fromJson(result, MainJson.class);

                // An unparseable reply or one without data leaves the list as it is, and ends
                // the refresh and the load-more.
                if( mainJson == null || mainJson.data == null ) {
                    ptr.refreshComplete();
                    listview.getMoreComplete();
                    return;
                }

                // This reads the field, not the parameter, but after the stale check above both
                // are equal, so page 0 replaces the rows and later pages append.
                if (SearchFriendActivity.this.page == 0){
                    list.clear();
                }

                list.addAll(mainJson.data);

                adapter.notifyDataSetChanged();
                // The empty-result notice appears only when a first page leaves the list empty.
                if( SearchFriendActivity.this.page==0 && list.size() == 0 ){
                    T.showCenter("未搜索到信息");
                }

                ptr.refreshComplete();
                // A page with fewer than 10 entries calls setNoMore, and one with 10 or more calls
                // getMoreComplete. With size 20, a page of 15 entries counts as more to come, and
                // one of 7 does not.
                if( mainJson.data.size() < 10 ) {
                    listview.setNoMore();
                }else {
                    listview.getMoreComplete();
                }
            }

            @Override
            public void onFail(int code, String result) {
                T.showShort(getApplicationContext(), result);
                ptr.refreshComplete();
                // A failed later page is asked for again by the next load-more.
                if (SearchFriendActivity.this.page > 0) SearchFriendActivity.this.page--;
                listview.getMoreComplete();
            }
        } ) );
    }

    @SuppressLint("ResourceAsColor")
    private void loadRefresh(){
        handler = new Handler();
         ptr = (PtrFrameLayout) findViewById(R.id.ptr_main);
        AdGoHeader header = new AdGoHeader(this);
        ptr.setHeaderView(header);
        ptr.addPtrUIHandler(header);
        ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // The page-0 request runs 500 ms after the pull begins. setHasMore is called
                // before it, so it always precedes any setNoMore that the reply triggers.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listview.setHasMore();
                        personRankList(keyWord,page = 0, size,type);
                    }
                }, 500);
            }
        });
        listview.setOnGetMoreListener(new GetMoreListView.OnGetMoreListener(){
            @Override
            public void onGetMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // ++page raises the field before the request is built, so the reply's page
                        // check matches; onFail takes it back. keyWord is read when the runnable
                        // runs, not when load-more starts.
                        personRankList(keyWord,++page, size,type);
                    }
                }, 500);
            }
        });
    }

    /**
     * Inflates a new row view on every call. The follow button depends on isFriend: 2 hides it, 1
     * shows 已关注 and unfollows on tap, and 0 shows +关注 and follows. Any other value shows +关注, but
     * a tap does nothing.
     */
    private BaseMyListViewAdapter<PersonRankInfo> adapter = new BaseMyListViewAdapter<PersonRankInfo>(list) {
        @Override
        public View getView(ArrayList<PersonRankInfo> list,final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(SearchFriendActivity.this).inflate(R.layout.item_search_friend_list, parent, false);

            TextView item_text = (TextView) view.findViewById(R.id.item_text);
            ImageView item_head = (ImageView) view.findViewById(R.id.item_head);
            TextView item_p_num = (TextView) view.findViewById(R.id.item_p_num);
            TextView item_y_num = (TextView) view.findViewById(R.id.item_y_num);
            TextView item_money = (TextView) view.findViewById(R.id.item_money);
            final TextView btn_addFriend = (TextView) view.findViewById(R.id.btn_addFriend);

            final PersonRankInfo info = list.get(position);
            item_text.setText(info.nickName);
            item_p_num.setText(String.valueOf(info.totalNumber ));
            item_y_num.setText(String.valueOf(info.greatNumber ));
            // A null or empty balance is shown as 0.
            item_money.setText(TextUtils.isEmpty(info.balanceCount) ? "0" : info.balanceCount );
            if(info.isFriend == 2){
                btn_addFriend.setVisibility(View.INVISIBLE);
                btn_addFriend.setOnClickListener(null);
            }else{
                btn_addFriend.setVisibility(View.VISIBLE);
                btn_addFriend.setText(info.isFriend==1?"已关注":"+关注");
                btn_addFriend.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(info.isFriend == 1){
                            deleteFriend(info.userId,position);
                        }else if(info.isFriend == 0){
                            addFriend(info.userId,position);
                        }
                    }
                });
            }

            ImageUtil.loadImageHead(item_head, info.headPortrait);

            return view;
        }
    };


    /**
     * Shape the search reply is parsed into; only its data list is read, and a null list is
     * treated as an unusable reply.
     */
    class MainJson{

        ArrayList<PersonRankInfo> data;

    }

    /**
     * Follows contactId for the logged-in user, and a null id from getUserIdOrLogin stops here
     * with no request. On success the entry at position is set to 1 and redrawn. On failure the
     * result text is shown and the entry is unchanged.
     */
    private void addFriend(String contactId,final int position){
        String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        if (userId == null ){
            return;
        }
        String params = Common.CreateJsonData(
                new String[]{"contactId", contactId + "" },
                new String[]{"userId", userId + "" });
        ThreadPoolUtils.execute( new JsonRunnable(HttpConstant.addFriend, params,
                new OnHttpLinstener() {
                    @Override
                    public void onSuccess(int code, String result) {
                        list.get(position).isFriend = 1;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(int code, String result) {
                        T.showShort(MyApplication.getContext(), result);
                    }
                }));
    }

    /**
     * Same flow as addFriend against the deleteFriend endpoint; on success the entry's isFriend
     * becomes 0.
     */
    private void deleteFriend(String contactId,final int position){
        String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        if (userId == null ){
            return;
        }
        String params = Common.CreateJsonData(
                new String[]{"contactId", contactId + "" },
                new String[]{"userId", userId + "" });
        ThreadPoolUtils.execute( new JsonRunnable(HttpConstant.deleteFriend, params,
                new OnHttpLinstener() {
                    @Override
                    public void onSuccess(int code, String result) {
                        list.get(position).isFriend = 0;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(int code, String result) {
                        T.showShort(MyApplication.getContext(), result);
                    }
                }));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click on a row past the end of the data is ignored. The row position and request code
        // 1001 go to the profile screen, and onActivityResult reads isFriend and position from the
        // returned intent.
        if(position < list.size()){
            final PersonRankInfo info = list.get(position);
            LoginUtil.getUserId(MyApplication.getContext());
            OtherInfoActivity.startForResult(this, info.userId,position,1001);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.e("onActivityResult:"+ requestCode + "," + resultCode + "," + data);
        if(data != null){
            int isFriend = data.getIntExtra("isFriend", -1);
            int position = data.getIntExtra("position", -1);
            L.e("isFriend:" + isFriend + " position:" + position);
            if(position >= 0 && isFriend >= 0 && position < list.size()){
                final PersonRankInfo info = list.get(position);
                info.isFriend = isFriend;
                adapter.notifyDataSetChanged();
            }
        }
    }
}
