/*
 * Collects a title, a category and a cover image for a video whose local path arrives in the
 * launch intent, then publishes it in a fixed chain of calls. A tap on the upload button asks the
 * server for two upload tokens and a video id (getToken). upload() checks the form, disables the
 * button and shows the loading dialog, then sends the video file and then the cover file to the
 * QiNiuUtil store under keys built from baseName. Only after both transfers complete does
 * uploadVideoInfo post the metadata, using URLs rebuilt from those same keys. On success it opens
 * the success screen, whose OK result returns to MainGroupActivity.
 */
package com.alremex.adwarego.common;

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

import com.alremex.adwarego.Config;
import com.alremex.adwarego.MainGroupActivity;
import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseFragmentActivity;
import com.alremex.adwarego.dialog.LoadingDialog;
import com.alremex.adwarego.entity.CategoryInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.BaiduTool;
import com.alremex.adwarego.tools.BitMapUtil;
import com.alremex.adwarego.tools.ChoosePhoto;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.NetIPUtil;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.tools.VideoUtil;
import com.alremex.adwarego.widget.SelectListDialog;
import com.alremex.adwarego.widget.SelectThumbDialog;
import com.alremex.adwarego.widget.selectvideothumbnail.VideoSelectThumbnailActivity;
import com.qiniu.android.QiNiuUtil;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class VideoUsefulUploadActivity extends BaseFragmentActivity implements View.OnClickListener{
    /**
     * Prefix joined with the storage keys in uploadVideoInfo, so it must point at the bucket that
     * the tokens upload into.
     */
    private String BootUrl = "http://video.example/"; //七牛bootUrl

    private View selectView;
    private TextView txt_select_activity;
    private Button btn_upload_file;
    private ChoosePhoto choosePhoto;
    private SelectThumbDialog dialog;
    private EditText edit_title;
    private CheckBox check_location;
    private CheckBox check_rule;
    private String cId;
    private String cName;

    private String thumbnailPath = null;
    private String ipAddress;

    private TextView txt_length;

    /**
     * Shared key stem for the whole upload: the video goes to baseName + ".mp4" and the cover to
     * baseName + "_cover.png", and uploadVideoInfo rebuilds both public URLs from it.
     */
    private String baseName;
    private String token;
    private String wmtoken;
    private String videoId;
    private ImageView img_thumbnail;
    private String imagePath;
    private String mPath;
    /**
     * One dialog instance is shown by upload() and dismissed by every success or failure branch;
     * its message is replaced with a percent figure while the video transfers.
     */
    private LoadingDialog loadingDialog=LoadingDialog.newInstance("正在上传...");

    /**
     * The thumbnail extra is added only when non-empty, so getThumbnail can tell a given cover
     * from a missing one and extract a frame itself.
     */
    public static void start(Context context, String videoPath, String thumbnailPath) {
        Intent intent = new Intent(context, VideoUsefulUploadActivity.class).putExtra("path", videoPath);
        if (!TextUtils.isEmpty(thumbnailPath))
            intent.putExtra("thumbnailPath", thumbnailPath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on so the device does not sleep during a long upload.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mPath = getIntent().getStringExtra("path");
        // Without a video path there is nothing to upload, so the screen closes before any layout
        // or listener is set up.
        if (TextUtils.isEmpty(mPath)) {
            finish();
        } else {
            L.e("videoPath:" + mPath);
            setContentView(R.layout.activity_video_useful_upload);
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
            selectView.setVisibility(View.VISIBLE);
            btn_upload_file = (Button) findViewById(R.id.btn_upload_file);
            btn_upload_file.setOnClickListener(this);
            edit_title = (EditText) findViewById(R.id.edit_title);
            txt_length = (TextView) findViewById(R.id.txt_length);
            check_location = (CheckBox) findViewById(R.id.check_location);
            check_location.setVisibility(View.GONE);
            check_rule = (CheckBox) findViewById(R.id.check_rule);
            findViewById(R.id.text_rule).setOnClickListener(this);
            edit_title.addTextChangedListener(mTextWatcher);

            // The millisecond timestamp is taken once per screen, so retries after a failure reuse
            // the same storage keys.
            baseName = "" + System.currentTimeMillis();

            Common.requestLocationPermission(this);

            BaiduTool.initLocation(this);
            initSelectPicDialog();//初始化选择图片dialog
            getThumbnail();
            NetIPUtil.getNetIp(new OnHttpLinstener() {
                @Override
                public void onSuccess(int what, String result) {
                    ipAddress = result;
                    // Keeps only the text before the first "(", so a reply shaped like "A(B)"
                    // becomes "A"; ipAddress stays null until this callback runs and is then sent
                    // as-is.
                    if (ipAddress != null && ipAddress.contains("("))
                        ipAddress = ipAddress.substring(0, ipAddress.indexOf("("));
                }

                @Override
                public void onFail(int failcode, String result) { }
            });
            // A missing address, or one whose text contains "null", falls back to a fixed message.
            if (BaiduTool.addressStr != null && !BaiduTool.addressStr.contains("null"))
                check_location.setText(BaiduTool.addressStr);
            else
                check_location.setText("未获取到位置信息");
        }
    }

    /**
     * 获取视频缩略图
     */
    private void getThumbnail() {
        // The cover comes either from the intent or from a frame of the video; in both cases
        // imagePath ends up holding the file that QiNiuUploadVideoCover will send.
        thumbnailPath = getIntent().getStringExtra("thumbnailPath");
        if (!TextUtils.isEmpty(thumbnailPath)) {
            // Decodes the given file within 1000 by 1000 for the preview, and the same path is
            // used for the upload.
            Bitmap bitmap = BitMapUtil.createBitmap(thumbnailPath, 1000, 1000);
            img_thumbnail.setImageBitmap(bitmap);
            imagePath = thumbnailPath;
        } else {
            // Frame extraction runs off the UI thread; the preview is posted back with
            // runOnUiThread, while imagePath is written from this worker thread.
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = VideoUtil.getVideoThumbnail(mPath);
                    if (bitmap != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                img_thumbnail.setImageBitmap(bitmap);
                            }
                        });
                        // Saves the frame as "thumbnail", reads it back through getDiskBitmap, and
                        // if that read succeeds saves the frame again as "thumbnail_out", which
                        // becomes imagePath. If no frame can be extracted, imagePath stays null
                        // and upload() later returns at its empty-path check.
                        imagePath = VideoUtil.saveBitmap(bitmap, "thumbnail");
                        Bitmap bm = getDiskBitmap(imagePath);
                        if (bm != null)
                            imagePath = VideoUtil.saveBitmap(bitmap, "thumbnail_out");
                    }
                }
            });
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key code is read and discarded, so every event goes to the default handling
        // unchanged.
        event.getKeyCode();
        return super.dispatchKeyEvent(event);
    }

    /**
     * 初始化选择图片dialog
     */
    private void initSelectPicDialog() {
        // Photos chosen from the gallery are written under the app's external cache directory.
        choosePhoto = new ChoosePhoto(this, getExternalCacheDir().getAbsolutePath());
        dialog = new SelectThumbDialog.Builder(this, itemsOnClick).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
    }

    /**
     * Enforces the title limit as the user types and updates the counter below the field.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
            int editStart = edit_title.getSelectionStart();
            int editEnd = edit_title.getSelectionEnd();
            // When the length passes Config.TEXT_MAX_VIDEOTITLE, the range from one character
            // before the selection start to the selection end is deleted, which removes the
            // character just typed when the cursor sits after it.
            if (s.length() > Config.TEXT_MAX_VIDEOTITLE) {
                T.showCenter("最多输入20个字符");
                s.delete(editStart - 1, editEnd);
                edit_title.setTextKeepState(s);
            }
            // The counter text shows the current length over a fixed 20, whatever the configured
            // limit is.
            txt_length.setText(s.length() + "/20");
        }
    };

    /**
     * Handles the two buttons of the cover dialog; the dialog is closed first so it does not stay
     * over the screen that opens next.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (dialog != null)
                dialog.dismiss();
            switch (v.getId()) {
                //从视频中选取封面
                case R.id.btn_select_thumb:
                    // The picker returns under RESULT_SELECT_THUMBNAIL, and onActivityResult reads
                    // its "path" extra.
                    startActivityForResult(new Intent(VideoUsefulUploadActivity.this, VideoSelectThumbnailActivity.class).putExtra("path", mPath), RESULT_SELECT_THUMBNAIL);
                    break;
                //从相册选择
                case R.id.btn_select_file:
                    // A timestamp names the chosen photo, and the result comes back to
                    // onActivityResult under ChoosePhoto.PHOTOZOOM.
                    choosePhoto.doChoosePhoto(System.currentTimeMillis() + "");
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Routes taps on the title bar, the rules link, the cover and category pickers, and the
        // upload button.
        switch (v.getId()) {
            case R.id.bar_left:
                finish();
                break;
            case R.id.text_rule:
                IntroActivity.start(this, IntroActivity.TYPE_UPLOAD);
                break;
            case R.id.btn_select_thumb:
                if (dialog != null)
                    dialog.show();
                break;
            case R.id.btn_select_activity:
                getVideoCategoryList();
                break;
            // These checks only decide whether to request tokens; upload() repeats them, and also
            // checks the category and both file paths, once the token reply arrives.
            case R.id.btn_upload_file:
                String title = edit_title.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    T.showShort(this, "未填写标题");
                } else if (!check_rule.isChecked()) {
                    T.showShort(this, "未同意视频审核条例");
                } else {
                    // Only the token request starts here; the button stays enabled until upload()
                    // runs, so repeated taps can send several token requests.
                    getToken(baseName);
                }

                break;
        }
    }

    /**
     * 获取视频类型列表
     */
    public void getVideoCategoryList() {
        // Sends an empty body and, on a parsed reply with data, offers the categories in a list
        // dialog; a failure shows the server's text as a toast.
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getVideoCategoryList, "",
                new OnHttpLinstener() {
                    @Override
                    public void onSuccess(int what, String result) {
                        L.e("result:" + result);
                        CategoryJson json = Common.fromJson(result, CategoryJson.class);
                        if (json != null && json.data != null) {
                            selectCategory(json.data);
                        }
                    }

                    @Override
                    public void onFail(int failcode, String result) {
                        T.showShort(getApplicationContext(), result);
                    }
                }
        ));
    }
    //定义json对象
    public class CategoryJson {
        /**
         * Filled by Common.fromJson from the reply's "data" array, so the field name must match
         * that key.
         */
        ArrayList<CategoryInfo> data;	//此处变量应与服务端定义一致
    }

    /**
     * The dialog reports a position, which is looked up in the same list that built it, so cId and
     * cName always describe one category.
     */
    private void selectCategory(final ArrayList<CategoryInfo> categoryList) {
        SelectListDialog dialog = new SelectListDialog.Builder(this).setOnListSelectListener(new SelectListDialog.OnListSelectListener() {
            @Override
            public void onSelect(int index) {
                CategoryInfo categoryInfo = categoryList.get(index);
                txt_select_activity.setText(categoryInfo.cName);
                cId = categoryInfo.vcId;
                cName = categoryInfo.cName;
            }
        }).create(categoryList);
        dialog.show();
    }

    /**
     * Request code for the frame picker; the value only needs to differ from the other codes
     * handled in onActivityResult.
     */
    static final int RESULT_SELECT_THUMBNAIL = 10010;
    /**
     * Request code passed to the success screen, whose RESULT_OK sends the user back to the main
     * screen.
     */
    static final int RESULT_SELECT_UPLOADFINISH = 10060;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked frame is re-encoded as "thumbnail_out" and used only if it decodes; otherwise
        // imagePath keeps the picker's own path.
        if (resultCode == RESULT_OK && requestCode == RESULT_SELECT_THUMBNAIL) {
            if (data != null) {
                imagePath = data.getStringExtra("path");
                Bitmap bitmap = getDiskBitmap(imagePath);
                if (bitmap != null) {
                    imagePath = VideoUtil.saveBitmap(bitmap, "thumbnail_out");
                    img_thumbnail.setImageBitmap(bitmap);
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == RESULT_SELECT_UPLOADFINISH) {
            // CLEAR_TOP with SINGLE_TOP drops the screens above MainGroupActivity and reuses its
            // running instance.
            startActivity(new Intent(this, MainGroupActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if (requestCode == 10083) {
            if (resultCode == RESULT_OK) {
                // Reads the cropped image path and uses it as the cover even when decoding fails;
                // in that case the preview is cleared instead of showing a stale image.
                String imgPath = data.getStringExtra("crop_image");
                Bitmap bm = BitmapFactory.decodeFile(imgPath);
                imagePath = imgPath;
                L.d("Register", "bm=" + bm);
                if (bm == null) {
                    img_thumbnail.setImageBitmap(null);
                } else {
                    img_thumbnail.setImageBitmap(bm);
                }
            }
        } else if (requestCode == ChoosePhoto.PHOTOZOOM) {
            // ChoosePhoto turns the gallery result into a map whose "filePath" entry becomes the
            // cover, handled the same way as the cropped image above.
            HashMap<String, Object> map = choosePhoto.setCallback().getResult(requestCode, resultCode, data);
            if (map != null) {
                String imgPath = (String) map.get("filePath");
                Bitmap bm = BitmapFactory.decodeFile(imgPath);
                imagePath = imgPath;
                L.d("Register", "bm=" + bm);
                if (bm == null) {
                    img_thumbnail.setImageBitmap(null);
                } else {
                    img_thumbnail.setImageBitmap(bm);
                }
            }
        }
    }

    /**
     * 上传token接口返回的Json类
     */
    class MainTokenJson {
        String token;	//	封面上传token
        String wmtoken;	//	视频上传token
        String videoId;	//	视频ID
    }

    /**
     * 加载本地图片
     */
    private Bitmap getDiskBitmap(String url) {
        // Loads a local image scaled down toward 1000 pixels on its long side and returns null if
        // the file is missing or decoding runs out of memory.
        Bitmap bitmap = null;
        int reqWidth = 1000;
        int reqHeight = 1000;
        File file = new File(url);
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, so the sample size can be picked before any
        // pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);

        options.inSampleSize = 1;

        // Raw height and width of image
        final int imgWidth = options.outWidth;
        final int imgHeight = options.outHeight;

        // Example: a 4000 by 3000 image is wider than tall and over 1000, so inSampleSize = 4000 /
        // 1000 = 4 and the decode is about 1000 by 750. A square image matches neither branch and
        // keeps a sample size of 1.
        if (imgWidth != 0 && imgHeight != 0)
            if (imgWidth > imgHeight && imgWidth > reqWidth)
                options.inSampleSize = options.outWidth / reqWidth;
            else if (imgWidth < imgHeight && imgHeight > reqHeight)
                options.inSampleSize = options.outHeight / reqHeight;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // A caught OutOfMemoryError leaves bitmap null, and callers treat that the same as a
        // missing file.
        try {
            bitmap = BitmapFactory.decodeFile(url, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Runs from the token reply after token, wmtoken and videoId are set; it is the last check
     * before anything is transferred.
     */
    private void upload(String videoPath, String videoCoverPath, String title) {
        // A missing video or cover path returns without any message, leaving the button enabled.
        if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(videoCoverPath))
            return;
        if (TextUtils.isEmpty(cId)) {
            T.showShort(this, "未选择分类");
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

        // A second tap's token reply finds the upload already running and stops here.
        if (!btn_upload_file.isEnabled())
            return;
        // From here on, every callback in the chain must dismiss the dialog and re-enable the
        // button, or the form stays locked.
        btn_upload_file.setEnabled(false);
        loadingDialog.show(getSupportFragmentManager(),"loading");

        // Starts the chain: video, then cover, then metadata.
        QiNiuUploadVideo(videoPath, videoCoverPath);

    }
    /**
     * Called on the UI thread after both files are stored; it sends the video id, title, rebuilt
     * URLs, address, location, category and device details to the server.
     */
    private void uploadVideoInfo(String title) {
        // These URLs must match the keys used in QiNiuUploadVideo and QiNiuUploadVideoCover, since
        // nothing else links the stored files to the record.
        final String video = BootUrl + baseName + ".mp4";
        final String image = BootUrl + baseName + "_cover.png";
        // An empty userId stops here before any request is sent, and closes the loading dialog.
        String userId = LoginUtil.getUserIdOrLogin(this);
        if (TextUtils.isEmpty(userId)) {
            loadingDialog.dismiss();
            btn_upload_file.setEnabled(true);
            return;
        }
        btn_upload_file.setEnabled(false);
        String phoneName = Build.MANUFACTURER;
        String serialNumber = Common.getUdid();
        // Latitude and longitude are read from BaiduTool's fields at this moment and sent as text;
        // ipAddress may still be null if its lookup never replied.
        String params = Common.CreateJsonData(new String[]{"userId", userId}, new String[]{"videoId", videoId},
                new String[]{"videoTitle", title}, new String[]{"videoUrl", video},
                new String[]{"videoCoverUrl", image}, new String[]{"ipAddress", ipAddress},
                new String[]{"lat", BaiduTool.latitude + ""}, new String[]{"lng", BaiduTool.longitude + ""},
                new String[]{"cId", cId}, new String[]{"phoneName", phoneName},
                new String[]{"serialNumber", serialNumber});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.addVideo, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int what, String result) {
                T.showShort(VideoUsefulUploadActivity.this, "上传成功");
                loadingDialog.dismiss();
                btn_upload_file.setEnabled(true);

                // cName can be null here, because upload() checks only cId; the success screen
                // reports back under RESULT_SELECT_UPLOADFINISH.
                VideoUsefulUploadSuccessActivity.start(VideoUsefulUploadActivity.this, videoId, title, cName, video, image, RESULT_SELECT_UPLOADFINISH);
            }

            @Override
            public void onFail(int failcode, String result) {
                // A failed record post leaves both files already in storage; a retry goes through
                // getToken again with the same baseName.
                T.showShort(VideoUsefulUploadActivity.this, "上传失败");
                loadingDialog.dismiss();
                btn_upload_file.setEnabled(true);
            }
        }));

    }

    /**
     * 获取七牛上传token，视频ID
     */
    private void getToken(String fileName) {
        // Type "0" with the file stem asks for the cover token, the video token and a new video id
        // in one reply.
        if (TextUtils.isEmpty(fileName))
            return;
        String params = Common.CreateJsonData(new String[]{"type", "0"}, new String[]{"file", fileName});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getToken, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int what, String result) {
                // An unparsable reply stops the chain silently, and since nothing was locked yet
                // the button stays usable.
                MainTokenJson mainJson = Common.fromJson(result, MainTokenJson.class);
                if (mainJson != null) {
                    token = mainJson.token;
                    wmtoken = mainJson.wmtoken;
                    videoId = mainJson.videoId;
                    String title = edit_title.getText().toString();
                    upload(mPath, imagePath, title);
                }
            }

            // A failed token request changes nothing on screen, because the button has not been
            // disabled and the dialog has not been shown at this point.
            @Override
            public void onFail(int failcode, String result) {
            }
        }));

    }

    /**
     * 上传视频
     */
    public void QiNiuUploadVideo(final String videoPath, final String videoCoverPath) {
        // The transfer is started on a new thread; the listener's callbacks are then handled as
        // shown below.
        new Thread(new Runnable() {
            public void run() {
                File file = new File(videoPath);
                // wmtoken, the video token from getToken, authorises the upload under baseName +
                // ".mp4".
                QiNiuUtil.get().uploadFile(wmtoken, baseName + ".mp4",file,new QiNiuUtil.OnUploadListener() {
                    @Override
                    public void progress(String key, final double percent) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // percent is scaled and truncated, so 0.456 shows as "45%".
                                loadingDialog.setMessage((int) (percent*100) + "%");
                            }
                        });
                    }

                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // The cover is sent only after the video completes, so a failed video
                        // never leaves a cover behind.
                        QiNiuUploadVideoCover(videoCoverPath);
                    }

                    @Override
                    public void error(ResponseInfo info, String response) {
                        // Resets the dialog and button so the user can try again.
                        T.showLong(getApplicationContext(), "上传失败");
                        loadingDialog.dismiss();
                        btn_upload_file.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    /**
     * 上传封面
     */
    public void QiNiuUploadVideoCover(final String videoCoverPath) {
        // Sends the cover with the cover token under baseName + "_cover.png"; only its completion
        // triggers the metadata post.
        new Thread(new Runnable() {
            public void run() {
                File file = new File(videoCoverPath);
                QiNiuUtil.get().uploadFile(token, baseName + "_cover.png",file,new QiNiuUtil.OnUploadListener() {
                    @Override
                    public void progress(String key, double percent) {

                    }

                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String title = edit_title.getText().toString();
                                // The title is read again at this point, so edits made while the
                                // files uploaded are the ones that get saved.
                                uploadVideoInfo(title);
                            }
                        });
                    }

                    @Override
                    public void error(ResponseInfo info, String response) {
                        T.showLong(getApplicationContext(), "上传失败");
                        loadingDialog.dismiss();
                        btn_upload_file.setEnabled(true);
                    }
                });

            }
        }).start();
    }
}
