/*
 * Registration screen that collects a phone number, a password, an SMS verification code and
 * agreement to the terms. Requesting a code locks the request button for 60 seconds with a
 * countdown. Submitting validates the fields, then sends the hashed password, device maker, device
 * id and located area through UploadFileThread on the thread pool. On success the returned user
 * JSON is saved, a push alias is added for the user id, and the main screen opens in place of this
 * one. Location permission and BaiduTool location start in onCreate so an area may be known by the
 * time the user submits.
 */
package com.alremex.adwarego.common;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alremex.adwarego.MainGroupActivity;
import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseActivity;
import com.alremex.adwarego.entity.UserInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.http.UploadFileThread;
import com.alremex.adwarego.tools.BaiduTool;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.SPUtils;
import com.alremex.adwarego.tools.T;
import com.umeng.message.push.PushUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RegisterActivity";
    private EditText edit_account;
    private EditText edit_pwd;
    private EditText edit_checknum;
    private Button btn_checknum;
    private CheckBox check_rule;

    /**
     * Countdown that keeps the code button disabled for 60 seconds after each code request.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        Common.requestLocationPermission(this);
        // Started here so BaiduTool.addressStr may be filled before submit; if it is still null,
        // the area is sent as an empty string.
        BaiduTool.initLocation(this);
    }

    private void initView() {
        RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.my_blue));
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_white_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.INVISIBLE);
        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("注册");

        check_rule = (CheckBox) findViewById(R.id.check_rule);
        findViewById(R.id.text_rule).setOnClickListener(this);

        edit_account = (EditText) findViewById(R.id.edit_account);
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
        // The password field starts with HideReturnsTransformationMethod, so the password is shown
        // in plain text until toggled.
        edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        edit_checknum = (EditText) findViewById(R.id.edit_checknum);
        btn_checknum = (Button) findViewById(R.id.btn_checknum);
        btn_checknum.setText("获取验证码");
        time = new TimeCount(60000, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pwd_hidden:
                // The identity comparison works because getInstance() returns one shared instance
                // per class; each click switches between plain and masked text.
                if (edit_pwd.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.btn_register:
                register();
                break;
            case R.id.btn_checknum:
                getCheckNum();
                break;
            case R.id.bar_left:
                finish();
                break;
            case R.id.text_rule:
                IntroActivity.start(this, IntroActivity.TYPE_REGISTER);
                break;
        }
    }

    private void register() {
        String checkNumber = edit_checknum.getText().toString();
        // Checks run in a fixed order (code, terms, phone, password), and only the first one that
        // fails shows a toast.
        if (TextUtils.isEmpty(checkNumber)) {
            T.showShort(this, "未填写验证码");
        } else if (!check_rule.isChecked()) {
            T.showShort(this, "未同意《注册条款》");
        } else {
            String phone = edit_account.getText().toString();
            String password = edit_pwd.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                T.showShort(this, "未输入手机号");
            } else if (TextUtils.isEmpty(password)) {
                T.showShort(this, "未输入密码");
            } else {
                String phoneName = Build.MANUFACTURER;
                String serialNumber = Common.getUdid();
                // The password is sent only as its Common.MD5 hash, together with the device maker
                // from Build.MANUFACTURER and the id from Common.getUdid().
                String data = Common.CreateJsonData(
                        new String[]{"phone", phone},
                        new String[]{"checkNumber", checkNumber},
                        new String[]{"password", Common.MD5(password)},
                        new String[]{"phoneName", phoneName},
                        new String[]{"serialNumber ", serialNumber},
                        new String[]{"area", BaiduTool.addressStr == null ? "" : BaiduTool.addressStr});
                // No files are attached; the request goes through UploadFileThread with a null
                // file map.
                Map<String, File> files = null;
                ThreadPoolUtils.execute(new UploadFileThread(HttpConstant.regist, data, files, new OnHttpLinstener() {
                    @Override
                    public void onSuccess(int what, String result) {
                        T.showShort(getApplicationContext(), "注册成功");
                        // The "data" object is stored raw under UserInfo.SP_KEY and then parsed
                        // only to obtain userId for the push alias. If parsing throws, the
                        // exception is printed and the main screen is not opened, although the
                        // success toast has already been shown.
                        try {
                            JSONObject result_json = new JSONObject(result);
                            JSONObject userObj = result_json.getJSONObject("data");
                            SPUtils.put(getApplicationContext(), UserInfo.SP_KEY, userObj.toString());
                            UserInfo userInfo = Common.fromJson(userObj.toString(), UserInfo.class);
                            PushUtil.get(getApplicationContext()).addAlias(userInfo.userId, "ADGO_USERID");
                            startMain();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int what, String error) {
                        T.showShort(getApplicationContext(), error);
                    }
                }));
            }
        }
    }

    private void startMain() {
        // Prevents a late callback from opening the main screen after this screen is already
        // closing.
        if (isFinishing()) return;
        // setFlags replaces any flags with SINGLE_TOP, and addFlags adds CLEAR_TOP. An existing
        // MainGroupActivity is reused and the activities above it are removed before this screen
        // finishes.
        startActivity(new Intent(this, MainGroupActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    public void getCheckNum() {
        String phone = edit_account.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            T.showShort(RegisterActivity.this, "未填写手机号码");
        } else {
            // The countdown starts before the request is sent, so the button stays locked even if
            // the request fails. A failure only shows the error, and success does nothing further.
            time.start();
            String data = Common.CreateJsonData(
                    new String[]{"phone", phone},
                    new String[]{"type", "1"});
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getCheckNum, data, new OnHttpLinstener() {
                @Override
                public void onSuccess(int requestCode, String result) {
                }

                @Override
                public void onFail(int requestCode, String error) {
                    T.showShort(getApplicationContext(), error);
                }
            }));
        }
    }

    @Override
    protected void onDestroy() {
        if (time != null) {
            // Cancelled so onTick and onFinish do not touch the button after the screen is
            // destroyed.
            time.cancel();
        }
        super.onDestroy();
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btn_checknum.setText("获取验证码");
            btn_checknum.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Example: 42300 ms remaining shows "42s". The button is made unclickable on every
            // tick, and onFinish restores both its text and clickability.
            btn_checknum.setClickable(false);
            btn_checknum.setText((millisUntilFinished / 1000) + "s");
        }
    }
}
