/*
 * Shows the user's comment messages as a pull-to-refresh, load-more list and lets the user reply
 * to one or open its video. Refresh and load-more both call getUserCommentList, which posts a
 * paged request. Its callbacks fill the list the adapter renders and set the list view's load-more
 * state. Tapping a row's text or cover opens a choice dialog: one choice leads to a text dialog
 * whose text goes to addCommentReply, the other to the video player. The page field is the paging
 * cursor shared by refresh, load-more and the failure handler.
 */
package com.alremex.adwarego.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alremex.adwarego.Config;
import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseActivity;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.tools.TimeTool;
import com.alremex.adwarego.video.PlayActivity;
import com.alremex.adwarego.widget.BaseMyListViewAdapter;
import com.alremex.adwarego.widget.CommentDialog;
import com.alremex.adwarego.widget.CommentDialog.OnCommentListener;
import com.alremex.adwarego.widget.EditTextDialog;
import com.alremex.adwarego.widget.EditTextDialog.OnEditListener;
import com.alremex.adwarego.widget.RoundImageView;
import com.alremex.adwarego.widget.refresh.AdGoHeader;
import com.alremex.adwarego.widget.refresh.GetMoreListView;
import com.umeng.message.push.PushUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class MineCommentMsgActivity extends BaseActivity implements OnClickListener {
	/**
	 * Shared with the adapter by reference. It is declared above the adapter field, so it is
	 * already set when the adapter's initializer runs. Replies clear it on page 0 and append to it
	 * otherwise.
	 */
	private ArrayList<CommentMsg> list = new ArrayList<>();
	class MainJson{
		ArrayList<CommentMsg> data;
	}

	/**
	 * The application context is not an Activity, so startActivity from it needs
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void start() {
		Context context = MyApplication.getContext();
		context.startActivity(new Intent(context, MineCommentMsgActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_comment_msg);
		initView();
	}

	private void initView() {
		ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
		bar_left.setImageResource(R.drawable.ic_back_bg);
		bar_left.setOnClickListener(this);
		((ImageButton) findViewById(R.id.bar_right)).setVisibility(View.GONE);
		TextView bar_title = (TextView) findViewById(R.id.bar_title);
		bar_title.setText("评论");
		listview = (GetMoreListView) findViewById(R.id.system_listview);
		listview.setAdapter(adapter);
		loadRefresh();
	}

	private GetMoreListView listview;
	private PtrFrameLayout ptr;

	@SuppressLint("ResourceAsColor")
	private void loadRefresh() {
		// Must exist before any of the callbacks below run, since each one posts through it; it is
		// bound to the main thread's looper.
		handler = new Handler();
		ptr = (PtrFrameLayout) findViewById(R.id.ptr_main);
		AdGoHeader header = new AdGoHeader(this);
		ptr.setHeaderView(header);
		ptr.addPtrUIHandler(header);
		// 设置下拉刷新回调,使用方法与Android自带的SwipeRefreshLayout很像
		ptr.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
				// After a 500 ms delay, reloads page 0 and resets the page field in the same call,
				// so a later load-more continues from page 1.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getUserCommentList(page = 0, size);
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
						// Pre-increment advances the page field before the request (a failure takes
						// it back). The first load-more after a refresh asks for page 1.
						getUserCommentList(++page, size);
					}
				}, 500);
			}
		});

		// Starts the first load 100 ms after setup by simulating a pull, which runs onRefreshBegin
		// and so loads page 0.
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
		case R.id.bar_left:
			finish();
			break;
		}
	}

	private Handler handler;
	/**
	 * Index of the last page requested, starting at 0. Refresh sets it to 0, load-more increments
	 * it, and a failed load-more decrements it again.
	 */
	private int page = 0;
	private final int size = 20;

	/**
	 * The page and size parameters are this request's captured values, while
	 * MineCommentMsgActivity.this.page is the shared cursor. No request is made when
	 * getUserIdOrLogin yields null.
	 */
	private void getUserCommentList(final int page, final int size) {
		String userId = LoginUtil.getUserIdOrLogin(this);
		if (userId == null) {
			return;
		}
		String params = Common.CreateJsonData(new String[] { "size", size + "" }, new String[] { "page", page + "" },
				new String[] { "userId", userId });
		ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getUserCommentList, params, new OnHttpLinstener() {
			@Override
			public void onSuccess(int code, String result) {
				ptr.refreshComplete();
				MainJson mainJson = Common.fromJson(result, MainJson.class);
				if (mainJson != null && mainJson.data != null) {
					if (page == 0) {
						list.clear();
					}
					list.addAll(mainJson.data);
					adapter.notifyDataSetChanged();
					// A short page ends paging. For example, asking for 20 and getting 12 turns
					// load-more off, while getting exactly 20 keeps it on.
					if (mainJson.data.size() < size) {
						listview.setNoMore();
					} else {
						listview.setHasMore();
					}
				}else{
					listview.setNoMore();
				}
				// Every successful reply, parsed or not, clears both counters in PushUtil.
				PushUtil.pushComMsgNum = 0;
				PushUtil.pushReplyMsgNum = 0;
			}

			@Override
			public void onFail(int code, String result) {
				ptr.refreshComplete();
				// Rolls back a failed load-more's pre-increment so a retry asks for the same page;
				// page 0 is left as is. setHasMore keeps load-more available for that retry.
				if (page > 0) MineCommentMsgActivity.this.page--;
				listview.setHasMore();
				T.showShort(getApplicationContext(), result);
			}
		}));
	}

	class CommentMsg extends MineVideoInfo {
		public String atUserId;
		public String commentContent;
		public String commentNickName;
		public String atNickName;
		public String commentId;
		public String commentHeadPortrait;
		public String commentUserId;
		public int isReply;
	}

	private BaseMyListViewAdapter<CommentMsg> adapter = new BaseMyListViewAdapter<CommentMsg>(list) {
		@Override
		public View getView(ArrayList<CommentMsg> list, int position, View convertView, ViewGroup parent) {
			convertView = getConvertView(MineCommentMsgActivity.this, convertView, parent, R.layout.item_comment_msg);
			RoundImageView item_head = (RoundImageView) findViewById(convertView, R.id.item_head);
			TextView comment_name = (TextView) findViewById(convertView, R.id.comment_name);
			TextView item_content = (TextView) findViewById(convertView, R.id.item_content);
			TextView item_time = (TextView) findViewById(convertView, R.id.item_time);
			ImageView img_video = (ImageView) findViewById(convertView, R.id.img_video);
			LinearLayout layout_msg = (LinearLayout) findViewById(convertView, R.id.layout_msg);
			
			final CommentMsg msg = list.get(position);
			ImageUtil.loadImageHead(item_head,msg.commentHeadPortrait);
			comment_name.setText(msg.commentNickName);
			String txt;
			// isReply 0 addresses atNickName; any other value uses the nickName inherited from
			// MineVideoInfo.
			if (msg.isReply == 0) {
				txt = "回复@" + msg.atNickName + ":";
			} else {
				txt = "回复@" + msg.nickName + ":";
			}
			SpannableStringBuilder builder = new SpannableStringBuilder(txt + msg.commentContent);
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.my_blue));
			// Colors from index 2, just past the two-character prefix, to the end of the prefix,
			// so only the "@name:" part is blue. For atNickName "Tom", txt has length 7 and the
			// span covers indices 2 through 6, "@Tom:".
			builder.setSpan(blueSpan, 2, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			item_content.setText(builder);
			item_time.setText(TimeTool.formatDisplayTime(msg.createTime, null));
			ImageUtil.loadImageBig(img_video, msg.videoCoverUrl + Config.QINIU_THUMB_300_300);
			
			// Copied into finals so the listeners below keep this row's values even when the view
			// is recycled.
			final String videoId = msg.videoId;
			final String commentId = msg.commentId;
			final String commentUserId = msg.commentUserId;
			final MineVideoInfo info = msg.getVideoInfo(); 
			
			item_head.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Common.goHead(commentUserId);
				}
			});
			OnClickListener openDialog = new OnClickListener() {
				@Override
				public void onClick(View v) {
					showCommentDialog(videoId,commentId,commentUserId,info);
				}
			};
			layout_msg.setOnClickListener(openDialog);
			img_video.setOnClickListener(openDialog);
			return convertView;
		}
	};
	

	/**
	 * Builds a new dialog on each call. Choice 0 opens the reply editor for this comment, choice 1
	 * opens the video in PlayActivity, and any other id does nothing.
	 */
	private synchronized void showCommentDialog(final String videoId, final String commentId, final String commentUserId, final MineVideoInfo info){
		CommentDialog commentDialog = new CommentDialog.Builder(this, new OnCommentListener() {
			@Override
			public void onClick(int id) {
				if (id == 0) {
					showEditDialog(videoId,commentId,commentUserId);
				} else if (id == 1) {
					PlayActivity.start(MineCommentMsgActivity.this, info);
				}
			}
		}).create();
		commentDialog.setCanceledOnTouchOutside(true);
		commentDialog.setCancelable(true);
		commentDialog.show();
	}
	
	private synchronized void showEditDialog(final String videoId, final String commentId, final String commentUserId){
		EditTextDialog editDialog = new EditTextDialog.Builder(this, new OnEditListener() {
			@Override
			public void onEdit(String text) {
				addCommentReply(videoId,commentId,commentUserId,text);
			}
		}).create();
		editDialog.setCanceledOnTouchOutside(true);
		editDialog.setCancelable(true);
		editDialog.show();
	}
	
	/**
	 * 添加评论回复
	 */
	public void addCommentReply(String videoId, String commentId, String commentUserId, String replyContent){
		// Checks run in this order: no user id shows a toast, an empty videoId returns silently,
		// then the reply must be non-empty and at most 300 chars as counted by String.length. Only
		// when all pass is a request posted. Its result appears as a centered toast: a fixed
		// message on success, the server's text on failure.
		String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
		if(TextUtils.isEmpty(userId)){
			T.showShort(MyApplication.getContext(), "未登录");
			return;
		}
		if (TextUtils.isEmpty(videoId)) {
			return;
		}
		if(TextUtils.isEmpty(replyContent)){
			T.showShort(MyApplication.getContext(), "您还未填写评论");
			return;
		}
		if(replyContent.length()>300){
			T.showShort(MyApplication.getContext(), "评论字数过多");
			return;
		}
		String params = Common.CreateJsonData(new String[] { "videoId", videoId + "" },new String[] { "userId", userId },
				new String[] { "commentId", commentId },new String[] { "commentUserId", commentUserId },
				new String[] { "replyContent", replyContent + "" });
		ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.addCommentReply, params, new OnHttpLinstener() {
			@Override
			public void onSuccess(int code, String result) {
				T.showCenter("回复成功");
			}

			@Override
			public void onFail(int code, String result) {
				T.showCenter(result);
			}
		}));
	}
	
}
