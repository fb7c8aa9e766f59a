/*
 * Lets a signed-in user change their password. onClick reads the three fields and checks that the
 * new password matches its confirmation. It then hands the old and new values to updatePwd, which
 * builds a JSON body with the user id and both passwords run through Common.MD5, and posts it on
 * the thread pool. On success the stored user info is removed and the app returns to
 * MainGroupActivity.
 */
package com.alremex.adwarego.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alremex.adwarego.MainGroupActivity;
import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseActivity;
import com.alremex.adwarego.entity.UserInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.SPUtils;
import com.alremex.adwarego.tools.T;

/**
 * 重置密码
 */

public class EditPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound in initView; onClick reads them, so initView must run from onCreate before any click
     * arrives.
     */
    EditText edit_oldpwd, edit_pwd,edit_pwd_sure;

    public static void start(Context context) {
        context.startActivity(new Intent(context, EditPasswordActivity.class));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pwd);
        initView();
    }

    private void initView() {
        RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.my_blue));

        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.INVISIBLE);
        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("重置登陆密码");
        edit_oldpwd = (EditText) findViewById(R.id.edit_oldpwd);
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
        edit_pwd_sure = (EditText) findViewById(R.id.edit_pwd_sure);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                finish();
                break;
            case R.id.btn_sure://确定
                String oldpwd = edit_oldpwd.getText().toString();
                String password = edit_pwd.getText().toString();
                String surePwd = edit_pwd_sure.getText().toString();
                // An empty new password skips the request entirely with no message; the old
                // password is not checked here and is sent as entered.
                if(!TextUtils.isEmpty(password)){
                    // The comparison is exact and case-sensitive, so "abc" and "abc " count as
                    // different and only a toast is shown.
                    if(!password.equals(surePwd)){
                        T.showCenter("两次密码不一致");
                        return;
                    }else{
                        //修改密码
                        updatePwd(oldpwd,password);
                    }
                }
                break;
        }
    }
    /**
     *修改密码  参数userId ，password，newPassword
     */
    public void updatePwd(String oldpwd,String password) {
        // A null or empty id stops here and no request is sent.
        String userId = LoginUtil.getUserIdOrLogin(getApplicationContext());
        if(!TextUtils.isEmpty(userId)){
            String json = Common.CreateJsonData(
                    new String[] {"userId",userId},
                    new String[] {"password",Common.MD5(oldpwd)},
                    new String[] {"newPassword",Common.MD5(password)}
                    );

            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.updatePwd, json, new OnHttpLinstener() {
                @Override
                public void onSuccess(int code, String result) {
                    T.showShort(getApplicationContext(),"修改成功");
                    // Drops the cached user info under UserInfo.SP_KEY, so later reads of the
                    // profile find nothing stored.
                    SPUtils.remove(MyApplication.getContext(),UserInfo.SP_KEY);//清除用户的个人信息
                    // SINGLE_TOP with CLEAR_TOP reuses a MainGroupActivity already on the back
                    // stack and removes the screens above it; finish then also closes this screen.
                    startActivity(new Intent(EditPasswordActivity.this,MainGroupActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }

                @Override
                public void onFail(int code, String result) {
                    // The server's result text is shown as is, and the fields keep their contents
                    // for another try.
                    T.showShort(getApplicationContext(),result);
                }
            }));
        }


    }
}
