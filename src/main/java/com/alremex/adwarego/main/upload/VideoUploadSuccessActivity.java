/*
 * Shows the uploaded video's thumbnail and lets the user share it through the Umeng share helper
 * or copy its share link. onCreate reads the extras that start packed and loads the thumbnail. It
 * then builds a UMShareUtil whose link is a fixed base address followed by videoId. onClick sends
 * taps either to the helper or to the clipboard copy. The share listener reports each outcome with
 * a toast, and a successful share is recorded through Common.addVideoShare. onActivityResult
 * passes results on to the helper so the share SDK can finish its flow.
 */
package com.alremex.adwarego.main.upload;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseFragmentActivity;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.tools.UMShareUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 视频上传成功分享页面
 */
public class VideoUploadSuccessActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Filled from the intent extras in onCreate; videoId is the one value used both in the share
	 * link and in the share-count report.
	 */
	private String videoId, title, content, url, imageUrl;
	/**
	 * Null until initShareParams runs in onCreate; onActivityResult checks for null before using
	 * it.
	 */
	private UMShareUtil umShareUtil;

	/**
	 * The caller gets RESULT_OK, under requestCode, whenever this page closes through the
	 * back arrow, the delete button or the back key.
	 */
	public static void start(Activity context, String videoId,String title,
			 String content, String url, String imageUrl,int requestCode) {
		context.startActivityForResult(new Intent(context,
				VideoUploadSuccessActivity.class)
				.putExtra("videoId", videoId).putExtra("title", title)
				.putExtra("content", content).putExtra("url", url)
				.putExtra("imageUrl", imageUrl),requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen stays on for as long as this page is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video_upload_success);
		ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
		bar_left.setImageResource(R.drawable.ic_back_bg);
		bar_left.setOnClickListener(this);
		ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
		bar_right.setImageResource(R.drawable.ic_delete_btn);
		bar_right.setOnClickListener(this);
		((TextView) findViewById(R.id.bar_title)).setText("发布");
		ImageView img_thumbnail = (ImageView) findViewById(R.id.img_thumbnail);
		Intent intent = getIntent();
		videoId = intent.getStringExtra("videoId");
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		url = intent.getStringExtra("url");
		imageUrl = intent.getStringExtra("imageUrl");
		ImageUtil.loadImage(img_thumbnail, imageUrl);
		
		// The share link is built from videoId rather than from the url extra, so every share
		// target and the copy button point at the same page.
		initShareParams(title, content, "http://www.share-site.example/share.html?id="+videoId, imageUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left:
			finishUpload();
			break;
		case R.id.bar_right:
			finishUpload();
			break;
		case R.id.layout_share_wx:
			// The two WeChat targets are given the link directly, while the Sina, QQ and Qzone
			// calls take no argument and rely on the values set through initParams.
			umShareUtil.shareWX("http://www.share-site.example/share.html?id="+videoId);
			break;
		case R.id.layout_share_wxcircle:
			umShareUtil.shareWXCircle("http://www.share-site.example/share.html?id="+videoId);
			break;
		case R.id.layout_share_sina:
			umShareUtil.shareSina();
			break;
		case R.id.layout_share_qq:
			umShareUtil.shareQQ();
			break;
		case R.id.layout_share_qzone:
			umShareUtil.shareQzone();
			break;
		case R.id.layout_copy:
			CopyText("http://www.share-site.example/share.html?id="+videoId);
			break;
		}
	}

	/**
	 * The result is set before finish so the caller's onActivityResult receives RESULT_OK rather
	 * than the default cancel.
	 */
	private void finishUpload() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so it closes only through finishUpload. Other keys
		// return false without calling super, so the base class never sees them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishUpload();
			return true;
		}
		return false;
	}
	
	/**
	 * Each call creates a new helper and replaces the previous one. The listener is attached
	 * before initParams.
	 */
	public void initShareParams(String title,String content,String url,String imageUrl) {
		
		umShareUtil = new UMShareUtil(this);
		umShareUtil.setUMShareListener(mShareListener);
		umShareUtil.initParams(url,imageUrl,title,content);
		
		
	}
	
	public void CopyText(String str) {
		// An empty or null string only shows the failure toast and leaves the clipboard as it was.
		if (TextUtils.isEmpty(str)) {
			T.showCenter("复制失败");
		} else {
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(str);
			T.showCenter("复制成功，可以发给朋友们了。");
		}

	}

	/**
	 * onStart does nothing; of the other three callbacks, only onResult reports to the server.
	 */
	private UMShareListener mShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(getApplicationContext(), "分享成功",
					Toast.LENGTH_SHORT).show();
			Common.addVideoShare(videoId);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			// The throwable's message is appended to the toast, and the text reads "null" when the
			// throwable has none.
			Toast.makeText(getApplicationContext(), "分享失败" + t.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(getApplicationContext(), "分享取消",
					Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on only while the helper exists and the page is not already closing.
		if(umShareUtil!=null&&!isFinishing()){
			umShareUtil.onActivityResult(requestCode, resultCode, data);
		}
	}

}
