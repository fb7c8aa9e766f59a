/*
 * Runs the launch splash: it shows a cached start-page image, counts down from five to zero one
 * second per step, then opens MainGroupActivity and finishes. getLocalPage restores imageUrl,
 * startPageLink and activityId from the cached JSON in SPUtils. getStartPage also fetches the
 * current start page in the background, and downLoad uses it to update or clear that cache for the
 * next launch. The countdown lives in handler: each message shows its number and queues the next
 * lower one, and message 0 calls goHome(-1). Skip, a tap on a linked image and a parsed activity
 * detail all remove message 0 and set handler to null before going home; the back key does the
 * same but only finishes.
 */
package com.alremex.adwarego.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alremex.adwarego.Config;
import com.alremex.adwarego.MainGroupActivity;
import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.entity.ActivityInfo;
import com.alremex.adwarego.entity.UserInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.SPUtils;
import com.alremex.adwarego.tools.T;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity implements View.OnClickListener {

    ImageView img_wel;
    TextView txt_skip;

    /**
     * Filled from the cached start page by getLocalPage; startPageLink and activityId decide what
     * a tap on the image does, and the last three fields are passed to MainGroupActivity.
     */
    String imageUrl;
    String startPageLink;
    String activityId;
    /**
     * Set only from a parsed activity detail reply; otherwise it keeps the int default 0.
     */
    int activityState;

    /**
     * Trace: initView sends 5 at once, so the text steps 5, 4, 3, 2, 1 a second apart, and message
     * 0 arrives about five seconds in and calls goHome(-1). Each step queues the next only while
     * the field handler is non-null, so nulling it stops the chain at the next message even if one
     * is already queued.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    txt_skip.setText("跳转0");
                    goHome(-1);
                    break;
                case 1:
                    txt_skip.setText("跳转1");
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
                case 2:
                    txt_skip.setText("跳转2");
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                case 3:
                    txt_skip.setText("跳转3");
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                case 4:
                    txt_skip.setText("跳转4");
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(3, 1000);
                    }
                    break;
                case 5:
                    txt_skip.setText("跳转5");
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(4, 1000);
                    }
                    break;
            }

            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KITKAT and later the status and navigation bars are made translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_welcome);

        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_wel:

                goPage();
                break;
        }
    }

    /**
     * A link takes priority: it stops the countdown and opens home with flag 1. With no link but
     * an activityId, the tap only starts getActivityDetail and the countdown keeps running until a
     * reply arrives; with neither, the tap does nothing.
     */
    private void goPage() {
        if (TextUtils.isEmpty(startPageLink)) {
            if (!TextUtils.isEmpty(activityId)) {
                getActivityDetail();
            }
        } else {
            if (handler != null) {
                handler.removeMessages(0);
            }
            handler = null;
            goHome(1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // Stops the countdown and finishes without opening home.
                if (handler != null) {
                    handler.removeMessages(0);
                }
                handler = null;
                finish();
                break;

        }
        return false;
    }

    private void initView() {
        img_wel = (ImageView) findViewById(R.id.img_wel);
        img_wel.setOnClickListener(this);

        txt_skip = (TextView) findViewById(R.id.txt_skip);
        txt_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.removeMessages(0);
                }
                handler = null;
                goHome(-1);
            }
        });


        // The cache is read synchronously before the request starts, so the image and link are set
        // before the countdown begins; the fetched reply only changes the cache for the next
        // launch.
        getStartPage();

        if (handler != null) {
            // Message 5 is handled at once and starts the five-second countdown.
            handler.sendEmptyMessage(5);
        } else {
            goHome(-1);
        }


    }

    /**
     * flag tells MainGroupActivity how home was reached: -1 after the countdown or skip, 1 after a
     * tap on a linked image, 0 after an activity detail loaded. The start page values and
     * activityState go along as extras.
     */
    private void goHome(int flag) {
        String userStr = (String) SPUtils.get(this, UserInfo.SP_KEY, "");
        if (!TextUtils.isEmpty(userStr)) {
        }


        startActivity(new Intent(this, MainGroupActivity.class)
                .putExtra("flag", flag)
                .putExtra("activityId", activityId)
                .putExtra("activityState", activityState)
                .putExtra("startPageLink", startPageLink));
        WelcomeActivity.this.finish();
    }

    private void getStartPage() {
        getLocalPage();

        // The start page request is sent with an empty userId.
        String params = Common.CreateJsonData(
                new String[][]{
                        {"userId", ""},
                }
        );
        // A failed request is ignored, leaving the cached start page as it was.
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getStartPage, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                downLoad(result);
            }

            @Override
            public void onFail(int code, String result) {

            }
        }));
    }

    /**
     * Missing keys in data become empty strings through optString, so a cache without a link
     * leaves startPageLink empty. Malformed JSON is logged and the fields stay null; with no
     * imageUrl the layout's own image stays.
     */
    private void getLocalPage() {
        String result = (String) SPUtils.get(this, Config.SP_WEL_IMAGE, "");
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject dataJson = new JSONObject(result).optJSONObject("data");

                if (dataJson != null) {
                    imageUrl = dataJson.optString("startPageUrl");
                    startPageLink = dataJson.optString("startPageLink");
                    activityId = dataJson.optString("activityId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageUtil.loadImageWelCome(img_wel, imageUrl, R.drawable.ic_welcome);
        }
    }

    /**
     * The fetched startPageUrl is compared with the cached imageUrl. If they are equal, nothing
     * changes. A different non-empty URL is downloaded and the whole reply is cached as the new
     * start page. An empty URL or a missing data object removes the cache, so the next launch
     * shows no cached image.
     */
    private void downLoad(String result) {
        try {
            JSONObject dataJson = new JSONObject(result).optJSONObject("data");

            if (dataJson != null) {
                String startPageUrl = dataJson.optString("startPageUrl");

                if (!TextUtils.isEmpty(startPageUrl)) {
                    if (startPageUrl.equals(imageUrl)) {
                        L.e("启动页已下载");
                    } else {
                        ImageUtil.downImage(startPageUrl);
                        L.e("保存新广告");
                        SPUtils.put(this, Config.SP_WEL_IMAGE, result);
                    }
                } else {
                    L.e("移除启动页");
                    SPUtils.remove(this, Config.SP_WEL_IMAGE);
                }
            } else {
                L.e("移除启动页");
                SPUtils.remove(this, Config.SP_WEL_IMAGE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void getActivityDetail() {
        // A null userId is sent as an empty string.
        String userId = LoginUtil.getUserId(MyApplication.getContext());
        if (userId == null) {
            userId = "";
        }
        String params = Common.CreateJsonData(
                new String[]{"activityId", activityId},
                new String[]{"userId", userId}
        );
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getActivityDetail, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                MainDetailJson mainJson = Common.fromJson(result, MainDetailJson.class);
                // Home opens only when details parse; otherwise the countdown keeps running. A
                // reply that comes after home has opened (countdown, skip or an earlier tap) is
                // dropped.
                if (mainJson != null && mainJson.data != null && !isFinishing()) {
                    activityState = mainJson.data.activityState;
                    if (handler != null) {
                        handler.removeMessages(0);
                    }
                    handler = null;
                    goHome(0);
                }
            }

            @Override
            public void onFail(int code, String result) {
                // A failed request shows the result text, and the countdown keeps running.
                T.showShort(WelcomeActivity.this.getApplicationContext(), result);
            }
        }));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shape that Common.fromJson fills from the detail reply; only its data object is read, for
     * activityState.
     */
    class MainDetailJson {
        ActivityInfo data;
    }
}
