/*
 * Lists the users followed by the given userId and filters them by a search keyword. Every fetch
 * posts the keyword and userId to the friendList endpoint through ThreadPoolUtils. The callback
 * replaces the shared list and ends the pull-to-refresh animation. Fetches start from
 * pull-to-refresh, which is triggered automatically once after setup, from each change in the
 * search box and from the search button. Tapping a row opens that user's info page.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

/**
 * 个人中心---我的关注
 * 
 *
 */
public class MineAttentionActivity extends BaseActivity implements	View.OnClickListener,AdapterView.OnItemClickListener {
	private ListView listview;
	private EditText edit_search;
	private PtrFrameLayout ptr;
	private Handler handler;
	/**
	 * keyWord starts as an empty string, so the first automatic load sends an empty keyword. type
	 * is 0 for the user's own list and anything else for someone else's.
	 */
	private String keyWord="",userId;
	private int type;
	/**
	 * Backs the adapter; it is cleared and refilled only in onSuccess of friendList.
	 */
	private ArrayList<PersonRankInfo> list = new ArrayList<>();
	private BaseMyListViewAdapter<PersonRankInfo> adapter = new BaseMyListViewAdapter<PersonRankInfo>(
			list) {
		@Override
		public View getView(ArrayList<PersonRankInfo> list, int position,
				View convertView, ViewGroup parent) {
			convertView = getConvertView(MineAttentionActivity.this,
					convertView, parent, R.layout.item_attention_list);
			TextView textView = (TextView) findViewById(convertView, R.id.item_text);
			ImageView item_head = (ImageView) findViewById(convertView, R.id.item_head);
			TextView item_p_num = (TextView) findViewById(convertView, R.id.item_p_num);
			TextView item_y_num = (TextView) findViewById(convertView, R.id.item_y_num);
			TextView item_money = (TextView) findViewById(convertView, R.id.item_money);
			PersonRankInfo info=list.get(position);
			TextView add_friend = (TextView) findViewById(convertView, R.id.add_friend);
			// The add button in the row layout is hidden in this list, but it still keeps its
			// space.
			add_friend.setVisibility(View.INVISIBLE);
			textView.setText(info.nickName);
			item_p_num.setText(info.totalNumber+"");
			item_y_num.setText(info.greatNumber+"");
			// A missing balance is shown as "0元".
			item_money.setText((TextUtils.isEmpty(info.balanceCount)?"0":info.balanceCount)+"元");
			ImageUtil.loadImageHead(item_head, info.headPortrait);
			return convertView;
		}
	};
	
	public static void start(String userId,int type){
		Context context=MyApplication.getContext();
		context.startActivity(new Intent (context,MineAttentionActivity.class)
		.putExtra("userId", userId).putExtra("type", type).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_attention);
		userId=getIntent().getStringExtra("userId");
		type=getIntent().getIntExtra("type", 0);
		initView();
	}

	private void initView() {
		ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
		bar_left.setImageResource(R.drawable.ic_back_bg);
		bar_left.setOnClickListener(this);
		ImageButton bar_right=(ImageButton) findViewById(R.id.bar_right);
		bar_right.setVisibility(View.GONE);
		TextView bar_title=(TextView) findViewById(R.id.bar_title);
		bar_title.setText(type==0?"我的关注":"他的关注");
		edit_search = (EditText) findViewById(R.id.edit_search);
		edit_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Every edit, including each typed character or deletion, sends a new request with the
			// box's full current text.
			@Override
			public void afterTextChanged(Editable s) {
				keyWord=edit_search.getText().toString();
				friendList(keyWord,userId);
			}
		});
		
		findViewById(R.id.btn_search).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.rank_listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		loadRefresh();
	}

	@SuppressLint("ResourceAsColor")
	private void loadRefresh() {
		// The handler is created during onCreate, so the runnables it posts run on the main
		// thread.
		handler = new Handler();
		ptr = (PtrFrameLayout) findViewById(R.id.ptr_main);

		final AdGoHeader header = new AdGoHeader(this);
		ptr.setHeaderView(header);
		ptr.addPtrUIHandler(header);
		ptr.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {

				// The fetch starts 500 ms after the pull begins.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						friendList(keyWord,userId);
					}
				}, 500);
			}
		});
		// 自动刷新
		handler.postDelayed(new Runnable() {
 			@Override
 			public void run() {
 				// autoRefresh goes through onRefreshBegin, so the first load happens about 100 ms
 				// plus 500 ms after setup.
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
		case R.id.btn_search:
			   keyWord=edit_search.getText().toString();
			   friendList(keyWord,userId);
			break;
		}
	}
	
	private void friendList(String keyWord,String userId) {
		// When the userId extra is missing, no request is sent.
		if(userId!=null)
		{
			// Sends a JSON object with the keys keyWord and userId.
			String params = Common.CreateJsonData(new String[] {"keyWord",keyWord},new String[] {"userId",userId});
			ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.friendList,
					params, new OnHttpLinstener() {
						@Override
						public void onSuccess(int code, String result) {
							// The refresh is completed before parsing, so the header stops even
							// when the body can't be parsed.
							ptr.refreshComplete();
							MainJson mainJson = Common.fromJson(result,
									MainJson.class);
							// An unparsable body or a missing data field leaves the old rows in
							// place. An empty data array clears the list and shows "未搜索到信息".
							if (mainJson != null && mainJson.data != null) {
								list.clear();
								list.addAll(mainJson.data);
								adapter.notifyDataSetChanged();
								if(list.size()==0){
									T.showCenter("未搜索到信息");
								}
							}
						}

						@Override
						public void onFail(int code, String result) {
							// On failure the server's result text is shown, and the current rows
							// stay.
							ptr.refreshComplete();
							T.showShort(getApplicationContext(), result);
						}
					}));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions outside the list are ignored.
		if (position < list.size()) {
			PersonRankInfo info = list.get(position);
			OtherInfoActivity.start(this, info.userId);
		}
	}
	
	/**
	 * The response shape read by Common.fromJson, which only needs a data array of PersonRankInfo.
	 */
	class MainJson {
		ArrayList<PersonRankInfo> data;
	}
}
