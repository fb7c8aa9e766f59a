/*
 * Shows one reward activity: its detail header, a two-column grid of videos submitted to it, a
 * collect toggle, sharing, and the entry point for joining. The activityId from the launching
 * intent drives every request; onResume reloads the detail and the first video page. setInfo
 * stores the loaded ActivityInfo and builds the share and clause dialogs, which the click handlers
 * need before they act. The list field is shared by reference with RewardDoingRecyclerAdapter, so
 * the video callback edits it and then notifies the adapter. On leaving, the collect state and the
 * caller's position are returned as a result.
 */
package com.alremex.adwarego.main.reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alremex.adwarego.Config;
import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseFragmentActivity;
import com.alremex.adwarego.common.SelectCameraActivity;
import com.alremex.adwarego.dialog.ClauseDialog;
import com.alremex.adwarego.dialog.DialogMessage;
import com.alremex.adwarego.entity.ActivityInfo;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.RecycleBitmap;
import com.alremex.adwarego.tools.SPUtils;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.tools.TimeTool;
import com.alremex.adwarego.tools.autolink.AutoLinkUtil;
import com.alremex.adwarego.video.PlayActivity;
import com.alremex.adwarego.widget.GuideImageDialog;
import com.alremex.adwarego.widget.RoundImageView;
import com.alremex.adwarego.widget.ShareActDialog;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

public class RewardDoingActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView bar_title
            , txt_residual_money
            , txt_money
            , txt_each_money
            , txt_people
            , txt_time
            , txt_subtitle
            , txt_profiles
            , txt_activity_clause
            , txt_collection;

    private RecyclerView recyclerView;
    private RewardDoingRecyclerAdapter adapter;
    private ImageView bg_banner;
    private RoundImageView head_image;
    private ClauseDialog clauseDialog;
    private LinearLayout layout_collection;

    private GuideImageDialog guideImageDialog;

    private int type;

    /**
     * Sent back as the result extra "type" by finishActivity; it becomes 0 after a successful add
     * and 1 after a successful delete, and stays 0 if the user never toggles.
     */
    int finishType = 0;//返回时的标识:0-收藏,1-取消收藏

    /**
     * This is the same object the adapter reads, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<MineVideoInfo> list = new ArrayList<>();

    /**
     * 判断是否不需要用dialogFragment弹出细则
     */
    private boolean isDialogShow=false;
    /**
     * Null until the first detail request succeeds; the collect toggle and the join button do
     * nothing while it is null.
     */
    private ActivityInfo info;
    private String activityId = null;
    /**
     * Reset to 0 on every onResume, which makes the video callback clear the list before adding.
     */
    private int page = 0;
    /**
     * Only page 0 is requested here, so at most the first 100 videos are shown.
     */
    private final int size = 100;
    /**
     * Position of the tapped row in the caller's list, read from the intent and echoed back
     * unchanged in the result.
     */
    int position;

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context; no result comes back
     * this way, and position falls back to 0.
     */
    public static void start(Context context, String activityId, int type) {
        Intent intent = new Intent(context, RewardDoingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("activityId", activityId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Uses request code 1, so the fragment's onActivityResult receives the position and collect
     * state set in finishActivity.
     */
    public static void startByFragment(Fragment fragment, String activityId, int type, int position) {
        Intent intent = new Intent(fragment.getContext(), RewardDoingActivity.class);
        intent.putExtra("activityId", activityId);
        intent.putExtra("type", type);
        intent.putExtra("position", position);
        fragment.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewardinfo_doing);
        initView();
    }

    /**
     * Only views and intent extras are set up here; no data is fetched, because onResume runs
     * after onCreate and issues the first requests.
     */
    private void initView() {
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setImageResource(R.drawable.ic_share_act);
        bar_right.setOnClickListener(this);

        bar_title = (TextView) findViewById(R.id.bar_title);
        txt_residual_money = (TextView) findViewById(R.id.txt_residual_money);
        txt_money = (TextView) findViewById(R.id.txt_money);
        txt_each_money = (TextView) findViewById(R.id.txt_each_money);
        txt_people = (TextView) findViewById(R.id.txt_people);
        txt_time = (TextView) findViewById(R.id.txt_time);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        activityId = getIntent().getStringExtra("activityId");
        position = getIntent().getIntExtra("position", 0);
        type = getIntent().getIntExtra("type", 0);
        loadRefresh();
        setHeaderView();
        guideView();
    }

    /**
     * Shows the guide image while SP_GUIDE_ACT_DETAIL is false; the flag is written only by the
     * click listener passed to GuideImageDialog.createDialog.
     */
    private void guideView() {
        boolean guideDone = (boolean) SPUtils.get(this, Config.SP_GUIDE_ACT_DETAIL, false);
        if (!guideDone) {
            initSelectPicDialog();
            if (guideImageDialog != null) {
                guideImageDialog.show();
            }
        }
    }

    private void initSelectPicDialog() {
        guideImageDialog = GuideImageDialog.createDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils.put(RewardDoingActivity.this, Config.SP_GUIDE_ACT_DETAIL, true);
            }
        });
        guideImageDialog.setImageView(R.drawable.ic_guide_activity_detail);
        guideImageDialog.setCanceledOnTouchOutside(false);
        guideImageDialog.setCancelable(true);
    }

    /**
     * The adapter gets the list field itself and the click callback indexes that same list, so a
     * grid position maps straight to the tapped video.
     */
    private void loadRefresh() {
        adapter = new RewardDoingRecyclerAdapter(list);
        recyclerView.addItemDecoration(new RewardFinishedMarginDecoration(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayActivity.start(RewardDoingActivity.this, list.get(position));
            }
        });
    }

    private void setHeaderView() {
        bg_banner = (ImageView) findViewById(R.id.bg_banner);
        head_image = (RoundImageView) findViewById(R.id.head_image);
        txt_subtitle = (TextView) findViewById(R.id.txt_subtitle);
        txt_profiles = (TextView) findViewById(R.id.txt_profiles);
        layout_collection = (LinearLayout) findViewById(R.id.layout_collection);
        txt_collection = (TextView) findViewById(R.id.txt_collection);
        // Toggles the collection using the last loaded info.isCollection: 0 sends an add, any
        // other value sends a delete. The label, info and finishType change only on a successful
        // reply, so a second tap before the reply arrives sends the same request again.
        layout_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Reward", "layout_collection onClick");
                if (TextUtils.isEmpty(activityId)) {
                    T.showShort(getApplicationContext(), "未获取到activityId");
                    return;
                }
                // 详情尚未加载
                if (info == null) {
                    return;
                }
                if (info.isCollection == 0) {
                    CollectionUtil.addActivityCollection(activityId, new OnHttpLinstener() {
                        @Override
                        public void onSuccess(int code, String result) {
                            // Mirrors the new server state locally, so the next tap sends a delete
                            // without reloading the detail.
                            layout_collection.setSelected(true);
                            txt_collection.setText("已收藏");
                            info.isCollection = 1;
                            finishType = 0;
                        }

                        @Override
                        public void onFail(int code, String result) {

                        }
                    });
                } else {
                    CollectionUtil.deleteActivityCollection(activityId, new OnHttpLinstener() {
                        @Override
                        public void onSuccess(int code, String result) {
                            layout_collection.setSelected(false);
                            txt_collection.setText("收藏");
                            info.isCollection = 0;
                            finishType = 1;
                        }

                        @Override
                        public void onFail(int code, String result) {

                        }
                    });
                }
            }
        });
        txt_activity_clause = (TextView) findViewById(R.id.txt_activity_clause);
        txt_activity_clause.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example after the camera flow, so the detail
        // and the first video page are refreshed each time.
        getActivityDetail();
        // The assignment resets the page field and passes 0 in one step.
        getActivityVideoList(activityId, page = 0, size);
    }

    private void getActivityDetail() {
        // Uses getUserId, not getUserIdOrLogin, and sends an empty userId when none is stored, so
        // the detail is still requested for guests.
        String userId = LoginUtil.getUserId(MyApplication.getContext());
        if (userId == null) {
            userId = "";
        }
        String params = Common.CreateJsonData(new String[]{"activityId", activityId}, new String[]{"userId", userId});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getActivityDetail, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                // A failed parse or a missing data object leaves the screen unchanged, with no
                // message.
                MainDetailJson mainJson = Common.fromJson(result, MainDetailJson.class);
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
     * Runs on every successful detail load, so the share and clause dialogs are rebuilt and
     * replace the previous ones each time.
     */
    private void setInfo(ActivityInfo info) {
        if (info != null) {
            initShare(info);
            this.info = info;
            bar_title.setText(info.activityTitle);
            txt_subtitle.setText(info.activitySubTitle);
            txt_profiles.setText(info.activityProfile);
            AutoLinkUtil.interceptHyperLink(this, txt_profiles);
            txt_residual_money.setText("" + Common.formatDoubleNotNull(info.residualAmount));
            txt_money.setText("" + Common.formatDoubleNotNull(info.activityAmount));
            txt_people.setText(info.clickCount + "");
            txt_time.setText(TimeTool.getShortTimeByStr(info.activityStartTime) + "-" + TimeTool.getShortTimeByStr(info.activityEndTime));
            // Only isCollection 1 shows the collected label and the selected state.
            txt_collection.setText(info.isCollection == 1 ? "已收藏" : "收藏");
            layout_collection.setSelected(info.isCollection == 1);

            ImageUtil.loadImageBig(bg_banner, info.activityBanner);
            ImageUtil.loadImageHead(head_image, info.logo);
            // The dialog's confirm button starts the join flow directly, without going through the
            // join button's first-tap check.
            clauseDialog = ClauseDialog.newInstance("活动细则", info.activityClause, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RewardDoingActivity.this.info != null) {
                        startVideoCaptureActivity();
                    }
                }
            });
            // activityType picks the reward units: 0 shows cash per entry (eachAmount 5 gives
            // "5元/次"), 1 shows dog food per entry, and 2 hides all amount rows; any other value
            // keeps the layout's own labels.
            if (info.activityType == 0) {//现金类型
                txt_each_money.setText(info.eachAmount + "元/次");
                ((TextView) findViewById(R.id.txt_all_amount_unit)).setText("剩余金额/奖金总额");
                ((TextView) findViewById(R.id.txt_each_unit)).setText("RMB");
            } else if (info.activityType == 1) {
                txt_each_money.setText(info.eachAmount + "斤/次");
                ((TextView) findViewById(R.id.txt_all_amount_unit)).setText("剩余狗粮/狗粮总量");
                ((TextView) findViewById(R.id.txt_each_unit)).setText("狗粮");
            } else if (info.activityType == 2) {//公益类型
                findViewById(R.id.layout_money).setVisibility(View.GONE);
                findViewById(R.id.view_line).setVisibility(View.GONE);
                findViewById(R.id.view_line1).setVisibility(View.GONE);
                findViewById(R.id.layout_each).setVisibility(View.GONE);
            }
        }
    }

    /**
     * page is final so the callback can read it. A page-0 reply clears the list first, so a
     * refresh replaces the list rather than appending to it: with 8 videos shown, a page-0 reply
     * holding 3 leaves 3. A null reply on page 0 leaves the grid empty, and a null activityId
     * sends nothing.
     */
    private void getActivityVideoList(String activityId, final int page, int size) {
        if (activityId != null) {
            String params = Common.CreateJsonData(new String[]{"page", "" + page},
                    new String[]{"size", "" + size},
                    new String[]{"activityId", activityId});
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getActivityVideoList, params, new OnHttpLinstener() {
                @Override
                public void onSuccess(int code, String result) {
                    MainJson mainJson = Common.fromJson(result, MainJson.class);
                    if (page == 0) {
                        list.clear();
                    }
                    if (mainJson != null && mainJson.data != null) {
                        list.addAll(mainJson.data);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void onFail(int code, String result) {
                    // On failure the list and grid are left exactly as they were.
                    T.showShort(getApplicationContext(), result);
                }
            }));
        }
    }

    /**
     * A null activityId or an empty user id returns without calling the listener, so the join flow
     * stops there with no callback.
     */
    private void verifyUpload(String activityId, OnHttpLinstener linstener) {
        if (activityId != null) {
            String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            String params = Common.CreateJsonData(new String[]{"userId", "" + userId},
                    new String[]{"activityId", activityId});
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.verifyUpload, params, linstener));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs finishActivity, so the result is set before the screen closes; every key then
        // returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
        }
        return false;
    }

    /**
     * Always reports RESULT_OK with the original position and finishType, even when nothing was
     * toggled.
     */
    public void finishActivity() {
        Intent data = new Intent();
        data.putExtra("position", position);
        data.putExtra("type", finishType);
        setResult(RESULT_OK, data);
        finish();
    }

    private void cleanMemory() {
        RecycleBitmap.recycleImageView(head_image);
        RecycleBitmap.recycleImageView(bg_banner);
        list.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                finishActivity();
                break;
            case R.id.bar_right:
                // Sharing works only after a detail load, because shareActDialog is built in
                // setInfo.
                if (shareActDialog != null) {
                    shareActDialog.show();
                }
                break;
            case R.id.btn_join_activity:
                // With details loaded, the first tap opens the clause dialog; once showDialog has
                // run, later taps go straight to the join checks.
                if (info != null) {
                    if (isDialogShow) {
                        if (info != null) {
                            startVideoCaptureActivity();
                        }
                    } else {
                        showDialog();
                    }
                }
                break;
            case R.id.txt_activity_clause:
                showDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Null until the first successful detail load calls initShare.
     */
    ShareActDialog shareActDialog;

    private void initShare(ActivityInfo info) {
        // The share content comes from the loaded activity's title, subtitle, id-based page
        // address and banner; the listener only reports how the share ended.
        shareActDialog = new ShareActDialog.Builder(this, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                T.showShort(getApplicationContext(), "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                T.showShort(getApplicationContext(), "分享失败" + throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                T.showShort(getApplicationContext(), "分享取消");
            }
        }).initShareParams("" + info.activityTitle, info.activitySubTitle, "http://www.shareapp.example/activity.html?id=" + info.activityId, info.activityBanner)
                .create();
        shareActDialog.setCanceledOnTouchOutside(true);
        shareActDialog.setCancelable(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 友盟分享需要
        UMShareAPI.get(RewardDoingActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 第一次点击时弹出细则
     */
    private void showDialog() {
        // The flag is set even while clauseDialog is still null, so a clause tap made before
        // details load makes the join button skip the dialog later.
        isDialogShow = true;
        if (clauseDialog != null) {
            clauseDialog.show(getSupportFragmentManager(), "clause");
        }
    }

    /**
     * 参加活动
     */
    private void startVideoCaptureActivity() {
        // The checks run in order and any failure stops the flow: login, camera permission, at
        // least 200 MB of free space, then the server's verifyUpload. Only a successful server
        // reply opens SelectCameraActivity.
        String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (!Common.requestCameraPermission(this)) {
            return;
        }
        if (!Common.isAvaiableSpace(200)) {
            T.showCenter("磁盘空间不足200M");
            return;
        }
        verifyUpload(activityId, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                SelectCameraActivity.start(RewardDoingActivity.this, activityId);
            }

            @Override
            public void onFail(int code, String result) {
                // The server's failure text is shown unchanged in a message dialog.
                DialogMessage emailDialog = DialogMessage.newInstance(RewardDoingActivity.this, result);
                emailDialog.show();
            }
        });
    }

    /**
     * Shape of the video-list reply: Common.fromJson turns its data array into MineVideoInfo
     * items.
     */
    class MainJson {
        ArrayList<MineVideoInfo> data;
    }

    /**
     * Shape of the detail reply, whose data object becomes the ActivityInfo passed to setInfo.
     */
    class MainDetailJson {
        ActivityInfo data;
    }

}
