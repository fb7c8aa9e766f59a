/*
 * Pairs a statistics view and its presenter: the view gets progress, task counts and error calls,
 * and the presenter adds nothing beyond start.
 */
package com.alremex.adwarego.mvp;

public interface StatisticsContract {

    interface View extends BaseView<Presenter> {

        void setProgressIndicator(boolean active);

        void showStatistics(int numberOfIncompleteTasks, int numberOfCompletedTasks);

        void showLoadingStatisticsError();

    }

    interface Presenter extends BasePresenter {


    }

}
