// Part of the local backend replacement (stubs/server): system messages, comments on me, read
// state, push settings, feedback, and the private messages no screen calls.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Backend.*;

class Messages {

    private final Backend b;

    Messages(Backend b) {
        this.b = b;
        b.on("getSystemList", this::getSystemList);
        b.on("getUserCommentList", this::getUserCommentList);
        b.on("getUserMessageNum", this::getUserMessageNum);
        b.on("updateMsg", this::updateMsg);
        b.on("getPushSettings", p -> ok("data", pick(settings(str(b.me(p), "userId")), "commentOnOff", "fansOnOff", "systemOnOff")));
        b.on("addPushSettings", this::addPushSettings);
        b.on("feedback", this::feedback);
        b.on("addMessage", this::addMessage);
        b.on("getSessionList", this::getSessionList);
        b.on("getMessageList", this::getMessageList);
    }

    // ---- system messages and comments on me ----

    private List<JsonObject> systemMessages(String userId, String type) {
        List<JsonObject> messages = b.select("messages", m -> str(m, "userId").equals(userId)
                && !str(m, "isDelete").equals("1") && (type.isEmpty() || type.equals("0") || str(m, "messageType").equals(type)));
        newest(messages);
        return messages;
    }

    /** The user's messages, newest first (type "0": all kinds); those returned are read from now on. */
    private JsonObject getSystemList(JsonObject p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject message : page(systemMessages(str(b.me(p), "userId"), str(p, "type")), p)) {
            message.addProperty("isRead", "1");
            out.add(pick(message, "messageId", "userId", "messageType", "messageContext", "createTime", "isDelete"));
        }
        return ok("data", array(out));
    }

    /** Comments by others on the user's videos, and replies by others to the user's comments. */
    private List<JsonObject> commentsOnMe(String userId) {
        List<JsonObject> comments = b.select("comments", c -> {
            if (str(c, "userId").equals(userId)) return false;
            if (str(c, "replyUserId").equals(userId)) return true;
            JsonObject video = b.find("videos", "videoId", str(c, "videoId"));
            return video != null && str(video, "userId").equals(userId);
        });
        newest(comments);
        return comments;
    }

    /**
     * Rows of the video joined with the comment. The app writes "回复@" + (isReply == 0 ?
     * atNickName : nickName (the uploader)), so a comment answering a comment has isReply 0 and
     * names the answered author in atNickName; a comment on the video itself has isReply 1.
     */
    private JsonObject getUserCommentList(JsonObject p) {
        String userId = str(b.me(p), "userId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject comment : page(commentsOnMe(userId), p)) {
            comment.addProperty("isRead", "1");
            JsonObject video = b.find("videos", "videoId", str(comment, "videoId"));
            JsonObject row = b.videoView(video, userId);
            JsonObject author = b.find("users", "userId", str(comment, "userId"));
            boolean reply = !str(comment, "replyUserId").isEmpty();
            String atUserId = reply ? str(comment, "replyUserId") : str(video, "userId");
            row.addProperty("commentId", str(comment, "commentId"));
            row.addProperty("commentContent", str(comment, "commentContent"));
            row.addProperty("commentUserId", str(comment, "userId"));
            row.addProperty("commentNickName", str(author, "nickName"));
            row.addProperty("commentHeadPortrait", str(author, "headPortrait"));
            row.addProperty("atUserId", atUserId);
            row.addProperty("atNickName", str(b.find("users", "userId", atUserId), "nickName"));
            row.addProperty("isReply", reply ? 0 : 1);
            row.addProperty("createTime", str(comment, "createTime"));
            out.add(row);
        }
        return ok("data", array(out));
    }

    /** Unread counts (no screen calls this). */
    private JsonObject getUserMessageNum(JsonObject p) {
        String userId = str(b.me(p), "userId");
        int system = 0, comments = 0;
        for (JsonObject message : systemMessages(userId, "")) if (!str(message, "isRead").equals("1")) system++;
        for (JsonObject comment : commentsOnMe(userId)) if (!str(comment, "isRead").equals("1")) comments++;
        JsonObject data = new JsonObject();
        data.addProperty("systemNum", system);
        data.addProperty("commentNum", comments);
        data.addProperty("totalNum", system + comments);
        return ok("data", data);
    }

    /** Marks read: one message (messageId), the comments on me (type "1"), or all system messages. */
    private JsonObject updateMsg(JsonObject p) {
        String userId = str(b.me(p), "userId");
        String messageId = str(p, "messageId");
        List<JsonObject> rows = !messageId.isEmpty()
                ? b.select("messages", m -> str(m, "messageId").equals(messageId) && str(m, "userId").equals(userId))
                : str(p, "type").equals("1") ? commentsOnMe(userId) : systemMessages(userId, "");
        for (JsonObject row : rows) row.addProperty("isRead", "1");
        return ok();
    }

    // ---- settings and feedback ----

    /** The user's push settings ("0" on, "1" off), created on first use with everything on. */
    private JsonObject settings(String userId) {
        JsonObject settings = b.find("pushSettings", "userId", userId);
        if (settings == null) {
            settings = new JsonObject();
            settings.addProperty("userId", userId);
            for (String key : new String[]{"commentOnOff", "fansOnOff", "systemOnOff"}) settings.addProperty(key, "0");
            b.rows("pushSettings").add(settings);
        }
        return settings;
    }

    private JsonObject addPushSettings(JsonObject p) {
        JsonObject settings = settings(str(b.me(p), "userId"));
        for (String key : new String[]{"commentOnOff", "fansOnOff", "systemOnOff"}) {
            if (!str(p, key).isEmpty()) settings.addProperty(key, str(p, key).equals("1") ? "1" : "0");
        }
        return ok();
    }

    private JsonObject feedback(JsonObject p) {
        String userId = str(b.me(p), "userId");
        JsonObject feedback = new JsonObject();
        feedback.addProperty("feedbackId", b.newId());
        feedback.addProperty("userId", userId);
        feedback.addProperty("feedbackContent", need(p, "feedbackContent", "请填写反馈内容"));
        feedback.addProperty("createTime", now());
        b.rows("feedback").add(feedback);
        return ok();
    }

    // ---- private messages (no screen calls these) ----

    private JsonObject addMessage(JsonObject p) {
        JsonObject me = b.me(p);
        JsonObject other = b.user(need(p, "recipientId", "用户不存在"));
        String text = need(p, "messageContext", "消息内容不能为空");
        String a = str(me, "userId"), c = str(other, "userId");
        JsonObject session = null;
        for (JsonObject s : b.rows("sessions")) {
            if ((str(s, "senderId").equals(a) && str(s, "recipientId").equals(c))
                    || (str(s, "senderId").equals(c) && str(s, "recipientId").equals(a))) session = s;
        }
        if (session == null) {
            session = new JsonObject();
            session.addProperty("sessionId", b.newId());
            session.addProperty("senderId", a);
            session.addProperty("recipientId", c);
            session.addProperty("createTime", now());
            session.addProperty("isDelete", "0");
            b.rows("sessions").add(session);
        }
        JsonObject message = new JsonObject();
        message.addProperty("messageId", b.newId());
        message.addProperty("sessionId", str(session, "sessionId"));
        message.addProperty("senderId", a);
        message.addProperty("recipientId", c);
        message.addProperty("messageType", str(p, "messageType").isEmpty() ? "0" : str(p, "messageType"));
        message.addProperty("messageContext", text);
        message.addProperty("createTime", now());
        message.addProperty("isDelete", "0");
        b.rows("privateMessages").add(message);
        session.addProperty("lastMsgTime", str(message, "createTime"));
        session.addProperty("lastMsgContext", text);
        session.addProperty("lastMsgUserId", a);
        return ok("data", message.deepCopy());
    }

    private JsonObject getSessionList(JsonObject p) {
        String userId = str(b.me(p), "userId");
        List<JsonObject> sessions = b.select("sessions", s -> str(s, "senderId").equals(userId) || str(s, "recipientId").equals(userId));
        sessions.sort((x, y) -> str(y, "lastMsgTime").compareTo(str(x, "lastMsgTime")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject session : page(sessions, p)) {
            JsonObject view = session.deepCopy();
            JsonObject sender = b.find("users", "userId", str(session, "senderId"));
            JsonObject recipient = b.find("users", "userId", str(session, "recipientId"));
            view.addProperty("sendNickName", str(sender, "nickName"));
            view.addProperty("sendHeadPortrait", str(sender, "headPortrait"));
            view.addProperty("recipientNickName", str(recipient, "nickName"));
            view.addProperty("recipientHeadPortrait", str(recipient, "headPortrait"));
            out.add(view);
        }
        return ok("data", array(out));
    }

    /** A session's messages, newest first: by sessionId, or between userId and recipientId. */
    private JsonObject getMessageList(JsonObject p) {
        String userId = str(b.me(p), "userId");
        String sessionId = str(p, "sessionId"), other = str(p, "recipientId");
        List<JsonObject> messages = b.select("privateMessages", m -> sessionId.isEmpty()
                ? (str(m, "senderId").equals(userId) && str(m, "recipientId").equals(other))
                || (str(m, "senderId").equals(other) && str(m, "recipientId").equals(userId))
                : str(m, "sessionId").equals(sessionId)
                && (str(m, "senderId").equals(userId) || str(m, "recipientId").equals(userId)));
        newest(messages);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject message : page(messages, p)) out.add(message.deepCopy());
        return ok("data", array(out));
    }
}
