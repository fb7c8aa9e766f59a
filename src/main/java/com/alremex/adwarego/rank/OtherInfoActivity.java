/*
 * Shows another user's profile and their videos. The static launchers send the logged-in user's
 * own id to MyCenterInfoAct, and any other id here with the target userId and the list position as
 * extras. onCreate builds a header view and hands it, with a two-column grid adapter, to the
 * refresh manager. setInfo fills that header from the getOtherInfo reply, and getOtherVideoList
 * loads page 0 and then the next page on each load-more. Follow and unfollow requests update the
 * button and the fan count in place and keep info.isFriend in step. finishActivity returns the
 * final follow state and the original position so the caller can update its row.
 */
package com.alremex.adwarego.rank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.adapter.MarginDecoration;
import com.alremex.adwarego.base.BaseActivity;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.entity.PersonRankInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.mine.ImageHeadActivity;
import com.alremex.adwarego.mine.MineAttentionActivity;
import com.alremex.adwarego.mine.MineFansActivity;
import com.alremex.adwarego.rank.adapter.OtherVideoListAdapter;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.video.PlayActivity;

import java.util.ArrayList;

import space.sye.z.library.RefreshRecyclerView;
import space.sye.z.library.adapter.RefreshRecyclerViewAdapter;
import space.sye.z.library.listener.OnLoadMoreListener;
import space.sye.z.library.manager.RecyclerMode;
import space.sye.z.library.manager.RecyclerViewManager;
import space.sye.z.library.manager.RefreshRecyclerAdapterManager;

/**
 * 个人用户界面（他人）
 */
public class OtherInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private RefreshRecyclerView		recyclerView;
	private OtherVideoListAdapter adapter;
	
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
	 * keeps the same reference.
	 */
	private ArrayList<MineVideoInfo>	list;
	
	private ImageView	img_head;
	private ImageView	img_sex;
	private TextView	head_name;
	private TextView	head_sign;
	private TextView	head_area;
	private Button		btn_addFriend;
	
	private TextView	txt_follow;
	private TextView	txt_fans;
	private TextView	head_totalmoney;
	/**
	 * Head image URL from the last setInfo, opened full size when the head image is tapped; null
	 * until the profile request succeeds.
	 */
	String 		headPortrait;
	/**
	 * Row index in the caller's list, passed back unchanged by finishActivity; -1 when the
	 * launcher gave none.
	 */
	int 		position;
	
	private String userId;
	
	/**
	 * Zero-based page of the video list; it is raised before each load-more request and lowered
	 * again when that request fails, so a retry asks for the same page.
	 */
	private int page = 0;
	/**
	 * Page size sent to the server; a reply with fewer items marks the end of the list.
	 */
	private final int size = 20;
	private LinearLayout layout_not_me;
	private RefreshRecyclerAdapterManager			refreshRecyclerAdapterManager;
	
	/**
	 * Profile from the last successful getOtherInfo; null until then, in which case finishActivity
	 * reads the follow state from the button.
	 */
	PersonRankInfo info;
	
	/**
	 * Launches from any context; an empty userId opens nothing, and the logged-in user's own id
	 * opens MyCenterInfoAct instead. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
	 */
	public static void start(Context context, String userId) {
		String myId = LoginUtil.getUserId(context);
		if (!TextUtils.isEmpty(userId)) {
			if (userId.equals(myId)) {
				MyCenterInfoAct.start(context);
			}
			else {
				context.startActivity(new Intent(context, OtherInfoActivity.class).putExtra("userId", userId).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
	}
	
	/**
	 * Same routing as start, but the result comes back to the fragment under request code 1,
	 * together with the position the fragment passed in.
	 */
	public static void startForResult(Fragment fragment, String userId, int position) {
		String myId = LoginUtil.getUserId(fragment.getContext());
		if(!TextUtils.isEmpty(userId)){
			if(userId.equals(myId)){
				MyCenterInfoAct.startByFragment(fragment);
			}else{
				fragment.startActivityForResult(new Intent(fragment.getContext(), OtherInfoActivity.class).putExtra("userId", userId).putExtra("position", position), 1);
			}
		}
	}
	
	/**
	 * Activity variant with a caller-chosen request code; for the user's own id it starts
	 * MyCenterInfoAct without asking for a result.
	 */
	public static void startForResult(Activity act, String userId, int position, int requestCode) {
		String myId = LoginUtil.getUserId(act);
		if(!TextUtils.isEmpty(userId)){
			if(userId.equals(myId)){
				MyCenterInfoAct.start(act);
			}else{
				act.startActivityForResult(new Intent(act, OtherInfoActivity.class).putExtra("userId", userId).putExtra("position", position), requestCode);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherinfo);
		
		initView();
		
	}

	private void initView() {
		list = new ArrayList<MineVideoInfo>();
		recyclerView = (RefreshRecyclerView) findViewById(R.id.recycler);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated against the recycler but not attached to it; the refresh manager adds it later
		// as a header.
		View headview = inflater.inflate(R.layout.activity_otherinfo_head, recyclerView, false);
		
		img_sex = (ImageView) headview.findViewById(R.id.img_sex);
		img_head = (ImageView) headview.findViewById(R.id.img_head);
		head_name = (TextView) headview.findViewById(R.id.head_name);
		head_sign = (TextView) headview.findViewById(R.id.head_sign);
		head_area = (TextView) headview.findViewById(R.id.head_area);
		txt_fans = (TextView) headview.findViewById(R.id.txt_fans);
		txt_follow = (TextView) headview.findViewById(R.id.txt_follow);
		head_totalmoney = (TextView) headview.findViewById(R.id.head_totalmoney);
		layout_not_me = (LinearLayout) headview.findViewById(R.id.layout_not_me);
		img_head.setOnClickListener(this);
		
		btn_addFriend = (Button) headview.findViewById(R.id.btn_addFriend);
		btn_addFriend.setOnClickListener(this);
		
		// The extras are read before loadRefresh, which needs userId for its first page request.
		position = getIntent().getIntExtra("position", -1);
		userId = getIntent().getStringExtra("userId");
		
		loadRefresh(headview);
		
		getOtherInfo(userId);
		
	}
	
	/**
	 * Fills the header from a profile; a null profile leaves the header untouched.
	 */
	private void setInfo(PersonRankInfo info) {
		
		if (info != null) {
			this.info = info;
			img_sex.setVisibility(View.VISIBLE);
			// A sex value of "0" picks the male icon; any other value, including null, picks the
			// female one.
			img_sex.setImageResource("0".equals(info.sex) ? R.drawable.ic_sign_nan : R.drawable.ic_sign_nv);
			head_name.setText(info.nickName);
			head_area.setText(TextUtils.isEmpty(info.area) ? "" : info.area);
			head_sign.setText(TextUtils.isEmpty(info.profiles) ? "这人太懒了,什么都没写╮(╯_╰)╭" : info.profiles);
			// balanceCount arrives as a string and is parsed by Common.getFloatByStr before
			// display.
			head_totalmoney.setText(String.valueOf(Common.getFloatByStr(info.balanceCount)));
			// isFriend 1 means already followed; the selected state set here is what onClick reads
			// to choose between unfollow and follow.
			btn_addFriend.setSelected(info.isFriend == 1);
			btn_addFriend.setText(info.isFriend == 1 ? "已关注" : "+关注");
			// A value of 2 hides layout_not_me entirely; 0, 1 or any other value shows it.
			if (info.isFriend == 2) {
				layout_not_me.setVisibility(View.GONE);
			} else {
				layout_not_me.setVisibility(View.VISIBLE);
			}
			txt_fans.setText(String.valueOf(info.fansNum));
			txt_follow.setText(String.valueOf(info.followNum));
			headPortrait = info.headPortrait;
			ImageUtil.loadImageHead(img_head, info.headPortrait);
		}
	}
	
	
	/**
	 * Requests the profile of userId as seen by the logged-in user, sending an empty string when
	 * no one is logged in. Nothing is sent when the target id is empty.
	 */
	private void getOtherInfo(String userId) {
		if (!TextUtils.isEmpty(userId)) {
			String myId = LoginUtil.getUserId(this);
			if (TextUtils.isEmpty(myId)) {
				myId = "";
			}
			String params = Common.CreateJsonData(
					new String[]{"userId", "" + myId},
					new String[]{"otherId", userId});
			ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getOtherInfo, params, new OnHttpLinstener() {
				
				@Override
				public void onSuccess(int code, String result) {
					// An unreadable body gives null and leaves the header blank.
					MainUserInfoJson mainUserInfoJson = Common.fromJson(result, MainUserInfoJson.class);
					if (mainUserInfoJson != null) {
						setInfo(mainUserInfoJson.data);
					}
				}
				
				@Override
				public void onFail(int code, String result) {
					T.showShort(getApplicationContext(), result);
				}
			}));
		}
	}
	
	/**
	 * Fetches one page of the user's videos using the current page field; the size parameter
	 * shadows the field and is also used to detect the last page.
	 */
	private void getOtherVideoList(String userId, final int size) {
		if (!TextUtils.isEmpty(userId)) {
			String params = Common.CreateJsonData(
				new String[]{"page", "" + page},
				new String[]{"size", "" + size},
				new String[]{"userId", userId});
			ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getOtherVideoList, params, new OnHttpLinstener() {
				
				@Override
				public void onSuccess(int code, String result) {
					
					// The refresh indicator is stopped before parsing, so it ends even when the
					// body can't be read.
					recyclerView.onRefreshCompleted();
					MainJson mainJson = Common.fromJson(result, MainJson.class);
					// Page 0 is a fresh load, so earlier items are dropped before the reply is
					// appended.
					if(page == 0){
						list.clear();
					}
					if (mainJson != null && mainJson.data != null) {
						// Example: with size 20, a reply of 13 videos is appended and further
						// loading is stopped; a reply of exactly 20 leaves load-more on.
						if (mainJson.data.size() < size) {
							recyclerView.onNoData();
						} 
						list.addAll(mainJson.data);
						adapter.notifyDataSetChanged();
					} else {
						// A missing or unreadable body also ends paging; after a page 0 request
						// the cleared list is shown empty.
						adapter.notifyDataSetChanged();
						recyclerView.onNoData();
					}
				}
				
				@Override
				public void onFail(int code, String result) {
					recyclerView.onRefreshCompleted();
					// Undoes the increment made in onLoadMore so the next attempt requests the
					// same page; page 0 is never lowered below zero.
					if (page > 0)
						page--;
					T.showShort(getApplicationContext(), result);
				}
			}));
		}
	}
	
	/**
	 * Follows contactId as the logged-in user; when getUserIdOrLogin returns null, no request is
	 * sent.
	 */
	private void addFriend(String contactId) {
		String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
		if (userId != null) {
			String params = Common.CreateJsonData(
					new String[]{"contactId", "" + contactId},
					new String[]{"userId", "" + userId});
			ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.addFriend, params, new OnHttpLinstener() {
				
				@Override
				public void onSuccess(int code, String result) {
					btn_addFriend.setSelected(true);
					btn_addFriend.setText("已关注");
					if (info != null) {
						info.isFriend = 1;
						// The counter is changed locally by one instead of being fetched again;
						// with no profile loaded, only the button changes.
						txt_fans.setText(String.valueOf(++info.fansNum));
					}
				}
				
				@Override
				public void onFail(int code, String result) {
					T.showShort(MyApplication.getContext(), result);
				}
			}));
		}
	}
	
	/**
	 * Mirror of addFriend: it unfollows and lowers the shown fan count by one.
	 */
	private void deleteFriend(String contactId) {
		String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
		if (userId != null) {
			String params = Common.CreateJsonData(
					new String[]{"contactId", "" + contactId},
					new String[]{"userId", "" + userId});
			ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.deleteFriend, params, new OnHttpLinstener() {
				
				@Override
				public void onSuccess(int code, String result) {
					btn_addFriend.setSelected(false);
					btn_addFriend.setText("+关注");
					if (info != null) {
						info.isFriend = 0;
						txt_fans.setText(String.valueOf(--info.fansNum));
					}
				}
				
				@Override
				public void onFail(int code, String result) {
					T.showShort(MyApplication.getContext(), result);
				}
			}));
		}
	}
	
	
	/**
	 * Sets up the grid and paging before the first request. The adapter wraps the shared list, the
	 * header goes above the items, and RecyclerMode.BOTTOM drives paging from the bottom of the
	 * list through onLoadMore.
	 */
	private void loadRefresh(View headView) {
		
		adapter = new OtherVideoListAdapter(list);
		recyclerView.addItemDecoration(new MarginDecoration(this));
		recyclerView.setAdapter(adapter);
		 refreshRecyclerAdapterManager = RecyclerViewManager.with(adapter, new GridLayoutManager(this, 2));
		refreshRecyclerAdapterManager
				.setMode(RecyclerMode.BOTTOM)
				.addHeaderView(headView).setOnLoadMoreListener(new OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// The page is raised before the request, and the failure path in
						// getOtherVideoList lowers it back.
						page++;
						getOtherVideoList(userId, size);
					}
				}).setOnItemClickListener(new RefreshRecyclerViewAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(RecyclerView.ViewHolder holder, int position) {
						MineVideoInfo info = list.get(position);
						PlayActivity.start(OtherInfoActivity.this, info);
					}
				}).into(recyclerView,OtherInfoActivity.this);

		// Resets paging before the first request so it asks for page 0 and replaces any items.
		page	= 0;
		getOtherVideoList(userId, size);
	}
	

	/**
	 * Shape of the video list reply as parsed by Common.fromJson; only data is read.
	 */
	class MainJson {
		ArrayList<MineVideoInfo> data;
	}
	
	/**
	 * Shape of the profile reply; only data is passed on to setInfo.
	 */
	class MainUserInfoJson {
		PersonRankInfo data;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 and 1 are skipped and later ones map to list index position minus 2; for
		// example, position 5 opens list.get(3).
		if (position >= 2) {
			PlayActivity.start(this, list.get(position - 2));
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left:
			finishActivity();
			break;
		case R.id.img_head: // 查看个人大头照
			ImageHeadActivity.start(headPortrait);
			break;
		case R.id.btn_addFriend:
			// The button's selected state decides the request, so the action sent always matches
			// the label the button currently shows.
			if (btn_addFriend.isSelected()) { // 删除好友
				deleteFriend(userId);
			} else { // 添加好友
				addFriend(userId);
			}
			break;
		case R.id.btn_follow: // 关注
			MineAttentionActivity.start(userId, 1);
			break;
		case R.id.btn_fans: // 粉丝
			MineFansActivity.start(userId, 1);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finishActivity so the caller still receives the follow state and the
		// position.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();

		}
		return true;
	}
	
	public void finishActivity(){
		Intent data = new Intent();
		// Uses info.isFriend once the profile has loaded, and otherwise 1 or 0 from the button.
		// Example: the profile never loaded but a follow succeeded, so the button is selected and
		// 1 is returned.
		data.putExtra("isFriend", info == null ? btn_addFriend.isSelected() ? 1 : 0 : info.isFriend);
		data.putExtra("position", position);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
