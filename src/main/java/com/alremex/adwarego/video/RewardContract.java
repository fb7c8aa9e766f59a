/*
 * Pairs a reward view, which sets up, shows and hides its reward UI and receives a
 * status-and-message result, with a presenter that reacts to list swipes, requests payment orders
 * and opens the reward dialogs.
 */
package com.alremex.adwarego.video;

import android.app.Activity;

import com.alremex.adwarego.mvp.BasePresenter;
import com.alremex.adwarego.widget.refresh.GetMoreListView;

public class RewardContract {

    interface View {
        void initRewardView();
        void showReward();
        void hideReward();
        void onRewardResult(int status,String msg);

    }

    interface Presenter extends BasePresenter {

        void setListViewScroll(android.view.View zoomView,GetMoreListView listview);
        void getOrder(String videoId, String receiveUserId, String price);
        void showReward(Activity activity);
        void showRewardFinish();

    }

}
