/*
 * Login screen. The login button or the keyboard's Go action reads the phone and password, checks
 * the permission and that both fields are filled, then posts a JSON request on a thread pool. On
 * success, the returned user object is stored in preferences and registered as a push alias, and
 * the screen closes. The other buttons open registration or password recovery.
 */
package com.alremex.adwarego;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alremex.adwarego.common.ForgetOneActivity;
import com.alremex.adwarego.common.RegisterActivity;
import com.alremex.adwarego.entity.UserInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.SPUtils;
import com.alremex.adwarego.tools.T;
import com.umeng.message.push.PushUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    EditText edit_account;
    EditText edit_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status and navigation bars need API 19 or later, so older versions keep the
        // default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        edit_account = (EditText) findViewById(R.id.edit_account);
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
        edit_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action triggers login; returning false leaves the editor's default
                // handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    String phone = edit_account.getText().toString();
                    String password = edit_pwd.getText().toString();
                    login(phone, password);
                }
                return false;
            }
        });
    }




    /**
     * Registration and password recovery open their own screens; login reads the same two fields
     * as the Go action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;
            case R.id.btn_login:
                String phone = edit_account.getText().toString();
                String password = edit_pwd.getText().toString();
                login(phone, password);
                break;
            case R.id.btn_problem:
                startActivity(new Intent(LoginActivity.this, ForgetOneActivity.class));
                break;
        }
    }

    private void login(String phone, String password) {
        // Checks run in order, permission first, so with the permission missing an empty phone is
        // not reported; each failure shows a toast and sends nothing.
        if (!Common.requestReadPhonePermission(LoginActivity.this)) {
            T.showLong(LoginActivity.this, "读取手机状态权限未获取");
        } else if (TextUtils.isEmpty(phone)) {
            T.showShort(LoginActivity.this, "未填写手机号码");
        } else if (TextUtils.isEmpty(password)) {
            T.showShort(LoginActivity.this, "未填写密码");
        } else {
            // The password is sent as its MD5 hash, with the value from Common.getUdid as
            // serialNumber and type fixed at "1".
            String postData = Common.CreateJsonData(
                    new String[]{"phone", phone},
                    new String[]{"password", Common.MD5(password)},
                    new String[]{"serialNumber", Common.getUdid()},
                    new String[]{"type", "1"});
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.LoginUrl, postData, new OnHttpLinstener() {
                @Override
                public void onSuccess(int code, String result) {
                    try {
                        // Expects a "user" object in the response; a missing key or bad JSON lands
                        // in the catch, which shows a failure toast without closing the screen.
                        JSONObject obj = new JSONObject(result);
                        JSONObject userObj = obj.getJSONObject("user");
                        // The raw user JSON is saved before it is parsed into UserInfo, so it is
                        // stored even if the alias or finish steps fail.
                        SPUtils.put(LoginActivity.this, UserInfo.SP_KEY, userObj.toString());
                        UserInfo userInfo = Common.fromJson(userObj.toString(), UserInfo.class);
                        PushUtil.get(getApplicationContext()).addAlias(userInfo.userId, "ADGO_USERID");
                        T.showShort(getApplicationContext(), "登陆成功");
                        UmengPushResume();
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        T.showShort(LoginActivity.this, "登陆失败");
                    }
                }

                @Override
                public void onFail(int code, String result) {
                    // Shows the server's result text as-is.
                    T.showShort(LoginActivity.this, result);
                }
            }));
        }
    }

    /**
     * Restarts push, then re-adds the alias using the user id LoginUtil returns; an empty id skips
     * the alias.
     */
    private void UmengPushResume() {
        PushUtil.get(getApplicationContext()).restart();
        String userID = LoginUtil.getUserId(LoginActivity.this); // 友盟推送登陆
        if (!TextUtils.isEmpty(userID))
            PushUtil.get(LoginActivity.this).addAlias(userID, "ADGO_USERID");
    }

}
