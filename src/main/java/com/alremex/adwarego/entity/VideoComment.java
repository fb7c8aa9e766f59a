/*
 * Serializable comment on a video, either top-level or a reply that also records the replied-to
 * user and comment. createTime is stamped at construction and shown through TimeTool.
 */
package com.alremex.adwarego.entity;

import com.alremex.adwarego.tools.TimeTool;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @Description: 视频评论
 *
 */
public class VideoComment implements Serializable {

    public String userId;
    public String commentId;
    public String nickName;
    public String commentContent;
    public String headPortrait;
    public String replyUser;
    public String replyComment;

    /**
     * Must stay above createTime because field initializers run in source order; moved below it,
     * format would still be null when createTime is set.
     */
    SimpleDateFormat format  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Neither constructor sets this, so it holds the current local time from when the object was
     * built.
     */
    public String createTime = format.format(new Date());

    public VideoComment(String userId, String commentId, String nickName,
                        String commentContent, String headPortrait) {

        this.userId = userId;
        this.commentId = commentId;
        this.nickName = nickName;
        this.commentContent = commentContent;
        this.headPortrait = headPortrait;
    }

    public VideoComment(String replyUser, String replyComment, String userId, String commentId, String nickName,
                        String commentContent, String headPortrait) {


        this.userId = userId;
        this.commentId = commentId;
        this.nickName = nickName;
        this.commentContent = commentContent;
        this.headPortrait = headPortrait;
        this.replyUser = replyUser;
        this.replyComment = replyComment;

    }

    public String getTextTime() {
        return TimeTool.formatDisplayTime(createTime, null);
    }

}
