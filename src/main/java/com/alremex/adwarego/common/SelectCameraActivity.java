/*
 * Lets the user get a video for upload in one of three ways: record with the camera, pick a file
 * from storage, or record through the title bar's right button. Camera and picked videos pass
 * through the video editor before upload, while the right button's recording is uploaded as
 * returned. onActivityResult chains these steps by request code. The static TIME_MIN and TIME_MAX
 * bounds are reset in onCreate according to whether an activityId was passed, and the same id
 * later decides which upload screen opens.
 */
package com.alremex.adwarego.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseFragmentActivity;
import com.alremex.adwarego.entity.UserInfo;
import com.alremex.adwarego.main.upload.VideoUploadActivity;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;

import jeremy.fileselectlib.SelectVideoActivity;
import jeremy.plshortlib.VideoEditActivity;
import jeremy.plshortlib.VideoRecordActivity;

public class SelectCameraActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Length bounds in milliseconds for recording and picking. They are static and reassigned in
     * every onCreate, so the most recently created instance's values apply to all readers.
     */
    public static long TIME_MIN = 5 * 1000;
    public static long TIME_MAX = 600 * 1000;
    ImageButton btn_native;
    String activityId = null;
    /**
     * Request codes that onActivityResult dispatches on: pick, camera recording, edit, and the
     * right button's recording.
     */
    private static final int REQUEST_MEDIA = 100;
    private static final int REQUEST_VIDEO = 101;
    private static final int REQUEST_VIDEO_EDIT = 102;
    private static final int REQUEST_VIDEO_NORMAL = 103;

    public static void start(Context c, String activityId) {
        // The activityId extra ties the upload to an activity; the no-argument start leaves it
        // null.
        c.startActivity(new Intent(c, SelectCameraActivity.class).putExtra("activityId", activityId));
    }

    public static void start(Context c) {
        c.startActivity(new Intent(c, SelectCameraActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_camera);
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setImageResource(R.drawable.ic_camera_flash);
        bar_right.setOnClickListener(this);

        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("上传");

        activityId = getIntent().getStringExtra("activityId");
        btn_native = (ImageButton) findViewById(R.id.btn_native);
        Common.requestCameraPermission(this);

        // With no activityId the bounds are 5 s to 2 h (7,200,000 ms); with one they are 5 s to 10
        // min (600,000 ms).
        if(TextUtils.isEmpty(activityId)){
            TIME_MIN = 5 * 1000;
            TIME_MAX = 2 * 60 * 60 * 1000;
        }else{
            TIME_MIN = 5 * 1000;
            TIME_MAX = 10 * 60 * 1000;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picked file that passes the format check goes to the editor. A null path is reported
        // as a length problem using SelectVideoActivity's own bounds, not this class's.
        if (requestCode == REQUEST_MEDIA) {
            if (resultCode == RESULT_OK) {
                String path = SelectVideoActivity.getMediaItemSelected(data);
                L.e("FileListActivity：" + path);
                if (path != null) {
                    boolean needGeshi = isNeedVideoGS(path);
                    if (!needGeshi) {
                        T.showLong(this, "视频格式不支持，推荐MP4格式的视频！");
                    } else {
                        VideoEditActivity.start(this,REQUEST_VIDEO_EDIT, path );
                    }

                } else {
                    L.e("Error to get media, NULL");
                    T.showLong(this, "视频时长需要在" + (SelectVideoActivity.TIME_MIN / 1000) + "秒到"
                            + (SelectVideoActivity.TIME_MAX / 1000) + "秒之内！");
                }

            }

        } else if (requestCode == REQUEST_VIDEO) {
            if (resultCode == RESULT_OK) {
                // A camera recording goes to the editor without a format check here; uploadVideo
                // checks the format after editing.
                String path = VideoRecordActivity.result(data);
                L.e("path:"+path);
                VideoEditActivity.start(this, REQUEST_VIDEO_EDIT, path);
            }

        } else if (requestCode == REQUEST_VIDEO_EDIT) {
            if(resultCode == RESULT_OK){
                String path = VideoEditActivity.result(data);
                uploadVideo(path);

            }

        } else if( requestCode == REQUEST_VIDEO_NORMAL ){
            // The right button's recording skips the editor and goes straight to upload.
            if(resultCode == RESULT_OK ){
                String path = data.getStringExtra("path");
                L.e("FileListActivity：" + path);
                if (path != null) {
                    uploadVideo(path);

                } else {
                    L.e("Error to get media, NULL");
                    T.showLong(this, "视频时长需要在" + (SelectVideoActivity.TIME_MIN / 1000) + "秒到"
                            + (SelectVideoActivity.TIME_MAX / 1000) + "秒之内！");
                }
            }
        }

    }

    /**
     * Rechecks the format, then opens the general upload screen when there is no activityId, or
     * the activity upload screen with the id.
     */
    private void uploadVideo( String path ){
        if (!isNeedVideoGS(path)) {
            T.showLong(this, "视频格式不支持，推荐MP4格式的视频！");
        } else {
            if(TextUtils.isEmpty(activityId)) {
                VideoUsefulUploadActivity.start(SelectCameraActivity.this,path,null);
            }else{
                VideoUploadActivity.start(SelectCameraActivity.this, path, activityId,null);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.bar_left:
                finish();
                break;

            case R.id.bar_right:

                // Records through RecordVideoActivity under the current bounds, with no login,
                // space or permission check before it.
                RecordVideoActivity.start(this,TIME_MIN,TIME_MAX,REQUEST_VIDEO_NORMAL);
                break;

            case R.id.btn_camera:

                // Login comes first, then the free-space check with 200, then the camera
                // permission; recording starts only if requestCameraPermission returns true.
                UserInfo userInfo = LoginUtil.getUserInfoOrLogin(this);
                if (userInfo != null) {

                    if(!Common.isAvaiableSpace(200)){
                        T.showCenter("磁盘空间不足200M");
                        return;
                    }

                    boolean isRequest = Common.requestCameraPermission(this);
                    if (isRequest) {
                        startVideoCaptureActivity();
                    }
                }
                break;

            case R.id.btn_native:
                UserInfo userInfo2 = LoginUtil.getUserInfoOrLogin(this);
                if (userInfo2 != null) {
                    if(!Common.isAvaiableSpace(200)){
                        T.showCenter("磁盘空间不足200M");
                        return;
                    }
                    // When requestFile returns false the picker is not opened.
                    boolean hasPermission = Common.requestFile(this);
                    if(!hasPermission){
                        T.showCenter("权限不足");
                        return;
                    }
                    SelectVideoActivity.startForResult(this, TIME_MIN,TIME_MAX,REQUEST_MEDIA);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 是否为支持的视频格式
     */
    boolean isNeedVideoGS(String path) {
        String p = path.toUpperCase();
        return p.contains(".MP4") || p.contains(".3GP") || p.contains(".WMV") || p.contains(".AVI");
    }


    /**
     * 启动录像Activity
     */
    private void startVideoCaptureActivity() {

        VideoRecordActivity.start(this,TIME_MIN,TIME_MAX,REQUEST_VIDEO);
    }
}
