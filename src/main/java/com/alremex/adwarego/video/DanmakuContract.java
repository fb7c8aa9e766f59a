/*
 * Declares the contract between the danmaku layer's view and its presenter. The view exposes its
 * IDanmakuView plus playback, visibility and load-end hooks, and the presenter controls playback
 * and sends new danmaku.
 */
package com.alremex.adwarego.video;

import com.alremex.adwarego.mvp.BasePresenter;

import master.flame.danmaku.controller.IDanmakuView;

public class DanmakuContract {
    interface View{
        void pauseDanmaku();
        void startDanmaku();
        void resumeDanmaku();
        IDanmakuView getDanmakuView();
        void initDanmaku();
        void loadDanmakuEnd();
        void addDanmakuEnd();
        void showDanmaku();
        void hideDanmaku();
    }

    interface  Presenter extends BasePresenter {
        void startDanmaku();
        void pauseDanmaku();
        void resumeDanmaku();
        void addDanmaku(String content, int textSize, int textColor, int type, boolean islive);
    }
}
