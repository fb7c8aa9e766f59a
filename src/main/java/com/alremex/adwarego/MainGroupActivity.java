/*
 * Hosts the app's four tab fragments in one content frame and keeps each tab's instance across
 * switches. On create it follows any redirect in the launch intent, registers a push receiver,
 * builds or restores the fragments and shows the first tab. It also shows the first-run guide,
 * loads the player library in the background and binds the update service. Each resume asks the
 * server for the app version and may offer an update, whose download progress the bound service
 * reports back. Push broadcasts and opening tab four refresh the unread badge, and the back key
 * needs a second press within two seconds to end the process.
 */
package com.alremex.adwarego;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alremex.adwarego.base.BaseFragmentActivity;
import com.alremex.adwarego.common.PromotionalActivity;
import com.alremex.adwarego.common.SelectCameraActivity;
import com.alremex.adwarego.common.updata.UpdateService;
import com.alremex.adwarego.dialog.DialogMessageDouBtn;
import com.alremex.adwarego.entity.UserInfo;
import com.alremex.adwarego.entity.VersionInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.main.AdvertisingDetailAct;
import com.alremex.adwarego.main.MainNewFragment;
import com.alremex.adwarego.mine.MineFragment;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.JumpTool;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.SPUtils;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.useful.UsefulFragment;
import com.alremex.adwarego.useract.ActivityFragment;
import com.alremex.adwarego.widget.GuideMainDialog;
import com.umeng.message.push.PushUtil;
import com.umeng.socialize.UMShareAPI;

import java.util.Timer;
import java.util.TimerTask;

import jeremy.plshortlib.dialog.DialogProgress;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 首页
 */
public class MainGroupActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Each tab keeps one fragment instance, added under the tag "main", "hot", "rank" or "mine";
     * the tags let a recreated activity find the fragments it already holds.
     */
    private Fragment mainFrag, usefulFrag, activityFrag, mineFrag;
    private RadioGroup rg_tabs;
    private boolean isEnableReadPhone = false;
    // 定义一个变量，来标识是否退出
    private static Boolean isQuit = false;
    /**
     * Only used to clear isQuit 2000 ms after the first back press; the task runs on the Timer's
     * own thread, not the main thread.
     */
    Timer timer = new Timer();
    /**
     * Bound to the main looper, so posted runnables may touch views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private FrameLayout fullScreen;
    /* 底部菜单栏 */
    public TextView txt_mUnread;
    /*******************************************
     * 引导页
     *********************************************/
    private GuideMainDialog guideMainDialog;
    /**
     * Holds the last version dialog, so a new check dismisses the old one before showing another
     * and onPause can dismiss it.
     */
    DialogMessageDouBtn updataVersionDialog = null;

    /**
     * Stays null until the service connects, so startUpdata checks it before use.
     */
    UpdateService updateService;
    /**
     * Replaced on each download start and set to null in onPause.
     */
    DialogProgress dialogProgress;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the bound service hands back its DownLoadBinder.
            UpdateService.DownLoadBinder downLoadBinder = (UpdateService.DownLoadBinder) service;
            updateService = downLoadBinder.getService();
            // Download events drive the progress dialog: start opens a fresh one, progress updates
            // it, end dismisses it.
            updateService.setCallback(new UpdateService.UpdateCallback() {
                @Override
                public void start() {
                    L.e("progress start");
                    // Dismisses any earlier dialog so a second start does not leave one on screen.
                    if (dialogProgress != null) {
                        dialogProgress.dismiss();
                    }
                    dialogProgress = new DialogProgress(MainGroupActivity.this);
                    dialogProgress.show();
                }

                @Override
                public void progress(float num) {
                    L.e("progress" + num);
                    // After onPause sets the dialog to null, updates are dropped until the next
                    // start; the cast truncates, so 42.7 shows as 42.
                    if (dialogProgress != null) {
                        dialogProgress.setProgress((int) num);
                    }

                }

                @Override
                public void end() {
                    L.e("progress end");
                    // The field is not cleared here; onPause clears it.
                    if (dialogProgress != null) {
                        dialogProgress.dismiss();
                    }
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_group);
        // Reads only the launch intent; a later intent delivered to onNewIntent does not reach
        // this method.
        goOther();
        registerPush();
        fullScreen = findViewById(R.id.full_screen);

        // On recreation the fragment manager may already hold the tab fragments, so they are
        // looked up by tag to avoid adding duplicates; any not found is built anew.
        if (savedInstanceState == null) {
            mainFrag = MainNewFragment.createFragment();
            usefulFrag = UsefulFragment.createFragment();
            activityFrag = ActivityFragment.newInstance();
            mineFrag = MineFragment.createFragment();
            // Only tab one may be selected here: the tab four branch calls updataNewUnread, which
            // uses txt_mUnread, and that is not assigned until below.
            selectTab(R.id.rb_tab1);
        } else {
            mainFrag = getSupportFragmentManager().findFragmentByTag("main");
            usefulFrag = getSupportFragmentManager().findFragmentByTag("hot");
            activityFrag = getSupportFragmentManager().findFragmentByTag("rank");
            mineFrag = getSupportFragmentManager().findFragmentByTag("mine");
            if (mainFrag == null) {
                mainFrag = MainNewFragment.createFragment();
            }
            if (usefulFrag == null) {
                usefulFrag = UsefulFragment.createFragment();
            }
            if (activityFrag == null) {
                activityFrag = ActivityFragment.newInstance();
            }
            if (mineFrag == null) {
                mineFrag = MineFragment.createFragment();
            }
            selectTab(R.id.rb_tab1);
        }
        rg_tabs = findViewById(R.id.rg_tabs);
        // The listener is empty; tab switches come from the click listeners set on each tab button
        // below.
        rg_tabs.setOnCheckedChangeListener(this);
        Button btn_camera = (Button) findViewById(R.id.btn_camera);
        btn_camera.setOnClickListener(this);

        txt_mUnread = (TextView) findViewById(R.id.txt_mUnread);

        // Posted to the main looper, so the badge refresh runs after onCreate returns and the
        // views are in place.
        initConversationServiceAndListener();
        guideView1();
        // 后台加载播放器库
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Loading the native player library on a pool thread keeps it off the main thread
                // during start-up.
                IjkMediaPlayer.loadLibrariesOnce(null);
                IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            }
        });

        isEnableReadPhone = Common.requestReadPhonePermission(this);

        findViewById(R.id.img_extend).setOnClickListener(this);
        // Tab clicks reach onClick's default branch, which passes the view id to selectTab.
        findViewById(R.id.rb_tab1).setOnClickListener(this);
        findViewById(R.id.rb_tab2).setOnClickListener(this);
        findViewById(R.id.rb_tab3).setOnClickListener(this);
        findViewById(R.id.rb_tab4).setOnClickListener(this);
        JumpTool.getJumpData(this, getIntent());

        //更新服务绑定
        Intent bindIntent = new Intent(this, UpdateService.class);
        // BIND_AUTO_CREATE starts the service if needed; updateService is filled later in
        // onServiceConnected, and onDestroy unbinds.
        bindService(bindIntent, connection, BIND_AUTO_CREATE);


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() is not replaced here, so only JumpTool sees the new intent.
        JumpTool.getJumpData(this, intent);
    }

    private void goOther() {

        // A flag of -1 (absent) means no redirect; 0 opens an activity by id, passing the state as
        // a string ("0" if absent), and 1 opens an ad detail page; an empty id or link does
        // nothing.
        int flag = getIntent().getIntExtra("flag", -1);
        if (flag == 0) {
            String activityId = getIntent().getStringExtra("activityId");
            int activityState = getIntent().getIntExtra("activityState", 0);
            if (!TextUtils.isEmpty(activityId)) {
                Common.goActivity(this, activityId, activityState + "");
            }

        } else if (flag == 1) {
            String startPageLink = getIntent().getStringExtra("startPageLink");
            if (!TextUtils.isEmpty(startPageLink)) {
                AdvertisingDetailAct.start(this, startPageLink);
            }
        }

    }

    /**
     * 新手引导
     */
    private void guideView1() {
        // The flag stays false until the guide's click listener stores true, so the guide appears
        // on every launch until then.
        if (!(boolean) SPUtils.get(this, Config.SP_GUIDE, false)) {
            initSelectPicDialog();
            if (guideMainDialog != null) {
                guideMainDialog.show();
            }
        }
    }

    /**
     * 创建新手引导对话框
     */
    private void initSelectPicDialog() {
        guideMainDialog = GuideMainDialog.createDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this click listener stores the flag; cancelling with back leaves it false,
                // so the guide shows again next launch.
                SPUtils.put(MainGroupActivity.this, Config.SP_GUIDE, true);
            }
        });
        // Touches outside are ignored, but the back key can still close the guide.
        guideMainDialog.setCanceledOnTouchOutside(false);
        guideMainDialog.setCancelable(true);
    }


    /**
     * 切换到有用页并显示第一个子页
     */
    public void goToYouYong() {
        Log.e("TAG", "goToYouYong");
        // runOnUiThread lets this be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // selectTab swaps the fragment and check only updates the radio state, since
                // onCheckedChanged is empty; the Useful fragment is then set to its first page.
                selectTab(R.id.rb_tab2);
                rg_tabs.check(R.id.rb_tab2);
                ((UsefulFragment) usefulFrag).setCurrentItem(0);
            }
        });
    }

    public void goToHuoDong() {
        Log.e("TAG", "goToHuoDong");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectTab(R.id.rb_tab3);
                rg_tabs.check(R.id.rb_tab3);
            }
        });
    }

    /**
     * Maps a tab button id to its fragment and tag; any other id does nothing, which matters
     * because onClick's default branch forwards every unmatched view id.
     */
    private void selectTab(int checkedId) {
        switch (checkedId) {
            case R.id.rb_tab1:

                switchContent(mainFrag, R.id.content_frame, "main");
                break;
            case R.id.rb_tab2:

                switchContent(usefulFrag, R.id.content_frame, "hot");
                break;
            case R.id.rb_tab3:
                switchContent(activityFrag, R.id.content_frame, "rank");
                break;
            case R.id.rb_tab4:
                switchContent(mineFrag, R.id.content_frame, "mine");
                updataNewUnread();
                break;
        }
    }

    /**
     * Gives other code the full_screen layout from main_group.
     */
    public FrameLayout getFullScreen() {
        return fullScreen;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_camera:
                startVideoCaptureActivity();
                break;
            case R.id.img_extend:
                // The promotional screen opens only when user info is returned.
                UserInfo info = LoginUtil.getUserInfoOrLogin(this);
                if (info != null) {
                    startActivity(new Intent(this, PromotionalActivity.class));
                }
                break;

            default:
                selectTab(v.getId());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so share flows started from this screen get their
        // callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void startVideoCaptureActivity() {
        // Without the permission nothing happens on this press.
        boolean hasPermission = Common.requestCameraPermission(this);
        if (hasPermission) {
            // The 200 is checked against free space; the toast reports it as 200M.
            boolean isSpace = Common.isAvaiableSpace(200);
            if (!isSpace) {
                T.showCenter("磁盘空间不足200M");
                return;
            }
            SelectCameraActivity.start(this);
        }
    }

    // 监听返回键函数
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //判断手机当前的方向
            int mOrientation = this.getResources().getConfiguration().orientation;
            // In landscape, back only switches to portrait and consumes the key; the portrait
            // request stays in force afterwards.
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            }
            // The first press sets isQuit and schedules its reset after 2000 ms; a second press
            // inside that window kills the process. isQuit is static, so it is shared by all
            // instances.
            if (!isQuit) {
                isQuit = true;
                Toast.makeText(getApplicationContext(), "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        isQuit = false;
                    }
                };
                timer.schedule(task, 2000);
            } else {
                Process.killProcess(Process.myPid());
            }
        }
        // Every path except the landscape case returns false, and super.onKeyDown is never called.
        return false;
    }

    /**
     * Restarts push on each resume and, when a user id exists, tags it as alias type
     * "ADGO_USERID"; a logged-out user gets no alias.
     */
    private void UmengPushResume() {
        PushUtil.get(getApplicationContext()).restart();
        String userId = LoginUtil.getUserId(this);
        if (!TextUtils.isEmpty(userId)) {
            PushUtil.get(this).addAlias(userId, "ADGO_USERID");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to the app asks again and may re-show the dialog
        // that onPause dismissed.
        alineVersion();
        UmengPushResume();

    }

    private void alineVersion() {
        String version = Common.getVersion(this);
        if (!TextUtils.isEmpty(version)) {
            getVersion();
        }
    }

    private void getVersion() {
        final String mVersion = Common.getVersion(getApplicationContext());
        L.e("本地版本:" + mVersion);
        if (!TextUtils.isEmpty(mVersion)) {
            // Sends type "0" with the local version string.
            String params = Common.CreateJsonData(
                    new String[]{"type", "0"},
                    new String[]{"appVersionNum", mVersion});
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getAppVersion, params, new OnHttpLinstener() {
                @Override
                public void onSuccess(int code, String result) {
                    VersionInfo.MainVersionJson mainVersionJson = Common.fromJson(result, VersionInfo.MainVersionJson.class);
                    if (mainVersionJson != null && mainVersionJson.data != null) {
                        final String url = mainVersionJson.data.url;
                        // Any difference triggers a prompt, not only a newer server version: a
                        // local "2.1.0" against a server "2.0.9" still prompts.
                        if (!mVersion.equals(mainVersionJson.data.appVersionNum)) {
                            // "1" is a forced update: confirming downloads and cancelling ends the
                            // app. "0" is optional and cancel does nothing. Any other value shows
                            // no dialog.
                            if ("1".equals(mainVersionJson.data.cpmpelUp)) {
                                if (updataVersionDialog != null) {
                                    updataVersionDialog.dismiss();
                                }
                                updataVersionDialog = DialogMessageDouBtn.newInstance(MainGroupActivity.this, "发现新版本" + mainVersionJson.data.appVersionNum + "，请确定升级或退出程序。");
                                updataVersionDialog.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startUpdata(url);
                                    }
                                });
                                updataVersionDialog.setOnCancelListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                        // finish() alone would leave the process running;
                                        // System.exit ends it.
                                        System.exit(0);
                                    }
                                });
                                updataVersionDialog.show();
                            } else if ("0".equals(mainVersionJson.data.cpmpelUp)) {
                                if (updataVersionDialog != null) {
                                    updataVersionDialog.dismiss();
                                }
                                updataVersionDialog = DialogMessageDouBtn.newInstance(MainGroupActivity.this, "发现新版本" + mainVersionJson.data.appVersionNum + "，是否开始升级？");
                                updataVersionDialog.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startUpdata(url);
                                    }
                                });
                                updataVersionDialog.setOnCancelListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                                updataVersionDialog.show();
                            }

                        }
                    }
                }

                @Override
                public void onFail(int code, String result) {
                }
            }));
        }

    }

    /**
     * With an empty url or no connected service the request is silently ignored.
     */
    private void startUpdata(String url) {
        if (!TextUtils.isEmpty(url) && updateService != null) {
            updateService.startUpdate("GoADGO", url);
        }
    }

    /**
     * 在主线程刷新未读数
     */
    private void initConversationServiceAndListener() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updataNewUnread();
            }
        });
    }

    /**
     * The count is the push message count alone: 1 to 99 show as the number, 150 shows "99+", and
     * 0 or less hides the badge while keeping its layout space.
     */
    private void updataNewUnread() {
        L.e("updataNewUnread start.");
        // 更新未读消息数量
        int mUnreadCount = 0;

        int pushMsgNum = PushUtil.getPushMsgNum();
        mUnreadCount = mUnreadCount + pushMsgNum;

        if (mUnreadCount > 0) {
            txt_mUnread.setVisibility(View.VISIBLE);
            if (mUnreadCount < 100) {
                txt_mUnread.setText(mUnreadCount + "");
            } else {
                txt_mUnread.setText("99+");
            }
        } else {
            txt_mUnread.setVisibility(View.INVISIBLE);
        }
        // MineFragment is always told 0, whatever the count.
        if (mineFrag != null) {
            ((MineFragment) mineFrag).setNewUnread(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the progress dialog means later progress calls are skipped until a new start;
        // the version dialog is dismissed but its reference is kept.
        if (dialogProgress != null) {
            dialogProgress.dismiss();
        }
        dialogProgress = null;
        if (updataVersionDialog != null) {
            updataVersionDialog.dismiss();
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so badge updates also arrive while the
     * activity is paused.
     */
    private void registerPush() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.umeng.message.push.action.NEW_MSG");
        registerReceiver(pushReceiver, intentFilter);
    }

    private void unRegisterPush() {
        unregisterReceiver(pushReceiver);
    }

    @Override
    protected void onDestroy() {
        unRegisterPush();
        // Pairs with bindService in onCreate.
        unbindService(connection);
        super.onDestroy();
    }


    /**
     * One instance, so the object registered is the same one unregistered.
     */
    PushReceiver pushReceiver = new PushReceiver();

    class PushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.umeng.message.push.action.NEW_MSG".equals(intent.getAction())) {
                // status is only logged; every matching broadcast refreshes the badge.
                int status = intent.getIntExtra("status", -1);
                L.e("PushUtil receiver" + status);
                updataNewUnread();
            }
        }
    }
}
