/*
 * Pairs a presenter that loads thumbnails at a given width and height with a view that sets up
 * their display.
 */
package com.alremex.adwarego.main.upload;

import com.alremex.adwarego.mvp.BasePresenter;

public class VideoSelectThumbnailContract {

    interface Presenter extends BasePresenter {

        void getThumbnails(int rWidth, int rHeight);

    }

    interface View {

        void initThumbnailsView();

    }

}
