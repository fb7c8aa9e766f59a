/*
 * Runs the network side of a video's comment list: posting a comment or a reply, fetching a page
 * of comments, and deleting one. Each request checks its inputs first, builds a JSON body with
 * Common.CreateJsonData and runs a JsonRunnable on ThreadPoolUtils. On success the result goes to
 * the CommentContract.View; on failure the returned text is shown with T.showCenter. Every request
 * except delete uses the videoId given to the constructor, and start and onResume do nothing.
 */
package com.alremex.adwarego.video;

import android.text.TextUtils;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.entity.UserInfo;
import com.alremex.adwarego.entity.VideoComment;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentPresenter implements CommentContract.Presenter {
    private String videoId;
    private CommentContract.View view;

    public CommentPresenter(CommentContract.View view,String videoId) {
        this.videoId = videoId;
        this.view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Checks run in the order login, videoId, empty text, length, and only the videoId check
     * returns without a message. The limit accepts 300 characters and rejects 301.
     */
    @Override
    public void addComment(final String commentContent) {
        String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        if (TextUtils.isEmpty(userId)) {
            T.showShort(MyApplication.getContext(), "未登录");
            return;
        }
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        if (TextUtils.isEmpty(commentContent)) {
            T.showShort(MyApplication.getContext(), "您还未填写评论");
            return;
        }
        if(commentContent.length()>300){
            T.showShort(MyApplication.getContext(), "评论字数过多");
            return;
        }

        String params = Common.CreateJsonData(new String[]{"videoId", videoId + ""},
                new String[]{"userId", userId},
                new String[]{"commentContent", commentContent + ""});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.addComment, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int flag, String result) {
                // If the response lacks data.commentId, the id stays null and the comment is still
                // shown; deleteComment later returns early for such an empty id.
                String commentId=null;
                try {
                    commentId=new JSONObject(result).getJSONObject("data").getString("commentId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The local comment is built from the stored user profile, so without a stored
                // profile the view is never told the post succeeded.
                UserInfo userInfo = LoginUtil.getUserInfo(MyApplication.getContext());
                if (userInfo != null) {
                    VideoComment newComment = new VideoComment(userInfo.userId, commentId, userInfo.nickName,
                            commentContent, userInfo.headPortrait);
                    view.addCommentSuccess(newComment);
                }
            }

            @Override
            public void onFail(int flag, String result) {
                T.showCenter(result);
            }
        }));
    }


    /**
     * Same checks and 300-character limit as addComment, but the body also carries the id and the
     * author id of the comment being replied to.
     */
    public void addCommentReply(final VideoComment commentReplyInfo,final String replyContent) {
        String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        if (TextUtils.isEmpty(userId)) {
            T.showShort(MyApplication.getContext(), "未登录");
            return;
        }
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        if (TextUtils.isEmpty(replyContent)) {
            T.showShort(MyApplication.getContext(), "您还未填写评论");
            return;
        }
        if(replyContent.length()>300){
            T.showShort(MyApplication.getContext(), "评论字数过多");
            return;
        }

        String params=Common.CreateJsonData(new String[]{"videoId", videoId + ""},
                new String[]{"userId", userId},
                new String[]{"commentId", commentReplyInfo.commentId},
                new String []{"commentUserId",commentReplyInfo.userId},
                new String []{"replyContent",replyContent + ""});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.addCommentReply, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int flag, String result) {
                String commentId=null;
                try {
                    commentId=new JSONObject(result).getJSONObject("data").getString("commentId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UserInfo userInfo = LoginUtil.getUserInfo(MyApplication.getContext());
                if (userInfo != null) {
                    // The first two arguments come from the comment being replied to; the rest
                    // describe the new reply by the logged-in user.
                    VideoComment newComment = new VideoComment(commentReplyInfo.nickName,
                            commentReplyInfo.commentContent,userInfo.userId, commentId, userInfo.nickName,
                            replyContent, userInfo.headPortrait);
                    view.addCommentSuccess(newComment);
                }
            }

            @Override
            public void onFail(int flag, String result) {
                T.showCenter(result);
            }
        }));
    }


    /**
     * Target type for Common.fromJson on the list response: a total commentNum plus one page of
     * comments in data.
     */
    class MainCommentJson {
        int commentNum;
        ArrayList<VideoComment> data;
    }

    /**
     * page and size are sent as strings. A response without a data array gives no callback, so the
     * view keeps its current list.
     */
    @Override
    public void getCommentList(int page, int size) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        String params = Common.CreateJsonData(new String[]{"videoId", videoId + ""},
                new String[]{"page", page + ""}, new String[]{"size", size + ""});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getCommentList, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int flag, String result) {
                MainCommentJson mainJson = Common.fromJson(result, MainCommentJson.class);
                if (mainJson != null && mainJson.data != null) {
                    view.getCommentListSuccess(mainJson.commentNum, mainJson.data);
                }
            }

            @Override
            public void onFail(int flag, String result) {
                T.showCenter(result);
            }
        }));
    }

    /**
     * The position is captured at call time and handed back on success so the view can remove that
     * row.
     */
    @Override
    public void deleteComment(String commentId, final int position) {
        String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        if (TextUtils.isEmpty(userId)) {
            T.showShort(MyApplication.getContext(), "未登录");
            return;
        }
        if (TextUtils.isEmpty(commentId)) {
            return;
        }
        String params = Common.CreateJsonData(new String[]{"commentId", commentId + ""},
                new String[]{"userId", userId + ""});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.deleteComment, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int flag, String result) {
                view.deleteCommentSuccess(position);
            }

            @Override
            public void onFail(int flag, String result) {
                T.showCenter(result);
            }
        }));
    }
}
