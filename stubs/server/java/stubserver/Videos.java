// Part of the local backend replacement (stubs/server): videos (categories, lists, search,
// detail, upload records, delete, likes, clicks, shares, collections, reports), comments and
// danmaku.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static stubserver.Backend.*;

class Videos {

    private final Backend b;

    Videos(Backend b) {
        this.b = b;
        b.on("getVideoCategoryList", p -> ok("data", array(b.rows("categories"))));
        b.on("getUseVideoList", this::getUseVideoList);
        b.on("getHotVideoList", p -> list(p, v -> true, byClicks(), b.viewer(p)));
        b.on("getRecommendVideoList", p -> ok("data", array(b.videoViews(recommended(), b.viewer(p)))));
        b.on("tjList", p -> ok("data", array(page(b.videoViews(recommended(), b.viewer(p)), p))));
        b.on("search", this::search);
        b.on("searchVideo", this::search);
        b.on("getMyVideoList", this::getMyVideoList);
        b.on("getVideoList", p -> ownList(p, v -> matches(str(p, "keyWord"), str(v, "videoTitle"))));
        b.on("getLoginVideoList", p -> ownList(p, v -> true));
        b.on("getOtherVideoList", p -> ownList(p, v -> true));
        b.on("getActivityVideoList", p -> list(p, inActivity(p), byLikes(), b.viewer(p)));
        b.on("getActivityGoodVideoList", p -> list(p, inActivity(p).and(v -> str(v, "videoGrade").equals("1")),
                Comparator.comparingDouble((JsonObject v) -> dbl(v, "goodAmount")).reversed(), b.viewer(p)));
        b.on("getVideoCollList", this::collections);
        b.on("getVideoCollectionList", this::collections);
        b.on("getVideoDetail", this::getVideoDetail);
        b.on("addVideo", this::addVideo);
        b.on("uploadVideo", this::uploadVideo);
        b.on("updateUserVideo", this::updateUserVideo);
        b.on("delUserVideo", this::delUserVideo);
        b.on("addLikeCount", this::addLikeCount);
        b.on("addClickCount", p -> increment(b.liveVideo(need(p, "videoId", "视频不存在")), "clickCount"));
        b.on("addVideoShare", p -> increment(b.liveVideo(need(p, "videoId", "视频不存在")), "shareNum"));
        b.on("videoCollection", this::addCollection);
        b.on("addVideoCollection", this::addCollection);
        b.on("deleteVideoCollection", this::deleteCollection);
        b.on("delCVideo", this::delCVideo);
        b.on("updateReportVideo", this::updateReportVideo);
        b.on("addComment", this::addComment);
        b.on("addCommentReply", this::addCommentReply);
        b.on("getCommentList", this::getCommentList);
        b.on("deleteComment", this::deleteComment);
        b.on("addDanmaku", this::addDanmaku);
        b.on("getDanmakuList", this::getDanmakuList);
    }

    // ---- lists ----

    private static Comparator<JsonObject> byClicks() {
        return Comparator.comparingInt((JsonObject v) -> num(v, "clickCount")).thenComparingInt(v -> num(v, "clickLikeNum")).reversed();
    }

    private static Comparator<JsonObject> byLikes() {
        return Comparator.comparingInt((JsonObject v) -> num(v, "clickLikeNum")).thenComparingInt(v -> num(v, "clickCount")).reversed();
    }

    private static Predicate<JsonObject> inActivity(JsonObject p) {
        String activityId = str(p, "activityId");
        return v -> str(v, "activityId").equals(activityId) && num(v, "kind") == 0;
    }

    private JsonObject list(JsonObject p, Predicate<JsonObject> test, Comparator<JsonObject> order, String viewerId) {
        List<JsonObject> videos = b.videos(test);
        Collections.reverse(videos);
        videos.sort(order);
        return ok("data", array(page(b.videoViews(videos, viewerId), p)));
    }

    /** Recommended videos first (the seed's "recommend" flag), then the rest by clicks. */
    private List<JsonObject> recommended() {
        List<JsonObject> videos = b.videos(v -> true);
        videos.sort(Comparator.comparing((JsonObject v) -> !bool(v, "recommend")).thenComparing(byClicks()));
        return videos;
    }

    /** The 有用 tab: category videos of vcId type; "0" (the app's own 推荐 tab) is all of them, most watched first. */
    private JsonObject getUseVideoList(JsonObject p) {
        String type = str(p, "type");
        boolean all = type.isEmpty() || type.equals("0");
        return list(p, v -> num(v, "kind") == 1 && (all || str(v, "cId").equals(type)),
                all ? byClicks() : newestFirst(), b.viewer(p));
    }

    private JsonObject search(JsonObject p) {
        String keyWord = str(p, "keyWord");
        return list(p, v -> matches(keyWord, str(v, "videoTitle"), activityTitle(v)), newestFirst(), b.viewer(p));
    }

    private String activityTitle(JsonObject video) {
        return str(b.find("activities", "activityId", str(video, "activityId")), "activityTitle");
    }

    /** Type "0": the user's activity videos, "1": the user's category videos (keyWord, if sent, on the title). */
    private JsonObject getMyVideoList(JsonObject p) {
        int kind = str(p, "type").equals("1") ? 1 : 0;
        return ownList(p, v -> num(v, "kind") == kind && matches(str(p, "keyWord"), str(v, "videoTitle")));
    }

    /** p.userId's own videos passing the test, newest first. */
    private JsonObject ownList(JsonObject p, Predicate<JsonObject> test) {
        String userId = str(b.user(need(p, "userId", "请先登录")), "userId");
        return list(p, test.and(v -> str(v, "userId").equals(userId)), newestFirst(), userId);
    }

    private JsonObject collections(JsonObject p) {
        String userId = str(b.me(p), "userId");
        List<JsonObject> marks = b.select("videoCollections", c -> str(c, "userId").equals(userId));
        newest(marks);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject mark : marks) {
            JsonObject video = b.find("videos", "videoId", str(mark, "videoId"));
            if (video != null && !bool(video, "deleted") && matches(str(p, "keyWord"), str(video, "videoTitle"))) {
                out.add(b.videoView(video, userId));
            }
        }
        return ok("data", array(page(out, p)));
    }

    // ---- one video ----

    private JsonObject getVideoDetail(JsonObject p) {
        JsonObject video = b.liveVideo(need(p, "videoId", "视频不存在"));
        String viewerId = b.viewer(p);
        JsonObject view = b.videoView(video, viewerId);
        JsonObject detail = pick(view, "videoId", "nickName", "userId", "headPortrait", "createTime", "activityTitle",
                "shareNum", "clickCount", "clickLikeNum", "isLike");
        detail.addProperty("likeNum", num(view, "clickLikeNum"));
        JsonObject activity = b.find("activities", "activityId", str(video, "activityId"));
        detail.addProperty("supName", str(activity, "supplierName"));
        // A category video belongs to no activity: likes stay open, as in a running one.
        detail.addProperty("activityState", activity == null ? "0" : String.valueOf(stateOf(activity)));
        detail.addProperty("isCollection", b.has("videoCollections", viewerId, "videoId", str(video, "videoId")) ? 1 : 0);
        detail.addProperty("isFriend", viewerId.isEmpty() ? 0 : b.isFriend(viewerId, str(video, "userId")));
        return ok("data", detail);
    }

    /** A new video under the id getToken reserved for this upload. */
    private JsonObject newVideo(JsonObject p, String userId, int kind) {
        String videoId = need(p, "videoId", "视频信息有误，请重新上传");
        if (!b.files.reservedVideoIds.contains(videoId) || b.find("videos", "videoId", videoId) != null) {
            throw new Refusal("视频信息有误，请重新上传");
        }
        JsonObject video = new JsonObject();
        video.addProperty("videoId", videoId);
        video.addProperty("userId", userId);
        video.addProperty("kind", kind);
        video.addProperty("createTime", now());
        for (String count : new String[]{"clickCount", "clickLikeNum", "shareNum"}) video.addProperty(count, 0);
        video.addProperty("videoGrade", "0");
        video.addProperty("phoneName", str(p, "phoneName"));
        video.addProperty("serialNumber", str(p, "serialNumber"));
        return video;
    }

    private void store(JsonObject video) {
        b.files.reservedVideoIds.remove(str(video, "videoId"));
        b.rows("videos").add(video);
        b.accounts.recount(str(video, "userId"));
    }

    /** A category video (the 有用 upload screen). */
    private JsonObject addVideo(JsonObject p) {
        JsonObject user = b.me(p);
        String title = need(p, "videoTitle", "请填写视频标题");
        String cId = need(p, "cId", "请选择视频分类");
        if (b.find("categories", "vcId", cId) == null) throw new Refusal("请选择视频分类");
        JsonObject video = newVideo(p, str(user, "userId"), 1);
        video.addProperty("videoTitle", title);
        video.addProperty("cId", cId);
        video.addProperty("videoUrl", need(p, "videoUrl", "视频地址为空"));
        video.addProperty("videoCoverUrl", str(p, "videoCoverUrl"));
        for (String key : new String[]{"ipAddress", "lat", "lng"}) video.addProperty(key, str(p, key));
        store(video);
        return ok("data", b.videoView(video, str(user, "userId")));
    }

    /** An activity entry (the activity upload screen), after verifyUpload's checks. */
    private JsonObject uploadVideo(JsonObject p) {
        JsonObject user = b.me(p);
        String title = need(p, "title", "请填写视频标题");
        JsonObject activity = Activities.checkEntry(b, str(user, "userId"), str(p, "activityId"));
        JsonObject video = newVideo(p, str(user, "userId"), 0);
        video.addProperty("videoTitle", title);
        video.addProperty("activityId", str(activity, "activityId"));
        video.addProperty("videoUrl", need(p, "video", "视频地址为空"));
        video.addProperty("videoCoverUrl", str(p, "image"));
        video.addProperty("videoPosition", str(p, "videoPosition"));
        store(video);
        JsonObject info = new JsonObject();
        info.addProperty("videoId", str(video, "videoId"));
        info.addProperty("videoTitle", title);
        info.addProperty("title", str(activity, "activityTitle"));
        info.addProperty("link", "http://www.share-site.example/share.html?id=" + str(video, "videoId"));
        info.addProperty("clickCount", "0");
        info.addProperty("clickLike", "0");
        info.addProperty("videoPoitioin", str(p, "videoPosition"));
        info.addProperty("videoUrl", str(video, "videoUrl"));
        info.addProperty("videoCoverUrl", str(video, "videoCoverUrl"));
        return ok("data", info);
    }

    private JsonObject ownVideo(String userId, String videoId) {
        JsonObject video = b.liveVideo(videoId);
        if (!str(video, "userId").equals(userId)) throw new Refusal("只能删除自己的视频");
        return video;
    }

    private void delete(JsonObject video) {
        video.addProperty("deleted", true);
        b.rows("videoCollections").removeIf(c -> str(c, "videoId").equals(str(video, "videoId")));
        b.accounts.recount(str(video, "userId"));
    }

    private JsonObject updateUserVideo(JsonObject p) {
        delete(ownVideo(str(b.me(p), "userId"), need(p, "videoId", "视频不存在")));
        return ok();
    }

    /** {"userId", "videoIdList":[{"videoId","type"}]}: all must be the user's own, then all go. */
    private JsonObject delUserVideo(JsonObject p) {
        String userId = str(b.me(p), "userId");
        List<JsonObject> videos = new ArrayList<>();
        for (JsonElement item : listOf(p)) videos.add(ownVideo(userId, str(item.getAsJsonObject(), "videoId")));
        for (JsonObject video : videos) delete(video);
        return ok();
    }

    private static Iterable<JsonElement> listOf(JsonObject p) {
        JsonElement list = p.get("videoIdList");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().isEmpty()) throw new Refusal("请选择视频");
        return list.getAsJsonArray();
    }

    private JsonObject addLikeCount(JsonObject p) {
        String userId = str(b.me(p), "userId");
        JsonObject video = b.liveVideo(need(p, "videoId", "视频不存在"));
        JsonObject activity = b.find("activities", "activityId", str(video, "activityId"));
        if (activity != null && stateOf(activity) != 0) throw new Refusal("该视频所在的活动已停止举爪");
        if (b.has("likes", userId, "videoId", str(video, "videoId"))) throw new Refusal("您已经为该视频举过爪了");
        b.mark("likes", userId, "videoId", str(video, "videoId"));
        increment(video, "clickLikeNum");
        b.accounts.recount(str(video, "userId"));
        return ok();
    }

    private static JsonObject increment(JsonObject row, String key) {
        row.addProperty(key, num(row, key) + 1);
        return ok();
    }

    private JsonObject addCollection(JsonObject p) {
        String userId = str(b.me(p), "userId");
        JsonObject video = b.liveVideo(need(p, "videoId", "视频不存在"));
        if (!b.has("videoCollections", userId, "videoId", str(video, "videoId"))) {
            b.mark("videoCollections", userId, "videoId", str(video, "videoId"));
        }
        return ok();
    }

    private JsonObject deleteCollection(JsonObject p) {
        String userId = str(b.me(p), "userId");
        b.unmark("videoCollections", userId, "videoId", need(p, "videoId", "视频不存在"));
        return ok();
    }

    private JsonObject delCVideo(JsonObject p) {
        String userId = str(b.me(p), "userId");
        for (JsonElement item : listOf(p)) {
            b.unmark("videoCollections", userId, "videoId", str(item.getAsJsonObject(), "videoId"));
        }
        return ok();
    }

    private JsonObject updateReportVideo(JsonObject p) {
        String userId = str(b.me(p), "userId");
        JsonObject video = b.liveVideo(need(p, "videoId", "视频不存在"));
        String type = str(p, "reportType");
        if (!type.matches("[0-5]")) throw new Refusal("请选择举报类型");
        if ((type.equals("4") || type.equals("5")) && str(p, "reportContext").trim().isEmpty()) {
            throw new Refusal("请填写举报内容");
        }
        JsonObject report = new JsonObject();
        report.addProperty("reportId", b.newId());
        report.addProperty("userId", userId);
        report.addProperty("videoId", str(video, "videoId"));
        report.addProperty("reportType", type);
        report.addProperty("reportContext", str(p, "reportContext"));
        report.addProperty("createTime", now());
        b.rows("reports").add(report);
        return ok();
    }

    // ---- comments ----

    private static String content(JsonObject p, String key) {
        String text = need(p, key, "评论内容不能为空");
        if (text.length() > 300) throw new Refusal("评论不能超过300字");
        return text;
    }

    private JsonObject comment(JsonObject me, JsonObject video, String text) {
        JsonObject comment = new JsonObject();
        comment.addProperty("commentId", b.newId());
        comment.addProperty("videoId", str(video, "videoId"));
        comment.addProperty("userId", str(me, "userId"));
        comment.addProperty("commentContent", text);
        comment.addProperty("createTime", now());
        comment.addProperty("isRead", "0");
        b.rows("comments").add(comment);
        return comment;
    }

    private JsonObject addComment(JsonObject p) {
        JsonObject me = b.me(p);
        JsonObject video = b.liveVideo(need(p, "videoId", "视频不存在"));
        JsonObject comment = comment(me, video, content(p, "commentContent"));
        if (!str(video, "userId").equals(str(me, "userId"))) {
            b.message(str(video, "userId"), "2", str(me, "nickName") + "评论了你的视频《" + str(video, "videoTitle") + "》");
        }
        return ok("data", pick(comment, "commentId"));
    }

    /** A reply: a comment on the video that names the answered comment's author and text. */
    private JsonObject addCommentReply(JsonObject p) {
        JsonObject me = b.me(p);
        JsonObject video = b.liveVideo(need(p, "videoId", "视频不存在"));
        String text = content(p, "replyContent");
        JsonObject answered = b.find("comments", "commentId", str(p, "commentId"));
        if (answered == null) throw new Refusal("该评论已被删除");
        JsonObject author = b.find("users", "userId", str(answered, "userId"));
        JsonObject comment = comment(me, video, text);
        comment.addProperty("replyCommentId", str(answered, "commentId"));
        comment.addProperty("replyUserId", str(answered, "userId"));
        comment.addProperty("replyUser", str(author, "nickName"));
        comment.addProperty("replyComment", str(answered, "commentContent"));
        if (!str(answered, "userId").equals(str(me, "userId"))) {
            b.message(str(answered, "userId"), "2", str(me, "nickName") + "回复了你的评论");
        }
        return ok("data", pick(comment, "commentId"));
    }

    /** A VideoComment (§3): the comment with its author's name and head. */
    JsonObject commentView(JsonObject comment) {
        JsonObject view = pick(comment, "commentId", "userId", "commentContent", "replyUser", "replyComment", "createTime");
        JsonObject author = b.find("users", "userId", str(comment, "userId"));
        view.addProperty("nickName", str(author, "nickName"));
        view.addProperty("headPortrait", str(author, "headPortrait"));
        return view;
    }

    private JsonObject getCommentList(JsonObject p) {
        String videoId = str(b.liveVideo(need(p, "videoId", "视频不存在")), "videoId");
        List<JsonObject> comments = b.select("comments", c -> str(c, "videoId").equals(videoId));
        newest(comments);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject comment : page(comments, p)) out.add(commentView(comment));
        JsonObject reply = ok("data", array(out));
        reply.addProperty("commentNum", comments.size());
        return reply;
    }

    private JsonObject deleteComment(JsonObject p) {
        String userId = str(b.me(p), "userId");
        JsonObject comment = b.find("comments", "commentId", need(p, "commentId", "评论不存在"));
        if (comment == null) throw new Refusal("评论不存在");
        if (!str(comment, "userId").equals(userId)) throw new Refusal("只能删除自己的评论");
        b.rows("comments").remove(comment);
        return ok();
    }

    // ---- danmaku ----

    private JsonObject addDanmaku(JsonObject p) {
        String userId = str(b.me(p), "userId");
        JsonObject video = b.liveVideo(need(p, "videoId", "视频不存在"));
        String content = need(p, "content", "弹幕内容不能为空");
        JsonObject danmaku = pick(p, "color", "model", "textSize", "playTime");
        danmaku.addProperty("danmakuId", b.newId());
        danmaku.addProperty("videoId", str(video, "videoId"));
        danmaku.addProperty("userId", userId);
        danmaku.addProperty("content", content);
        danmaku.addProperty("createTime", now());
        b.rows("danmaku").add(danmaku);
        return ok();
    }

    private JsonObject getDanmakuList(JsonObject p) {
        String videoId = need(p, "videoId", "视频不存在");
        List<JsonObject> list = b.select("danmaku", d -> str(d, "videoId").equals(videoId));
        list.sort(Comparator.comparingDouble(d -> dbl(d, "playTime")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : list) out.add(pick(d, "playTime", "color", "model", "textSize", "userId", "createTime", "content"));
        return ok("data", array(out));
    }
}
