/*
 * Runs playback and social actions for one video id. startVideo checks a saved preference and WiFi
 * state, then on the main thread wires prepare, seek, completion and error listeners into the
 * IjkVideoView and sets its path. Once prepared, a handler message repeats every 500 ms to push
 * progress to the view until onDestory removes it. start records a click, and onResume fetches
 * details whose activityState is cached and later gates addLikeCount. Like, collection, friend and
 * update requests each post a JSON body through ThreadPoolUtils, then report success to the view
 * or show the server message.
 */
package com.alremex.adwarego.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.NetWorkUtil;
import com.alremex.adwarego.tools.SPUtils;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.video.media.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPresenter implements VideoContract.Presenter {

    private VideoContract.View view;
    /**
     * Bound to the main looper; used to post view calls and player setup from whatever thread
     * calls in, and for the delayed restart after a seek.
     */
    private Handler handler;
    private String videoId;
    /**
     * Null until getVideoDetail succeeds with data; addLikeCount requires it to equal "0", so
     * likes sent before details load are refused with a toast.
     */
    private String activityState;

    /**
     * Message code for the self-repeating progress loop in myHandler.
     */
    private static final int PROGRESS_CHANGED = 0;//进度条改变

    public VideoPresenter(VideoContract.View view, String videoId) {
        this.videoId = videoId;
        this.view = view;
        handler = new Handler(Looper.getMainLooper());
    }


    @Override
    public void start() {
        startAddClickCount();
    }

    @Override
    public void onResume() {
        // Details reload on every resume, refreshing activityState and the like, collection and
        // follow flags the view shows.
        getVideoDetail(videoId);
    }

    @Override
    public void startAddClickCount() {
        L.e("startAddClickCount");
        // Uses getUserId rather than getUserIdOrLogin, and sends whatever id it returns.
        Common.addClickCount(LoginUtil.getUserId(MyApplication.getContext()), videoId);
    }

    @Override
    public void addLikeCount() {
        // Comparing with "0".equals also covers a null state, so both an unloaded and a stopped
        // activity block the like.
        if(!"0".equals(activityState)){
            T.showCenter("该视频所在的活动已停止举爪");
            return;
        }
        // The login check runs only after the activity-state check passes.
        String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        if (TextUtils.isEmpty(userId)) {
            T.showShort(MyApplication.getContext(), "未登录");
            return;
        }

        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        String jsonData = Common.CreateJsonData(new String[]{"videoId", videoId + ""}, new String[]{"userId", userId});

        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.addLikeCount, jsonData, new OnHttpLinstener() {
            @Override
            public void onSuccess(int what, String jsonResult) {
                // Calls the view straight from the HTTP callback; this class never clears view.
                view.addLikeSuccess();
            }

            @Override
            public void onFail(int what, String message) {
                T.showCenter(message);
            }
        }));

    }

    @Override
    public void removeLikeCount() {
        // Only logs; no request is sent and no view callback fires.
        L.d("removeLikeCount:不确认是否让取消赞");

    }

    @Override
    public void addVideoCollection() {
        String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        if (TextUtils.isEmpty(userId)) {
            T.showShort(MyApplication.getContext(), "未登录");
            return;
        }

        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        String jsonData = Common.CreateJsonData(
                new String[]{"videoId", videoId + ""},
                new String[]{"userId", userId}
        );

        // addVideoCollection and removeVideoCollection differ only in endpoint and view callback;
        // both need a logged-in user and a non-empty videoId.
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.videoCollection, jsonData, new OnHttpLinstener() {
            @Override
            public void onSuccess(int what, String jsonResult) {
                view.addVideoCollectionSuccess();
            }

            @Override
            public void onFail(int what, String message) {
                T.showCenter(message);
            }
        }));
    }

    @Override
    public void removeVideoCollection() {
        String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        if (TextUtils.isEmpty(userId)) {
            T.showShort(MyApplication.getContext(), "未登录");
            return;
        }

        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        String jsonData = Common.CreateJsonData(
                new String[]{"videoId", videoId + ""},
                new String[]{"userId", userId}
        );

        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.deleteVideoCollection, jsonData, new OnHttpLinstener() {
            @Override
            public void onSuccess(int what, String jsonResult) {
                view.removeVideoCollectionSuccess();
            }

            @Override
            public void onFail(int what, String message) {
                T.showCenter(message);
            }
        }));

    }

    @Override
    public void addFriend(final String userId, final String contactId) {

        // Only a null userId is rejected; an empty one is sent, and a null contactId becomes the
        // text null through the string concatenation.
        if (userId == null) {
            return;
        }
        String jsonData = Common.CreateJsonData(
                new String[]{"contactId", contactId + ""},
                new String[]{"userId", userId + ""}
        );

        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.addFriend, jsonData, new OnHttpLinstener() {
            @Override
            public void onSuccess(int what, String jsonResult) {
                view.addFriendSuccess();
            }

            @Override
            public void onFail(int what, String message) {
                T.showCenter(message);
            }
        }));

    }

    @Override
    public void removeFriend(String userId, String contactId) {

        // Same checks and body as addFriend, sent to the deleteFriend endpoint.
        if (userId == null) {
            return;
        }
        String jsonData = Common.CreateJsonData(
                new String[]{"contactId", contactId + ""},
                new String[]{"userId", userId + ""}
        );

        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.deleteFriend, jsonData, new OnHttpLinstener() {
            @Override
            public void onSuccess(int what, String jsonResult) {
                view.removeFriendSuccess();
            }

            @Override
            public void onFail(int what, String message) {
                T.showCenter(message);
            }
        }));

    }

    /**
     * Handler(Callback) binds to the looper of the thread building the presenter. Each
     * PROGRESS_CHANGED calls both progress hooks and reposts itself 500 ms later, so the loop runs
     * until onDestory removes the pending message.
     */
    Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_CHANGED:
                    view.videoPregress();
                    view.videoDelayListener();
                    myHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 500);
                    break;
            }
            return false;
        }
    });

    @Override
    public void startVideo(final IjkVideoView mVideoView, final String path) {

        L.e("Method time startVideo" + System.currentTimeMillis());
        boolean isWifi = SPUtils.get(MyApplication.getContext(), "sp_wifi", false);
        // When the preference is off and the WiFi check fails, the view is told on the main thread
        // and nothing plays; reStartByNoWifi is the path that skips this check.
        if (isWifi) {//允许非WiFi播放

        } else {
            if (NetWorkUtil.isWifiDataEnable(MyApplication.getContext())) {

            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.videoStartNoWifi();
                    }
                });
                return;
            }
        }

        // An empty path ends silently, and only after the network check.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Player setup runs on the main looper; a null view is skipped at run time.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mVideoView != null) {
                    videoPrepared(mVideoView, path);
                }
            }
        });

    }

    /**
     * Registers every listener before setVideoPath so the prepare, completion and error events of
     * this load are caught.
     */
    private void videoPrepared(final IjkVideoView mVideoView, final String path) {

        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Playback starts as soon as the media is prepared, then the view is told and the
                // progress loop begins.
                iMediaPlayer.start();
                view.videoPrepared();
                myHandler.sendEmptyMessage(PROGRESS_CHANGED);

                // If the player is not playing after a seek, it is restarted 500 ms later, so
                // seeking while paused resumes playback.
                iMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(IMediaPlayer mp) {
                        if (!mVideoView.isPlaying()) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mVideoView.start();
                                }
                            }, 500);
                        }

                    }
                });
            }
        });

        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                view.videoCompletion();
            }
        });

        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                view.videoError(what);
                // Returning true reports the error to the player as handled.
                return true;
            }
        });

        // Setting the path last starts loading with all listeners already in place.
        mVideoView.setVideoPath(path);

    }

    @Override
    public void reStartByNoWifi(final IjkVideoView mVideoView, final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mVideoView != null) {
                    mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer iMediaPlayer) {
                            iMediaPlayer.start();
                            view.videoPrepared();
                            myHandler.sendEmptyMessage(PROGRESS_CHANGED);

                            iMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                                @Override
                                public void onSeekComplete(IMediaPlayer mp) {
                                    if (!mVideoView.isPlaying()) {
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mVideoView.start();
                                            }
                                        }, 500);
                                    }

                                }
                            });
                        }
                    });

                    mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer mp) {
                            view.videoCompletion();
                        }
                    });

                    mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(IMediaPlayer mp, int what, int extra) {
                            view.videoError(what);
                            return true;
                        }
                    });

                    mVideoView.setVideoPath(path);
                }
            }
        });

    }

    @Override
    public void onDestory() {
        // Stops only the progress loop; delayed seek restarts and HTTP callbacks can still reach
        // the view.
        myHandler.removeMessages(PROGRESS_CHANGED);
    }

    /**
     * Parsing target for the detail response; its data field holds the detail object.
     */
    class MainVideoJson {
        VideoDetailJson data;
    }

    /**
     * Static and public so VideoContract can name it as setVideoInfo's payload; the flags are ints
     * while activityState is a string compared with "0".
     */
    public static class VideoDetailJson {
        String videoId;//视频id
        String nickName;//用户昵称
        String userId;//用户Id
        String headPortrait;//头像地址
        int shareNum;//分享数量
        String createTime;//视频上传时间
        int clickCount;//视频播放量
        int clickLikeNum;//视频的点赞量
        int likeNum;//点赞总计
        int isLike;//是否点赞，1为已赞，0为没有赞过
        String activityTitle;//活动标题
        String supName;//提供方
        String activityState;//活动状态，0是活动进行中
        int isCollection;//是否收藏，1为已收藏，0为没有收藏过
        int isFriend;//是否关注，1为已关注，0为没有关注过

    }

    private void getVideoDetail(String videoId) {

        // Unlike the like and collection methods, a guest is not stopped: an empty user id is
        // sent.
        String userId = LoginUtil.getUserId(MyApplication.getContext());
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }

        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        String jsonData = Common.CreateJsonData(
                new String[]{"videoId", videoId + ""},
                new String[]{"userId", userId}
        );

        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getVideoDetail, jsonData, new OnHttpLinstener() {
            @Override
            public void onSuccess(int what, String jsonResult) {
                // A null parse result is ignored, but a null data is still passed to setVideoInfo,
                // and activityState then keeps its earlier value.
                MainVideoJson mainVideoJson = Common.fromJson(jsonResult, MainVideoJson.class);
                if (mainVideoJson != null) {
                    if(mainVideoJson.data != null){
                        activityState = mainVideoJson.data.activityState;
                    }
                    view.setVideoInfo(mainVideoJson.data);
                }
            }

            @Override
            public void onFail(int what, String message) {
                T.showCenter(message);
            }
        }));
    }

    @Override
    public void updateUserVideo() {

        // An empty id aborts silently, with no toast, unlike the other login-gated methods.
        String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        // videoId is not checked here; a null one is sent as the text null.
        String jsonData = Common.CreateJsonData(new String[]{"videoId", videoId + ""}, new String[]{"userId", userId});

        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.updateUserVideo, jsonData, new OnHttpLinstener() {
            @Override
            public void onSuccess(int what, String jsonResult) {
                // A successful update is reported to the view as deleteVideoSuccess.
                view.deleteVideoSuccess();
            }

            @Override
            public void onFail(int what, String message) {
                // Failure uses a short toast instead of the centered one used elsewhere.
                T.showShort(MyApplication.getContext(), message);
            }
        }));
    }
}
