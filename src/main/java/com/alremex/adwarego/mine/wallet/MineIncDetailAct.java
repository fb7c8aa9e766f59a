/*
 * Shows the income breakdown of one transaction record. start packs a record id and an activity id
 * into the intent, and initView binds the views, reads both ids back and requests the record from
 * the server. The success callback hands the parsed record to setInfo. setInfo sums the three
 * amounts into a total and shows or hides each income row, using getNumByInt to word a rank as a
 * Chinese numeral.
 */
package com.alremex.adwarego.mine.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.common.IntroActivity;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.T;

public class MineIncDetailAct extends Activity implements View.OnClickListener{

    /**
     * Views filled by setInfo; each _sign view is shown or hidden together with its matching
     * amount view.
     */
    private TextView txt_service_money, txt_all_amount, txt_good_rank, txt_good_amount, txt_zan_rank,
            txt_zan_rank_amount, txt_zan_num, txt_zan_money, txt_dash_num, txt_dash_money,
            txt_service_real_money, txt_good_sign, txt_zan_rank_sign;

    /**
     * Both extras are needed: getTransactionRecord makes no request when either is null or empty,
     * so the screen keeps its layout defaults.
     */
    public static void start(Context context, String transactionRecordId, String activityId) {
        Intent intent = new Intent(context, MineIncDetailAct.class);
        intent.putExtra("transactionRecordId", transactionRecordId);
        intent.putExtra("activityId", activityId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_inc_detail);
        initView();
    }

    private void initView() {
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.INVISIBLE);
        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("收入详情");
        txt_service_money = (TextView) findViewById(R.id.txt_service_money);
        // Paint.setFlags replaces the paint's whole flag set, leaving only strike-through; setInfo
        // later hides this view anyway.
        txt_service_money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        txt_all_amount = (TextView) findViewById(R.id.txt_all_amount);
        txt_good_rank = (TextView) findViewById(R.id.txt_good_rank);
        txt_good_amount = (TextView) findViewById(R.id.txt_good_amount);
        txt_zan_rank = (TextView) findViewById(R.id.txt_zan_rank);
        txt_zan_rank_amount = (TextView) findViewById(R.id.txt_zan_rank_amount);
        txt_zan_num = (TextView) findViewById(R.id.txt_zan_num);
        txt_zan_money = (TextView) findViewById(R.id.txt_zan_money);
        txt_dash_num = (TextView) findViewById(R.id.txt_dash_num);
        txt_dash_money = (TextView) findViewById(R.id.txt_dash_money);
        txt_service_real_money = (TextView) findViewById(R.id.txt_service_real_money);
        txt_good_sign = (TextView) findViewById(R.id.txt_good_sign);
        txt_zan_rank_sign = (TextView) findViewById(R.id.txt_zan_rank_sign);
        transactionRecordId = getIntent().getStringExtra("transactionRecordId");
        activityId = getIntent().getStringExtra("activityId");
        // The request starts only after every view above is bound, because setInfo writes to all
        // of them.
        getTransactionRecord(transactionRecordId, activityId);
    }

    private void setInfo(RecordDetailInfo data)
    {
        // The total adds ranking, reward and transaction amounts as floats, e.g. 1.5 + 2 + 0.5 =
        // 4.0, before formatDouble formats it.
        float allAmount = data.rankingAmount + data.rewardAmount + data.transactionAmount;
        // 总收入
        txt_all_amount.setText(Common.formatDouble(allAmount));
        // Only an exact zero reward counts as no prize and hides the amount and its sign; any
        // other value shows the grade from goodOrder, e.g. 3 gives 优秀视频三等奖.
        if (data.rewardAmount == 0) {
            txt_good_rank.setText("您的视频未被评为优秀视频");
            txt_good_amount.setVisibility(View.GONE);
            txt_good_sign.setVisibility(View.GONE);
        } else {
            txt_good_rank.setText("优秀视频" + getNumByInt(data.goodOrder) + "等奖");
            txt_good_amount.setVisibility(View.VISIBLE);
            txt_good_sign.setVisibility(View.VISIBLE);
            txt_good_amount.setText(Common.formatDouble(data.rewardAmount));
        }
        // Same rule for the like ranking: zero hides the amount, otherwise rowNum gives the place,
        // e.g. 12 stays "12" because getNumByInt spells out just 1 to 10.
        if (data.rankingAmount == 0) {
            txt_zan_rank.setText("您的视频未进入排行");
            txt_zan_rank_amount.setVisibility(View.GONE);
            txt_zan_rank_sign.setVisibility(View.GONE);
        } else {
            txt_zan_rank.setText("点赞排行第" + getNumByInt(data.rowNum) + "名");
            txt_zan_rank_amount.setVisibility(View.VISIBLE);
            txt_zan_rank_sign.setVisibility(View.VISIBLE);
            txt_zan_rank_amount.setText(Common.formatDouble(data.rankingAmount));
        }
        // Type 3 writes the transaction amount into the reward row and every other type writes it
        // into the like row, so per record one of these two rows keeps its layout text.
        if (data.transactionType == 3) {
            // 打赏
            txt_dash_num.setText("累计获取打赏");
            txt_dash_money.setText(Common.formatDouble(data.transactionAmount));
        } else {
            // 获赞
            txt_zan_num.setText("累计获取" + data.clickLikeNum + "个赞");
            txt_zan_money.setText(Common.formatDouble(data.transactionAmount));
        }

        // The service fee view is hidden and the real service amount is fixed at 0.00, whatever
        // the record holds.
        txt_service_money.setVisibility(View.GONE);
        txt_service_real_money.setText("0.00");
    }

    /**
     * Turns 1 to 10 into one Chinese numeral; anything outside that range, 0 and negatives
     * included, comes back as decimal digits, e.g. 0 gives "0" and 15 gives "15".
     */
    private String getNumByInt(int numInt){
        String numStr = "";
        if(numInt <= 10 && numInt >= 1){
            switch (numInt){
                case 1:
                    numStr = "一";
                    break;
                case 2:
                    numStr = "二";
                    break;
                case 3:
                    numStr = "三";
                    break;
                case 4:
                    numStr = "四";
                    break;
                case 5:
                    numStr = "五";
                    break;
                case 6:
                    numStr = "六";
                    break;
                case 7:
                    numStr = "七";
                    break;
                case 8:
                    numStr = "八";
                    break;
                case 9:
                    numStr = "九";
                    break;
                case 10:
                    numStr = "十";
                    break;
            }
        }else{
            numStr = numInt + "";
        }
        return numStr;
    }

    /**
     * Copies of the intent extras; getTransactionRecord receives them as parameters of the same
     * names, which shadow these fields inside it.
     */
    private String transactionRecordId, activityId;
    private void getTransactionRecord(String transactionRecordId, String activityId) {
        if (TextUtils.isEmpty(transactionRecordId) || TextUtils.isEmpty(activityId)) {
            return;
        }
        String params = Common.CreateJsonData(new String[]{"transactionRecordId", transactionRecordId}
                , new String[]{"activityId", activityId});
        // Runs the HTTP call on the shared thread pool; a reply that fails to parse or has no data
        // object is dropped without a message, leaving the views unchanged.
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getTransactionRecord, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int responseCode, String responseInfo) {
                MainJson mainJson = Common.fromJson(responseInfo, MainJson.class);
                if (mainJson != null && mainJson.data != null) {
                    setInfo(mainJson.data);
                }
            }

            @Override
            public void onFail(int responseCode, String responseInfo) {
                // Shows the response text as a short toast through the application context.
                T.showShort(MineIncDetailAct.this.getApplicationContext(), responseInfo);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_cause:
                IntroActivity.start(this, IntroActivity.TYPE_WALLET);
                break;
            case R.id.bar_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Envelope of the reply; only its data object is read.
     */
    class MainJson {
        RecordDetailInfo data;
    }

    /**
     * Filled by Common.fromJson from the reply fields; setInfo reads the three float amounts, the
     * two ranks, clickLikeNum and transactionType.
     */
    public class RecordDetailInfo {
        public int clickLikeNum;
        public String createTime;
        public int goodOrder;
        public float rankingAmount;
        public float rewardAmount;
        public int rowNum;
        public float transactionAmount;
        public String transactionRecordId;
        public int transactionType;
        public String videoId;
        public String videoTitle;
    }
}
