/*
 * Screen for publishing a recorded video: it takes a title, a cover image and a target activity,
 * then runs a chain of network steps that end on a success screen. A tap on upload checks the
 * form, verifies the user and activity with the server, asks for storage tokens, uploads the video
 * and then the cover to Qiniu, and finally posts the video's metadata. Each step starts the next
 * from its success callback, so the order is fixed, and any failure ends the chain and enables the
 * upload button again. The shared timestamp baseName names both stored files and the URLs sent in
 * the metadata, and imagePath holds whichever cover file is current.
 */
package com.alremex.adwarego.main.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alremex.adwarego.MainGroupActivity;
import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseFragmentActivity;
import com.alremex.adwarego.common.IntroActivity;
import com.alremex.adwarego.dialog.DialogMessage;
import com.alremex.adwarego.dialog.LoadingDialog;
import com.alremex.adwarego.entity.ActivityInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.main.SelectActivityAct;
import com.alremex.adwarego.main.reward.RewardDoingActivity;
import com.alremex.adwarego.tools.BaiduTool;
import com.alremex.adwarego.tools.BitMapUtil;
import com.alremex.adwarego.tools.ChoosePhoto;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.tools.VideoUtil;
import com.alremex.adwarego.widget.SelectThumbDialog;
import com.alremex.adwarego.widget.selectvideothumbnail.VideoSelectThumbnailActivity;
import com.qiniu.android.QiNiuUtil;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 上传视频界面
 */

public class VideoUploadActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Prefix joined with baseName in uploadVideoInfo to form the public video and cover URLs; it
     * must match where the Qiniu uploads land.
     */
    private String BootUrl = "http://video.cdn.example/";
    /**
     * Filled by the token response: token signs the cover upload, wmtoken the video upload, and
     * videoId is sent back in the metadata post.
     */
    private String token;
    private String wmtoken;
    private String videoId;

    /**
     * Request codes that onActivityResult uses to tell apart the activity picker, the thumbnail
     * picker and the success screen.
     */
    static final int RESULT_SELECT_ACTIVITY = 10086;
    static final int RESULT_SELECT_THUMBNAIL = 10010;
    static final int RESULT_SELECT_UPLOADFINISH = 10060;
    private String mPath;
    private Button btn_upload_file;
    private EditText edit_title;
    private CheckBox check_location;
    private CheckBox check_rule;
    private TextView txt_select_activity;
    private TextView txt_length;

    private ImageView img_thumbnail;
    private View selectView;
    private String activityId = null;
    private int attendCount;
    private String baseName;
    private String thumbnailPath = null;
    private LoadingDialog loadingDialog = LoadingDialog.newInstance("正在上传...");
    /**
     * Path of the cover file that is actually uploaded; set by getThumbnail and replaced by each
     * cover picked in onActivityResult.
     */
    private String imagePath;

    /**
     * True when the screen was opened without an activityId; set once in onCreate and not changed
     * by a later activity selection, so it alone decides where the finished upload leads.
     */
    private boolean isNoActivity =false;

    /**
     * The thumbnail extra is added only when non-empty, so a missing cover makes getThumbnail pull
     * a frame from the video instead.
     */
    public static void start(Context context, String path, String activityId, String thumbnailPath) {
        Intent intent = new Intent(context, VideoUploadActivity.class)
                .putExtra("path", path).putExtra("activityId", activityId);
        if (!TextUtils.isEmpty(thumbnailPath)) intent.putExtra("thumbnailPath", thumbnailPath);
        context.startActivity(intent);
    }

    /**
     * 标题最多输入20个字符
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;//监听前的文本

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        // Enforces the 20-character title limit by deleting the character just before the cursor
        // once the text is too long. Example: typing a 21st character at the end gives selection
        // 21..21, so delete(20, 21) removes it and the counter shows 20/20.
        @Override
        public void afterTextChanged(Editable s) {
            temp = s;
            int number = 20;
            int editStart = edit_title.getSelectionStart();
            int editEnd = edit_title.getSelectionEnd();
            if (temp.length() > number) {
                T.showCenter("最多输入" + number + "个字符");
                s.delete(editStart - 1, editEnd);
                edit_title.setTextKeepState(s);
            }
            txt_length.setText(s.length() + "/20");
        }

    };

    private ChoosePhoto choosePhoto;
    private SelectThumbDialog dialog;

    /**
     * Dismisses the cover dialog first, then either opens the frame picker for this video or lets
     * ChoosePhoto pick an image named by the current time.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (dialog != null)
                dialog.dismiss();
            switch (v.getId()) {
                case R.id.btn_select_thumb:
                    startActivityForResult(new Intent(VideoUploadActivity.this, VideoSelectThumbnailActivity.class).putExtra("path", mPath), RESULT_SELECT_THUMBNAIL);
                    break;
                case R.id.btn_select_file:
                    choosePhoto.doChoosePhoto(System.currentTimeMillis() + "");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on so a long upload is not interrupted by the display turning off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mPath = getIntent().getStringExtra("path");
        // Without a video path there is nothing to upload; returning before setContentView means
        // none of the views are touched.
        if (TextUtils.isEmpty(mPath)) {
            finish();
            return;
        }
        L.e("videoPath:" + mPath);
        activityId = getIntent().getStringExtra("activityId");

        if (TextUtils.isEmpty(activityId)){
            isNoActivity = true;
        }else {
            isNoActivity = false;
        }

        setContentView(R.layout.activity_video_player);

        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_arrow);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.GONE);
        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("上传");
        img_thumbnail = (ImageView) findViewById(R.id.img_thumbnail);

        selectView = findViewById(R.id.btn_select_activity);
        txt_select_activity = (TextView) findViewById(R.id.txt_select_activity);
        // The activity picker row is shown only when no activity came with the intent.
        if (TextUtils.isEmpty(activityId)) {
            selectView.setVisibility(View.VISIBLE);
        } else {
            selectView.setVisibility(View.GONE);
        }


        btn_upload_file = (Button) findViewById(R.id.btn_upload_file);
        btn_upload_file.setOnClickListener(this);
        edit_title = (EditText) findViewById(R.id.edit_title);
        txt_length = (TextView) findViewById(R.id.txt_length);
        check_location = (CheckBox) findViewById(R.id.check_location);
        check_location.setVisibility(View.GONE);
        check_rule = (CheckBox) findViewById(R.id.check_rule);

        findViewById(R.id.text_rule).setOnClickListener(this);

        edit_title.addTextChangedListener(mTextWatcher);

        // Timestamp taken once per screen, so the video key, the cover key and the URLs in
        // uploadVideoInfo all share it, also on a retry.
        baseName = System.currentTimeMillis() + "";

        Common.requestLocationPermission(this);

        BaiduTool.initLocation(this);

        initSelectPicDialog();

        getThumbnail();

        // The address text is read once here; a value containing "null" is treated as no location.
        if (BaiduTool.addressStr != null && !BaiduTool.addressStr.contains("null") ) {
            check_location.setText(BaiduTool.addressStr);
        } else {
            check_location.setText("未获取到位置信息");
        }
    }

    /**
     * Uses the cover passed in the intent when there is one; otherwise extracts a frame from the
     * video on a pool thread, shows it on the UI thread and saves it as the cover file.
     */
    private void getThumbnail() {
        thumbnailPath = getIntent().getStringExtra("thumbnailPath");
        if (!TextUtils.isEmpty(thumbnailPath)) {
            Bitmap bitmap = BitMapUtil.createBitmap(thumbnailPath, 1000, 1000);
            img_thumbnail.setImageBitmap(bitmap);
            imagePath = thumbnailPath;
            return;
        }

        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {

                final Bitmap bitmap = VideoUtil.getVideoThumbnail(mPath);

                if (bitmap != null) {
                    VideoUploadActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            img_thumbnail.setImageBitmap(bitmap);
                        }
                    });

                    // The frame is saved, read back downscaled, and when that read succeeds saved
                    // again as thumbnail_out, which then becomes imagePath.
                    imagePath = VideoUtil.saveBitmap(bitmap, "thumbnail");
                    Bitmap bm = getDiskBitmap(imagePath);

                    if (bm != null) {
                        imagePath = VideoUtil.saveBitmap(bitmap, "thumbnail_out");
                    }

                }

            }
        });

    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * 初始化选择封面对话框
     */
    private void initSelectPicDialog() {
        // Picked photos are written under the app's external cache directory.
        choosePhoto = new ChoosePhoto(this, getExternalCacheDir().getAbsolutePath());

        // 实例化dialog
        dialog = new SelectThumbDialog.Builder(this, itemsOnClick).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
    }

    /**
     * First step of the upload chain: posts userId and activityId to the verify endpoint and hands
     * the result to the listener. It returns silently, with the button still enabled, when the
     * activity or user id is missing.
     */
    private void verifyUpload(String activityId, OnHttpLinstener linstener) {
        if (activityId == null) return;
        String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        if (TextUtils.isEmpty(userId)) return;
        // Off until the token has come (then the loading dialog covers the upload), so a second
        // tap starts no second chain.
        btn_upload_file.setEnabled(false);
        String params = Common.CreateJsonData(
                new String[]{"userId", userId + ""},
                new String[]{"activityId", activityId});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.verifyUpload, params, linstener));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                finish();
                break;
            case R.id.text_rule:
                IntroActivity.start(this, 3);
                break;
            case R.id.btn_select_thumb:
                if (dialog != null)
                    dialog.show();
                break;
            case R.id.btn_select_activity:
                startActivityForResult(new Intent(this, SelectActivityAct.class), RESULT_SELECT_ACTIVITY);
                break;
            case R.id.btn_upload_file:
                // Same checks as in upload(), done here so no server call is made for an
                // incomplete form.
                if (TextUtils.isEmpty(activityId)) {
                    T.showShort(this, "未选择活动");
                    return;
                }
                String title = edit_title.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    T.showShort(this, "未填写标题");
                    return;
                }
                if (!check_rule.isChecked()) {
                    T.showShort(this, "未同意视频审核条例");
                    return;
                }
                verifyUpload(activityId, new OnHttpLinstener() {
                    @Override
                    public void onSuccess(int code, String content) {
                        // On a passed verification the token request is made with baseName as the
                        // file name.
                        getToken(baseName);
                    }

                    @Override
                    public void onFail(int code, String content) {
                        btn_upload_file.setEnabled(true);
                        DialogMessage emailDialog = DialogMessage.newInstance(VideoUploadActivity.this, content);
                        emailDialog.show();
                    }
                });

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity picked: the returned ActivityInfo supplies the id used for upload and the title
        // shown in the row.
        if (resultCode == RESULT_OK && requestCode == RESULT_SELECT_ACTIVITY) {
            if (data != null) {
                ActivityInfo info = (ActivityInfo) data.getSerializableExtra("info");
                activityId = info.activityId;
                txt_select_activity.setText(info.activityTitle);
                attendCount = info.attendCount;
            }
        } else if (resultCode == RESULT_OK && requestCode == RESULT_SELECT_THUMBNAIL) {
            if (data != null) {
                imagePath = data.getStringExtra("path");
                Bitmap bitmap = getDiskBitmap(imagePath);
                if (bitmap != null) {
                    imagePath = VideoUtil.saveBitmap(bitmap, "thumbnail_out");
                    img_thumbnail.setImageBitmap(bitmap);
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == RESULT_SELECT_UPLOADFINISH) {

            // Back from the success screen: with no activity at launch the user goes to the main
            // screen, otherwise to that activity's page, with CLEAR_TOP removing this screen from
            // the stack.
            if (isNoActivity){
                startActivity(new Intent(VideoUploadActivity.this, MainGroupActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }else {
                startActivity(new Intent(VideoUploadActivity.this, RewardDoingActivity.class).putExtra("activityId", activityId).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        } else if (requestCode == 10083) {
            if (resultCode == RESULT_OK) {
                final String path = data.getStringExtra("crop_image");

                Bitmap bm = BitmapFactory.decodeFile(path);
                imagePath = path;
                L.d("Register", "bm=" + bm);

                if (bm == null) {
                    img_thumbnail.setImageBitmap(null);
                } else {
                    img_thumbnail.setImageBitmap(bm);
                }

            }

        } else if (requestCode == ChoosePhoto.PHOTOZOOM) {

            // Photo chosen through ChoosePhoto: the "filePath" entry of its result becomes the
            // cover; a null map leaves the cover unchanged.
            HashMap<String, Object> map = choosePhoto.setCallback()
                    .getResult(requestCode, resultCode, data);
            if (map != null) {
                String path = (String) map.get("filePath");

                Bitmap bm = BitmapFactory.decodeFile(path);
                imagePath = path;
                L.d("Register", "bm=" + bm);

                if (bm == null) {
                    img_thumbnail.setImageBitmap(null);
                } else {
                    img_thumbnail.setImageBitmap(bm);
                }
            }
        }

    }

    /****
     * 从给定路径加载图片
     *
     * @param pathString
     */
    private Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = null;
        File file = new File(pathString);
        if (file.exists()) {
            int maxWidth = 1000;
            int maxHeight = 1000;

            BitmapFactory.Options option = new BitmapFactory.Options();
            // Bounds-only pass: reads outWidth and outHeight without allocating pixels.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathString, option);
            option.inSampleSize = 1;
            final int width = option.outWidth;
            final int height = option.outHeight;
            if (width != 0 && height != 0) {
                int inSampleSize = 1;
                // Integer division picks the sample size. Example: 4000x3000 gives 4000 / 1000 =
                // 4, so about 1000x750 is decoded. A square image keeps a sample size of 1
                // whatever its size.
                if (width > height && width > maxWidth) {
                    inSampleSize = option.outWidth / maxWidth;
                } else if (width < height && height > maxHeight) {
                    inSampleSize = option.outHeight / maxHeight;
                }
                option.inSampleSize = inSampleSize;
            }
            option.inJustDecodeBounds = false;
            try {
                bitmap = BitmapFactory.decodeFile(pathString, option);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Checks the form again with the latest values, then shows the loading dialog and starts the
     * video upload. An empty video or cover path returns without any message or dialog.
     */
    private void upload(String mPath, String imagePath, String title, String activityId) {
        if (TextUtils.isEmpty(mPath) || TextUtils.isEmpty(imagePath)) {
            return;
        }
        if (TextUtils.isEmpty(activityId)) {
            T.showShort(this, "未选择活动");
            return;
        }
        if (TextUtils.isEmpty(title)) {
            T.showShort(this, "未填写标题");
            return;
        }
        if (!check_rule.isChecked()) {
            T.showShort(this, "未同意视频审核条例");
            return;
        }

        loadingDialog.show(getSupportFragmentManager(), "loading");

        QiNiuUploadVideo(mPath,imagePath);
    }

    /**
     * Last step of the chain: posts the title, position, activity, device data and the videoId
     * from the token response, with video and cover URLs built from BootUrl and baseName to match
     * the keys used in the Qiniu uploads.
     */
    private void uploadVideoInfo(final String title, String videoPosition) {

        String video = BootUrl + baseName + ".mp4";
        String image = BootUrl + baseName + "_cover.png";
        if (TextUtils.isEmpty(videoPosition)) videoPosition = "";

        // The position is sent only when the location checkbox is checked; a null address becomes
        // an empty string too.
        if (!check_location.isChecked()) {
            videoPosition = "";
        }

        String userId = LoginUtil.getUserIdOrLogin(this);
        if (TextUtils.isEmpty(userId)) return;

        // Disabled again for the info post. Both callbacks below enable it again.
        btn_upload_file.setEnabled(false);

        String phoneName = Build.MANUFACTURER;
        String serialNumber = Common.getUdid();

        String params = Common.CreateJsonData(
                new String[]{"videoId", videoId},
                new String[]{"title", title},
                new String[]{"videoPosition", videoPosition},
                new String[]{"activityId", activityId},
                new String[]{"video", video},
                new String[]{"image", image},
                new String[]{"userId", userId},
                new String[]{"phoneName", phoneName},
                new String[]{"serialNumber", serialNumber});

        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.uploadVideo, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String content) {
                T.showShort(VideoUploadActivity.this, "上传成功");
                loadingDialog.dismiss();
                btn_upload_file.setEnabled(true);

                // The success screen is opened only when the response holds a data object; it
                // returns to onActivityResult under RESULT_SELECT_UPLOADFINISH.
                MainJson mainJson = Common.fromJson(content, MainJson.class);
                if (null != mainJson && null != mainJson.data) {
                    VideoUploadSuccessActivity.start(VideoUploadActivity.this, mainJson.data.videoId, mainJson.data.videoTitle,
                            mainJson.data.title, mainJson.data.videoUrl, mainJson.data.videoCoverUrl, RESULT_SELECT_UPLOADFINISH);
                }
            }

            @Override
            public void onFail(int code, String content) {
                T.showShort(VideoUploadActivity.this, "上传失败");
                loadingDialog.dismiss();
                btn_upload_file.setEnabled(true);
            }
        }));

    }

    /**
     * Requests the storage tokens for the given file name and, on success, stores token, wmtoken
     * and videoId before calling upload(). A response that cannot be parsed ends the chain with
     * nothing shown.
     */
    private void getToken(String file) {
        if (TextUtils.isEmpty(file)) return;

        String params = Common.CreateJsonData(
                new String[]{"type", "0"},
                new String[]{"file", file});

        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getToken, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String content) {
                // The button is enabled again here; from now on the loading dialog that upload()
                // shows covers the screen.
                btn_upload_file.setEnabled(true);
                MainTokenJson mainJson = Common.fromJson(content, MainTokenJson.class);
                if (null != mainJson) {
                    token = mainJson.token;
                    wmtoken = mainJson.wmtoken;
                    videoId = mainJson.videoId;
                    String title = edit_title.getText().toString();

                    upload(mPath, imagePath, title, activityId);

                }
            }

            // A failed token request only enables the button again. The loading dialog is not yet
            // shown at this point.
            @Override
            public void onFail(int code, String content) {
                btn_upload_file.setEnabled(true);
            }
        }));

    }

    /**
     * Uploads the video file on its own thread under the key baseName + ".mp4", using wmtoken, and
     * starts the cover upload only after it completes.
     */
    public void QiNiuUploadVideo(final String videoPath, final String videoCoverPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                File file = new File(videoPath);

                QiNiuUtil.get().uploadFile(wmtoken, baseName + ".mp4", file, new QiNiuUtil.OnUploadListener() {
                    @Override
                    public void progress(String key, final double percent) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Progress arrives as a fraction and is truncated to a whole
                                // percent, e.g. 0.375 becomes 37%.
                                int ratio = (int) (percent * 100);
                                loadingDialog.setMessage(ratio + "%");
                            }
                        });
                    }

                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        QiNiuUploadVideoCover(videoCoverPath);
                    }

                    @Override
                    public void error(ResponseInfo info, String error) {
                        T.showLong(getApplicationContext(), "上传失败");
                        loadingDialog.dismiss();
                        btn_upload_file.setEnabled(true);
                    }
                });


            }
        }).start();
    }

    /**
     * Uploads the cover under baseName + "_cover.png" with token; on completion it posts the
     * metadata on the UI thread, reading the title and address as they are at that moment.
     */
    public void QiNiuUploadVideoCover(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                File file = new File(path);

                QiNiuUtil.get().uploadFile(token, baseName + "_cover.png", file, new QiNiuUtil.OnUploadListener() {
                    @Override
                    public void progress(String key, double percent) {
                    }

                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        //上传封面成功
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String title = edit_title.getText().toString();
                                uploadVideoInfo(title, BaiduTool.addressStr);
                            }
                        });
                    }

                    @Override
                    public void error(ResponseInfo info, String error) {
                        T.showLong(getApplicationContext(), "上传失败");
                        loadingDialog.dismiss();
                        btn_upload_file.setEnabled(true);
                    }
                });


            }
        }).start();
    }

    /**
     * Video record from the upload response; only videoId, videoTitle, title, videoUrl and
     * videoCoverUrl are passed on to the success screen.
     */
    class VideoInfo {
        public String videoId; // 视频ID
        public String videoTitle; // 视频标题
        public String link; // 关联地址
        public String title; // 标题
        public String clickCount; // 点击数
        public String clickLike; // 点赞数
        public String videoPoitioin; // 视频位置
        public String videoUrl; // 视频地址
        public String videoCoverUrl; // 封面地址

    }

    /**
     * Envelope of the upload response, read by Common.fromJson; data is null when the response
     * carries none, and then no success screen opens.
     */
    class MainJson {

        public VideoInfo data;
    }

    /**
     * Token response read by Common.fromJson; its three values are copied into the activity's
     * fields in getToken.
     */
    class MainTokenJson {
        String token;
        String videoId;
        String wmtoken;
    }

}
