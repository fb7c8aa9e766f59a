/*
 * Shows the income breakdown of one video within one activity, opened from an entry of the income
 * list. start passes the entry in the intent, initView reads it back and calls getRecordDetails
 * with its video and activity ids, and the success callback gives the parsed DetailInfo to
 * setInfo. setInfo fills the title, activity name, the three amounts, their total, the like count
 * and the rank.
 */
package com.alremex.adwarego.mine.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.entity.DrawMoneyChildInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.T;

/**
 * 我的钱包 - 收入详情
 */
public class MineIncomeDetailActivity extends Activity implements View.OnClickListener {
    private TextView txt_video_title, txt_activity_title, txt_income_total, txt_income_good,
            txt_income_like, txt_like_num, txt_income_like_rank, txt_income_rank;
    private DrawMoneyChildInfo info;

    /**
     * Starts from the application context, not an Activity, which Android allows only with
     * FLAG_ACTIVITY_NEW_TASK; the entry travels as an extra that initView reads back with
     * getSerializableExtra.
     */
    public static void start(DrawMoneyChildInfo info) {
        Context context = MyApplication.getContext();
        context.startActivity(new Intent(context, MineIncomeDetailActivity.class).putExtra("info", info).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_income_detail);
        initView();
    }

    private void initView() {
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.GONE);
        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("收入详情");
        txt_video_title = (TextView) findViewById(R.id.txt_video_title);
        txt_activity_title = (TextView) findViewById(R.id.txt_activity_title);
        txt_income_total = (TextView) findViewById(R.id.txt_income_total);
        txt_income_good = (TextView) findViewById(R.id.txt_income_good);
        txt_income_like = (TextView) findViewById(R.id.txt_income_like);
        txt_like_num = (TextView) findViewById(R.id.txt_like_num);
        txt_income_like_rank = (TextView) findViewById(R.id.txt_income_like_rank);
        txt_income_rank = (TextView) findViewById(R.id.txt_income_rank);

        info = (DrawMoneyChildInfo) getIntent().getSerializableExtra("info");
        // Without an entry no request is made and the views keep their layout defaults;
        // getRecordDetails reads info, so it runs only after this check.
        if (info != null) {
            getRecordDetails();
        }
    }

    private void getRecordDetails() {
        // The ids become strings by concatenation with an empty string, so a null reference would
        // be sent as the text "null".
        String params = Common.CreateJsonData(new String[]{"videoId", "" + info.videoId}, new String[]{"activityId", "" + info.activityId});
        // Replies that fail to parse or carry no data are dropped; a failure shows the response
        // text as a short toast.
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getRecordDetails, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int responseCode, String responseInfo) {
                MainJson mainJson = Common.fromJson(responseInfo, MainJson.class);
                if (mainJson != null && mainJson.data != null) {
                    setInfo(mainJson.data);
                }
            }

            @Override
            public void onFail(int responseCode, String responseInfo) {
                T.showShort(MineIncomeDetailActivity.this.getApplicationContext(), responseInfo);
            }
        }));
    }

    private void setInfo(DetailInfo info) {
        txt_video_title.setText(info.videoTitle);
        txt_activity_title.setText(info.activityName);
        // The total adds reward, like income and ranking income as doubles, e.g. 1.2 + 3.0 + 0.8 =
        // 5.0, formatted after a yen prefix.
        txt_income_total.setText("¥ " + Common.formatDouble((info.rewardAmount + info.transactionAmount + info.rankingAmount)));
        txt_income_good.setText("¥ " + Common.formatDouble(info.rewardAmount));
        txt_income_like.setText("¥ " + Common.formatDouble(info.transactionAmount));
        // clickLikeNum is a String, so this calls setText(CharSequence), not the resource-id
        // overload that an int would select.
        txt_like_num.setText(info.clickLikeNum);
        txt_income_like_rank.setText("¥ " + Common.formatDouble(info.rankingAmount));
        // rowNum is also a String and goes in as-is between 第 and 名.
        txt_income_rank.setText("第" + info.rowNum + "名");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                finish();
                break;

            default:
                break;
        }
    }

    class MainJson {
        DetailInfo data;
    }

    /**
     * Reply fields kept as strings, except the three amounts, which are doubles so setInfo can add
     * them.
     */
    class DetailInfo {
        public String createTime, transactionRecordId, videoId, videoTitle, clickLikeNum, transactionType, rowNum, activityName;
        public double rankingAmount, rewardAmount, transactionAmount;
    }
}
