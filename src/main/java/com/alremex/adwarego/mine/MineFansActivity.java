/*
 * Shows a paged, keyword-filtered list of people for a given user id and opens a person's profile
 * when a row is tapped. Typing, the search button, refresh and load-more all call fansList. That
 * method posts a request whose callbacks fill the list shared with the adapter and set the
 * load-more state. A new keyword or a refresh restarts at page 0; load-more moves the page field
 * on, and a failed load-more moves it back.
 */
package com.alremex.adwarego.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.widget.BaseMyListViewAdapter;
import com.alremex.adwarego.widget.refresh.AdGoHeader;
import com.alremex.adwarego.widget.refresh.GetMoreListView;
import com.umeng.message.push.PushUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class MineFansActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	private String userId;
	/**
	 * 0 selects the first title and any other value the second; the shown code uses it for nothing
	 * else.
	 */
	private int type;
	private EditText edit_search;
	private ArrayList<PersonRankInfo> list = new ArrayList<>();
	class MainJson{
		ArrayList<PersonRankInfo> data;
	}

	public static void start(String userId, int type) {
		Context context = MyApplication.getContext();
		// The application context is not an Activity, so the new-task flag is required here.
		context.startActivity(new Intent(context, MineFansActivity.class).putExtra("userId", userId).putExtra("type", type).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_attention);
		userId = getIntent().getStringExtra("userId");
		type = getIntent().getIntExtra("type", 0);
		initView();
	}

	private void initView() {
		ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
		bar_left.setImageResource(R.drawable.ic_back_bg);
		bar_left.setOnClickListener(this);
		((ImageButton) findViewById(R.id.bar_right)).setVisibility(View.GONE);
		TextView bar_title = (TextView) findViewById(R.id.bar_title);
		bar_title.setText(type == 0 ? "我的粉丝" : "他的粉丝");
		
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
				keyWord = edit_search.getText().toString();
				fansList(keyWord, userId, page = 0, size);
			}
		});
		findViewById(R.id.btn_search).setOnClickListener(this);
		
		listview = (GetMoreListView) findViewById(R.id.rank_listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		loadRefresh();
	}

	private GetMoreListView listview;
	private PtrFrameLayout ptr;

	@SuppressLint("ResourceAsColor")
	private void loadRefresh() {
		handler = new Handler();
		ptr = (PtrFrameLayout) findViewById(R.id.ptr_main);
		AdGoHeader header = new AdGoHeader(this);
		ptr.setHeaderView(header);
		ptr.addPtrUIHandler(header);
		// 设置下拉刷新回调,使用方法与Android自带的SwipeRefreshLayout很像
		ptr.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Reopens load-more before reloading page 0, since an earlier short page
						// may have turned it off.
						listview.setHasMore();
						fansList(keyWord, userId, page = 0, size);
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
						// Pre-increment: the page field advances before the request is made, and a
						// failed request takes it back.
						fansList(keyWord, userId, ++page, size);
					}
				}, 500);
			}
		});

		// Starts the first load 100 ms after setup through a simulated pull, which resets page to
		// 0.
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
		case R.id.btn_search:
			keyWord = edit_search.getText().toString();
			fansList(keyWord, userId, page = 0, size);
			break;
		case R.id.bar_left:
			finish();
			break;
		}
	}
	
	/**
	 * Starts empty, so the first request sends an empty keyword.
	 */
	private String keyWord="";
	private Handler handler;
	private int page = 0;
	private final int size = 20;

	/**
	 * The keyWord and page parameters belong to this request and can differ from the fields of the
	 * same names. A null userId, as when the intent carried no such extra, sends nothing.
	 */
	private void fansList(final String keyWord,String userId,final int page,int size) {
		if (userId == null) {
			return;
		}
		String params = Common.CreateJsonData(new String[] { "keyWord", keyWord }, new String[] { "userId", userId },new String[] { "page", page + "" },new String[] { "size", size + "" });
		ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.fansList, params, new OnHttpLinstener() {
			@Override
			public void onSuccess(int code, String result) {
				// Runs before the stale check, so the refresh header finishes even when the reply
				// is dropped.
				ptr.refreshComplete();
				// A reply for a keyword typed over since is stale.
				if (!keyWord.equals(MineFansActivity.this.keyWord)) return;
				MainJson mainJson = Common.fromJson(result, MainJson.class);
				if (mainJson != null && mainJson.data != null) {
					if (page == 0){
						list.clear();
					}
					list.addAll(mainJson.data);
					adapter.notifyDataSetChanged();
					// Toasts when the list is still empty after this reply, as with a page-0
					// search that matches nothing.
					if(list.size()==0){
						T.showCenter("未搜索到信息");
					}
					// The end of paging is judged against 10, not the requested size of 20. A page
					// of 15 keeps load-more open; a page of 9 closes it.
					if (mainJson.data.size() < 10) {
						listview.setNoMore();
					} else {
						listview.getMoreComplete();
					}
				}
				// Cleared on any success for the current keyword, even one with no data.
				PushUtil.pushFansMsgNum = 0;
			}

			@Override
			public void onFail(int code, String result) {
				ptr.refreshComplete();
				// Undoes a failed load-more's increment so the next load-more asks for the same
				// page, then ends the load-more state.
				if (page > 0) MineFansActivity.this.page--;
				listview.getMoreComplete();
				T.showShort(getApplicationContext(), result);
			}
		}));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the list size are ignored.
		if(position<list.size()){
			PersonRankInfo info = list.get(position);
			OtherInfoActivity.start(this,info.userId);
		}
	}
	
	private BaseMyListViewAdapter<PersonRankInfo> adapter = new BaseMyListViewAdapter<PersonRankInfo>(list) {
		@Override
		public View getView(ArrayList<PersonRankInfo> list, int position, View convertView, ViewGroup parent) {
			convertView = getConvertView(MineFansActivity.this, convertView, parent, R.layout.item_fans_list);
			TextView textView = (TextView) findViewById(convertView, R.id.item_text);
			ImageView item_head = (ImageView) findViewById(convertView, R.id.item_head);
			TextView item_p_num = (TextView) findViewById(convertView, R.id.item_p_num);
			TextView item_y_num = (TextView) findViewById(convertView, R.id.item_y_num);
			TextView item_money = (TextView) findViewById(convertView, R.id.item_money);
			
			PersonRankInfo info = list.get(position);
			TextView add_friend = (TextView) findViewById(convertView, R.id.add_friend);
			// Hidden on every bind, so recycled rows stay hidden too.
			add_friend.setVisibility(View.INVISIBLE);
			textView.setText(info.nickName);
			item_p_num.setText(""+info.totalNumber);
			item_y_num.setText(""+info.greatNumber);
			// A null or empty balance shows as 0 before the unit suffix.
			item_money.setText((TextUtils.isEmpty(info.balanceCount)?"0":info.balanceCount)+"元");
			ImageUtil.loadImageHead(item_head,info.headPortrait);
			return convertView;
		}
	};
}
