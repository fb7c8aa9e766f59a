/*
 * Confirms a finished withdrawal by showing the amount drawn, a second amount passed as money, and
 * the Alipay account, all taken from the launching intent. It also links to the withdrawal records
 * list.
 */
package com.alremex.adwarego.mine.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.tools.Common;

/**
 * adwarego
 * 收益提现
 */
public class MineDrawSuccessActivity extends Activity implements View.OnClickListener {

    /**
     * Filled once in initView from the intent extras.
     */
    TextView txt_draw_money;
    TextView txt_zfb;
    TextView txt_money;

    /**
     * Started from the application context, hence the new-task flag. The extra keys here must
     * match the ones read in initView.
     */
    public static void start(double drawMoney, double money, String zfbAccount) {
        Intent intent = new Intent(MyApplication.getContext(), MineDrawSuccessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("drawMoney", drawMoney);
        intent.putExtra("money", money);
        intent.putExtra("zfbAccount", zfbAccount);
        MyApplication.getContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_wallet_draw_success);
        initView();
    }

    private void initView() {
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.bar_title)).setText("提现");

        txt_draw_money = (TextView) findViewById(R.id.txt_draw_money);
        txt_zfb = (TextView) findViewById(R.id.txt_zfb);
        txt_money = (TextView) findViewById(R.id.txt_money);

        // Missing extras fall back to 0.00 for both amounts and null for the account.
        double drawMoney = getIntent().getDoubleExtra("drawMoney", 0.00);
        double money = getIntent().getDoubleExtra("money", 0.00);
        String zfbAccount = getIntent().getStringExtra("zfbAccount");
        setInfo(drawMoney, money, zfbAccount);
    }

    private void setInfo(double drawMoney, double money, String zfbAccount){
        // Amounts go through Common.formatDouble and get a yuan sign prefix; the account is shown
        // unmasked, as passed in.
        txt_draw_money.setText("¥" + Common.formatDouble(drawMoney));
        txt_money.setText("¥" + Common.formatDouble(money));
        txt_zfb.setText(zfbAccount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                finish();
                break;
            case R.id.btn_check_list:
                // Opens the records list on top of this screen; this screen is not finished.
                startActivity(new Intent(getApplicationContext(), MineDrawMoneyListActivity.class));
                break;
        }
    }
}
