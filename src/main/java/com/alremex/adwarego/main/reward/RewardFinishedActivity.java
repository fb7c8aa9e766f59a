/*
 * Shows the detail page of a finished reward activity: a header filled from the activity-detail
 * request, a share dialog, a collect/uncollect toggle, and a content frame holding one of two
 * video-list fragments built from the same activityId. onCreate sets up the toolbar and both
 * fragments from the intent extras. Every onResume requests the detail again, and setInfo then
 * rebuilds the share dialog, looks up the header views and fills them. Collection toggles record
 * finishType, which finishActivity returns to the caller together with the position the screen was
 * started with.
 */
package com.alremex.adwarego.main.reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseFragmentActivity;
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

public class RewardFinishedActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView bg_banner;
    private RoundImageView head_image;
    private TextView txt_subtitle, txt_profiles;
    private TextView txt_amount, txt_join_num, txt_time, txt_collection;
    private LinearLayout layout_collection;
    private TextView bar_title;
    /**
     * Detail from the latest successful getActivityDetail response. It is null until the first one
     * arrives, and the collection toggle reads and flips its isCollection flag in place.
     */
    private ActivityInfo info;
    private RewardFinishedInfoListFragment leftFragment;
    private RewardFinishedInfoGoodFragment rightFragment;
    /**
     * Rebuilt by initShare on every detail response and null until then, so the share button does
     * nothing before the first load.
     */
    ShareActDialog shareActDialog;
    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context start this screen. No position extra is
     * added here, so finishActivity reports position 0 for launches made this way.
     */
    public static void start(Context context, String activityId, int type) {
        Intent intent = new Intent(context, RewardFinishedActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("activityId", activityId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Launches for a result with request code 1, delivered to the given fragment. The position
     * extra is echoed back by finishActivity so the caller can tell which of its items to update.
     */
    public static void startByFragment(Fragment fragment, String activityId, int type, int position) {
        Intent intent = new Intent(fragment.getContext(), RewardFinishedActivity.class);
        intent.putExtra("activityId", activityId);
        intent.putExtra("type", type);
        intent.putExtra("position", position);
        fragment.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewardinfo_finished);
        initView();
    }
    /**
     * Position from the launching intent, 0 when absent; it is only used to fill the result
     * Intent.
     */
    int position;
    private void initView() {
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setImageResource(R.drawable.ic_share_act);
        bar_right.setOnClickListener(this);

        bar_title = (TextView) findViewById(R.id.bar_title);

        activityId = getIntent().getStringExtra("activityId");
        position=getIntent().getIntExtra("position",0);
        // Both fragments get the same activityId. The list fragment is shown first under the tag
        // like, and onClick swaps between the two in content_frame.
        leftFragment = RewardFinishedInfoListFragment.newInstance(activityId);
        rightFragment = RewardFinishedInfoGoodFragment.newInstance(activityId);
        switchContent(leftFragment, R.id.content_frame, "like");

    }

    /**
     * Looks up the header views and registers the collection click handler. It is called from
     * setInfo on every detail response, so the lookups and the listener are repeated each time.
     */
    private void setHeaderView() {
        bg_banner = (ImageView) findViewById(R.id.bg_banner);
        head_image = (RoundImageView) findViewById(R.id.head_image);
        txt_subtitle = (TextView) findViewById(R.id.txt_subtitle);
        txt_profiles = (TextView) findViewById(R.id.txt_profiles);
        txt_amount = (TextView) findViewById(R.id.txt_amount);
        txt_join_num = (TextView) findViewById(R.id.txt_join_num);
        txt_time = (TextView) findViewById(R.id.txt_time);

        layout_collection = (LinearLayout) findViewById(R.id.layout_collection);
        txt_collection = (TextView) findViewById(R.id.txt_collection);

        layout_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no activityId no request is sent and only a toast is shown.
                if (TextUtils.isEmpty(activityId)) {
                    T.showShort(getApplicationContext(), "未获取到activityId");
                } else {
                    // isCollection 0 means not collected, so a click adds the collection, and any
                    // other value takes the delete branch. The label, selection state and info
                    // change only in onSuccess; a failed request leaves them as they were.
                    if (info.isCollection == 0) {
                        CollectionUtil.addActivityCollection(activityId, new OnHttpLinstener() {
                            @Override
                            public void onSuccess(int code, String result) {
                                layout_collection.setSelected(true);
                                txt_collection.setText("已收藏");
                                info.isCollection = 1;
                                // finishType is 0 here and 1 after a delete, and it becomes the
                                // type extra of the result. The caller therefore sees the last
                                // successful toggle; with no toggle it stays 0.
                                finishType=0;
                            }

                            @Override
                            public void onFail(int code, String result) {

                            }
                        });
                    } else {
                        CollectionUtil.deleteActivityCollection(activityId, new OnHttpLinstener() {
                            @Override
                            public void onSuccess(int code, String result) {
                                txt_collection.setText("收藏");
                                layout_collection.setSelected(false);
                                info.isCollection = 0;
                                finishType=1;
                            }

                            @Override
                            public void onFail(int code, String result) {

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
        // Requesting on each resume refreshes counts and collection state after returning from
        // another screen, and it also rebuilds the header and share dialog each time.
        getActivityDetail();
    }

    private void getActivityDetail() {
        // A missing login sends an empty userId rather than leaving the field out.
        String userId = LoginUtil.getUserId(MyApplication.getContext());
        if (userId == null) {
            userId = "";
        }
        String params = Common.CreateJsonData(
                new String[]{"activityId", activityId},
                new String[]{"userId", userId});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getActivityDetail, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                MainDetailJson mainJson = Common.fromJson(result, MainDetailJson.class);
                // An unparsable body or missing data is ignored silently, and the header keeps its
                // previous contents.
                if (mainJson != null && mainJson.data != null) {
                    setInfo(mainJson.data);
                }
            }

            @Override
            public void onFail(int code, String result) {
                T.showShort(getApplicationContext(), result);
            }
        }));
    }


    /**
     * Read from the intent in initView, so it is set before onResume sends the first detail
     * request.
     */
    private String activityId = null;

    private void setInfo(ActivityInfo info) {
        if (info != null) {
            // initShare and setHeaderView run before the fields are filled. The views must be
            // looked up first, or the setText calls below would act on null fields.
            initShare(info);
            setHeaderView();
            this.info = info;
            bar_title.setText(info.activityTitle);
            txt_subtitle.setText(info.activitySubTitle);
            txt_profiles.setText(info.activityProfile);
            AutoLinkUtil.interceptHyperLink(this, txt_profiles);
            // Shows the amount already paid out: for activityAmount 1000 and residualAmount 250
            // the text is the formatted 750.
            txt_amount.setText("" + Common.formatDoubleNotNull(info.activityAmount-info.residualAmount));
            txt_join_num.setText(info.clickCount + "");
            txt_collection.setText(info.isCollection==1?"已收藏":"收藏");
            layout_collection.setSelected(info.isCollection==1);
            txt_time.setText(TimeTool.getShortTimeByStr(info.activityStartTime) + "-" +
                    TimeTool.getShortTimeByStr(info.activityEndTime));
            ImageUtil.loadImageBig(bg_banner, info.activityBanner);
            ImageUtil.loadImageHead(head_image, info.logo);
            // activityType picks the header labels. Values 0 and 1 set different total and unit
            // texts, 2 hides the whole amount block and its divider, and any other value leaves
            // the layout's defaults.
            if (info.activityType == 0) {
                ((TextView)findViewById(R.id.txt_all_amount_unit)).setText("已发放奖金总额");
                ((TextView)findViewById(R.id.txt_amount_unit)).setText("RMB");
            } else if (info.activityType == 1) {
                ((TextView)findViewById(R.id.txt_all_amount_unit)).setText("已发放狗粮总量");
                ((TextView)findViewById(R.id.txt_amount_unit)).setText("狗粮");
            } else if (info.activityType == 2) {
                findViewById(R.id.layout_amount).setVisibility(View.GONE);
                findViewById(R.id.view_line).setVisibility(View.GONE);
            }
        }
    }



    /**
     * Creates a new share dialog for the given info, sharing its title, subtitle, a page address
     * built from activityId, and its banner. The listener only shows toasts for result, error and
     * cancel.
     */
    private void initShare(ActivityInfo info) {
        shareActDialog = new ShareActDialog.Builder(RewardFinishedActivity.this, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                T.showShort(getApplicationContext(), "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                T.showShort(getApplicationContext(), "分享失败"+throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                T.showShort(getApplicationContext(), "分享取消");
            }
        })
                .initShareParams(info.activityTitle + "",
                        info.activitySubTitle,
                        "http://www.reward-share.example/activity.html?id=" +info.activityId,
                        info.activityBanner)
                .create();
        // Touching outside or pressing back dismisses the dialog.
        shareActDialog.setCanceledOnTouchOutside(true);
        shareActDialog.setCancelable(true);
    }

    /**
     * 重写分享回调方法
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to UMShareAPI, so the share flow started from the dialog can
        // report to the listener built in initShare.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finishActivity so the result is set before finishing; the method
        // returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
        }
        return false;
    }

    /**
     * 0 after a collect and 1 after an uncollect; starts at 0.
     */
    int finishType=0;
    public void finishActivity() {
        // The result carries position and finishType under the keys position and type, and is
        // always sent with RESULT_OK.
        Intent data = new Intent();
        data.putExtra("position", position);
        data.putExtra("type", finishType);
        setResult(RESULT_OK, data);
        finish();
    }

    private void cleanMemory() {
        RecycleBitmap.recycleImageView(head_image);
        RecycleBitmap.recycleImageView(bg_banner);
    }

    @Override
    public void onClick(View v) {
        // bar_left finishes with a result, and bar_right opens the share dialog once a detail has
        // loaded. The two radio ids swap the fragment in content_frame.
        switch (v.getId()) {
            case R.id.bar_left:
                finishActivity();
                break;
            case R.id.bar_right:
                if(shareActDialog!=null)
                    shareActDialog.show();
                break;
            case R.id.radio_like_most:
                switchContent(leftFragment, R.id.content_frame, "like");
                break;
            case R.id.radio_win_prize:
                switchContent(rightFragment, R.id.content_frame, "right");
                break;
        }
    }

    /**
     * Matches the response JSON, whose data field holds the ActivityInfo.
     */
    class MainDetailJson {
        ActivityInfo data;
    }
}
