/*
 * Shows a ranking of users in a pull-to-refresh list that loads 20 per page and stops at 100
 * entries; createFragment hands out a single retained instance. Pull-to-refresh and load-more each
 * post a call to personRankList after a 500 ms delay. personRankList sends the page and merges the
 * reply into the shared list behind the adapter, and the page field decides whether the reply
 * replaces or extends the list. Tapping a row opens that user's profile for a result, and
 * onActivityResult writes the returned follow state back into that row.
 */
package com.alremex.adwarego.rank;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.common.SearchFriendActivity;
import com.alremex.adwarego.entity.PersonRankInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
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

/**
 * 排行榜界面
 *
 */
public class RankFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Server page size; a shorter reply means the last page.
	 */
	private	final int	size	= 20;
	/**
	 * Display cap: once the list holds this many entries, load-more shows a notice instead of
	 * sending a request.
	 */
	private final int MAXSize = 100;
	private	GetMoreListView		listview;
	private ArrayList<PersonRankInfo> list = new ArrayList<PersonRankInfo>();
	
	private Handler		handler;
	private PtrFrameLayout	ptr;
	/**
	 * Search keyword sent with each request; it is reset to empty on every pull-to-refresh and is
	 * not set anywhere else in this class.
	 */
	private String	 keyWord	= "";
	private int page = 0;
	/**
	 * Ranking type sent as given; it stays 0 in this class.
	 */
	private int type = 0;
	
	/**
	 * Returns the same instance each time; the holder class creates it when first used.
	 */
	public static Fragment createFragment() {
		return SingletonHolder.instance;
	}
	
	private static class SingletonHolder {
		private static RankFragment instance = new RankFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the fragment, its list and its paging state across activity re-creation.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rank_fragment, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		ImageButton imgLeft = (ImageButton) view.findViewById(R.id.bar_left);
		imgLeft.setVisibility(View.INVISIBLE);
		ImageButton imgRight = (ImageButton) view.findViewById(R.id.bar_right);
		imgRight.setImageResource(R.drawable.ic_add_friend);
		imgRight.setOnClickListener(this);
		TextView txtMid = (TextView) view.findViewById(R.id.bar_title);
		txtMid.setText("排行");
		listview = (GetMoreListView) view.findViewById(R.id.rank_listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		
		loadRefresh(view);
	}
	
	/**
	 * keyWord, page and type are sent as given, while the reply handler reads the page field, not
	 * this parameter, to decide on clearing and the empty notice.
	 */
	private void personRankList(String keyWord, int page, final int size, int type) {
		// the 100-entry cap only stops loading more pages, a refresh (page 0) still runs
		if (page > 0 && list.size() >= MAXSize) {
			listview.setNoMore("排行只显示前100名用户");
		} else {
			// A logged-out user is sent as an empty userId.
			String userId = LoginUtil.getUserId(getActivity().getApplicationContext());
			if (TextUtils.isEmpty(userId)) {
				userId = "";
			}
			String params = Common.CreateJsonData(new String[] { "userId", userId },
					new String[] { "keyWord", "" + keyWord } ,
					new String[] { "page", "" + page }, new String[] { "size", "" + size }, new String[] { "type", "" + type });
			ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.personRankList, params, new OnHttpLinstener() {
				
				@Override
				public void onSuccess(int code, String result) {
					
					MainJson mainJson = Common.fromJson(result, MainJson.class);
					if (mainJson != null && mainJson.data != null) {
						// Page 0 replaces the list; later pages append to it.
						if (RankFragment.this.page == 0) {
							list.clear();
						}
						list.addAll(mainJson.data);
						adapter.notifyDataSetChanged();
						// The empty notice shows only when a first page returns nothing.
						if (RankFragment.this.page == 0 && list.size() == 0) {
							T.showCenter("未搜索到信息");
						}
						ptr.refreshComplete();
						// Example: after pages 0 to 4 with 20 rows each, the list holds 100, so
						// the cap message replaces load-more even though the last reply was full.
						if(list.size() >= MAXSize) {
							listview.setNoMore("排行只显示前100名用户");
						} else {
							if (mainJson.data.size() < size) {
								listview.setNoMore();
							} else {
								listview.getMoreComplete();
							}
						}
					}
				}
				
				@Override
				public void onFail(int code, String result) {
					T.showShort(getActivity(), result);
					ptr.refreshComplete();
					// Both indicators are reset because the failed request may have come from a
					// pull or from a load-more, and the page is lowered so the next load-more
					// repeats it.
					listview.getMoreComplete();
					if (RankFragment.this.page > 0)
						RankFragment.this.page--;
				}
			}));
		}
	}
	
	class MainJson {
		ArrayList<PersonRankInfo> data;
	}
	
	@SuppressLint("ResourceAsColor")
	private void loadRefresh(View view) {
		handler	= new Handler();
		ptr	= (PtrFrameLayout) view.findViewById(R.id.ptr_main);
		AdGoHeader header  = new AdGoHeader(getActivity());
		ptr.setHeaderView(header);
		ptr.addPtrUIHandler(header);
		ptr.setPtrHandler(new PtrDefaultHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Turns load-more back on after an earlier end-of-list or cap turned it
						// off.
						listview.setHasMore();
						RankFragment.this.page = 0;
						RankFragment.this.keyWord = "";
						personRankList(RankFragment.this.keyWord, RankFragment.this.page, size, type);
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
						// The page is raised before the call, and a failed request lowers it back.
						personRankList(RankFragment.this.keyWord, ++page, size, type);
					}
				}, 500);
			}
		});
		// Starts the first load 100 ms after the view is built by opening the refresh header,
		// which runs onRefreshBegin.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ptr.autoRefresh();																								
				
			}					
		}, 100);
		
	}
	
	/**
	 * Declared after list, so this field initializer receives the already created list.
	 */
	private	BaseMyListViewAdapter<PersonRankInfo>		adapter	= new BaseMyListViewAdapter<PersonRankInfo>(list) {

		@Override
		public View getView(ArrayList<PersonRankInfo> list, int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call; convertView is not reused.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_rank_list, parent, false);
			
			TextView item_rank		= (TextView) view.findViewById(R.id.txt_rank);
			TextView txt_rank_normal	= (TextView) view.findViewById(R.id.txt_rank_normal);
			TextView item_text		= (TextView) view.findViewById(R.id.item_text);
			ImageView item_head		= (ImageView) view.findViewById(R.id.item_head);
			TextView item_p_num		= (TextView) view.findViewById(R.id.item_p_num);
			TextView item_y_num		= (TextView) view.findViewById(R.id.item_y_num);
			TextView item_money		= (TextView) view.findViewById(R.id.item_money);
			
			PersonRankInfo info = list.get(position);
			
			// Rows 0 to 2 show a badge with ranks 1 to 3, and the rest show text; for example,
			// position 3 displays No.4.
			if (position < 3) {
				txt_rank_normal.setVisibility(View.GONE);
				item_rank.setVisibility(View.VISIBLE);
				item_rank.setText(String.valueOf(position + 1));
				item_rank.setBackgroundResource(position == 0 ? R.drawable.ic_rank_no1 : position == 1 ? R.drawable.ic_rank_no2 : position == 2 ? R.drawable.ic_rank_no3 : R.drawable.ic_rank_no);
			} else {
				txt_rank_normal.setVisibility(View.VISIBLE);
				item_rank.setVisibility(View.GONE);
				txt_rank_normal.setText("No." + String.valueOf(position + 1));
			}
			item_text.setText(info.nickName);
			item_p_num.setText(String.valueOf(info.totalNumber));
			item_y_num.setText(String.valueOf(info.greatNumber));
			// An empty or null balanceCount shows 0.
			item_money.setText(TextUtils.isEmpty(info.balanceCount) ? "0" : info.balanceCount);
			ImageUtil.loadImageHead(item_head, info.headPortrait);
			return view;
		}
	};

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past the size of the list are ignored.
		if (position < list.size()) {
			PersonRankInfo info = list.get(position);
			LoginUtil.getUserId(MyApplication.getContext());
			// The row index is sent as position so onActivityResult can find the same row.
			OtherInfoActivity.startForResult(this, info.userId, position);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_right:	// 搜索
			SearchFriendActivity.start(getActivity());
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are not checked; any result that carries valid extras is
		// applied.
		if (data != null) {
			int isFriend = data.getIntExtra("isFriend", -1);
			int position = data.getIntExtra("position", -1);
			L.e("isFriend:" + isFriend + " position:" + position);
			// Both extras must be present, and the position must still fall inside the list, which
			// may have been reloaded in the meantime.
			if (!(position < 0 || isFriend < 0 || position >= list.size())) {
				PersonRankInfo info = list.get(position);
				info.isFriend = isFriend;
				adapter.notifyDataSetChanged();
			}
		}
	}
	
}
