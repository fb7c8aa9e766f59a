/*
 * Chat session between a sender and a recipient. It holds both sides' ids, avatars and nicknames
 * and a summary of the last message. The three getters that take a userId return the other party's
 * data as seen by that user.
 */
package com.alremex.adwarego.entity;

import com.alremex.adwarego.tools.TimeTool;

import java.io.Serializable;

/**
 * @Description: 会话对应实体类
 */
public class SessionInfo implements Serializable {

    public String sessionId;

    public String senderId;
    public String sendHeadPortrait;
    public String sendNickName;

    public String recipientId;
    public String recipientHeadPortrait;
    public String recipientNickName;

    public String messageType;
    public String lastMsgTime;
    public String lastMsgContext;
    public String lastMsgUserId;
    public String createTime;
    public String isDelete;

    /**
     * If userId is the sender, this returns the recipient, otherwise the sender. With senderId A
     * and recipientId B, A gets B, while B or any other id gets A. A null userId returns an empty
     * string, and the avatar and nickname getters use the same rule.
     */
    public String getRecipientId(String userId) {
        if (userId == null) {
            return "";
        }

        if (userId.equals(senderId)) {
            return recipientId;
        } else {
            return senderId;
        }
    }

    public String getRecipientHeadPortrait(String userId) {
        if (userId == null) {
            return "";
        }

        if (userId.equals(senderId)) {
            return recipientHeadPortrait;
        } else {
            return sendHeadPortrait;
        }
    }

    public String getRecipientNickName(String userId) {
        if (userId == null) {
            return "";
        }

        if (userId.equals(senderId)) {
            return recipientNickName;
        } else {
            return sendNickName;
        }
    }

    /**
     * Hands the raw time and its pattern to TimeTool.formatDisplayTime and returns the display
     * text.
     */
    public String getLastMsgTime() {
        return TimeTool.formatDisplayTime(lastMsgTime, "yyyy-MM-dd HH:mm:ss");
    }

}
