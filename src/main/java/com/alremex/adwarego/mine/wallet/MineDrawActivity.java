package com.alremex.adwarego.mine.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alremex.adwarego.Config;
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
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.widget.password.OnPasswordInputFinish;
import com.alremex.adwarego.widget.password.PasswordDialog;

/**
 * adwarego
 * 提现: the amount (Config.DrawMin..DrawMax, at most the balance), then the withdrawal password,
 * then drawMoney. Success opens MineDrawSuccessActivity and closes this screen.
 */
public class MineDrawActivity extends BaseActivity implements View.OnClickListener {

    private TextView txt_zfb;
    private TextView txt_change_money;
    private EditText edit_money;
    private PasswordDialog passwordDialog;
    /**
     * The checked amount, kept until the password has been typed.
     */
    private double amount;

    /**
     * Nothing opens when nobody is logged in. getUserIdOrLogin is used (not getUserInfoOrLogin)
     * because it starts the login screen with NEW_TASK, which the application context needs.
     */
    public static void start() {
        String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        if (!TextUtils.isEmpty(userId)) {
            Intent intent = new Intent(MyApplication.getContext(), MineDrawActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getContext().startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_draw);
        initView();
    }

    private void initView() {
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.bar_title)).setText("提现");

        txt_zfb = (TextView) findViewById(R.id.txt_zfb);
        txt_change_money = (TextView) findViewById(R.id.txt_change_money);
        edit_money = (EditText) findViewById(R.id.edit_money);

        passwordDialog = new PasswordDialog.Builder(this, new OnPasswordInputFinish() {
            @Override
            public void inputFinish(String pwd) {
                drawMoney(amount, pwd);
            }
        }).create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refilled on every resume, so an account set in 提现设置 shows on return.
        setInfo();
    }

    private void setInfo() {
        UserInfo userInfo = LoginUtil.getUserInfo(this);
        if (userInfo != null) {
            txt_zfb.setText(TextUtils.isEmpty(userInfo.zfbAccount) ? "未绑定" : userInfo.zfbAccount);
            edit_money.setHint("可提现余额" + Common.formatDouble(Common.getDoubleByStr(userInfo.balanceCount, 0)) + "元");
            // The fee is read as MineWalletActivity reads it. Config calls DrawChangeMoney a ratio
            // (default 1:1), but the wallet screen stores servicePrice there and shows it as the
            // fee per withdrawal, so that is what it holds here.
            Config.DrawChangeMoney = Common.getDoubleByStr(userInfo.servicePrice, 1.0);
            txt_change_money.setText("单笔扣除" + Config.DrawChangeMoney + "元手续费");
        }
    }

    /**
     * Checks the amount, then asks for the withdrawal password.
     */
    private void checkMoney() {
        UserInfo userInfo = LoginUtil.getUserInfoOrLogin(this);
        if (userInfo == null) {
            return;
        }
        String moneyStr = edit_money.getText().toString().trim();
        if (TextUtils.isEmpty(moneyStr)) {
            T.showCenter("请输入提现金额");
            return;
        }
        double money = Common.getDoubleByStr(moneyStr, 0);
        if (money <= Config.DrawMin || money > Config.DrawMax) {
            T.showCenter("提现金额需大于" + Common.formatDoubleNotNull(Config.DrawMin) + "元，且单笔不超过"
                    + Common.formatDoubleNotNull(Config.DrawMax) + "元");
            return;
        }
        if (money > Common.getDoubleByStr(userInfo.balanceCount, 0)) {
            T.showCenter("提现金额超过可用余额");
            return;
        }
        amount = money;
        passwordDialog.show();
    }

    /**
     * 提现: success opens the result screen with the amount and what reaches the account (the
     * amount less the fee).
     */
    private void drawMoney(final double money, String pwd) {
        final UserInfo userInfo = LoginUtil.getUserInfoOrLogin(this);
        if (userInfo == null) {
            return;
        }
        // The amount goes as "drawMoney", the name MineDrawSuccessActivity uses for it ("money"
        // there is what reaches the account).
        String params = Common.CreateJsonData(new String[]{"userId", userInfo.userId},
                new String[]{"drawMoney", String.valueOf(money)},
                new String[]{"payPwd", Common.MD5(pwd)});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.drawMoney, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                MineDrawSuccessActivity.start(money, money - Config.DrawChangeMoney, userInfo.zfbAccount);
                finish();
            }

            @Override
            public void onFail(int code, String result) {
                T.showShort(getApplicationContext(), result);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                finish();
                break;
            case R.id.layout_zfb:
                MineDrawSetActivity.start();
                break;
            case R.id.btn_draw:
                checkMoney();
                break;
        }
    }
}
