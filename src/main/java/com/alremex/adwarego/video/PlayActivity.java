/*
 * Plays one video with a danmaku (scrolling comment) overlay under it, plus a paged comment list
 * and actions for like, follow, collect, share, report, delete and reward. onCreate registers a
 * network receiver, builds the dialogs and then calls findViews. findViews reads the MineVideoInfo
 * extra and creates the reward, danmaku, video and comment presenters, which call back into the
 * view methods here. Playback starts only after the danmaku presenter reports its load done
 * through loadDanmakuEnd. The flags isPause, isStop, isPrepared and isReplayModel, with
 * curPositionPause, decide whether lifecycle, keyboard, network and comment events may resume
 * playback. finishActivity hands the possibly changed info, the list position and a finish type
 * back to the caller.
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
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alremex.adwarego.Config;
import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseFragmentActivity;
import com.alremex.adwarego.common.ReportActivity;
import com.alremex.adwarego.dialog.DialogMessage;
import com.alremex.adwarego.dialog.DialogMessageDouBtn;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.entity.UserInfo;
import com.alremex.adwarego.entity.VideoComment;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.DrawableTool;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.InputManager;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.SPUtils;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.video.media.IjkVideoView;
import com.alremex.adwarego.widget.GuideImageDialog;
import com.alremex.adwarego.widget.RoundImageView;
import com.alremex.adwarego.widget.SelectPlayMenuDialog;
import com.alremex.adwarego.widget.ShareDialog;
import com.alremex.adwarego.widget.refresh.GetMoreListView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * View for four presenters (comment, danmaku, video, reward), each calling back into the matching
 * init, success and state methods below. Every view registered with this as its click listener is
 * handled by the single onClick switch further down.
 */
public class PlayActivity extends BaseFragmentActivity implements CommentContract.View, DanmakuContract.View, VideoContract.View, RewardContract.View, View.OnClickListener {

    /**
     * Confirms deleting the video; initSelectPicDialog sets its confirm handler, which calls
     * videoPresenter.updateUserVideo.
     */
    DialogMessageDouBtn deleteDialog;
    /**
     * Confirms deleting one comment; its click listener is replaced on each delete request so it
     * holds the index of the chosen comment.
     */
    DialogMessageDouBtn deleteCommentDialog;
    private Button mBtnDanMuOnOff;//弹幕开关

    private Button btn_text_color;
    private RadioGroup rads_color_select;

    private RadioGroup rads_textsize;

    private RadioGroup rads_danmutype;

    /**
     * 弹幕槽与视频播放界面隐藏与显示
     */
    private View mMediaDanMu;

    private View mMediaController;
    private ImageButton btn_go_screen;
    /**
     * 播放视频
     */
    private IjkVideoView mVideoView;
    /**
     * 弹幕
     */
    private IDanmakuView mDanmakuView;
    /**
     * Total length as HH:MM:SS, filled in by videoPrepared; until then the progress text ends with
     * an empty part after the slash.
     */
    private String duration = "";
    private SeekBar mSeekBarPlay;
    private TextView time_play;
    private Button mBtnPlay;
    /**
     * Starts from the saved "sp_danmaku" preference (default true) in initDanmaku and is flipped
     * by the danmaku on/off button; in landscape it decides whether the overlay is shown.
     */
    private boolean isDanmu = true;//是否打开弹幕
    /**
     * Playback position seen on the previous videoDelayListener call; the same value on two calls
     * while playing is read as a stall.
     */
    private int old_duration;

    private EditText edit_danmu;


    /**
     * One of VideoHelp.colors, picked through the color radio group and sent with each new
     * danmaku; the first entry is the default.
     */
    private int danmuColor = VideoHelp.colors[0];

    /**
     * Set by the type radio group and passed to addDanmaku when the user sends.
     */
    private int type = BaseDanmaku.TYPE_SCROLL_RL;//类型，1从右到左，4底部，5顶部，

    /**
     * 25 for the small option and 35 for the big one; sent with each new danmaku.
     */
    private int textSize = 25;

    /**
     * True from completion until replayVideo or a new prepare; while true, automatic resumes are
     * skipped and the play button replays from the start.
     */
    private boolean isStop = false;
    /**
     * Set once the player reports prepared; before that, the play button asks the presenter to
     * start loading instead of calling start.
     */
    private boolean isPrepared = false;

    /**
     * Backing list of the comment adapter: page 0 replaces its content, later pages append, and
     * new comments go in at index 0.
     */
    private ArrayList<VideoComment> list = new ArrayList<>();
    CommentAdapter adapter;

    /**
     * Zero-based page index: the get-more listener increments it before each fetch, and only page
     * 0 clears the list.
     */
    private int page = 0;
    /**
     * Page size asked of the server on each comment request.
     */
    private final int size = 20;

    private EditText edit_send_comment;


    private RoundImageView img_my_head;

    // 初始化视频
    private ImageView img_video_thumb;
    private RoundImageView img_head;
    private Button add_friend;
    private Button btn_like;
    private TextView txt_nickname;
    private TextView txt_click_count;
    private TextView txt_time;
    private TextView txt_like_count;

    private TextView txt_comment_num;
    private View layout_activity;
    private View layout_pinpai;
    private TextView txt_act_title;
    private TextView txt_sup_name;
    private View btn_danmu_open;
    private Button reply_delete;
    private View layout_commondialog;

    private FloatingActionButton fab_reward;

    private View layout_play;
    private View layout_replay;
    private View btn_replay;
    private View btn_menu_list;
    /**
     * Last active network seen by the connectivity receiver.
     */
    private NetworkInfo netInfo;

    // 播放窗口（包括视频和弹幕）
    private FrameLayout frame_play;
    /**
     * List index passed by startByFragment (0 when launched by start) and returned unchanged in
     * the result so the caller can find its row.
     */
    int position;
    private GuideImageDialog guideImageDialog;

    private SelectPlayMenuDialog playMenuDialog;
    ShareDialog shareDialog;
    private DialogMessageDouBtn noWifiDialog;
    private TextView txt_share_count;
    private DialogMessage messageDialog;

    View headView;
    GetMoreListView listview;

    DanmakuPresenter danmakuPresenter;

    /**
     * Loads the cover image, which stays over the player until videoPrepared hides it, and wires
     * the controller buttons. The controller starts out visible. It needs mineVideoInfo, so it
     * must run after findViews has read the intent. The VideoPresenter created here is the one
     * loadDanmakuEnd uses to start the stream.
     */
    @Override
    public void initVideoView() {

        img_video_thumb = (ImageView) findViewById(R.id.img_video_thumb);

        frame_play = (FrameLayout) findViewById(R.id.frame_play);

        btn_go_screen = (ImageButton) findViewById(R.id.btn_go_screen);
        btn_go_screen.setOnClickListener(this);

        // 视频控制条隐藏和显示
        mMediaController = findViewById(R.id.media_controller);
        mMediaController.setOnClickListener(this);
        showMediaController(true);

        layout_play = findViewById(R.id.layout_play);
        layout_replay = findViewById(R.id.layout_replay);

        btn_replay = findViewById(R.id.btn_replay);
        btn_replay.setOnClickListener(this);
        btn_menu_list = findViewById(R.id.btn_menu_list);
        btn_menu_list.setOnClickListener(this);

        // 视频控制条进度
        mSeekBarPlay = (SeekBar) findViewById(R.id.seekbar_play);
        // 视频时间
        time_play = (TextView) findViewById(R.id.time_play);

        // 播放器按钮 隐藏和显示;播放暂停
        mBtnPlay = (Button) findViewById(R.id.btn_play);
        mBtnPlay.setOnClickListener(this);

        // 弹幕小按钮
        btn_danmu_open = findViewById(R.id.btn_danmu_open);
        btn_danmu_open.setOnClickListener(this);

        ImageUtil.loadImageBig(img_video_thumb, mineVideoInfo.videoCoverUrl);
        // 播放视频
        mVideoView = (IjkVideoView) findViewById(R.id.videoview);
        videoPresenter = new VideoPresenter(this, mineVideoInfo.videoId);
        videoPresenter.start();
    }

    /**
     * Wires the danmaku input panel (colour, size and type choices, text box, send and back) and
     * the overlay view. It runs before initVideoView in findViews. loadDanmakuEnd calls
     * videoPresenter, which initVideoView creates right after this method.
     */
    @Override
    public void initDanmaku() {

        // 弹幕区域显示和隐藏
        mMediaDanMu = findViewById(R.id.media_danmu);
        mMediaDanMu.setOnClickListener(this);
        findViewById(R.id.btn_backdanmu).setOnClickListener(this);

        // 初始化有背景变色的控件
        // 弹幕 开关
        mBtnDanMuOnOff = (Button) findViewById(R.id.btn_danmu_onoff);
        mBtnDanMuOnOff.setOnClickListener(this);
        // 弹幕
        // 弹幕文字颜色设置按钮
        btn_text_color = (Button) findViewById(R.id.btn_text_color);
        btn_text_color.setOnClickListener(this);
        // 颜色单选按钮组
        rads_color_select = (RadioGroup) findViewById(R.id.rads_color_select);
        danmuColorListener();
        // 大小单选按钮组
        rads_textsize = (RadioGroup) findViewById(R.id.rads_textsize);
        danmuTextSizeListener();
        // 类型单选按钮组
        rads_danmutype = (RadioGroup) findViewById(R.id.rads_danmutype);
        danmuTypeListener();
        // 弹幕输入框
        edit_danmu = (EditText) findViewById(R.id.edit_danmu);
        findViewById(R.id.btn_danmu_send).setOnClickListener(this);

        // 弹幕 弹幕
        mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);

        ((View) mDanmakuView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMediaController(true);
            }
        });
        // showDanmaku and hideDanmaku also set the on/off button's selected state, so
        // mBtnDanMuOnOff must be looked up before this point.
        isDanmu = SPUtils.get(this, "sp_danmaku", true);
        if (isDanmu) {
            showDanmaku();
        } else {
            hideDanmaku();
        }
        danmakuPresenter = new DanmakuPresenter(this, mineVideoInfo.videoId);
        danmakuPresenter.start();
    }


    /**
     * Order matters here. initDialog must come before findViews, because initSelectPicDialog sets
     * a listener on deleteDialog. findViews must come before setScreenOriatation, which touches
     * frame_play and the danmaku buttons. The receiver's callbacks run on the main thread only
     * after onCreate returns, by which time the dialogs and views they use exist.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_play);
        // Keeps the display on for the whole time the activity is in front, not only while
        // playing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        registerMyReceiver();
        initDialog();
        findViews();
        setScreenOriatation(isScreenOriatationPortrait());
        guideView();
        setKeyboardListener();
    }

    /**
     * Creates the four message dialogs once; each is reused, and the click listener is set at each
     * place it is shown.
     */
    private void initDialog() {
        messageDialog = DialogMessage.newInstance(this, "网络连接已断开，请检查网络连接");
        deleteCommentDialog = DialogMessageDouBtn.newInstance(this, "是否删除这条信息");
        deleteDialog = DialogMessageDouBtn.newInstance(this, "视频删除后，视频产生的收益会归零\n是否确认删除该视频?");
        noWifiDialog = DialogMessageDouBtn.newInstance(this, "您现在使用的是运营商网络，继续观看可能产生超额流量费用，是否继续观看");
    }

    /**
     * Shows the guide image until its click handler stores SP_GUIDE_PLAY as true; after that it is
     * never shown again.
     */
    private void guideView() {
        if (!SPUtils.get(this, Config.SP_GUIDE_PLAY, false)) {
            initGuideDialog();
            if (guideImageDialog != null)
                guideImageDialog.show();
        }
    }

    /**
     * The click listener only records that the guide was seen.
     */
    private void initGuideDialog() {

        guideImageDialog = GuideImageDialog.createDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils.put(PlayActivity.this, Config.SP_GUIDE_PLAY, true);
            }
        });
        guideImageDialog.setImageView(R.drawable.ic_guide_player);
        guideImageDialog.setCanceledOnTouchOutside(false);
        guideImageDialog.setCancelable(true);

    }

    /**
     * 监听键盘高度变化，获取键盘状态
     */
    private int screenHeight = 0;//屏幕高度
    /**
     * One third of screenHeight; a change in root layout height beyond this is read as the soft
     * keyboard opening or closing.
     */
    private int keyHeight = 0; //软件盘弹起后所占高度阀值

    /**
     * Example: on a 1080x1920 display screenHeight is 1920 and keyHeight is 640, so the root
     * layout's bottom must move by more than 640 px to count as a keyboard event.
     */
    private void setKeyboardListener() {
        final View activityRootView = findViewById(R.id.root_layout);
        int h = getWindowManager().getDefaultDisplay().getHeight();
        int w = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = (w > h ? w : h);//获取屏幕的高度
        keyHeight = screenHeight / 3;

        activityRootView.addOnLayoutChangeListener(onLayoutChangeListener);
    }

    /**
     * Acts only in portrait and skips layouts where either bottom is 0, which rules out the first
     * layout pass. With keyHeight 640, a change from oldBottom 1800 to bottom 1000 (a drop of 800)
     * pauses playback. The reverse change resumes it, but only if the user had not paused it and
     * it had not finished.
     */
    View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (isScreenOriatationPortrait()) {
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
                    pausePlay();
                    L.e("监听到软键盘弹起..");
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
                    if (!isPause && !isStop) {
                        rePlay();
                    }
                    L.e("监听到软件盘关闭...");
                }
            }
        }
    };

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so it can be called from any Context; no result comes back to
     * the caller this way.
     */
    public static void start(Context context, MineVideoInfo mineVideoInfo) {
        context.startActivity(new Intent(context, PlayActivity.class).putExtra(
                "info", mineVideoInfo).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Launches with request code 1 so the fragment receives the Intent built in finishActivity.
     */
    public static void startByFragment(Fragment context, final MineVideoInfo mineVideoInfo, int position) {
        context.startActivityForResult(new Intent(context.getContext(), PlayActivity.class).putExtra(
                "info", mineVideoInfo).putExtra("position", position), 1);
    }

    /**
     * Re-lays out the player from the new configuration's orientation when a rotation is delivered
     * here instead of recreating the activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setScreenOriatation(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Read from the "info" extra; its isLike and isFriend are updated by the success callbacks and
     * returned to the caller.
     */
    private MineVideoInfo mineVideoInfo;

    /**
     * Creates and starts the reward presenter first, because initCommentView hands it the list.
     * initDanmaku runs before initVideoView. initListHead runs before initCommentView, which adds
     * the header view to the list. initSelectPicDialog creates playMenuDialog, which setVideoInfo
     * later uses. The first comment page is requested last, once commentPresenter exists.
     */
    private void findViews() {
        mineVideoInfo = (MineVideoInfo) getIntent().getSerializableExtra("info");
        position = getIntent().getIntExtra("position", 0);
        rewardPresenter = new RewardPresenter(this, this, mineVideoInfo.videoId, mineVideoInfo.userId);
        rewardPresenter.start();

        initDanmaku();
        initVideoView();
        initListHead();
        initCommentView();
        initSelectPicDialog();
        initShare();
        seekBarPlayListener();

        commentPresenter.getCommentList(page, size);
    }

    /**
     * Inflates the video details header without a parent; initCommentView adds it as the list's
     * header view, so it scrolls with the comments.
     */
    private void initListHead() {
        headView = getLayoutInflater().inflate(R.layout.layout_play_listhead, null);

        headView.findViewById(R.id.btn_share).setOnClickListener(this);

        btn_like = (Button) headView.findViewById(R.id.btn_like);

        add_friend = (Button) headView.findViewById(R.id.add_friend);
        add_friend.setOnClickListener(this);

        img_head = (RoundImageView) headView.findViewById(R.id.img_head);
        txt_nickname = (TextView) headView.findViewById(R.id.txt_nickname);

        txt_time = (TextView) headView.findViewById(R.id.txt_time);
        txt_click_count = (TextView) headView.findViewById(R.id.txt_click_count);
        txt_like_count = (TextView) headView.findViewById(R.id.txt_like_count);
        txt_share_count = (TextView) headView.findViewById(R.id.txt_share_count);

        TextView txt_title = (TextView) headView.findViewById(R.id.txt_title);
        txt_title.setText(mineVideoInfo.videoTitle);

        txt_comment_num = (TextView) headView.findViewById(R.id.txt_comment_num);

        layout_activity = headView.findViewById(R.id.layout_activity);
        layout_pinpai = headView.findViewById(R.id.layout_pinpai);
        txt_act_title = (TextView) headView.findViewById(R.id.txt_act_title);
        txt_sup_name = (TextView) headView.findViewById(R.id.txt_sup_name);
    }

    /**
     * Gives the danmaku presenter the view it loads into and drives.
     */
    @Override
    public IDanmakuView getDanmakuView() {
        return mDanmakuView;
    }

    /**
     * Keeps the on/off button's selected state in step with the overlay's visibility.
     */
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
     * Called by the danmaku presenter once its data is loaded; the stream is started only at this
     * point, so the overlay is ready when video time begins.
     */
    @Override
    public void loadDanmakuEnd() {
        videoPresenter.startVideo(mVideoView, mineVideoInfo.videoUrl);
    }

    /**
     * Sending from the input panel follows btn_danmu_open, which paused playback, so this restarts
     * both the video and the overlay if the video is not playing. It then clears the text and
     * closes the panel.
     */
    @Override
    public void addDanmakuEnd() {

        if (!mVideoView.isPlaying()) {
            mVideoView.start();
            mDanmakuView.resume();
        }
        edit_danmu.setText("");
        mMediaDanMu.setVisibility(View.GONE);
    }

    /**
     * Calls made before the danmaku view is prepared, or after onDestroy set it to null, do
     * nothing.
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

    /**
     * Acts only when the overlay is actually paused, so repeated calls during normal play do
     * nothing.
     */
    @Override
    public void resumeDanmaku() {
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            mDanmakuView.resume();
        }
    }

    /**
     * Runs on each onResume, so logging in elsewhere makes the comment input bar appear on return.
     * Without a logged-in user the bar is hidden.
     */
    private void setCommondialog() {
        UserInfo userInfo = LoginUtil.getUserInfo(this);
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

    private VideoPresenter.VideoDetailJson detailInfo;
    private String contactId;

    /**
     * A null argument leaves everything unchanged. When isFriend is 2, the follow button is
     * hidden, delete is enabled in the menu and reward is turned off. Otherwise follow is shown
     * and reward offered, with 1 showing the followed state. contactId is set here, and the like,
     * follow and collect handlers ignore taps while it is empty, so they act only after details
     * arrive.
     */
    @Override
    public void setVideoInfo(final VideoPresenter.VideoDetailJson detailInfo) {
        if (detailInfo != null) {
            this.detailInfo = detailInfo;
            contactId = detailInfo.userId;

            if (detailInfo.isFriend == 2) {
                add_friend.setVisibility(View.INVISIBLE);
                playMenuDialog.setDeleteEnable(true);
                rewardPresenter.setEnableReward(false);
                hideReward();
            } else {
                add_friend.setVisibility(View.VISIBLE);
                playMenuDialog.setDeleteEnable(false);
                showReward();
            }
            if (detailInfo.isCollection == 1) {
                playMenuDialog.setCollectionText("取消收藏");
            } else {
                playMenuDialog.setCollectionText("收藏");
            }

            add_friend.setSelected(detailInfo.isFriend == 1);
            add_friend.setText(detailInfo.isFriend == 1 ? "已关注" : "+关注");
            btn_like.setSelected(detailInfo.isLike == 1);

            txt_nickname.setText(detailInfo.nickName);
            txt_time.setText(TextUtils.isEmpty(detailInfo.createTime) ? "" : detailInfo.createTime);
            txt_click_count.setText(Common.formatInteger(detailInfo.clickCount));
            txt_like_count.setText(Common.formatInteger(detailInfo.clickLikeNum));
            txt_share_count.setText(Common.formatInteger(detailInfo.shareNum));

            img_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Common.goHead(contactId);
                }
            });
            ImageUtil.loadImageHead(img_head, detailInfo.headPortrait);

            if (TextUtils.isEmpty(detailInfo.activityTitle)) {
                layout_activity.setVisibility(View.GONE);
                layout_pinpai.setVisibility(View.GONE);
            } else {
                layout_activity.setVisibility(View.VISIBLE);
                layout_pinpai.setVisibility(View.VISIBLE);
                txt_act_title.setText("" + detailInfo.activityTitle);
                txt_sup_name.setText("" + detailInfo.supName);
            }
        }
    }

    VideoPresenter videoPresenter;

    /**
     * Updates the count locally without a reload, e.g. 99 becomes 100. mineVideoInfo.isLike is
     * changed so the caller receives the new state through finishActivity.
     */
    @Override
    public void addLikeSuccess() {
        btn_like.setSelected(true);
        T.showCenter("已举爪");
        detailInfo.clickLikeNum = detailInfo.clickLikeNum + 1;
        mineVideoInfo.isLike = 1;
        txt_like_count.setText(Common.formatInteger(detailInfo.clickLikeNum));
    }

    /**
     * Mirror of addLikeSuccess: decrements the local count and clears isLike.
     */
    @Override
    public void removeLikeSuccess() {
        btn_like.setSelected(false);
        T.showCenter("已取消赞");
        detailInfo.clickLikeNum = detailInfo.clickLikeNum - 1;
        mineVideoInfo.isLike = 0;
        txt_like_count.setText(Common.formatInteger(detailInfo.clickLikeNum));
    }

    /**
     * Stores the new collection flag in detailInfo, which the menu handler reads to choose between
     * add and remove.
     */
    @Override
    public void addVideoCollectionSuccess() {
        T.showCenter("已收藏");
        playMenuDialog.setCollectionText("取消收藏");
        detailInfo.isCollection = 1;
    }

    @Override
    public void removeVideoCollectionSuccess() {
        T.showCenter("已取消收藏");
        playMenuDialog.setCollectionText("收藏");
        detailInfo.isCollection = 0;
    }

    /**
     * Updates the button and mineVideoInfo.isFriend, which goes back to the caller on finish.
     */
    @Override
    public void addFriendSuccess() {
        add_friend.setSelected(true);
        add_friend.setText("已关注");
        mineVideoInfo.isFriend = 1;
        T.showCenter("已关注");
    }

    @Override
    public void removeFriendSuccess() {
        add_friend.setSelected(false);
        add_friend.setText("+关注");
        mineVideoInfo.isFriend = 0;
        T.showCenter("已取消关注");
    }

    /**
     * finishType 1 is returned as the "type" extra so the caller can drop this video from its
     * list.
     */
    @Override
    public void deleteVideoSuccess() {
        T.showCenter("删除成功");
        finishType = 1;
        finishActivity();
    }

    /**
     * The seek bar's max is the duration in milliseconds, so progress and seekTo use milliseconds
     * directly. Example: 3725000 ms becomes 3725 s, giving h = 1, m = 2, s = 5 and the text
     * "01:02:05". The danmaku presenter is started here, so the overlay starts together with the
     * picture.
     */
    @Override
    public void videoPrepared() {
        isPrepared = true;
        setPlayState(0);
        img_video_thumb.setVisibility(View.GONE);
        isStop = false;
        danmakuPresenter.startDanmaku();

        int videoDuration = mVideoView.getDuration();
        Log.d("onCompletion", videoDuration + "");
        mSeekBarPlay.setMax(videoDuration);

        videoDuration = videoDuration / 1000;
        int h = videoDuration / 60 / 60;
        int m = videoDuration / 60 % 60;
        int s = videoDuration % 60;
        duration = String.format("%02d:%02d:%02d", h, m, s);
    }

    // 0 播放，1 暂停，2 停止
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
     * Ignored while finishing. It fills the seek bar to max 500 ms later, pauses the video and the
     * overlay, and enters replay mode, which shows the cover and the replay button. isStop then
     * blocks automatic resumes until replayVideo.
     */
    @Override
    public void videoCompletion() {
        if (isFinishing()) {
            return;
        }

        mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSeekBarPlay.setProgress(mSeekBarPlay.getMax());
            }
        }, 500);

        danmakuPresenter.pauseDanmaku();
        mVideoView.pause();
        isStop = true;
        setReplayModel(true);
    }

    /**
     * noWifiDialog is shared with the network receiver, so its listener is set again here;
     * confirming asks the presenter to start the stream despite the mobile network.
     */
    @Override
    public void videoStartNoWifi() {
        noWifiDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPresenter.reStartByNoWifi(mVideoView, mineVideoInfo.videoUrl);
            }
        });
        noWifiDialog.show();
    }

    /**
     * Shows its own dialog (a local that shadows the field of the same name) with a message chosen
     * by error type; confirming closes the activity through finishActivity.
     */
    @Override
    public void videoError(int errorType) {
        if (isFinishing()) {
            return;
        }
        String msg = "";
        if (errorType == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
            msg = "抱歉，该视频不适合在此设备上播放。";
        } else {
            msg = "无法播放此视频。";
        }
        DialogMessage messageDialog = DialogMessage.newInstance(this, msg);
        messageDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        messageDialog.show();
    }


    /**
     * Called repeatedly while playing. The main progress moves only while playing, so a paused
     * video keeps the bar where it is. Example: position 62000 ms gives 62 s, shown as "00:01:02/"
     * followed by the total.
     */
    @Override
    public void videoPregress() {
        if (isFinishing()) {
            return;
        }
        int currentPosition = mVideoView.getCurrentPosition();
        int bufferPercentage = mVideoView.getBufferPercentage();
        L.e("current:" + currentPosition + "   buffer:" + bufferPercentage);

        // Scales the buffer percentage to the seek bar's millisecond range. Example: max 200000
        // and 45% give 90000. The product max * bufferPercentage stays inside int only while
        // the duration is below 21,474,836 ms.
        mSeekBarPlay.setSecondaryProgress(mSeekBarPlay.getMax() * bufferPercentage / 100);
        if (mVideoView.isPlaying()) {
            mSeekBarPlay.setProgress(currentPosition);
        }
        currentPosition = currentPosition / 1000;
        int h = currentPosition / 60 / 60;
        int m = currentPosition / 60 % 60;
        int s = currentPosition % 60;
        time_play.setText(String.format("%02d:%02d:%02d", h, m, s) + "/"
                + duration);
    }

    /**
     * Compares the current position with the one from the previous call. Example: 10000 ms twice
     * while playing pauses the overlay, and a later 10500 resumes it. Nothing happens before the
     * overlay is prepared or once it is released.
     */
    @Override
    public void videoDelayListener() {
        if (mDanmakuView == null || !mDanmakuView.isPrepared()) {
            return;
        }
        int nowduration = mVideoView.getCurrentPosition();
        if (old_duration == nowduration) {//播放停顿
            if (mVideoView.isPlaying()) {
                danmakuPresenter.pauseDanmaku();
            }
        } else {//播放正常
            if (mVideoView.isPlaying()) {
                danmakuPresenter.resumeDanmaku();
            }
        }
        old_duration = nowduration;
    }

    /**
     * While true, rePlay returns at once, so lifecycle, keyboard and network events do not restart
     * a finished video; replayVideo clears it.
     */
    boolean isReplayModel = false;

    /**
     * Shows the control bar in both modes and swaps the play controls for the replay controls,
     * showing the cover only in replay mode.
     */
    public void setReplayModel(boolean isReplayMode) {
        this.isReplayModel = isReplayMode;
        showMediaController(true);
        if (isReplayMode) {
            layout_replay.setVisibility(View.VISIBLE);
            layout_play.setVisibility(View.GONE);
            img_video_thumb.setVisibility(View.VISIBLE);
        } else {
            layout_replay.setVisibility(View.GONE);
            layout_play.setVisibility(View.VISIBLE);
            img_video_thumb.setVisibility(View.GONE);
        }
    }

    /**
     * Seeks both the video and the overlay to 0 so their timelines stay aligned after a restart.
     */
    @Override
    public void replayVideo() {
        setReplayModel(false);
        isStop = false;
        mVideoView.seekTo(0);
        mVideoView.start();
        mDanmakuView.seekTo(0L);
        mDanmakuView.resume();
        L.e("video重播");
        setPlayState(0);
    }

    /**
     * Portrait never hides the bar in the shown code; onClick hides it only in landscape, and the
     * danmaku input panel hides it while open.
     */
    @Override
    public void showMediaController(boolean isShow) {
        mMediaController.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    CommentPresenter commentPresenter;

    /**
     * 评论列表
     */
    @Override
    public void initCommentView() {
        adapter = new CommentAdapter(list, this, new CommentAdapter.OnDeleteCommentCallback() {
            @Override
            public void onDelete(final int position) {
                deleteCommentDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commentPresenter.deleteComment(list.get(position).commentId, position);
                    }
                });
                deleteCommentDialog.show();
            }

            @Override
            public void onReply(final int idx) {
                commentReplyInfo = list.get(idx);
                edit_send_comment.setHint("回复" + commentReplyInfo.nickName);
                String userId = LoginUtil.getUserIdOrLogin(getApplicationContext());
                if (userId != null) {
                    InputManager.getInstances(getApplicationContext()).showSoftInput(edit_send_comment);
                }
            }
        });

        listview = (GetMoreListView) findViewById(R.id.listview);
        listview.addHeaderView(headView);
        listview.setAdapter(adapter);
        // Increments page and then fetches it; getCommentListSuccess appends it because page is no
        // longer 0.
        listview.setOnGetMoreListener(new GetMoreListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        commentPresenter.getCommentList(page, size);
                    }
                });
            }
        });
        // Hands the reward presenter the player frame and the list, which are used together for
        // the list's scrolling.
        rewardPresenter.setListViewScroll(findViewById(R.id.frame_play), listview);


        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        // 发送的评论
        edit_send_comment = (EditText) findViewById(R.id.edit_send_comment);
        // On the send action it posts a reply when a target is stored, otherwise a new comment. It
        // then clears the reply target and hint at once, while the typed text is cleared only in
        // addCommentSuccess. Returning false leaves the IME's own handling in place.
        edit_send_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor's default handling in place.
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
        reply_delete = (Button) findViewById(R.id.reply_delete);
        // The button clears a pending reply target together with the typed text.
        reply_delete.setVisibility(View.VISIBLE);
        reply_delete.setOnClickListener(this);

        layout_commondialog = findViewById(R.id.layout_commondialog);

        commentPresenter = new CommentPresenter(this, mineVideoInfo.videoId);
        commentPresenter.start();
    }

    int commentNum;

    /**
     * allCount is the server total and is shown as is. Fewer than 10 items in a page marks the
     * end; e.g. a page of 7 calls setNoMore, and a page of 20 re-enables loading more.
     */
    @Override
    public void getCommentListSuccess(int allCount, ArrayList<VideoComment> data) {
        this.commentNum = allCount;
        txt_comment_num.setText(allCount + "条评论");
        if (page == 0) {
            list.clear();
        }
        if (data.size() < 10) {
            listview.setNoMore();
        } else {
            listview.getMoreComplete();
        }
        list.addAll(data);
        adapter.notifyDataSetChanged();
    }

    private VideoComment commentReplyInfo;

    /**
     * Adds the new comment at the top and raises the count by one without a reload. It resumes
     * playback, which the keyboard listener paused when the input opened, unless the user paused
     * or the video finished.
     */
    @Override
    public void addCommentSuccess(VideoComment newComment) {
        edit_send_comment.setText("");
        if (newComment != null) {
            list.add(0, newComment);
            commentNum = commentNum + 1;
            txt_comment_num.setText(commentNum + "条评论");
            adapter.notifyDataSetChanged();
            if (!isPause && !isStop) {
                rePlay();
            }
        }
    }

    /**
     * position is the adapter index captured in onDelete; the header view is not in list, so it is
     * not counted. The count is decremented locally.
     */
    @Override
    public void deleteCommentSuccess(int position) {
        if (list != null) {
            list.remove(position);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        commentNum = commentNum - 1;
        txt_comment_num.setText(commentNum + "条评论");
    }

    /**
     * Most views are matched by id in the switch. The control bar and the danmaku on/off button
     * are matched by identity after it, since the switch has no case for them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_reward:
                rewardPresenter.showReward(this);
                break;
            // 分享
            case R.id.btn_share:
                if (shareDialog != null) {
                    shareDialog.show();
                }
                break;
            // 举爪
            case R.id.btn_like:
                // Ignored until setVideoInfo has set contactId; the button's selected state
                // decides between removing and adding the like.
                if (!TextUtils.isEmpty(contactId)) {
                    if (btn_like.isSelected()) {
                        videoPresenter.removeLikeCount();
                    } else {
                        videoPresenter.addLikeCount();
                    }
                }
                break;
            // 加好友
            case R.id.add_friend:
                // The button's selected state, set from isFriend, decides between unfollow and
                // follow.
                if (!TextUtils.isEmpty(contactId)) {
                    String userId = LoginUtil.getUserIdOrLogin(getApplicationContext());
                    if (add_friend.isSelected()) {
                        videoPresenter.removeFriend(userId, contactId);
                    } else {
                        videoPresenter.addFriend(userId, contactId);
                    }
                }
                break;
            case R.id.reply_delete:
                edit_send_comment.setHint("");
                edit_send_comment.setText("");
                commentReplyInfo = null;
                break;
            // 返回（播放窗口
            case R.id.btn_back:
                // In landscape the back button only returns to portrait; in portrait it closes the
                // activity with a result.
                if (isScreenOriatationPortrait()) {
                    finishActivity();
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            // 打开弹幕输入区域
            case R.id.btn_danmu_open:
                // Only available in landscape: it hides the control bar, opens the input panel and
                // pauses playback until the panel is sent or closed.
                if (!isScreenOriatationPortrait()) {
                    showMediaController(false);
                    mMediaDanMu.setVisibility(View.VISIBLE);
                    pausePlay();
                }
                break;
            // 弹出分享、收藏、删除、投诉
            case R.id.btn_menu_list:
                if (playMenuDialog != null) {
                    playMenuDialog.show();
                }
                break;
            case R.id.btn_play:
                // Pausing here sets isPause, which blocks every automatic resume. Playing clears
                // it and then chooses replay after completion, a new load before prepare, or a
                // plain start with the overlay resumed.
                if (mVideoView.isPlaying()) {
                    isPause = true;
                    mVideoView.pause();
                    danmakuPresenter.pauseDanmaku();
                    setPlayState(1);
                } else {
                    isPause = false;
                    if (isStop) {
                        replayVideo();
                    } else {
                        if (!isPrepared)
                            videoPresenter.startVideo(mVideoView, mineVideoInfo.videoUrl);
                        else {
                            mVideoView.start();
                            danmakuPresenter.resumeDanmaku();
                            setPlayState(0);
                        }
                    }
                }
                break;
            case R.id.btn_go_screen://全屏
                if (isScreenOriatationPortrait()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.btn_replay://重播
                replayVideo();
                break;
            // Closes the input panel and resumes, unless the user paused or the video had
            // finished.
            case R.id.btn_backdanmu://返回
                mMediaDanMu.setVisibility(View.GONE);
                if (!isPause && !isStop) {
                    rePlay();
                }
                break;
            case R.id.btn_danmu_send:// 发送弹幕
                // Sends the text with the current size, colour and type; the field is cleared only
                // in addDanmakuEnd.
                String msg = edit_danmu.getText().toString();
                danmakuPresenter.addDanmaku(msg, textSize, danmuColor, type, false);
                break;
            case R.id.btn_text_color:
                rads_color_select.setVisibility(View.VISIBLE);
                break;
        }
        // Tapping the bar hides it only in landscape; a tap on the overlay shows it again.
        if (v == mMediaController) {//播放控制条
            if (!isScreenOriatationPortrait()) {
                showMediaController(false);
            }
        } else if (v == mBtnDanMuOnOff) {//弹幕开关
            // Decides on the overlay's current visibility rather than on isDanmu, then brings
            // isDanmu in line.
            if (mDanmakuView.isShown()) {
                isDanmu = false;
                hideDanmaku();
            } else {
                isDanmu = true;
                showDanmaku();
            }
        }
    }

    // 播放进度条的监听
    private void seekBarPlayListener() {
        // Pauses on touch start and seeks on release. The seek bar's units are milliseconds, so
        // the progress goes straight to seekTo. The overlay is moved only while shown, so a hidden
        // overlay keeps its old time. The release handler does not call start.
        mSeekBarPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mVideoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                L.e("video快进" + progress + "/" + seekBar.getMax());
                mVideoView.seekTo(progress);
                if (mDanmakuView.isShown()) {
                    mDanmakuView.seekTo((long) (progress));
                }
            }
        });
    }

    /**
     * The reward button stays hidden until setVideoInfo calls showReward.
     */
    @Override
    public void initRewardView() {
        fab_reward = (FloatingActionButton) findViewById(R.id.fab_reward);
        fab_reward.setOnClickListener(this);
        hideReward();
    }

    RewardPresenter rewardPresenter;

    /**
     * Posted to the UI thread; status 0 makes the presenter show its finish state, and other
     * statuses change nothing on screen.
     */
    @Override
    public void onRewardResult(final int status, String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status == 0) {
                    rewardPresenter.showRewardFinish();
                } else if (status == 1) {
                }
            }
        });
    }

    @Override
    public void hideReward() {
        fab_reward.hide();
    }

    @Override
    public void showReward() {
        fab_reward.show();
    }


    /**
     * Each radio button's background is a shape in its own colour, with index 0 to 6 of
     * VideoHelp.colors in the same order as the switch below. A new choice sets danmuColor and
     * tints the colour button's text; an unknown id falls back to index 0.
     */
    private void danmuColorListener() {
        RadioButton rad_color_white = (RadioButton) findViewById(R.id.rad_color_white);
        RadioButton rad_color_red = (RadioButton) findViewById(R.id.rad_color_red);
        RadioButton rad_color_green = (RadioButton) findViewById(R.id.rad_color_green);
        RadioButton rad_color_blue = (RadioButton) findViewById(R.id.rad_color_blue);
        RadioButton rad_color_mudanred = (RadioButton) findViewById(R.id.rad_color_mudanred);
        RadioButton rad_color_cyan = (RadioButton) findViewById(R.id.rad_color_cyan);
        RadioButton rad_color_yellow = (RadioButton) findViewById(R.id.rad_color_yellow);
        rad_color_white
                .setBackgroundDrawable(DrawableTool.getShapeDrawable(5, 15,
                        VideoHelp.getColorByInt(VideoHelp.colors[0]),
                        VideoHelp.getColorByInt(VideoHelp.colors[0])));
        rad_color_red
                .setBackgroundDrawable(DrawableTool.getShapeDrawable(5, 15,
                        VideoHelp.getColorByInt(VideoHelp.colors[1]),
                        VideoHelp.getColorByInt(VideoHelp.colors[1])));
        rad_color_green
                .setBackgroundDrawable(DrawableTool.getShapeDrawable(5, 15,
                        VideoHelp.getColorByInt(VideoHelp.colors[2]),
                        VideoHelp.getColorByInt(VideoHelp.colors[2])));
        rad_color_blue
                .setBackgroundDrawable(DrawableTool.getShapeDrawable(5, 15,
                        VideoHelp.getColorByInt(VideoHelp.colors[3]),
                        VideoHelp.getColorByInt(VideoHelp.colors[3])));
        rad_color_mudanred
                .setBackgroundDrawable(DrawableTool.getShapeDrawable(5, 15,
                        VideoHelp.getColorByInt(VideoHelp.colors[4]),
                        VideoHelp.getColorByInt(VideoHelp.colors[4])));
        rad_color_cyan
                .setBackgroundDrawable(DrawableTool.getShapeDrawable(5, 15,
                        VideoHelp.getColorByInt(VideoHelp.colors[5]),
                        VideoHelp.getColorByInt(VideoHelp.colors[5])));
        rad_color_yellow
                .setBackgroundDrawable(DrawableTool.getShapeDrawable(5, 15,
                        VideoHelp.getColorByInt(VideoHelp.colors[6]),
                        VideoHelp.getColorByInt(VideoHelp.colors[6])));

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
                        danmuColor = VideoHelp.colors[0];
                        break;
                }
                btn_text_color.setTextColor(VideoHelp.getColorByInt(danmuColor));
            }
        });

    }

    /**
     * Top and bottom pin the danmaku in place, while middle and any unknown id make it scroll from
     * right to left.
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
     * An unknown id leaves the size unchanged.
     */
    private void danmuTextSizeListener() {
        rads_textsize
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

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
     * Set only by the play button. When true, onResume, keyboard close, the danmaku back button, a
     * new comment and Wi-Fi return all skip rePlay.
     */
    boolean isPause = false;

    @Override
    protected void onPause() {
        L.e("PlayActivity onPause()");
        super.onPause();
        pausePlay();
    }

    @Override
    protected void onResume() {
        L.e("PlayActivity onResume()");
        super.onResume();

        setCommondialog();
        if (!isPause && !isStop) {
            rePlay();
        }
        videoPresenter.onResume();
    }

    /**
     * Set in portrait by onBackPressed; onDestroy then fully releases the player instead of moving
     * it to background play.
     */
    boolean mBackPressed;

    @Override
    protected void onDestroy() {

        if (!mBackPressed && mVideoView.isBackgroundPlayEnabled()) {
            mVideoView.enterBackground();
        } else {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }
        IjkMediaPlayer.native_profileEnd();

        if (mDanmakuView != null) {
            // dont forget release!
            mDanmakuView.release();
            mDanmakuView = null;
        }
        videoPresenter.onDestory();
        rewardPresenter.onDestory();
        unRegisterMyReceiver();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isScreenOriatationPortrait()) {
            // dont forget release!
            if (mDanmakuView != null) {
                mDanmakuView.release();
                mDanmakuView = null;
            }
            onVideoViewBackPressed();
        }
    }

    /**
     * -1 means no saved position. pausePlay stores one and rePlay uses it once, e.g. 42000 is
     * sought to and then reset to -1. A position of 0 is never restored, because rePlay checks for
     * a value greater than 0.
     */
    int curPositionPause = -1;

    /**
     * Records the position even when the video was already paused, so the value always matches the
     * last pause.
     */
    public void pausePlay() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        curPositionPause = mVideoView.getCurrentPosition();
        danmakuPresenter.pauseDanmaku();
        L.e("pausePlay..");
        setPlayState(1);
    }

    /**
     * Does nothing in replay mode. Otherwise it resumes the view when not playing, seeks to the
     * saved pause point once, and resumes the overlay.
     */
    public void rePlay() {
        if (isReplayModel) return;

        L.e("rePlay", "rePlay..start");
        if (!mVideoView.isPlaying()) {
            mVideoView.resume();
        }
        if (curPositionPause > 0) {
            mVideoView.seekTo(curPositionPause);
            curPositionPause = -1;
            L.e("rePlay..");
            L.e("rePlay", "rePlay..end");
        }
        danmakuPresenter.resumeDanmaku();

        setPlayState(0);
    }

    public boolean isScreenOriatationPortrait() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isScreenOriatationPortrait()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            }
            finishActivity();
        }
        return false;
    }

    /**
     * 0 for a normal close and 1 after the video is deleted; returned as the "type" extra.
     */
    int finishType = 0;//1删除

    /**
     * Always returns RESULT_OK with the info, position and finish type; only a caller that used
     * startByFragment receives it.
     */
    public void finishActivity() {
        Intent data = new Intent();
        data.putExtra("info", mineVideoInfo);
        data.putExtra("position", position);
        data.putExtra("type", finishType);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Portrait gives the frame the fixed height PlayConfig.MAX_PLAY_HEIGHT and hides the danmaku
     * controls. Landscape fills the screen, shows the overlay if enabled and hides the menu
     * button. The LinearLayout params assume frame_play's parent is a LinearLayout.
     */
    private void setScreenOriatation(boolean isPortrait) {
        if (isPortrait) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    PlayConfig.MAX_PLAY_HEIGHT);
            frame_play.setLayoutParams(params);
            L.d("PlayAct isPortrait 竖屏");
            if (isDanmu) {
            }
            btn_danmu_open.setVisibility(View.GONE);
            mBtnDanMuOnOff.setVisibility(View.GONE);
            btn_go_screen.setSelected(false);
            btn_menu_list.setVisibility(View.VISIBLE);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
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
     * Marks that playback ended by a back press; read only in onDestroy.
     */
    public void onVideoViewBackPressed() {
        mBackPressed = true;
    }

    @Override
    protected void onStop() {
        L.e("PlayActivity onStop()");
        super.onStop();
        T.cancel();
        T.cancelCenter();
    }

    private ConnectivityManager mConnectivityManager;

    /**
     * Paired with unRegisterMyReceiver in onDestroy; connectivity broadcasts are sticky, so the
     * current network state is delivered soon after registering.
     */
    private void registerMyReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // 实例化过滤器并设置要过滤的广播
        registerReceiver(myNetReceiver, mFilter);
    }

    private void unRegisterMyReceiver() {

        if (myNetReceiver != null) {
            unregisterReceiver(myNetReceiver);
        }
    }

    /**
     * With the "sp_wifi" preference true, mobile or ethernet only shows a toast. When false, it
     * pauses and asks through noWifiDialog, whose confirm calls rePlay. Wi-Fi resumes unless the
     * user paused or the video finished. No active network pauses the video and shows the
     * disconnected dialog. The shared dialog's listener is set again on each broadcast.
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) { // 如果等于系统网络变化发出的广播，就触发

                boolean isWifi = SPUtils.get(MyApplication.getContext(), "sp_wifi", false);
                mConnectivityManager = (ConnectivityManager) getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                netInfo = mConnectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isAvailable()) {

                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        //当前wifi网络
                        if (!isPause && !isStop) {
                            rePlay();
                        }
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        //有线网
                        if (isWifi) {
                            T.showShort(PlayActivity.this, "当前为WIFI");
                        } else {
                            pausePlay();
                            noWifiDialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rePlay();
                                }
                            });
                            noWifiDialog.show();
                        }

                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        //移动网络
                        if (isWifi) {
                            T.showShort(PlayActivity.this, "当前为移动数据");
                        } else {
                            pausePlay();
                            noWifiDialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rePlay();
                                }
                            });
                            noWifiDialog.show();

                        }
                    }
                } else {
                    mVideoView.pause();
                    // 网络断开
                    messageDialog.show();
                }
            }
        }
    };

    /**
     * A successful share reports it to the server through Common.addVideoShare and raises the
     * shown share count once details have loaded. Errors and cancels only show a toast.
     */
    private void initShare() {
        // 分享
        {
            shareDialog = new ShareDialog.Builder(this, new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {
                }

                @Override
                public void onResult(SHARE_MEDIA platform) {
                    Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();

                    Common.addVideoShare(mineVideoInfo.videoId);
                    if (detailInfo != null) {
                        detailInfo.shareNum = detailInfo.shareNum + 1;
                        txt_share_count.setText(Common.formatInteger(detailInfo.shareNum));
                    }
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                    Toast.makeText(getApplicationContext(), "分享失败" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                    Toast.makeText(getApplicationContext(), "分享取消", Toast.LENGTH_SHORT).show();
                }
            }).initShareParams("" + mineVideoInfo.videoTitle, mineVideoInfo.activityTitle, "http://www.videoshare.example/share.html?id=" + mineVideoInfo.videoId, mineVideoInfo.videoId, mineVideoInfo.videoCoverUrl).create();
            shareDialog.setCanceledOnTouchOutside(true);
            shareDialog.setCancelable(true);
        }

    }

    /**
     * Forwards every activity result to the share library so its listener in initShare receives
     * the outcome of a share.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Dismisses the menu first. Collect is ignored until setVideoInfo has set contactId and
     * detailInfo, which are set together. Delete only opens the confirmation dialog, whose handler
     * is set in initSelectPicDialog.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //隐藏弹出窗
            if (playMenuDialog != null) {
                playMenuDialog.dismiss();
            }
            switch (v.getId()) {
                case R.id.btn_collection://收藏，取消收藏
                    if (!TextUtils.isEmpty(contactId)) {
                        if (detailInfo.isCollection == 1) {
                            videoPresenter.removeVideoCollection();
                        } else {
                            videoPresenter.addVideoCollection();
                        }
                    }
                    break;
                case R.id.btn_report://举报
                    if (mineVideoInfo != null) {
                        ReportActivity.start(PlayActivity.this, mineVideoInfo.videoId);
                    }
                    break;
                case R.id.btn_delete://删除
                    if (mineVideoInfo != null) {
                        deleteDialog.show();
                    }
                    break;
            }
        }
    };

    /**
     * Must run after initDialog, because it sets the confirm handler on deleteDialog; a successful
     * delete comes back through deleteVideoSuccess.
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

}
