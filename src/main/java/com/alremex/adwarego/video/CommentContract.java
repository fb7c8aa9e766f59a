/*
 * Pairs the comment screen's view callbacks with its presenter: the presenter adds, pages and
 * deletes comments, and reports results through addCommentSuccess, getCommentListSuccess and
 * deleteCommentSuccess.
 */
package com.alremex.adwarego.video;

import com.alremex.adwarego.entity.VideoComment;
import com.alremex.adwarego.mvp.BasePresenter;

import java.util.ArrayList;

public class CommentContract {
    interface View{
        void addCommentSuccess(VideoComment item);
        void initCommentView();
        void deleteCommentSuccess(int position);
        void getCommentListSuccess(int commentNum, ArrayList<VideoComment> list);
    }
    interface  Presenter extends BasePresenter {
        void onResume();
        void addComment(String comment);
        void getCommentList(int page,int pageSize);
        void deleteComment(String commentId, int position);
    }
}
