/*
 * Shows the user's withdrawal settings with the Alipay account, real name and ID number masked. It
 * also opens the screens that edit the Alipay password or the account details. The masked values
 * are reread in onResume, so returning from an edit screen shows the new data.
 */
package com.alremex.adwarego.mine.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.common.EditAlipayActivity;
import com.alremex.adwarego.common.EditAlipayPwdActivity;
import com.alremex.adwarego.entity.UserInfo;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;

/**
 * adwarego
 * 提现设置
 */
public class MineDrawSetActivity extends Activity implements View.OnClickListener {

    private TextView txt_zfb;
    private TextView txt_realname;
    private TextView txt_idcard;

    /**
     * Opens only when getUserInfoOrLogin returns a user. The new-task flag is needed because it
     * starts from the application context, not from an Activity.
     */
    public static void start() {
        UserInfo userInfo = LoginUtil.getUserInfoOrLogin(MyApplication.getContext());
        if (userInfo != null) {
            Intent intent = new Intent(MyApplication.getContext(), MineDrawSetActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getContext().startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_draw_set);
        initView();
    }

    private void initView() {
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.bar_title)).setText("提现设置");

        txt_zfb = (TextView) findViewById(R.id.txt_zfb);
        txt_realname = (TextView) findViewById(R.id.txt_realname);
        txt_idcard = (TextView) findViewById(R.id.txt_idcard);
    }

    //隐藏姓名
    private String hideName(String name) {
        // Replaces the first character with one star, so a three-character name keeps its last
        // two; empty or one-character names come back unchanged.
        if (!TextUtils.isEmpty(name) && name.length() >= 2) {
            name = "*" + name.substring(1);
        }
        return name;
    }

    //隐藏支付宝账号、身份证号
    private String hideAccount(String zfb) {
        // Keeps the first two and last two characters around four fixed stars, so an 11-character
        // value shows as 8 characters and its length is hidden. Values under 4 characters are
        // returned as they are.
        if (!TextUtils.isEmpty(zfb) && zfb.length() >= 4) {
            String start = zfb.substring(0, 2);
            String end = zfb.substring(zfb.length() - 2, zfb.length());
            zfb = start + "****" + end;
        }
        return zfb;
    }

    /**
     * 填充个人信息
     */
    private void setInfo() {
        // If this returns null, nothing is filled and the views keep what they showed before.
        UserInfo userInfo = LoginUtil.getUserInfoOrLogin(this);
        if (userInfo != null) {
            txt_zfb.setText(hideAccount(userInfo.zfbAccount));
            txt_realname.setText(hideName(userInfo.realName));
            txt_idcard.setText(hideAccount(userInfo.idcard));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                finish();
                break;
            case R.id.btn_edit_pay:
                EditAlipayPwdActivity.start(this);
                break;
            case R.id.btn_edit:

                // Read without a login prompt; with no user, the click does nothing.
                UserInfo userInfo = LoginUtil.getUserInfo(this);
                if (userInfo != null) {
                    // Once the account, real name and ID number are all set, the edit screen is
                    // refused with a notice that the account can be set only once.
                    if (!TextUtils.isEmpty(userInfo.zfbAccount) && !TextUtils.isEmpty(userInfo.realName) && !TextUtils.isEmpty(userInfo.idcard)) {
                        T.showCenter("支付宝账号只能设置一次，如要修改请联系客服");
                        break;
                    }
                    EditAlipayActivity.start(this);
                }
                break;
        }
    }
}
