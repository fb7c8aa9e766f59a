/*
 * Shows the user's own videos in a pull-to-refresh grid with load-more, keyword search and
 * playback on tap, and lets rows be deleted through a per-row label shown when model is non-zero.
 * getVideoList and delUserVideo queue JSON requests on the thread pool; their callbacks update the
 * shared list, redraw the adapter and, when this page is visible to the user, call setRight on the
 * hosting MineVideoActivity with whether any videos remain. The fields page and keyWord are shared
 * by refresh, search and load-more, as in the list version. The host can read isLoaded and
 * getDataSize and switch model through setModel.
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
import com.alremex.adwarego.dialog.DialogMessageDouBtn;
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
import com.alremex.adwarego.widget.HeaderGridView;
import com.alremex.adwarego.widget.RoundImageView;
import com.alremex.adwarego.widget.refresh.AdGoHeader;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineVideoNewFragment extends Fragment implements OnItemClickListener,OnItemLongClickListener{

	private HeaderGridView listview;
	private ArrayList<MineVideoInfo> list = new ArrayList<MineVideoInfo>();
	private PtrFrameLayout ptr;
	private Handler handler;
	private  int page = 0;
	private final int size = 20;
	private String keyWord = "";
	private int type;
	private int deletePosition;
	private DialogMessageDouBtn deleteDialog;
	/**
	 * Zero hides each row's delete label; any other value shows it.
	 */
	int model = 0;
	/**
	 * Set on the first successful response and never reset, so it tells the host that at least one
	 * load has finished.
	 */
	boolean isLoaded = false;

	class MainJson
	{
		ArrayList<MineVideoInfo> data;
	}

	public static MineVideoNewFragment newInstance(int type){
		MineVideoNewFragment f=new MineVideoNewFragment();
		Bundle bundle=new Bundle();
		bundle.putInt("type", type);
		f.setArguments(bundle);
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine_video_new,container,false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		listview = (HeaderGridView) view.findViewById(R.id.gridview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
		type = getArguments().getInt("type");
		loadRefresh(view);
	}

	public int getModel() {
		return model;
	}

	/**
	 * Redrawing the adapter makes every visible row apply the new label visibility right away.
	 */
	public void setModel(int model) {
		this.model = model;
		adapter.notifyDataSetChanged();
	}
	public boolean isLoaded(){
		return isLoaded;
	}
	public int getDataSize(){
		return list.size();
	}

	/**
	 * Each bind attaches a new delete listener holding that row's position, replacing the one left
	 * on a recycled view.
	 */
	private BaseMyListViewAdapter<MineVideoInfo> adapter = new BaseMyListViewAdapter<MineVideoInfo>(list) {
		public View getView(ArrayList<MineVideoInfo> list, final int position, View convertView, ViewGroup parent) {
			convertView = getConvertView(getActivity(), convertView, parent,R.layout.item_my_video);
			ImageView image_good = (ImageView) convertView.findViewById(R.id.image_good);
			TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			ImageView image_vp = (ImageView) convertView.findViewById(R.id.image_vp);
			TextView txt_support = (TextView) convertView.findViewById(R.id.txt_support);
			RoundImageView head_image = (RoundImageView) convertView.findViewById(R.id.head_image);
			TextView txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			// The badge view is hidden on every row.
			image_good.setVisibility(View.GONE);
			TextView txt_delete = (TextView) convertView.findViewById(R.id.txt_delete);
			txt_delete.setVisibility(model==0?View.GONE:View.VISIBLE);
			txt_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delUserVideo(position);
				}
			});
			MineVideoInfo mineVideoInfo = list.get(position);
			txt_title.setText(mineVideoInfo.videoTitle);
			txt_support.setText(""+mineVideoInfo.getClickLikeNum());
			ImageUtil.loadImage(image_vp, mineVideoInfo.videoCoverUrl + "?imageView2/1/w/500/h/250/q/75%7Cimageslim");
			ImageUtil.loadImageHead(head_image,mineVideoInfo.headPortrait+"");
			txt_name.setText(mineVideoInfo.nickName);
			return convertView;
		}
	};

	/** Reloads from page 0 with the keyword, which load-more then keeps. */
	public void search(String keyWord){
		this.keyWord = keyWord;
		page = 0;
		getVideoList(keyWord, type, page, size);
	}

	/**
	 * The request carries the keyword. An empty user id sends nothing.
	 */
	private void getVideoList(String keyWord,int type,final int  page,int size){
		String userId = LoginUtil.getUserIdOrLogin(getActivity());
		if(TextUtils.isEmpty(userId))return;
		String params = Common.CreateJsonData(new String[] {"page",""+page},new String[] {"size",""+size},new String[] {"type",""+type},
				new String[] {"userId",""+userId},new String[] {"keyWord",keyWord});
		ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getMyVideoList, params,new OnHttpLinstener() {

			@Override
			public void onSuccess(int code, String result) {
				// Set before parsing, so even an empty or unparsable response counts as loaded.
				isLoaded = true;
				ptr.refreshComplete();

				MainJson mainJson  = Common.fromJson(result, MainJson.class);
				// Clearing before the null check means a page-0 response with no data empties the
				// grid.
				if(page==0){
					list.clear();
				}
				if(mainJson!=null&&mainJson.data!=null)
				{
					list.addAll(mainJson.data);
					adapter.notifyDataSetChanged();
					if(mainJson.data.size()<10){
					}
					// Only the page the user is looking at updates the host's right control: shown
					// when videos remain, hidden when the list is empty.
					if (getUserVisibleHint()) {
						if (list.size() == 0) {
							((MineVideoActivity)getActivity()).setRight(false);
						}else{
							((MineVideoActivity)getActivity()).setRight(true);
						}
					}
				}else
					adapter.notifyDataSetChanged();
			}

			@Override
			public void onFail(int code, String result) {
				ptr.refreshComplete();
				T.showShort(getActivity(), result);
			}
		}));


	}
	/**
	 * The body has the form {"userId":…,"videoIdList":[{"videoId":…,"type":…}]}, holding exactly
	 * one video entry.
	 */
	private void delUserVideo(final int position){

		if(position<list.size()){
			MineVideoInfo mineVideoInfo = list.get(position);
			if(mineVideoInfo == null)return;
			String userId = LoginUtil.getUserIdOrLogin(getActivity());
			if(TextUtils.isEmpty(userId))return;
			String params =null;
				try {
					JSONObject object = new JSONObject();
					object.put("userId",userId);
					JSONArray videoIdList = new JSONArray();
					JSONObject videoObj = new JSONObject();
					videoObj.put("videoId",""+mineVideoInfo.videoId);
					videoObj.put("type",""+type);
					videoIdList.put(videoObj);
					object.put("videoIdList",videoIdList);
					params = ""+object;
				} catch (JSONException e) {
					e.printStackTrace();
				}

			ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.delUserVideo, params,new OnHttpLinstener() {

				@Override
				public void onSuccess(int code, String result) {
					// Removes by the index bound when the label was clicked, after checking that
					// it is still inside the list.
					if(position<list.size()){
						list.remove(position);
					}

					adapter.notifyDataSetChanged();
					if (getUserVisibleHint()) {
						if (list.size() == 0) {
							((MineVideoActivity)getActivity()).setRight(false);
						}else{
							((MineVideoActivity)getActivity()).setRight(true);
						}
					}
				}


				@Override
				public void onFail(int code, String result) {
					T.showShort(getActivity(), result);
				}
			}));
		}
	}

	/**
	 * Same refresh set-up as the list version; the Handler is created on the main thread during
	 * onCreateView.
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
						page=0;
						keyWord = "";
						// Skips the request when the fragment has been detached during the 500 ms
						// delay, since the host activity is needed.
						if(getActivity()!=null) {
							((MineVideoActivity) getActivity()).setKeyWord("");
							getVideoList(keyWord, type, page, size);
						}
					}
				}, 500);
			}
		});
		listview.setOnGetMoreListener(new HeaderGridView.OnGetMoreListener() {

			@Override
			public void onGetMore() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The page is incremented before the request; a refresh or a search sets
						// it back to 0.
						getVideoList(keyWord, type, ++page, size);
					}
				}, 50);
			}

		});
		// The automatic refresh drives the first load through onRefreshBegin.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptr.autoRefresh();
			}
		}, 100);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(position<list.size()){
			PlayActivity.startByFragment(this,list.get(position), position);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int type = data.getIntExtra("type", -1);
		int position = data.getIntExtra("position", -1);
		// Type 0 copies edited info into the row; any other non-negative type removes it, and a
		// missing extra (-1) leaves the grid unchanged.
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
		// Positions beyond the data are not consumed; otherwise the index is stored for a later
		// deletion and the event is consumed.
		if(position>=list.size())return false;
		deletePosition = position;
		return true;
	}
	private void showDialog(){
		// Any open dialog is dismissed first so at most one confirmation is shown; the new
		// dialog's button deletes the row at deletePosition.
		if(deleteDialog!=null) deleteDialog.dismiss();
		deleteDialog 	= DialogMessageDouBtn.newInstance(getActivity(),"是否确认删除该视频?");
		deleteDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delUserVideo(deletePosition);
			}
		});
		deleteDialog.show();

	}
}
