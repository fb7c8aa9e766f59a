/*
 * Plays one video passed in through the launching intent, draws danmaku over the player and lists
 * paged text comments below it, switching layout between portrait and landscape. onCreate
 * registers a connectivity receiver, then findViews wires the views and builds the danmaku, video
 * and comment presenters, whose results come back through the View contract methods in this class.
 * Playback is started from loadDanmakuEnd, which hands the IjkVideoView to the video presenter;
 * videoPrepared then starts the danmaku and sizes the seek bar. pausePlay and rePlay share the
 * saved position in curPositionPause and are called from lifecycle, network, keyboard and comment
 * events. contactId, filled by setVideoInfo, gates the like, follow and collect actions until the
 * video details have arrived.
 */
package com.alremex.adwarego.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alremex.adwarego.Config;
import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.common.ReportActivity;
import com.alremex.adwarego.dialog.MessageDialog;
import com.alremex.adwarego.dialog.MessageDouBtnDialog;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.entity.UserInfo;
import com.alremex.adwarego.entity.VideoComment;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.DensityUtil;
import com.alremex.adwarego.tools.DrawableTool;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.SPUtils;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.video.media.IjkVideoView;
import com.alremex.adwarego.widget.GuideImageDialog;
import com.alremex.adwarego.widget.RoundImageView;
import com.alremex.adwarego.widget.SelectPlayMenuDialog;
import com.alremex.adwarego.widget.ShareDialog;
import com.alremex.adwarego.widget.recycleview.FooterAdapter;
import com.alremex.adwarego.widget.recycleview.RecyclerOnScrollListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频播放界面 竖横屏初始化方案
 */
public class PlayActivityMD extends AppCompatActivity implements CommentContract.View, DanmakuContract.View,
        VideoContract.View, View.OnClickListener {

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so callers holding a non-Activity context can launch it. The
     * info object travels under the key "info", which findViews reads back with
     * getSerializableExtra.
     */
    public static void start(Context context, MineVideoInfo info) {
        context.startActivity(
                new Intent(context, PlayActivityMD.class)
                        .putExtra("info", info)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Created and shown only while the guide preference flag is still false.
     */
    private GuideImageDialog guideImageDialog;

    private ImageButton btn_go_screen;

    private View mMediaController;
    private Button mBtnDanMuOnOff;

    private View mMediaDanMu;

    /**
     * Both are refreshed on every connectivity broadcast, so they always hold the state seen by
     * the latest one.
     */
    private ConnectivityManager mConnectivityManager;
    private NetworkInfo netInfo;

    private SelectPlayMenuDialog playMenuDialog;
    private RadioGroup rads_color_select;
    private RadioGroup rads_textsize;
    private RadioGroup rads_danmutype;
    /**
     * Total length formatted as HH:MM:SS by videoPrepared and appended to the progress label; it
     * stays empty until the video is prepared.
     */
    private String duration = "";
    private Button mBtnPlay;
    private Button btn_text_color;

    private TextView time_play;
    private View layout_commondialog;
    private RoundImageView img_head, img_my_head;
    private TextView txt_nickname;
    private TextView txt_time;
    private TextView txt_click_count;
    private TextView txt_like_count;

    private EditText edit_danmu, edit_send_comment;

    /**
     * Released and set to null in onDestroy and onBackPressed, so the danmaku helpers below check
     * for null first.
     */
    private IDanmakuView mDanmakuView;
    private IjkVideoView mVideoView;
    ShareDialog shareDialog;
    private MineVideoInfo mineVideoInfo;
    /**
     * Each presenter is created in its init method during findViews and reports back through this
     * activity as its View.
     */
    DanmakuPresenter danmakuPresenter;
    CommentPresenter commentPresenter;
    VideoPresenter videoPresenter;

    private FrameLayout frame_play;
    private View btn_danmu_open;
    private Button add_friend;
    private Button btn_like;
    private SeekBar mSeekBarPlay;

    private TextView txt_comment_num;
    RecyclerView listview;
    /**
     * Starts from the server total and is changed locally by one on each add or delete, so the
     * label can update without reloading the list.
     */
    int commentNum;
    /**
     * Comment chosen by tapping a row's reply area. When it is null, sending posts a top-level
     * comment.
     */
    private VideoComment commentReplyInfo;

    private VideoPresenter.VideoDetailJson detailInfo;

    /**
     * Whether danmaku should be visible. It is loaded from the "sp_danmaku" preference, flipped by
     * the on/off button and consulted when the screen turns landscape.
     */
    private boolean isDanmu = true;
    /**
     * Playback position in ms seen by the previous videoDelayListener call, used to notice that
     * playback has stalled.
     */
    private int old_duration;
    /**
     * The bar's max is the video duration in ms, set in videoPrepared, so its progress is a
     * millisecond position passed straight to seekTo. Seeking happens only when the thumb is
     * released; onProgressChanged is empty, so progress set by videoPregress never triggers a
     * seek.
     */
    private void seekBarPlayListener() {
        mSeekBarPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress,
                                          boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                L.e("video快进" + progress + "/" + seekBar.getMax());
                mVideoView.seekTo(progress);
                // Hidden danmaku are not repositioned, so their timeline stays where it was before
                // the seek.
                if (mDanmakuView.isShown()) {
                    mDanmakuView.seekTo((long) progress);
                }
            }
        });
    }

    /**
     * Every result is also forwarded to the share SDK, so it can deliver the results of screens it
     * opened to the listener built in initShare.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the share dialog once from mineVideoInfo, which must already be read from the intent.
     * The "" + title concatenation turns a null title into the text "null" instead of passing null
     * on.
     */
    private void initShare() {
        shareDialog = new ShareDialog.Builder(this, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
                // Only a successful share is reported to the server; error and cancel just show a
                // toast.
                Common.addVideoShare(mineVideoInfo.videoId);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "分享失败" + throwable.getMessage(), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Toast.makeText(getApplicationContext(), "分享取消", Toast.LENGTH_SHORT).show();

            }
        }).initShareParams("" + mineVideoInfo.videoTitle, mineVideoInfo.activityTitle, "http://www.share.example/share.html?id=" + mineVideoInfo.videoId, mineVideoInfo.videoId, mineVideoInfo.videoCoverUrl).create();
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setCancelable(true);
    }

    /**
     * Handles taps by view id first. The media controller overlay and the danmaku on/off button
     * are then matched by identity after the switch. The like and follow cases return early while
     * contactId is still empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                if (shareDialog != null) {
                    shareDialog.show();
                }
                break;
            case R.id.btn_like:

                // contactId stays null until setVideoInfo runs, so likes are ignored until then.
                // The button's selected state mirrors the server state and picks add or remove; it
                // flips only in the success callbacks.
                if (!TextUtils.isEmpty(contactId)) {
                    if (btn_like.isSelected()) {
                        videoPresenter.removeLikeCount();
                    } else {
                        videoPresenter.addLikeCount();
                    }
                } else return;
                break;
            case R.id.add_friend:
                if (!TextUtils.isEmpty(contactId)) {
                    String userId = LoginUtil.getUserIdOrLogin(getApplicationContext());
                    // Selected means already following, so a tap unfollows. The text and state
                    // change only in addFriendSuccess or removeFriendSuccess.
                    if (add_friend.isSelected()) {
                        videoPresenter.removeFriend(userId, contactId);
                    } else {
                        videoPresenter.addFriend(userId, contactId);
                    }
                } else return;
                break;
            case R.id.btn_back:
                // In landscape, back returns to portrait instead of closing; the same rule appears
                // in onKeyDown.
                if (isScreenOriatationPortrait()) {
                    finish();
                } else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.btn_danmu_open:
                // The danmaku input panel is offered only in landscape. Playback pauses while it
                // is open and resumes through btn_backdanmu or addDanmakuEnd.
                if (!isScreenOriatationPortrait()) {
                    showMediaController(false);
                    mMediaDanMu.setVisibility(View.VISIBLE);
                    pausePlay();
                }
                break;
            case R.id.btn_menu_list:
                if (playMenuDialog != null) {
                    playMenuDialog.show();
                }
                break;
            case R.id.btn_play:
                // State 1 shows the paused look and state 0 the playing look. After completion
                // isStop is true, so the button restarts from zero instead of resuming at the end.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    danmakuPresenter.pauseDanmaku();
                    setPlayState(1);
                } else {
                    if (isStop) {
                        replayVideo();
                    } else {
                        mVideoView.start();
                        danmakuPresenter.resumeDanmaku();
                    }
                    setPlayState(0);
                }

                break;
            case R.id.btn_go_screen:
                if (isScreenOriatationPortrait()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.btn_backdanmu:
                mMediaDanMu.setVisibility(View.GONE);
                rePlay();
                break;
            // Sends the text with the size, color and type last picked in the three radio groups;
            // addDanmakuEnd closes the panel afterwards.
            case R.id.btn_danmu_send:
                String msg = edit_danmu.getText().toString();
                danmakuPresenter.addDanmaku(msg, textSize, danmuColor, type, false);
                break;
            case R.id.btn_text_color:
                rads_color_select.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

        // Tapping the controller overlay in landscape hides it again; the danmaku surface's own
        // listener in initDanmaku shows it.
        if (v == mMediaController) {
            if (!isScreenOriatationPortrait()) {
                showMediaController(false);
            }
        } else if (v == mBtnDanMuOnOff) {
            // Visibility decides the direction of the toggle. isDanmu records the choice so a
            // later switch to landscape keeps it.
            if (mDanmakuView.isShown()) {
                isDanmu = false;
                hideDanmaku();
            } else {
                isDanmu = true;
                showDanmaku();
            }

        }
    }

    /**
     * Defaults match the first palette color, the small text size and right-to-left scrolling, as
     * if nothing had been chosen in the radio groups.
     */
    private int danmuColor = VideoHelp.colors[0];
    private int textSize = 25;
    private int type = BaseDanmaku.TYPE_SCROLL_RL;

    // state: 0 playing, 1 paused, 2 completed
    private void setPlayState(final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case 0:
                        mBtnPlay.setSelected(true);
                        break;
                    case 1:
                        mBtnPlay.setSelected(false);
                        break;
                    case 2:
                        mBtnPlay.setSelected(false);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Gives each color radio button a rounded background in its palette color, index 0 to 6 in the
     * order listed, then keeps danmuColor and the label of btn_text_color in step with the checked
     * button.
     */
    private void danmuColorListener() {
        RadioButton rad_color_white = (RadioButton) findViewById(R.id.rad_color_white);
        RadioButton rad_color_red = (RadioButton) findViewById(R.id.rad_color_red);
        RadioButton rad_color_green = (RadioButton) findViewById(R.id.rad_color_green);
        RadioButton rad_color_blue = (RadioButton) findViewById(R.id.rad_color_blue);
        RadioButton rad_color_mudanred = (RadioButton) findViewById(R.id.rad_color_mudanred);
        RadioButton rad_color_cyan = (RadioButton) findViewById(R.id.rad_color_cyan);
        RadioButton rad_color_yellow = (RadioButton) findViewById(R.id.rad_color_yellow);
        rad_color_white.setBackgroundDrawable(DrawableTool.getShapeDrawable(5, 15, VideoHelp.getColorByInt(VideoHelp.colors[0]), VideoHelp.getColorByInt(VideoHelp.colors[0])));
        rad_color_red.setBackgroundDrawable(DrawableTool.getShapeDrawable(5, 15, VideoHelp.getColorByInt(VideoHelp.colors[1]), VideoHelp.getColorByInt(VideoHelp.colors[1])));
        rad_color_green.setBackgroundDrawable(DrawableTool.getShapeDrawable(5, 15, VideoHelp.getColorByInt(VideoHelp.colors[2]), VideoHelp.getColorByInt(VideoHelp.colors[2])));
        rad_color_blue.setBackgroundDrawable(DrawableTool.getShapeDrawable(5, 15, VideoHelp.getColorByInt(VideoHelp.colors[3]), VideoHelp.getColorByInt(VideoHelp.colors[3])));
        rad_color_mudanred.setBackgroundDrawable(DrawableTool.getShapeDrawable(5, 15, VideoHelp.getColorByInt(VideoHelp.colors[4]), VideoHelp.getColorByInt(VideoHelp.colors[4])));
        rad_color_cyan.setBackgroundDrawable(DrawableTool.getShapeDrawable(5, 15, VideoHelp.getColorByInt(VideoHelp.colors[5]), VideoHelp.getColorByInt(VideoHelp.colors[5])));
        rad_color_yellow.setBackgroundDrawable(DrawableTool.getShapeDrawable(5, 15, VideoHelp.getColorByInt(VideoHelp.colors[6]), VideoHelp.getColorByInt(VideoHelp.colors[6])));
        rads_color_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rad_color_white:
                        danmuColor = VideoHelp.colors[0];
                        btn_text_color.setText("白色");
                        break;
                    case R.id.rad_color_red:
                        danmuColor = VideoHelp.colors[1];
                        btn_text_color.setText("红色");
                        break;
                    case R.id.rad_color_green:
                        danmuColor = VideoHelp.colors[2];
                        btn_text_color.setText("绿色");
                        break;
                    case R.id.rad_color_blue:
                        danmuColor = VideoHelp.colors[3];
                        btn_text_color.setText("蓝色");
                        break;
                    case R.id.rad_color_mudanred:
                        danmuColor = VideoHelp.colors[4];
                        btn_text_color.setText("牡丹红");
                        break;
                    case R.id.rad_color_cyan:
                        danmuColor = VideoHelp.colors[5];
                        btn_text_color.setText("青色");
                        break;
                    case R.id.rad_color_yellow:
                        danmuColor = VideoHelp.colors[6];
                        btn_text_color.setText("黄色");
                        break;
                    default:
                        // An unknown id falls back to the first palette color but leaves the
                        // button label unchanged.
                        danmuColor = VideoHelp.colors[0];
                        break;
                }
                // Colors the button text with the chosen color, so the button previews the current
                // pick.
                btn_text_color.setTextColor(VideoHelp.getColorByInt(danmuColor));
            }
        });

    }

    /**
     * Maps the position buttons to danmaku types: top and bottom are fixed, the middle button and
     * any unknown id scroll right to left.
     */
    private void danmuTypeListener() {
        rads_danmutype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rad_danmutype_top:
                        type = BaseDanmaku.TYPE_FIX_TOP;
                        break;
                    case R.id.rad_danmutype_middle:
                        type = BaseDanmaku.TYPE_SCROLL_RL;
                        break;
                    case R.id.rad_danmutype_bottom:
                        type = BaseDanmaku.TYPE_FIX_BOTTOM;
                        break;
                    default:
                        type = BaseDanmaku.TYPE_SCROLL_RL;
                        break;
                }

            }
        });
    }

    /**
     * Only two sizes exist, 25 and 35. An unknown id keeps the previous size instead of resetting
     * it.
     */
    private void danmuTextSizeListener() {
        rads_textsize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rad_textsize_small:
                        textSize = 25;
                        break;
                    case R.id.rad_textsize_big:
                        textSize = 35;
                        break;
                    default:
                        break;
                }

            }
        });
    }


    /**
     * Records the playback position so that onResume can seek back to it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pausePlay();
    }

    /**
     * Also runs right after onCreate, before the video is prepared; curPositionPause is still -1
     * then, so rePlay does not seek. setCommondialog runs on every resume so the comment bar
     * follows login changes made in other screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setCommondialog();
        rePlay();
        videoPresenter.onResume();
        setKeyboardListener();
    }

    /**
     * Frees the danmaku view, lets the video presenter clean up and removes the receiver
     * registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDanmakuView != null) {
            mDanmakuView.release();
            mDanmakuView = null;
        }
        videoPresenter.onDestory();
        unRegisterMyReceiver();
    }

    /**
     * Marks the exit as a back press, so onStop stops and releases the player instead of moving it
     * to background play.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mDanmakuView != null) {
            mDanmakuView.release();
            mDanmakuView = null;
        }
        onVideoViewBackPressed();
    }

    /**
     * Last saved position in ms; -1 means nothing to restore.
     */
    int curPositionPause = -1;

    /**
     * Saves the position even when the video was already paused, so later rePlay calls still
     * return to it.
     */
    public void pausePlay() {

        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        curPositionPause = mVideoView.getCurrentPosition();
        danmakuPresenter.pauseDanmaku();
        L.e("pausePlay..");

    }

    /**
     * Resumes the player and then seeks to the saved position. For example, a pause at 12000 ms
     * seeks back to 12000 and resets the field to -1, so a second rePlay does not jump back again.
     * A saved position of 0 is treated as nothing to restore.
     */
    public void rePlay() {
        if (!mVideoView.isPlaying())
            mVideoView.resume();
        if (curPositionPause > 0) {
            mVideoView.seekTo(curPositionPause);
            curPositionPause = -1;
            L.e("rePlay..");
        }
        danmakuPresenter.resumeDanmaku();
    }

    /**
     * Reads the current configuration, not the requested orientation, so it can lag behind a
     * setRequestedOrientation call until the change is applied.
     */
    public boolean isScreenOriatationPortrait() {

        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen in portrait and only rotates to portrait in landscape. The method
        // returns false for every key, so it never reports a key as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isScreenOriatationPortrait()) {
                finish();
            } else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return false;
    }

    /**
     * In portrait the player frame is 250 dp tall and the menu button is shown. In landscape the
     * frame fills the parent, the danmaku controls appear and the danmaku is shown again if
     * isDanmu is set. It is called from onCreate and onConfigurationChanged.
     */
    private void setScreenOriatation(boolean isPortrait) {

        if (isPortrait) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 250));
            frame_play.setLayoutParams(params);
            L.d("PlayAct isPortrait 竖屏");
            if (isDanmu) {
            }
            btn_danmu_open.setVisibility(View.GONE);
            mBtnDanMuOnOff.setVisibility(View.GONE);
            btn_go_screen.setSelected(false);
            btn_menu_list.setVisibility(View.VISIBLE);
        } else {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frame_play.setLayoutParams(params);
            L.d("PlayAct isPortrait 横屏");
            if (isDanmu) {
                showDanmaku();
            }
            btn_danmu_open.setVisibility(View.VISIBLE);
            mBtnDanMuOnOff.setVisibility(View.VISIBLE);
            btn_go_screen.setSelected(true);
            btn_menu_list.setVisibility(View.GONE);

        }


    }

    /**
     * Set only by onVideoViewBackPressed and read in onStop.
     */
    boolean mBackPressed = false;

    public void onVideoViewBackPressed() {
        mBackPressed = true;
    }

    /**
     * Background play is kept only when it is enabled and the screen was not left with back.
     * Otherwise the player is stopped and released. native_profileEnd pairs with
     * native_profileBegin in initVideoView.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!mBackPressed && mVideoView.isBackgroundPlayEnabled()) {
            mVideoView.enterBackground();
        } else {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }

        IjkMediaPlayer.native_profileEnd();

    }

    /**
     * Listens for connectivity changes for as long as the activity lives; unRegisterMyReceiver
     * removes it in onDestroy.
     */
    private void registerMyReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myNetReceiver, mFilter);

    }

    private void unRegisterMyReceiver() {
        if (myNetReceiver != null) {
            unregisterReceiver(myNetReceiver);
        }
    }

    /**
     * One instance is reused for every loss of network.
     */
    private MessageDialog messageDialog = MessageDialog.newInstance("网络连接已断开，请检查网络连接");

    /**
     * Shared by the receiver and videoStartNoWifi. Its click listener is replaced before each
     * show, so the most recent caller decides what confirming does.
     */
    private MessageDouBtnDialog noWifiDialog = MessageDouBtnDialog.newInstance("您现在使用的是运营商网络，继续观看可能产生超额流量费用，是否继续观看");

    /**
     * WiFi resumes playback. Ethernet and mobile only show a toast when the "sp_wifi" preference
     * is true; otherwise they pause and ask through noWifiDialog, whose confirm resumes. Other
     * network types do nothing, and no usable network pauses and shows messageDialog.
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Missing preference reads as false, so by default metered networks pause playback
                // and ask first.
                boolean isWifi = SPUtils.get(MyApplication.getContext(), "sp_wifi", false);
                mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                netInfo = mConnectivityManager.getActiveNetworkInfo();

                if (netInfo != null && netInfo.isAvailable()) {

                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {//WiFi网络
                        rePlay();
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {//有线网络

                        if (isWifi) {
                            T.showShort(PlayActivityMD.this, "当前为有线网络");
                        } else {
                            pausePlay();
                            noWifiDialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rePlay();
                                }
                            });
                            noWifiDialog.show(getSupportFragmentManager(), "noWifi");


                        }

                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {//3g网络

                        if (isWifi) {
                            T.showShort(PlayActivityMD.this, "当前为3G网络");
                        } else {
                            pausePlay();
                            noWifiDialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rePlay();
                                }
                            });
                            noWifiDialog.show(getSupportFragmentManager(), "noWifi");


                        }
                    }
                } else {
                    // Pauses the player directly, so unlike pausePlay no position is saved and the
                    // danmaku keeps running.
                    mVideoView.pause();

                    messageDialog.show(getSupportFragmentManager(), "errorMsg");
                }
            }
        }
    };

    /**
     * The order matters: findViews needs the inflated layout and creates the presenters, and
     * setScreenOriatation needs views that findViews has bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_md);
        registerMyReceiver();
        findViews();
        setScreenOriatation(isScreenOriatationPortrait());
        guideView();
    }

    /**
     * Shows the guide until the preference flag is stored, which happens only in the guide's click
     * listener.
     */
    private void guideView() {
        boolean isGuide = SPUtils.get(this, Config.SP_GUIDE_PLAY, false);
        if (!isGuide) {
            initGuideDialog();
            if (guideImageDialog != null) {
                guideImageDialog.show();
            }
        }
    }

    private void initGuideDialog() {
        guideImageDialog = GuideImageDialog.createDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored only on a click. Cancelling with back leaves the flag false, so the guide
                // appears again next time.
                SPUtils.put(PlayActivityMD.this, Config.SP_GUIDE_PLAY, true);
            }
        });
        guideImageDialog.setImageView(R.drawable.ic_guide_player);
        guideImageDialog.setCanceledOnTouchOutside(false);
        guideImageDialog.setCancelable(true);
    }

    /**
     * Display height and one third of it, captured when the keyboard listener is installed.
     */
    private int screenHeight = 0;
    private int keyHeight = 0;

    /**
     * Installs the layout listener that detects the soft keyboard. For example, a display 1920 px
     * high gives keyHeight 640.
     */
    private void setKeyboardListener() {
        View activityRootView = findViewById(R.id.root_layout);
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        keyHeight = screenHeight / 3;
        activityRootView.addOnLayoutChangeListener(onLayoutChangeListener);
    }

    /*
   * *
   * 通过监听根布局的高度变化，超过屏幕高度的1/3则视为软键盘是否弹起
   *
   * */
    View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {

        // Returns at once unless the screen is portrait. A bottom edge rising by more than
        // keyHeight, for example from 1920 to 1100 (820 > 640), counts as the keyboard opening and
        // pauses; a drop back by the same margin resumes. A zero bottom means no earlier layout
        // and is ignored.
        @Override
        public void onLayoutChange(View v, int left, int top,
                                   int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if(!isScreenOriatationPortrait())return;
            if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
                pausePlay();
                L.e("监听到软键盘弹起..");
            } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
                rePlay();
                L.e("监听到软件盘关闭...");
            }
        }
    };

    /**
     * Reapplies the layout for the new orientation whenever a configuration change reaches the
     * activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setScreenOriatation(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }


    /**
     * Reads mineVideoInfo first, because every init method after it uses its id or URL.
     * initSelectPicDialog must run before setVideoInfo can arrive, since that callback calls
     * playMenuDialog. The first comment page is requested last, after initCommentView has created
     * commentPresenter.
     */
    private void findViews() {
        mineVideoInfo = (MineVideoInfo) getIntent().getSerializableExtra("info");
        initActionBar();
        initDanmaku();
        initVideoView();
        initCommentView();
        initSelectPicDialog();


        Button btn_share = (Button) findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);
        initShare();

        btn_like = (Button) findViewById(R.id.btn_like);

        add_friend = (Button) findViewById(R.id.add_friend);
        add_friend.setOnClickListener(this);

        img_head = (RoundImageView) findViewById(R.id.img_head);
        txt_nickname = (TextView) findViewById(R.id.txt_nickname);
        txt_time = (TextView) findViewById(R.id.txt_time);
        txt_click_count = (TextView) findViewById(R.id.txt_click_count);
        txt_like_count = (TextView) findViewById(R.id.txt_like_count);
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        // The title comes from the intent object, not from the fetched details, so it shows before
        // any network reply.
        txt_title.setText(mineVideoInfo.videoTitle);


        seekBarPlayListener();
        commentPresenter.getCommentList(page, size);
    }

    public void initActionBar() {

    }


    /**
     * Binds the danmaku input panel and its pickers, applies the saved visibility preference, then
     * creates the presenter with this activity as its View.
     */
    @Override
    public void initDanmaku() {
        mMediaDanMu = findViewById(R.id.media_danmu);
        mMediaDanMu.setOnClickListener(this);
        findViewById(R.id.btn_backdanmu).setOnClickListener(this);
        mBtnDanMuOnOff = (Button) findViewById(R.id.btn_danmu_onoff);
        mBtnDanMuOnOff.setOnClickListener(this);

        btn_text_color = (Button) findViewById(R.id.btn_text_color);
        btn_text_color.setOnClickListener(this);
        rads_color_select = (RadioGroup) findViewById(R.id.rads_color_select);
        danmuColorListener();

        rads_textsize = (RadioGroup) findViewById(R.id.rads_textsize);
        danmuTextSizeListener();

        rads_danmutype = (RadioGroup) findViewById(R.id.rads_danmutype);
        danmuTypeListener();

        edit_danmu = (EditText) findViewById(R.id.edit_danmu);

        findViewById(R.id.btn_danmu_send).setOnClickListener(this);


        mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);
        ((View) mDanmakuView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMediaController(true);
            }
        });

        isDanmu = SPUtils.get(this, "sp_danmaku", true);
        if (isDanmu) {
            showDanmaku();
        } else {
            hideDanmaku();
        }

        danmakuPresenter = new DanmakuPresenter(this, mineVideoInfo.videoId);
        danmakuPresenter.start();
    }

    @Override
    public IDanmakuView getDanmakuView() {
        return mDanmakuView;
    }

    @Override
    public void showDanmaku() {
        mBtnDanMuOnOff.setSelected(true);
        mDanmakuView.show();
    }

    @Override
    public void hideDanmaku() {
        mBtnDanMuOnOff.setSelected(false);
        mDanmakuView.hide();
    }

    /**
     * Playback is started from here, so the video starts only after the danmaku presenter reports
     * that loading ended.
     */
    @Override
    public void loadDanmakuEnd() {
        videoPresenter.startVideo(mVideoView, mineVideoInfo.videoUrl);
        setPlayState(0);
    }

    /**
     * Resumes the video and danmaku paused when the input panel opened, then hides the panel.
     */
    @Override
    public void addDanmakuEnd() {
        if (!mVideoView.isPlaying()) {
            mVideoView.start();
            mDanmakuView.resume();
        }
        mMediaDanMu.setVisibility(View.GONE);
    }

    /**
     * These three helpers do nothing until the danmaku view is prepared, and nothing after it has
     * been released.
     */
    @Override
    public void startDanmaku() {
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.start();
        }
    }

    @Override
    public void pauseDanmaku() {
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
    }

    @Override
    public void resumeDanmaku() {
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {

            // Resumes only a paused view, so repeated resume calls are harmless.
            if (mDanmakuView.isPaused()) {
                mDanmakuView.resume();
            }
        }
    }

    /**
     * Loads the ijkplayer native libraries before the IjkVideoView gets its URI. The player is not
     * started here; loadDanmakuEnd starts it through the presenter.
     */
    @Override
    public void initVideoView() {
        frame_play = (FrameLayout) findViewById(R.id.frame_play);

        btn_go_screen = (ImageButton) findViewById(R.id.btn_go_screen);
        btn_go_screen.setOnClickListener(this);

        mMediaController = findViewById(R.id.media_controller);
        mMediaController.setOnClickListener(this);
        btn_menu_list = findViewById(R.id.btn_menu_list);
        btn_menu_list.setOnClickListener(this);

        mSeekBarPlay = (SeekBar) findViewById(R.id.seekbar_play);
        time_play = (TextView) findViewById(R.id.time_play);

        mBtnPlay = (Button) findViewById(R.id.btn_play);
        mBtnPlay.setOnClickListener(this);

        btn_danmu_open = findViewById(R.id.btn_danmu_open);
        btn_danmu_open.setOnClickListener(this);

        //init player
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        mVideoView = (IjkVideoView) findViewById(R.id.videoview);
        mVideoView.setVideoURI(Uri.parse(mineVideoInfo.videoUrl));

        videoPresenter = new VideoPresenter(this, mineVideoInfo.videoId);
        videoPresenter.start();
    }

    /**
     * The comment input bar appears only for a logged-in user, with that user's avatar opening
     * their profile.
     */
    private void setCommondialog() {
        final UserInfo userInfo = LoginUtil.getUserInfo(this);
        if (userInfo != null) {
            layout_commondialog.setVisibility(View.VISIBLE);
            ImageUtil.loadImageHead(img_my_head, userInfo.headPortrait);
            img_my_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Common.goHead(userInfo.userId);
                }
            });
        } else {
            layout_commondialog.setVisibility(View.GONE);
        }

    }

    /**
     * Uploader's user id from the video details; null until setVideoInfo runs.
     */
    private String contactId = null;

    /**
     * An isFriend value of 2 hides the follow button and enables delete in the menu. A value of 1
     * marks the follow button selected with the followed text. The isLike value of 1 selects the
     * like button. A null detail object changes nothing.
     */
    @Override
    public void setVideoInfo(VideoPresenter.VideoDetailJson detailInfo) {
        if (detailInfo != null) {
            this.detailInfo = detailInfo;

            contactId = detailInfo.userId;

            if (detailInfo.isFriend == 2) {
                add_friend.setVisibility(View.INVISIBLE);
                playMenuDialog.setDeleteEnable(true);
            } else {
                add_friend.setVisibility(View.VISIBLE);
                playMenuDialog.setDeleteEnable(false);
            }
            add_friend.setSelected(detailInfo.isFriend == 1);
            add_friend.setText(detailInfo.isFriend == 1 ? "已关注" : "+关注");

            btn_like.setSelected(detailInfo.isLike == 1);

            txt_nickname.setText(detailInfo.nickName);
            // An empty or null creation time shows as blank text.
            txt_time.setText(TextUtils.isEmpty(detailInfo.createTime) ? "" : detailInfo.createTime);
            txt_click_count.setText(Common.formatInteger(detailInfo.clickCount));
            txt_like_count.setText(Common.formatInteger(detailInfo.clickLikeNum));
            img_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Common.goHead(contactId);
                }
            });

            ImageUtil.loadImageHead(img_head, detailInfo.headPortrait);

        }
    }

    /**
     * The like, follow and collection callbacks flip the button state that onClick reads to choose
     * the next request, and confirm the result with a centered toast.
     */
    @Override
    public void addLikeSuccess() {
        btn_like.setSelected(true);
        T.showCenter("已举爪");
    }

    @Override
    public void removeLikeSuccess() {
        btn_like.setSelected(false);
        T.showCenter("已取消赞");
    }

    @Override
    public void addVideoCollectionSuccess() {
        T.showCenter("已收藏");
    }

    @Override
    public void removeVideoCollectionSuccess() {
        T.showCenter("已取消收藏");
    }

    @Override
    public void addFriendSuccess() {
        add_friend.setSelected(true);
        add_friend.setText("已关注");
        T.showCenter("已关注");
    }

    @Override
    public void removeFriendSuccess() {
        add_friend.setSelected(false);
        add_friend.setText("+关注");
        T.showCenter("已取消关注");
    }

    /**
     * Closes the screen once the server confirms the delete started from deleteDialog.
     */
    @Override
    public void deleteVideoSuccess() {
        T.showCenter("删除成功");
        finish();
    }

    /**
     * True after completion and until the video is prepared again or replayed; it makes the play
     * button restart from zero.
     */
    private boolean isStop = false;

    /**
     * Sets the seek bar max to the duration in ms and builds the total label. For example, 3725000
     * ms becomes 3725 s, giving hour 1, minute 2, second 5, so "01:02:05".
     */
    @Override
    public void videoPrepared() {
        isStop = false;
        danmakuPresenter.startDanmaku();
        int videoDuration = mVideoView.getDuration();
        Log.d("onCompletion", videoDuration + "");
        mSeekBarPlay.setMax(videoDuration);
        videoDuration = videoDuration / 1000;
        int hour = videoDuration / 3600;
        int minute = (videoDuration % 3600) / 60;

        int second = videoDuration % 60;
        minute %= 60;
        duration = String.format("%02d:%02d:%02d", hour, minute, second);

    }

    /**
     * Pauses video and danmaku and marks the stop; after 500 ms, posted on the video view, it
     * fills the seek bar to its max. Nothing happens while the activity is finishing.
     */
    @Override
    public void videoCompletion() {
        if (!isFinishing()) {
            mVideoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSeekBarPlay.setProgress(mSeekBarPlay.getMax());
                }
            }, 500);
            danmakuPresenter.pauseDanmaku();
            mVideoView.pause();
            isStop = true;

        }
    }

    /**
     * Confirming asks the presenter to restart playback on the current network; dismissing starts
     * nothing here.
     */
    @Override
    public void videoStartNoWifi() {
        noWifiDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPresenter.reStartByNoWifi(mVideoView, mineVideoInfo.videoUrl);
            }
        });
        noWifiDialog.show(getSupportFragmentManager(), "noWifi");
    }

    /**
     * MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK gets its own message and every other code a
     * generic one. Either way, clicking the dialog closes the screen. The local dialog shadows the
     * field of the same name.
     */
    @Override
    public void videoError(int what) {
        if (!isFinishing()) {
            String message;
            if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                message = "抱歉，该视频不适合在此设备上播放。";
            } else {
                message = "无法播放此视频。";
            }

            MessageDialog messageDialog = MessageDialog.newInstance(message);

            messageDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            messageDialog.show(getSupportFragmentManager(), "MessageDialog");
        }
    }

    /**
     * Shows the position on the seek bar and the buffered share as secondary progress. For
     * example, max 200000 ms and 40 percent buffered give 80000. A position of 65000 ms gives the
     * label "00:01:05/" followed by duration.
     */
    @Override
    public void videoPregress() {
        if (!isFinishing()) {

            int currentPosition = mVideoView.getCurrentPosition();
            mSeekBarPlay.setProgress(currentPosition);
            int bufferPercentage = mVideoView.getBufferPercentage();
            mSeekBarPlay.setSecondaryProgress(mSeekBarPlay.getMax() * bufferPercentage / 100);
            currentPosition /= 1000;

            int hour = currentPosition / 3600;
            int minute = (currentPosition % 3600) / 60;
            int second = currentPosition % 60;
            minute %= 60;
            time_play.setText(String.format("%02d:%02d:%02d", hour, minute, second) + "/" + duration);

        }
    }

    /**
     * Compares the position with the previous call: unchanged while the player reports playing
     * means a stall, so the danmaku pause; moving again resumes them. Nothing is checked until the
     * danmaku view is prepared.
     */
    @Override
    public void videoDelayListener() {
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            int nowduration = mVideoView.getCurrentPosition();
            if (old_duration == nowduration) {
                if (mVideoView.isPlaying()) {
                    danmakuPresenter.pauseDanmaku();
                }

            } else {
                if (mVideoView.isPlaying()) {
                    danmakuPresenter.resumeDanmaku();
                }

            }
            old_duration = nowduration;
        }
    }

    /**
     * Rewinds video and danmaku to zero together and clears isStop, so both timelines restart in
     * step.
     */
    @Override
    public void replayVideo() {
        isStop = false;
        mVideoView.seekTo(0);
        mVideoView.start();
        mDanmakuView.seekTo(0L);
        mDanmakuView.resume();
    }

    @Override
    public void showMediaController(boolean isShow) {
        mMediaController.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Rows shown by the adapter: loaded pages in order, with new comments placed first.
     */
    private ArrayList<VideoComment> list = new ArrayList<>();

    /**
     * Comment list adapter with a load-more footer. Each position reports its own view type, so
     * every row index counts as a separate type.
     */
    FooterAdapter adapter = new FooterAdapter() {

        @Override
        public boolean useFooter() {
            return true;
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_list, parent, false);
            return new ViewHolderContent(v);
        }

        @Override
        public void onBindContentItemView(RecyclerView.ViewHolder holder, final int position) {
            ViewHolderContent contentHolder = (ViewHolderContent) holder;
            final VideoComment info = list.get(position);

            contentHolder.item_name.setText(info.nickName);
            // A reply starts with "@name " shown in blue; the span covers that prefix and its
            // trailing space, so the comment text keeps the default color.
            if (TextUtils.isEmpty(info.replyUser)) {
                contentHolder.item_content.setText(info.commentContent);
            } else {
                String txt = "@" + info.replyUser + " ";
                SpannableStringBuilder builder = new SpannableStringBuilder(txt + info.commentContent);
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.my_blue));
                builder.setSpan(blueSpan, 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentHolder.item_content.setText(builder);
            }

            contentHolder.item_time.setText(info.getTextTime());
            ImageUtil.loadImageHead(contentHolder.img_head, info.headPortrait);
            // The delete link appears only on comments whose author id equals the logged-in
            // userId.
            contentHolder.txt_delete_comment.setVisibility(info.userId.equals(userId) ? View.VISIBLE : View.GONE);
            contentHolder.txt_delete_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared confirm dialog gets a new listener on each tap, so it deletes the
                    // row that was tapped last. The position is the one captured at bind time.
                    deleteCommentDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commentPresenter.deleteComment(list.get(position).commentId, position);
                        }
                    });
                    deleteCommentDialog.show(getSupportFragmentManager(), "deleteCommentDialog");
                }
            });

            contentHolder.img_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Common.goHead(info.userId);
                }
            });
            contentHolder.layout_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row makes it the reply target; the send action in initCommentView
                    // clears the target again.
                    commentReplyInfo = list.get(position);
                    edit_send_comment.setHint("回复" + commentReplyInfo.nickName);
                }
            });
        }

        @Override
        public int getContentItemCount() {
            return list.size();
        }

        @Override
        public int getContentItemType(int position) {
            return position;
        }

        class ViewHolderContent extends RecyclerView.ViewHolder {
            public TextView item_name;
            public TextView item_content;
            public TextView item_time;
            RoundImageView img_head;
            public TextView txt_delete_comment;
            public LinearLayout layout_reply;

            public ViewHolderContent(View v) {
                super(v);
                item_name = (TextView) v.findViewById(R.id.item_name);
                item_content = (TextView) v.findViewById(R.id.item_content);
                item_time = (TextView) v.findViewById(R.id.item_time);
                img_head = (RoundImageView) v.findViewById(R.id.img_head);
                txt_delete_comment = (TextView) v.findViewById(R.id.txt_delete_comment);
                layout_reply = (LinearLayout) v.findViewById(R.id.layout_reply);
            }
        }
    };
    /**
     * Logged-in user id, read once in initCommentView and compared against each comment's author.
     */
    String userId;
    private View btn_menu_list;

    /**
     * Sets up the comment list with paging. Load-more raises page before requesting, so the reply
     * for page 0 is the only one that clears the list. It also wires the send action of the
     * comment box and creates commentPresenter.
     */
    @Override
    public void initCommentView() {
        userId = LoginUtil.getUserId(MyApplication.getContext());
        listview = (RecyclerView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listview.setLayoutManager(mLayoutManager);
        listview.setOnScrollListener(new RecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        commentPresenter.getCommentList(++page, size);
                    }
                });
            }
        });

        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        edit_send_comment = (EditText) findViewById(R.id.edit_send_comment);
        edit_send_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the keyboard's default
                // handling in place. The reply target and hint are cleared right after sending, so
                // the next comment is top-level unless a reply row is tapped again.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String commentStr = v.getText().toString();
                    if (commentReplyInfo != null) {
                        commentPresenter.addCommentReply(commentReplyInfo, commentStr);
                    } else {
                        commentPresenter.addComment(commentStr);
                    }
                    edit_send_comment.setHint("");
                    commentReplyInfo = null;
                }
                return false;
            }
        });

        img_my_head = (RoundImageView) findViewById(R.id.img_my_head);

        txt_comment_num = (TextView) findViewById(R.id.txt_comment_num);

        layout_commondialog = findViewById(R.id.layout_commondialog);

        commentPresenter = new CommentPresenter(this, mineVideoInfo.videoId);
        commentPresenter.start();
    }

    /**
     * page is the last requested page, starting at 0; size is the number of comments asked for
     * each time.
     */
    private int page = 0;
    private final int size = 20;

    /**
     * Page 0 replaces the list and later pages append to it. Load-more stays on while a page
     * brings at least 10 rows; for example, 15 rows of a requested 20 keep it on and 9 turn it
     * off.
     */
    @Override
    public void getCommentListSuccess(int commentNum, ArrayList<VideoComment> data) {
        this.commentNum = commentNum;
        txt_comment_num.setText(commentNum + "条评论");
        if (page == 0) {
            list.clear();
        }
        if (data.size() < 10) {
            adapter.setCanLoadMore(false);
        } else {
            adapter.setCanLoadMore(true);
        }
        list.addAll(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the input and puts the new comment at the top while raising the count by one. It also
     * resumes playback, which the keyboard listener paused while typing. A null comment leaves the
     * input cleared and changes nothing else.
     */
    @Override
    public void addCommentSuccess(VideoComment newComment) {
        edit_send_comment.setText("");
        if (newComment != null) {
            list.add(0, newComment);
            commentNum++;
            txt_comment_num.setText(commentNum + "条评论");
            adapter.notifyDataSetChanged();


            rePlay();
        }
    }

    MessageDouBtnDialog deleteCommentDialog = MessageDouBtnDialog.newInstance("是否删除这条信息");

    /**
     * Removes the row at the position captured when delete was tapped and lowers the count by one.
     */
    @Override
    public void deleteCommentSuccess(int position) {
        if (list != null) {
            list.remove(position);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        commentNum--;
        txt_comment_num.setText(commentNum + "条评论");


    }

    /**
     * Confirming asks the video presenter to update the user's video; deleteVideoSuccess then
     * closes the screen.
     */
    MessageDouBtnDialog deleteDialog = MessageDouBtnDialog.newInstance("视频删除后，视频产生的收益会归零\n是否确认删除该视频?");


    /**
     * Builds the menu dialog used by the menu button and sets up what confirming a video delete
     * does.
     */
    private void initSelectPicDialog() {
        playMenuDialog = SelectPlayMenuDialog.createDialog(this, itemsOnClick);
        playMenuDialog.setCanceledOnTouchOutside(true);
        playMenuDialog.setCancelable(true);

        deleteDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPresenter.updateUserVideo();
            }
        });

    }

    /**
     * Dismisses the menu before acting. Collecting waits until contactId is known, while report
     * and delete only need mineVideoInfo.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playMenuDialog != null) {
                playMenuDialog.dismiss();
            }
            switch (v.getId()) {
                case R.id.btn_collection://收藏
                    if (!TextUtils.isEmpty(contactId)) {
                        videoPresenter.addVideoCollection();
                    }
                    break;
                case R.id.btn_report://举报
                    if (mineVideoInfo != null) {
                        ReportActivity.start(PlayActivityMD.this, mineVideoInfo.videoId);
                    }

                    break;
                case R.id.btn_delete://删除
                    if (mineVideoInfo != null) {
                        deleteDialog.show(getSupportFragmentManager(), "deleteDialog");
                    }

                    break;
                default:
                    break;
            }
        }
    };
}
