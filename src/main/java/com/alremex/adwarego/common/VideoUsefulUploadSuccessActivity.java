/*
 * Shows the screen reached after a video upload: a thumbnail, back and close buttons, and share
 * targets for the uploaded video. onCreate reads the five extras that start puts in, loads the
 * thumbnail and builds one UMShareUtil through initShareParams, with a share page link formed from
 * videoId. onClick then hands each tap to that helper or copies the same link to the clipboard.
 * The back button, the close button and the hardware back key all end in finishUpload. Share
 * outcomes come back through mShareListener, and onActivityResult passes activity results on to
 * the helper.
 */
package com.alremex.adwarego.common;

import android.app.Activity;
import android.content.ClipboardManager;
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

public class VideoUsefulUploadSuccessActivity extends  BaseFragmentActivity implements View.OnClickListener {
    /**
     * Created in initShareParams during onCreate; the share cases in onClick call it without a
     * check, while onActivityResult tests it for null.
     */
    private UMShareUtil umShareUtil;

    /**
     * Read back from the start extras in onCreate; videoId also forms the share and copy link and
     * is reported after a successful share.
     */
    private String videoId;
    private String title;
    private String content;
    private String url;
    private String imageUrl;

    /**
     * Opens the screen for a result; requestCode is the request code the caller will see in
     * onActivityResult, and RESULT_OK is returned on every exit path.
     */
    public static void start(Activity context, String videoId,String title,String content,String url ,String imageUrl, int requestCode) {
        context.startActivityForResult(
                new Intent(context, VideoUsefulUploadSuccessActivity.class)
                        .putExtra("videoId", videoId)
                        .putExtra("title", title)
                        .putExtra("content", content)
                        .putExtra("url", url)
                        .putExtra("imageUrl", imageUrl)

                , requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_useful_upload_success);
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setImageResource(R.drawable.ic_delete_btn);
        bar_right.setOnClickListener(this);
        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("发布");
        ImageView img_thumbnail = (ImageView) findViewById(R.id.img_thumbnail);

        Intent intent = getIntent();
        videoId=intent.getStringExtra("videoId");
        title=intent.getStringExtra("title");
        content=intent.getStringExtra("content");
        url=intent.getStringExtra("url");
        imageUrl= intent.getStringExtra("imageUrl");

        ImageUtil.loadImage(img_thumbnail,imageUrl);
        // The share link is the fixed page address with id set to videoId; the WX, WX circle and
        // copy cases build the same string again, while the other targets use what initParams
        // stored here.
        initShareParams(title,content,"http://www.videoshare.example/share.html?id="+videoId,imageUrl);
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
                umShareUtil.shareWX("http://www.videoshare.example/share.html?id="+videoId);
                break;
            case R.id.layout_share_wxcircle:
                umShareUtil.shareWXCircle("http://www.videoshare.example/share.html?id="+videoId);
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
                CopyText("http://www.videoshare.example/share.html?id="+videoId);
                break;
        }
    }

    /**
     * The result is set before finish, so the caller's onActivityResult sees RESULT_OK with the
     * requestCode it passed to start.
     */
    private void finishUpload() {
        setResult(RESULT_OK);
        VideoUsefulUploadSuccessActivity.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only for the back key, which finishes with RESULT_OK; for any other key it
        // returns false without calling super.onKeyDown.
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishUpload();
                flag = true;
                break;

        }
        return flag;
    }


    /**
     * 工具栏分享参数
     */
    public void initShareParams(String title, String content, String url, String imgUrl) {
        // Each call builds a fresh helper with mShareListener attached, then stores the link,
        // image, title and content it will share.
        umShareUtil = new UMShareUtil(this);
        umShareUtil.setUMShareListener(mShareListener);
        umShareUtil.initParams(url, imgUrl, title, content);
    }
    private UMShareListener mShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Only a completed share reports videoId through Common.addVideoShare; error and
            // cancel just show a toast.
            Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
            Common.addVideoShare(videoId);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getApplicationContext(), "分享失败" + t.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getApplicationContext(), "分享取消", Toast.LENGTH_SHORT).show();

        }
    };
    /**
     * 工具栏分享复制文本
     */
    public void CopyText(String text) {
        // Null or empty text shows a failure message and leaves the clipboard unchanged.
        if (TextUtils.isEmpty(text)) {
            T.showCenter("复制失败");
        } else {
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // 将文本内容放到系统剪贴板
            cm.setText(text);
            T.showCenter("复制成功，可以发给朋友们了。");
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the helper only while it exists and this screen is not finishing, so
        // anything arriving after finishUpload is ignored.
        if (umShareUtil != null && !this.isFinishing()) {
            umShareUtil.onActivityResult(requestCode, resultCode, data);
        }
    }
}
