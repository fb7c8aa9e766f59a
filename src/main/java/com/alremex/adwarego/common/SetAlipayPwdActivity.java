/*
 * Sets a new withdrawal password on the no-password recovery path, sending it with the Alipay
 * account, real name and ID card number that the caller passed in. start() puts those three values
 * into intent extras, and onCreate reads them back into fields. The confirm button only opens a
 * two-button dialog, whose click listener (installed in initView) checks the two password fields
 * and calls updateForgetDrawPwd. That method builds a JSON body and posts it through
 * ThreadPoolUtils, closing the screen when the request succeeds.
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

import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseFragmentActivity;
import com.alremex.adwarego.dialog.MessageDouBtnDialog;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;

//无密码找回，设置支付宝密码
public class SetAlipayPwdActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText edit_alipay_pwd;
    private EditText edit_new_pwd_double;
    /**
     * The dialog is created with the activity, but it does nothing until initView attaches its
     * confirm listener.
     */
    private MessageDouBtnDialog messageDialog = MessageDouBtnDialog.newInstance("请问是否确认设置提现密码？");
    private String alipayStr, realnameStr, idcard;

    /**
     * These extra keys must match the ones read in onCreate. Any of the values may be null, and
     * updateForgetDrawPwd refuses to send if one is empty.
     */
    public static void start(Context context, String alipay, String realname, String idcard) {
        Intent intent = new Intent(context, SetAlipayPwdActivity.class);
        intent.putExtra("alipay", alipay);
        intent.putExtra("realname", realname);
        intent.putExtra("idcard", idcard);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_alipay_pwd);
        initView();
        Intent intent = getIntent();
        // The extras are read after initView, but they are first used when the dialog is
        // confirmed, so they are loaded by then.
        alipayStr = intent.getStringExtra("alipay");
        realnameStr = intent.getStringExtra("realname");
        idcard = intent.getStringExtra("idcard");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                // Nothing is checked or sent here. Validation and submission happen only in the
                // dialog's listener.
                messageDialog.show(getSupportFragmentManager(), "message");
                break;
            case R.id.bar_left:
                finish();
                break;
        }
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
        bar_title.setText("设置提现密码");
        edit_alipay_pwd = (EditText) findViewById(R.id.edit_alipay_pwd);
        edit_new_pwd_double = (EditText) findViewById(R.id.edit_new_pwd_double);

        messageDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alipayPwdStr = edit_alipay_pwd.getText().toString();
                String newPwdStr = edit_new_pwd_double.getText().toString();
                // Only the first field is checked for emptiness. If it is non-empty and equals the
                // second, the second is non-empty too. For example, "abc" with "" shows the
                // mismatch message.
                if (TextUtils.isEmpty(alipayPwdStr)) {
                    T.showCenter("密码不能为空");
                } else if (!alipayPwdStr.equals(newPwdStr)) {
                    T.showCenter("两次输入的密码不一致");
                } else {
                    try {
                        updateForgetDrawPwd(alipayPwdStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 修改支付密码
     *
     * @throws Exception
     */
    public void updateForgetDrawPwd(String password) throws Exception {
        // If this returns an empty id, the method returns without sending anything.
        String userId = LoginUtil.getUserIdOrLogin(this);
        if (!TextUtils.isEmpty(userId)) {
            if (TextUtils.isEmpty(realnameStr)) throw new Exception("not realnameStr");
            if (TextUtils.isEmpty(idcard)) throw new Exception("not idcard");
            if (TextUtils.isEmpty(alipayStr)) throw new Exception("not alipayStr");
            // The password is sent only as its Common.MD5 hash, never as plain text.
            String data = Common.CreateJsonData(new String[]{"userId", userId}
                    , new String[]{"payPwd", Common.MD5(password)}
                    , new String[]{"realName", realnameStr}
                    , new String[]{"idcard", idcard}
                    , new String[]{"zfbAccount", alipayStr}
            );
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.updateForgetDrawPwd, data, new OnHttpLinstener() {
                @Override
                public void onSuccess(int code, String result) {
                    // Closing the activity here ends the recovery screen once the server accepts
                    // the new password.
                    T.showShort(getApplicationContext(), "修改成功");
                    finish();

                }

                @Override
                public void onFail(int code, String result) {
                    // The server's result text is shown to the user unchanged.
                    T.showShort(getApplicationContext(), result);
                }
            }));
        }
    }


}
