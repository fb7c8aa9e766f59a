/*
 * Declares the video screen's view and presenter interfaces. The presenter starts playback, with a
 * separate restart path after a no-WiFi prompt, polls progress, fetches details and sends like,
 * collection, follow and update requests. The view receives one callback per outcome, and
 * setVideoInfo takes the VideoDetailJson defined in VideoPresenter.
 */
package com.alremex.adwarego.video;

import com.alremex.adwarego.mvp.BasePresenter;
import com.alremex.adwarego.video.media.IjkVideoView;

public class VideoContract {

    interface View {
        void initVideoView();
        void replayVideo();
        void videoStartNoWifi();
        /**
         * Called right after videoPregress on each tick of the presenter's 500 ms progress loop.
         */
        void videoDelayListener();//延迟执行-进度条数据更新

        void videoPrepared();
        void videoPregress();
        void videoCompletion();
        void videoError(int what);
        void showMediaController(boolean isShow);
        void setVideoInfo(VideoPresenter.VideoDetailJson data);
        void deleteVideoSuccess();
        void addLikeSuccess();
        void removeLikeSuccess();
        void addVideoCollectionSuccess();
        void removeVideoCollectionSuccess();

        void addFriendSuccess();
        void removeFriendSuccess();

    }

    interface Presenter extends BasePresenter {
        void startVideo(IjkVideoView mVideoView, String path);
        void reStartByNoWifi(IjkVideoView mVideoView, String path);
        void onResume();
        void startAddClickCount();
        void addLikeCount();
        void removeLikeCount();
        void addVideoCollection();
        void removeVideoCollection();

        void onDestory();

        void addFriend(String userId, String contactId);

        void removeFriend(String userId, String contactId);

        void updateUserVideo();
    }

}
