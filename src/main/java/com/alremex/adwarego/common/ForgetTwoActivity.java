/*
 * Second step of password recovery: shows the phone number received from ForgetOneActivity,
 * requests a verification code for it, and submits the code with the new password. getCheckNum
 * starts a 60-second TimeCount that disables the code button while it runs, then posts the phone
 * with type "2". next rejects an empty code and calls updateUserPwd, which posts phone, code and
 * the MD5 of the password. On success it returns to LoginActivity, and the timer is cancelled in
 * onDestroy.
 */
package com.alremex.adwarego.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alremex.adwarego.LoginActivity;
import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseActivity;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.T;

/**
 * 重置密码第二步
 */
public class ForgetTwoActivity extends BaseActivity implements View.OnClickListener {

    private EditText edit_pwd;
    private Button btn_checknum;
    private TextView txt_phone;
    private TimeCount time;

    /**
     * Filled once from the intent extras in initView and reused by both requests; either can be
     * null if the extras were not supplied.
     */
    private String phone,password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_two);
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
        bar_title.setText("验证码");

        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
        btn_checknum = (Button) findViewById(R.id.btn_checknum);
        btn_checknum.setText("获取验证码");
        txt_phone = (TextView) findViewById(R.id.txt_phone);

        phone = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("password");
        txt_phone.setText(phone);

        // Runs for 60000 ms in total, ticking every 1000 ms; it is built once, so each start
        // restarts the same countdown.
        time = new TimeCount(1000*60,1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                finish();
                break;
            case R.id.btn_checknum://获取验证码
                getCheckNum();
                break;
            case R.id.btn_next://下一步
                next();
                break;
        }
    }
    private void next() {
        String editCheck = edit_pwd.getText().toString();
        // An empty code shows a toast and sends nothing; the content of the code itself is not
        // validated here.
        if (TextUtils.isEmpty(editCheck)) {
            T.showShort(this,"未填写验证码");
        } else {
            updateUserPwd(editCheck);
        }
    }
    /**
     * 重置密码
     *
     * @param checknum 验证码
     */
    public void updateUserPwd(String checknum) {
        //参数  phone，checkNumber，password
        String json = Common.CreateJsonData(
                new String[] {"phone",phone},
                new String[] {"checkNumber",checknum},
                new String[] {"password",Common.MD5(password)}
        );

        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.updateUserPwd, json, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
               T.showShort(ForgetTwoActivity.this,"重置成功");
                // When a LoginActivity is already on the back stack, CLEAR_TOP with SINGLE_TOP
                // brings it forward and closes the recovery screens above it, including this one.
                startActivity(new Intent(ForgetTwoActivity.this,LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }

            @Override
            public void onFail(int code, String result) {
                // The server's message is shown, and the screen stays open for another attempt.
                T.showShort(ForgetTwoActivity.this,result);
            }
        }));

    }
    /**
     * 获取验证码
     */
    public void getCheckNum() {
        if (TextUtils.isEmpty(phone)) {
            T.showShort(ForgetTwoActivity.this,"未填写手机号码");
        } else {
                //开始计时
                time.start();
                String data = Common.CreateJsonData(
                        new String[] {"phone",phone},
                        new String[] {"type","2"}//2:找回密码
                );

                ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getCheckNum, data, new OnHttpLinstener() {
                    @Override
                    public void onSuccess(int code, String result) {
                    }

                    @Override
                    public void onFail(int code, String result) {
                        T.showShort(ForgetTwoActivity.this,result);
                    }
                }));

        }

    }
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            btn_checknum.setText("获取验证码");
            btn_checknum.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickable is cleared again on every tick and restored only in onFinish.
            btn_checknum.setClickable(false);
            // Uses integer division of the remaining time, e.g. 45300 ms shows "45s".
            btn_checknum.setText(millisUntilFinished / 1000 + "s");
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from updating the button after the screen is gone.
        if(time!=null){
            time.cancel();
        }
        super.onDestroy();
    }
}
