/*
 * Wraps one video as an item of a visibility-tracked list and binds it to a VideoViewHolder.
 * getVisibilityPercents tells the visibility library how much of the row is on screen, and
 * setActive forwards the newly active row to the ItemCallback. update stores the holder it binds
 * to; the like, follow and unfollow callbacks and the click and share counters later write into
 * that stored holder. Taps on like, share, play and follow arrive in onClick, which either changes
 * local state through a network call or hands the work to the callback or PlayActivity.
 */
package com.alremex.adwarego.hot.adapter;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alremex.adwarego.Config;
import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.video.PlayActivity;
import com.volokh.danylo.visibility_utils.items.ListItem;

import java.io.Serializable;

public class NetVideoItem implements ListItem, View.OnClickListener, Serializable {
    private static final String TAG = "NetVideoItem";
    /**
     * Optional; setActive and the share tap check it for null before use.
     */
    private ItemCallback mItemCallback;
    public MineVideoInfo info;
    /**
     * Holder from the last update call; playNewVideo, shareVideo and the network callbacks all
     * write to it, so update must run before any of them.
     */
    VideoViewHolder viewHolder;

    public interface ItemCallback {
        void onShare(NetVideoItem item);
        void onActiveViewChangedActive(View newActiveView, int newActiveViewPosition);
    }

    public NetVideoItem(MineVideoInfo info, ItemCallback mItemCallback) {
        this.info = info;
        this.mItemCallback = mItemCallback;
    }

    /**
     * Uses the view's locally visible rectangle and its full height. With height 400, a top of 100
     * means the top edge is clipped, giving (400 - 100) * 100 / 400 = 75. The view must have a
     * non-zero height, since height is the divisor.
     */
    @Override
    public int getVisibilityPercents(View view) {
        final int percents;

        Rect mCurrentViewRect = new Rect();
        view.getLocalVisibleRect(mCurrentViewRect);

        L.v(TAG, "getVisibilityPercents mCurrentViewRect top " + mCurrentViewRect.top +
                ", left " + mCurrentViewRect.left + ", bottom " + mCurrentViewRect.bottom +
                ", right " + mCurrentViewRect.right);

        final int height = view.getHeight();

        L.v(TAG, "getVisibilityPercents height " + height);

        if (viewIsPartiallyHiddenTop(mCurrentViewRect)) {
            // view is partially hidden behind the top edge
            percents = (height - mCurrentViewRect.top) * 100 / height;
        } else if (viewIsPartiallyHiddenBottom(mCurrentViewRect, height)) {
            // Bottom clipped: with height 400 and a visible bottom of 300, 300 * 100 / 400 = 75; a
            // fully shown view reaches the else branch and gets 100.
            percents = mCurrentViewRect.bottom * 100 / height;
        } else {
            percents = 100;
        }

        L.v(TAG, "<< getVisibilityPercents, percents " + percents);

        return percents;
    }

    /**
     * Only forwards to the callback; this item keeps no active state of its own.
     */
    @Override
    public void setActive(View newActiveView, int newActiveViewPosition) {
        L.v(TAG, "setActive, newActiveViewPosition " + newActiveViewPosition);
           if (mItemCallback != null) {
               mItemCallback.onActiveViewChangedActive(newActiveView, newActiveViewPosition);
           }
    }

    /**
     * Intentionally empty: nothing is undone when the row stops being the active one.
     */
    @Override
    public void deactivate(View currentView, int position) {

    }

    private boolean viewIsPartiallyHiddenTop(Rect mCurrentViewRect) {
        return mCurrentViewRect.top > 0;
    }

    private boolean viewIsPartiallyHiddenBottom(Rect mCurrentViewRect, int height) {
        return (mCurrentViewRect.bottom > 0 && mCurrentViewRect.bottom < height);
    }

    /**
     * Re-binds every field on each call, because the holder may still hold another item's state;
     * the position argument is not used.
     */
    public void update(int position, VideoViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        ImageUtil.loadImageHead(viewHolder.img_head, info.headPortrait);

        viewHolder.mTitle.setText(info.videoTitle);
        viewHolder.txt_nickname.setText(info.nickName);

        // An isFriend of 2 hides the follow button but keeps its space (INVISIBLE); 1 shows the
        // selected, already-followed state; any other value shows the follow prompt.
        if(info.isFriend==2){
            viewHolder.add_friend.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.add_friend.setVisibility(View.VISIBLE);
        }
        viewHolder.add_friend.setSelected(info.isFriend == 1);
        viewHolder.add_friend.setText(info.isFriend == 1 ? "已关注" : "+关注");
        // One listener, this item, serves all four buttons; onClick tells them apart by view id.
        viewHolder.add_friend.setOnClickListener(this);
        // The cover is made visible again here because VideoViewHolder.startVideo sets it to GONE.
        viewHolder.mCover.setVisibility(View.VISIBLE);

        ImageUtil.loadImageBig(viewHolder.mCover, info.videoCoverUrl + Config.QINIU_THUMB_300_300);
        viewHolder.txt_click_count.setText(info.getClickCount());
        viewHolder.txt_like_count.setText(info.getClickLikeNum());
        viewHolder.txt_share_count.setText(info.getShareNum());

        viewHolder.btn_like.setSelected(info.isLike==1);
        viewHolder.btn_like.setOnClickListener(this);
        viewHolder.btn_share.setOnClickListener(this);
        viewHolder.layout_toplay.setOnClickListener(this);
    }

    /**
     * Row height is five quarters of the given width, e.g. 1080 gives 1350. The holder is kept as
     * the view's tag.
     */
    public View createView(ViewGroup parent, int screenWidth) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.video_item, parent, false);
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = screenWidth*5/4;
        final VideoViewHolder viewHolder = new VideoViewHolder(view);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Sends the follow request only when userId is non-null; a null contactId is sent as the text
     * "null". When it succeeds, isFriend becomes 1 and the stored holder's button shows the
     * followed state.
     */
    public void addFriend(String userId, String contactId) {
        if (userId != null) {
            String params;
            params = Common.CreateJsonData(new String[]{"contactId", "" + contactId},
                    new String[]{"userId", "" + userId});
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.addFriend, params,
                    new OnHttpLinstener() {
                        @Override
                        public void onSuccess(int code, String result) {
                            info.isFriend = 1;
                            viewHolder.add_friend.setSelected(info.isFriend == 1);
                            viewHolder.add_friend.setText(info.isFriend == 1 ? "已关注" : "+关注");
                        }

                        @Override
                        public void onFail(int code, String result) {
                            T.showCenter(result);
                        }
                    }));
        }
    }

    /**
     * Mirror of addFriend against the delete endpoint; when it succeeds, isFriend becomes 0,
     * bringing back the follow prompt.
     */
    public void removeFriend(String userId, String contactId) {
        if (userId != null) {
            String params;
            params = Common.CreateJsonData(new String[]{"contactId", "" + contactId},
                    new String[]{"userId", "" + userId});
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.deleteFriend, params,
                    new OnHttpLinstener() {
                        @Override
                        public void onSuccess(int code, String result) {
                            info.isFriend = 0;
                            viewHolder.add_friend.setSelected(info.isFriend == 1);
                            viewHolder.add_friend.setText(info.isFriend == 1 ? "已关注" : "+关注");
                        }

                        @Override
                        public void onFail(int code, String result) {
                            T.showCenter(result);
                        }
                    }));
        }
    }

    /**
     * Raises the local click count and shows it at once, then reports the click for the current
     * user to the server.
     */
    public void playNewVideo() {
        viewHolder.txt_click_count.setText(info.addClickNum());
        //点击数
        Common.addClickCount(LoginUtil
                .getUserId(MyApplication.getContext()), info.videoId);
    }

    /**
     * Same pattern as playNewVideo, for the share count.
     */
    public void shareVideo() {
        viewHolder.txt_share_count.setText(info.addShareNum());
        //分享数
        Common.addVideoShare(info.videoId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A like is only sent while isLike is 0; a liked video cannot be un-liked here.
            case R.id.btn_like:
                Log.i("ADDLIKE", info.activityState+"哈哈哈哈");
                //点赞数
                if (info.isLike == 0) {
                    addLikeCount();
                }
                break;
            case R.id.btn_share:
                if (mItemCallback != null) {
                    mItemCallback.onShare(this);
                }
                break;
            case R.id.layout_toplay:
                PlayActivity.start(MyApplication.getContext(), info);
                break;
            // getUserIdOrLogin gives an empty id when the user is not logged in, and then nothing
            // happens. An isFriend of 0 follows the user; any other value unfollows.
            case R.id.add_friend: {
                String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
                if (!TextUtils.isEmpty(userId)) {
                    if (info.isFriend == 0)
                        addFriend(userId, info.userId);
                    else
                        removeFriend(userId, info.userId);
                }
            }
            break;
        }
    }

    //添加视频点赞数
    public void addLikeCount() {
        // activityState is turned into a string, so only a value printing as "0" passes; null
        // becomes "null" and is blocked.
        if(!"0".equals(""+info.activityState)){
            T.showCenter("该视频所在的活动已停止点赞");
            return;
        }
        String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        if (TextUtils.isEmpty(userId)) {
            T.showShort(MyApplication.getContext(), "未登录");
            return;
        }
        // An empty videoId sends nothing and shows no message.
        if (!TextUtils.isEmpty(info.videoId)) {
            String params = Common.CreateJsonData(new String[]{"videoId", "" + info.videoId},
                    new String[]{"userId", userId});
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.addLikeCount,params,
                    new OnHttpLinstener() {
                        @Override
                        public void onSuccess(int code, String result) {
                            // The like count is raised only after the server confirms, unlike the
                            // click and share counts.
                            info.isLike = 1;
                            viewHolder.btn_like.setSelected(info.isLike == 1);
                            viewHolder.txt_like_count.setText(info.addClickLikeNum());
                        }

                        @Override
                        public void onFail(int code, String result) {
                            T.showCenter(result);
                        }
                    }));
        }

    }
}
