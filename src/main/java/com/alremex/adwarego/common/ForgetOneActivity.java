/*
 * First step of password recovery: collects a phone number and the new password, and lets the user
 * toggle whether the password is shown in plain text. Both values are passed unchanged as "phone"
 * and "password" extras to ForgetTwoActivity, which sends them along with the verification code.
 */
package com.alremex.adwarego.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseActivity;

/**
 * 找回密码 第一步
 */
public class ForgetOneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both fields are read only at the moment the next button is pressed.
     */
    EditText edit_account,edit_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_one);
        initView();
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
        bar_title.setText("重置密码");

        edit_account = (EditText) findViewById(R.id.edit_account);
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                finish();
                break;
            case R.id.btn_pwd_hidden://隐藏密码
                // The toggle is decided by identity with the shared
                // HideReturnsTransformationMethod instance; any other method, including the
                // default masked one, switches to plain text.
                if (edit_pwd.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    //现在显示的是明文
                    edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    //现在显示的是密文
                    edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.btn_register://下一步
                String phone = edit_account.getText().toString();
                String password = edit_pwd.getText().toString();
                // No checks are made here, so empty values are forwarded; ForgetTwoActivity
                // rejects an empty phone only when a code is requested. This screen stays on the
                // back stack beneath the second step.
                startActivity(new Intent(this,ForgetTwoActivity.class).putExtra("phone",phone).putExtra("password",password));
                break;

        }
    }




}
