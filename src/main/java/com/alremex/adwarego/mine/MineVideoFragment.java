/*
 * Shows the signed-in user's own videos in a pull-to-refresh list that loads more pages, filters
 * by keyword, opens a video on tap and offers a confirm-then-request dialog on long press. Refresh
 * and load-more both post a delayed runnable on the main-thread Handler that calls getVideoList,
 * which queues a JSON request on the thread pool; its callback replaces the list for page 0 or
 * appends to it, then redraws the adapter. The fields page and keyWord are shared: refresh resets
 * both, search resets page, and load-more increments page. onActivityResult applies the edit or
 * removal reported back from the player screen.
 */
package com.alremex.adwarego.mine;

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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.dialog.MessageDouBtnDialog;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.video.PlayActivity;
import com.alremex.adwarego.widget.BaseMyListViewAdapter;
import com.alremex.adwarego.widget.refresh.AdGoHeader;
import com.alremex.adwarego.widget.refresh.GetMoreListView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class MineVideoFragment extends Fragment implements OnItemClickListener,OnItemLongClickListener{

	GetMoreListView listview;
	/**
	 * Backing data, handed to the adapter at construction, so every change here must be followed
	 * by notifyDataSetChanged to show.
	 */
	ArrayList<MineVideoInfo> list = new ArrayList<MineVideoInfo>();
	private PtrFrameLayout ptr;
    private Handler handler;
    /**
     * Zero-based index of the page last requested; a response for page 0 replaces the list instead
     * of appending.
     */
    private  int page = 0;
    private final int size = 20;
    /**
     * Last keyword sent, kept so that load-more asks for further pages of the same search.
     */
    private String keyWord = "";
	private int type;
	/**
	 * Row index captured on long press and read only when the dialog is confirmed.
	 */
	private int deletePosition;
	/**
	 * A single dialog is reused for every long press; its click listener is attached in
	 * initDeleteDialog.
	 */
	private MessageDouBtnDialog deleteDialog = MessageDouBtnDialog.newInstance("视频删除后，视频产生的收益会归零\n是否确认删除该视频?");
	/**
	 * Target shape for Common.fromJson; only the data array of the response is read.
	 */
	class MainJson
	{
		ArrayList<MineVideoInfo> data;
	}

	/**
	 * The type goes into the arguments Bundle so it survives fragment recreation; initView reads
	 * it back and every list request sends it.
	 */
	public static MineVideoFragment newInstance(int type){
		MineVideoFragment f=new MineVideoFragment();
		Bundle bundle=new Bundle();
		bundle.putInt("type", type);
		f.setArguments(bundle);
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine_video,container,false);
		initView(view);
		return view;
	}

	/**
	 * The type is read before loadRefresh so that the first scheduled request already carries it.
	 */
	private void initView(View view) {
		listview = (GetMoreListView) view.findViewById(R.id.rank_listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
		initDeleteDialog();
		type = getArguments().getInt("type");
		loadRefresh(view);
	}
	public void searchVideo(String keyWord){

		this.keyWord = keyWord;
		// A search starts again from page 0, which clears the list.
		getVideoList(keyWord,type,page = 0,size);
	}
	/**
	 * Binds one row per video; the counts are turned into text by string concatenation.
	 */
	private BaseMyListViewAdapter<MineVideoInfo> adapter = new BaseMyListViewAdapter<MineVideoInfo>(list) {
		public View getView(ArrayList<MineVideoInfo> list, int position, View convertView, ViewGroup parent) {
			convertView = getConvertView(getActivity(), convertView, parent,R.layout.item_mine_video);
			TextView textView = findViewById(convertView, R.id.item_name);
			ImageView img_head = findViewById(convertView, R.id.img_head);
			TextView item_dianji = findViewById(convertView,R.id.item_dianji);
			TextView item_xin = findViewById(convertView,R.id.item_xin);
			TextView item_money = findViewById(convertView,R.id.item_money);
			TextView txt_activity_title = findViewById(convertView,R.id.txt_activity_title);
			MineVideoInfo info = list.get(position);
			textView.setText(info.videoTitle);
			item_dianji.setText(""+info.getClickCount());
			item_xin.setText(""+info.getClickLikeNum());
			item_money.setText(""+info.amountMoney);
			ImageUtil.loadImage(img_head,  info.videoCoverUrl+"?imageView2/1/w/500/h/250/q/75%7Cimageslim");
			// The empty branch matters because rows are recycled: without it a row could keep an
			// earlier video's activity title.
			if(!TextUtils.isEmpty(info.activityTitle))txt_activity_title.setText("活动:"+info.activityTitle);
			else txt_activity_title.setText("");
			return convertView;
		}
	};
	/**
	 * The page parameter is final so the callback compares against the page this request asked
	 * for, not the field, which load-more or refresh may have changed since.
	 */
	private void getVideoList(String keyWord,int type,final int  page,int size){
		String userId = LoginUtil.getUserIdOrLogin(getActivity());
		if(TextUtils.isEmpty(userId))return;
		String params = Common.CreateJsonData(new String[] {"keyWord",""+keyWord},new String[] {"page",""+page},new String[] {"size",""+size},new String[] {"type",""+type},
				new String[] {"userId",""+userId});
		ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getVideoList, params,new OnHttpLinstener() {
			
			@Override
			public void onSuccess(int code, String result) {
				// The refresh header is stopped first on both paths, so it stops spinning even
				// when the body can't be parsed.
				ptr.refreshComplete();
				
				MainJson mainJson  = Common.fromJson(result, MainJson.class);
				// Clearing happens before the null check, so a page-0 response that parses to
				// nothing still empties the list.
				if(page==0){
					list.clear();
				}
				if(mainJson!=null&&mainJson.data!=null)
				{
					list.addAll(mainJson.data); 
					adapter.notifyDataSetChanged(); 
					if(page==0&&list.size()==0){
						T.showCenter("未搜索到信息");
					}
					// A short page ends paging: 7 items calls setNoMore, while a full 20 calls
					// getMoreComplete and keeps load-more enabled.
					if(mainJson.data.size()<10){
						listview.setNoMore();
					}else
						listview.getMoreComplete();
				}else
					adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFail(int code, String result) {
				ptr.refreshComplete();
				// Undoes the increment made before a load-more request, e.g. a failed page 3
				// leaves page at 2; a failed refresh at page 0 stays at 0.
				if (page > 0) MineVideoFragment.this.page--;
				listview.getMoreComplete();
				T.showShort(getActivity(), result);
			}
		}));
	 
		
	}
	/**
	 * The position is checked against the current size because the list may have changed since the
	 * long press.
	 */
	private void updateUserVideo(final int position){

		if(position<list.size()){
			final MineVideoInfo mineVideoInfo = list.get(position);
			if(mineVideoInfo == null)return;
			String userId = LoginUtil.getUserIdOrLogin(getActivity());
			if(TextUtils.isEmpty(userId))return;
			String params = Common.CreateJsonData(new String[] {"videoId",""+mineVideoInfo.videoId},new String[] {"userId",""+userId});
			ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.updateUserVideo, params,new OnHttpLinstener() {

				@Override
				public void onSuccess(int code, String result) {
					// The row itself, not its index: a refresh may have changed the list meanwhile.
					list.remove(mineVideoInfo);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFail(int code, String result) {
					T.showShort(getActivity(), result);
				}
			}));
		}
	}

	/**
	 * The Handler is created here, during onCreateView, so it posts to the main thread;
	 * autoRefresh after 100 ms fires onRefreshBegin, and the first load then takes the same path
	 * as a manual pull.
	 */
	@SuppressLint("ResourceAsColor")
	private void loadRefresh(View view) {

		handler = new Handler();
		ptr = (PtrFrameLayout) view.findViewById(R.id.ptr_main);
		AdGoHeader header = new AdGoHeader(getActivity());
		ptr.setHeaderView(header);
		ptr.addPtrUIHandler(header);
		ptr.setPtrHandler(new PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null) return;   // detached meanwhile
						// Re-enables load-more after an earlier short page called setNoMore.
						listview.setHasMore();
						page=0;
						keyWord = "";
						((MineVideoActivity)getActivity()).setKeyWord("");
						getVideoList(keyWord,type,page,size);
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
						if (getActivity() == null) return;   // detached meanwhile
						// The page is incremented before the request, and taken back if it fails.
						// A refresh or a search sets it back to 0.
						getVideoList(keyWord,type,++page,size);
					}
				}, 500);
			}

		});
		// Starts the first load once the layout has had a moment to attach.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptr.autoRefresh();
			}
		}, 100);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards against a position that lies beyond the loaded data.
		if(position<list.size()){
			PlayActivity.startByFragment(this,list.get(position), position);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The player reports type 0 for edited info and any other non-negative type for removal; a
		// missing extra gives -1 and nothing changes.
		int type = data.getIntExtra("type", -1);
		int position = data.getIntExtra("position", -1);
		if(type>=0&&position>=0&&list.size()>position){
			L.e("update info "+type+":"+position);
			if(type==0){
				MineVideoInfo newInfo = (MineVideoInfo) data.getSerializableExtra("info");
				MineVideoInfo info = list.get(position);
				info.updateInfo(newInfo);
				adapter.notifyDataSetChanged();
			}else{
				list.remove(position);
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Returning false for positions beyond the data lets the event pass on; returning true
		// consumes it so no click follows.
		if(position>=list.size())return false;
		deletePosition = position;
		deleteDialog.show(getChildFragmentManager(), "deleteDialog");
		return true;
	}
	/**
	 * The listener reads deletePosition when it is clicked, so it acts on the row from the latest
	 * long press.
	 */
	private void initDeleteDialog() {
		deleteDialog
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateUserVideo(deletePosition);
					}
				});

	}
}
