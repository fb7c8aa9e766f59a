/*
 * Shows the details of one activity, identified by the "activityId" extra, and lets the user
 * collect or uncollect it and share it. Views are looked up in onCreate. The detail is fetched
 * again on every onResume, and each successful response goes through setInfo, which fills the
 * views, stores the info and rebuilds the share dialog. Until the first response arrives, info and
 * shareActDialog are null, and the collection and share taps do nothing. Leaving by the back key
 * or the bar_left button returns the launch position and the last collection action to the caller
 * as a result.
 */
package com.alremex.adwarego.main.reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseActivity;
import com.alremex.adwarego.entity.ActivityInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.RecycleBitmap;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.tools.TimeTool;
import com.alremex.adwarego.tools.autolink.AutoLinkUtil;
import com.alremex.adwarego.widget.RoundImageView;
import com.alremex.adwarego.widget.ShareActDialog;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class RewardHopeActivity extends BaseActivity implements View.OnClickListener {

    int position;
    ShareActDialog shareActDialog;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context launch this screen. No position extra is
     * passed and no result is requested, so the position falls back to 0.
     */
    public static void start(Context context, String activityId) {
        Intent intent = new Intent(context, RewardHopeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("activityId", activityId);
        context.startActivity(intent);
    }

    /**
     * Starts the screen for a result with request code 1; the caller later gets back the same
     * position plus a "type" extra from finishActivity.
     */
    public static void startByFragment(Fragment fragment, String activityId, int position) {
        Intent intent = new Intent(fragment.getContext(), RewardHopeActivity.class);
        intent.putExtra("activityId", activityId);
        intent.putExtra("position", position);
        fragment.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewardinfo_hope);
        initView();
    }

    private void initView() {
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setImageResource(R.drawable.ic_share_act);
        bar_right.setOnClickListener(this);
        bar_title = (TextView) findViewById(R.id.bar_title);
        activityId = getIntent().getStringExtra("activityId");
        // Defaults to 0 when the screen is started without a position extra.
        position = getIntent().getIntExtra("position", 0);
        setHeaderView();
        txt_rules = (TextView) findViewById(R.id.txt_rules);
        txt_money = (TextView) findViewById(R.id.txt_money);
        txt_money_once = (TextView) findViewById(R.id.txt_money_once);
        txt_time = (TextView) findViewById(R.id.txt_time);
    }

    private void setHeaderView() {
        bg_banner = (ImageView) findViewById(R.id.bg_banner);
        head_image = (RoundImageView) findViewById(R.id.head_image);
        txt_subtitle = (TextView) findViewById(R.id.txt_subtitle);
        txt_profiles = (TextView) findViewById(R.id.txt_profiles);

        layout_collection = (LinearLayout) findViewById(R.id.layout_collection);
        txt_collection = (TextView) findViewById(R.id.txt_collection);
        layout_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs both activityId and info. info is only assigned in setInfo, so a tap
                // before the detail request has succeeded does nothing.
                if (TextUtils.isEmpty(activityId)) {
                    T.showShort(getApplicationContext(), "未获取到activityId");
                } else if (info != null) {
                    // An isCollection value of 0 means not yet collected, so the tap adds the
                    // collection; any other value sends the delete request.
                    if (info.isCollection == 0) {
                        CollectionUtil.addActivityCollection(activityId, new OnHttpLinstener() {
                            @Override
                            public void onSuccess(int resultCode, String result) {
                                layout_collection.setSelected(true);
                                txt_collection.setText("已收藏");
                                info.isCollection = 1;
                                // finishType records the last successful toggle, 0 after adding
                                // and 1 after removing, and is returned to the caller as the
                                // "type" extra; a failed request changes neither the views nor
                                // finishType.
                                finishType = 0;
                            }

                            @Override
                            public void onFail(int resultCode, String result) {

                            }
                        });
                    } else {
                        CollectionUtil.deleteActivityCollection(activityId, new OnHttpLinstener() {
                            @Override
                            public void onSuccess(int resultCode, String result) {
                                layout_collection.setSelected(false);
                                txt_collection.setText("收藏");
                                info.isCollection = 0;
                                finishType = 1;
                            }

                            @Override
                            public void onFail(int resultCode, String result) {

                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning from another screen reloads the
        // detail and reapplies the collection state.
        getActivityDetail();
    }

    private void getActivityDetail() {
        String userId = LoginUtil.getUserId(MyApplication.getContext());
        // A user who is not logged in is sent as an empty userId rather than a null value.
        if (userId == null) userId = "";
        String data = Common.CreateJsonData(new String[]{"activityId", activityId},
                new String[]{"userId", userId});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getActivityDetail, data, new OnHttpLinstener() {
            @Override
            public void onSuccess(int resultCode, String result) {
                MainDetailJson json = Common.fromJson(result, MainDetailJson.class);
                // A response that fails to parse or lacks a data object is ignored, so the views
                // keep their previous content.
                if (json != null && json.data != null) {
                    setInfo(json.data);
                }
            }

            @Override
            public void onFail(int resultCode, String result) {
                T.showShort(getApplicationContext(), result);
            }
        }));
    }


    private void setInfo(ActivityInfo info) {
        if (info != null) {
            // The share dialog is rebuilt on each successful load, so it always carries the latest
            // title, subtitle, banner and id.
            initShare(info);
            this.info = info;
            bar_title.setText(info.activityTitle);
            txt_subtitle.setText(info.activitySubTitle);
            txt_profiles.setText(info.activityProfile);
            AutoLinkUtil.interceptHyperLink(this, txt_profiles);
            txt_money.setText(Common.formatDoubleNotNull(info.activityAmount) + "");
            // The time line is the shortened start time and end time joined by a hyphen.
            txt_time.setText(TimeTool.getShortTimeByStr(info.activityStartTime)+"-"+TimeTool.getShortTimeByStr(info.activityEndTime));
            txt_collection.setText(info.isCollection == 1 ? "已收藏" : "收藏");
            layout_collection.setSelected(info.isCollection == 1);
            // The rules text is only replaced when the clause is non-empty; otherwise the view
            // keeps its current text. The clause is rendered as HTML.
            if (!TextUtils.isEmpty(info.activityClause)) {
                txt_rules.setText(Html.fromHtml(info.activityClause));
            }
            ImageUtil.loadImageBig(bg_banner, info.activityBanner);
            ImageUtil.loadImageHead(head_image, info.logo);
            // activityType picks the reward units: 0 shows a per-use amount in RMB, 1 shows a
            // per-use amount in jin of dog food with dog-food labels, and 2 hides both amount
            // sections and their divider lines. Other values leave the layout as it is. Views
            // hidden for type 2 are not made visible again by later calls.
            if (info.activityType == 0) {
                txt_money_once.setText(info.eachAmount + "元/次");
                ((TextView) findViewById(R.id.txt_all_amount_unit)).setText("奖励总额");
                ((TextView) findViewById(R.id.txt_money_unit)).setText("RMB");
                ((TextView) findViewById(R.id.txt_money_once_unit)).setText("RMB");
            } else if (info.activityType == 1) {
                txt_money_once.setText(info.eachAmount + "斤/次");
                ((TextView) findViewById(R.id.txt_all_amount_unit)).setText("狗粮总量");
                ((TextView) findViewById(R.id.txt_money_unit)).setText("狗粮");
                ((TextView) findViewById(R.id.txt_money_once_unit)).setText("狗粮");
            } else if (info.activityType == 2) {
                findViewById(R.id.layout_money).setVisibility(View.GONE);
                findViewById(R.id.layout_money_once).setVisibility(View.GONE);
                findViewById(R.id.view_line).setVisibility(View.GONE);
                findViewById(R.id.view_line1).setVisibility(View.GONE);
            }
        }
    }

    private void initShare(ActivityInfo info) {
        // The share callbacks only show toasts; the share link is built from info.activityId.
        shareActDialog = new ShareActDialog.Builder(this, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                T.showShort(getApplicationContext(), "分享成功");

            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                T.showShort(getApplicationContext(), "分享失败" + t.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                T.showShort(getApplicationContext(), "分享取消");
            }
        }).initShareParams(info.activityTitle + "", info.activitySubTitle,
                "http://www.share-host.example/activity.html?id="+info.activityId, info.activityBanner).create();
        // The dialog can be dismissed by touching outside it or by pressing back.
        shareActDialog.setCanceledOnTouchOutside(true);
        shareActDialog.setCancelable(true);
    }


    private TextView txt_rules, txt_subtitle, bar_title, txt_profiles;
    private ImageView bg_banner;
    private RoundImageView head_image;
    private LinearLayout layout_collection;
    private TextView txt_collection;
    private TextView txt_money, txt_money_once, txt_time;
    private ActivityInfo info;
    /**
     * Starts at 0, so leaving without a successful toggle reports type 0.
     */
    int finishType = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to UMShareAPI so the share SDK can finish its callback flow
        // after a share platform returns to this screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            // Going through finishActivity sets the result first, so a caller that used
            // startByFragment still receives position and type when the back key is used.
            finishActivity();
        }
        return false;
    }

    /**
     * Always reports RESULT_OK with the launch position and finishType; the bar_left button and
     * the back key both finish this way.
     */
    public void finishActivity() {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("type", finishType);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void cleanMemory() {
        RecycleBitmap.recycleImageView(head_image);
        RecycleBitmap.recycleImageView(bg_banner);
    }

    /**
     * The detail response is parsed into this shape, and only its data field is read.
     */
    class MainDetailJson {
        ActivityInfo data;
    }

    /**
     * Stays null if the activityId extra is absent; the collection tap then shows a toast instead
     * of sending a request.
     */
    private String activityId = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                finishActivity();
                break;
            case R.id.bar_right:
                // The dialog only exists after the first successful detail load, so an earlier tap
                // is ignored.
                if (shareActDialog != null) {
                    shareActDialog.show();
                }
                break;
            default:
                break;
        }
    }


}
