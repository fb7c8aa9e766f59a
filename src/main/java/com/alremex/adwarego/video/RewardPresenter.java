/*
 * Drives the reward flow on a video screen. A touch listener on the list shows or hides the reward
 * entry and animates the player height. showReward opens a PlayRewardDialog, and the price chosen
 * there triggers getOrder. getOrder posts the video, current user, receiver and price to the order
 * endpoint, then hands the returned data string to the open dialog's startAlipay, so showReward
 * must run first or the response is dropped. Results reach the view through onRewardResult with
 * STATUS_REWARD_OK or STATUS_REWARD_FINISH, and onDestory clears context and view so both dialog
 * methods return early afterwards.
 */
package com.alremex.adwarego.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.dialog.PlayRewardDialog;
import com.alremex.adwarego.entity.UserInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.widget.PlayRewardFinishDialog;
import com.alremex.adwarego.widget.refresh.GetMoreListView;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardPresenter implements RewardContract.Presenter {

    /**
     * Passed as the first argument of onRewardResult: 0 after the dialog reports a successful
     * payment, 1 after the finish dialog is clicked.
     */
    public static final int STATUS_REWARD_OK = 0;//打赏成功
    public static final int STATUS_REWARD_FINISH = 1;//打赏完成

    private Context context;
    private RewardContract.View view;
    private String videoId;
    private String receiveUserId;
    /**
     * Gates only the view's showReward and hideReward calls in the touch listener; the zoom
     * animation runs either way.
     */
    private boolean isEnableReward = true;
    /**
     * Holds the latest dialog from showReward; getOrder's success callback reads it to start
     * payment, and it stays null until showReward has run.
     */
    private PlayRewardDialog playRewardDialog;

    /**
     * The videoId and receiveUserId kept here are what the dialog's onOrder passes to getOrder.
     */
    public RewardPresenter(Context context, RewardContract.View view, String videoId, String receiveUserId) {
        this.context = context;
        this.view = view;
        this.videoId = videoId;
        this.receiveUserId = receiveUserId;
    }

    @Override
    public void start() {
        view.initRewardView();
    }

    /**
     * 设置是否允许打赏
     */
    public void setEnableReward(boolean enableReward) {
        isEnableReward = enableReward;
    }


    @Override
    public void setListViewScroll(final android.view.View zoomView, final GetMoreListView listview) {
        listview.setOnTouchListener(new android.view.View.OnTouchListener() {
            // Y of the last ACTION_DOWN; on ACTION_UP the difference gives the swipe direction,
            // e.g. down at 200 and up at 350 gives +150, a downward swipe.
            float moveY = 0;

            @Override
            public boolean onTouch(android.view.View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        moveY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A positive difference means the finger moved down; a zero difference, as
                        // in a tap, falls into the else branch and is handled like an upward
                        // swipe.
                        if ((event.getY() - moveY) > 0) {
                            L.e("PlayActivity下滑");
                            int startItem = listview.getFirstVisiblePosition();
                            // A downward swipe expands the player only when the first visible item
                            // is position 0; otherwise nothing happens and the event passes on to
                            // the list.
                            if (startItem == 0) {//列表在顶部时放大播放区域
                                if (isEnableReward) {
                                    view.showReward();
                                }
                                VideoHelp.setZoomAnim(zoomView, PlayConfig.MIN_PLAY_HEIGHT, PlayConfig.MAX_PLAY_HEIGHT,
                                        300, new VideoHelp.OnZoomListener() {
                                            @Override
                                            public void onState(boolean isStart) {
                                            }
                                        });
                                // Consuming the UP event here keeps the list from handling it;
                                // every other path returns false so the list keeps its normal
                                // scrolling.
                                return true;
                            }

                        } else {
                            L.e("PlayActivity上滑");
                            if (isEnableReward) {
                                view.hideReward();
                            }

                            // An upward or zero-distance release collapses the player from MAX to
                            // MIN height over 300 ms wherever the list is scrolled; both zoom
                            // listeners ignore their callback.
                            VideoHelp.setZoomAnim(zoomView, PlayConfig.MAX_PLAY_HEIGHT, PlayConfig.MIN_PLAY_HEIGHT,
                                    300, new VideoHelp.OnZoomListener() {
                                        @Override
                                        public void onState(boolean isStart) {
                                        }
                                    });

                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void getOrder(String videoId, String receiveUserId, String price) {
        // An empty user id stops the order with a short toast before any field checks.
        String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        if (TextUtils.isEmpty(userId)) {
            T.showShort(MyApplication.getContext(), "未登录");
            return;
        }
        // A missing video id, receiver or price aborts silently, with no message.
        if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(receiveUserId) || TextUtils.isEmpty(price)) {
            return;
        }

        String jsonData = Common.CreateJsonData(
                new String[]{"videoId", videoId + ""},
                new String[]{"userId", userId},
                new String[]{"receiveUserId", receiveUserId + ""},
                new String[]{"price", price + ""}
        );


        // The request runs on the thread pool; only the response's data field is used.
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getOrder, jsonData, new OnHttpLinstener() {
            @Override
            public void onSuccess(int what, String jsonResult) {
                if (playRewardDialog != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonResult);
                        // optString yields an empty string when data is absent, so startAlipay can
                        // receive an empty order string.
                        String orderInfo = jsonObj.optString("data");
                        playRewardDialog.startAlipay(orderInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFail(int what, String message) {
                T.showCenter(message);
            }
        }));
    }

    @Override
    public void showReward(Activity activity) {
        // Context is null after onDestory, so no dialog opens then.
        if (context == null) {
            return;
        }
        // No user info means no dialog; the dialog needs the user's head portrait.
        UserInfo userInfo = LoginUtil.getUserInfoOrLogin(context);
        if (userInfo == null) {
            return;
        }

        // Each call creates a new dialog and replaces the field, so a pending order response goes
        // to the newest dialog.
        playRewardDialog = PlayRewardDialog.newInstance(activity);
        playRewardDialog.setOnRewardListener(new PlayRewardDialog.OnRewardListener() {

            @Override
            public void onOrder(String price) {
                getOrder(videoId, receiveUserId, price);
            }

            @Override
            public void onSuccess() {
                if (view != null) {
                    view.onRewardResult(STATUS_REWARD_OK, "打赏成功");
                }

            }

            @Override
            public void onFiled() {
                // Uses context without a null check, unlike the view callbacks.
                T.showLong(context, "打赏失败");
            }
        });

        playRewardDialog.setInfo(userInfo.headPortrait);
        playRewardDialog.show();
    }

    @Override
    public void showRewardFinish() {
        // Same post-onDestory guard as showReward.
        if (context == null) {
            return;
        }

        // Clicking the finish dialog reports STATUS_REWARD_FINISH to the view if it is still set.
        PlayRewardFinishDialog dialog = new PlayRewardFinishDialog.Builder(context)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        L.e("Reward finish");
                        if (view != null) {
                            view.onRewardResult(STATUS_REWARD_FINISH, "打赏完成");
                        }
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Releases both references; later showReward and showRewardFinish calls return early and the
     * guarded onRewardResult calls are skipped.
     */
    public void onDestory() {
        context = null;
        view = null;
    }
}
