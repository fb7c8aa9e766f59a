// Part of the local backend replacement (stubs/server): activities (lists by stage, ranking,
// search, detail, upload checks, collections), ads, the start page and clauses.
package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static stubserver.Backend.*;

class Activities {

    private final Backend b;

    Activities(Backend b) {
        this.b = b;
        // The seed gives activity times as day offsets from now, so every stage stays filled on any date.
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        for (JsonObject activity : b.rows("activities")) {
            if (activity.has("startDays")) {
                activity.addProperty("activityStartTime", now.plusDays(num(activity, "startDays")).format(TIME));
                activity.addProperty("activityEndTime", now.plusDays(num(activity, "endDays")).format(TIME));
            }
        }
        b.on("getActivityList", p -> list(p, a -> stateOf(a) == num(p, "type"), byPriority()));
        b.on("allActList", p -> list(p, a -> true,
                Comparator.comparingInt((JsonObject a) -> stateOf(a)).thenComparing(byPriority())));
        b.on("searchActivity", p -> list(p, a -> matches(str(p, "keyWord"), str(a, "activityTitle"),
                str(a, "activitySubTitle"), str(a, "supplierName")), byPriority()));
        b.on("getActivityRank", this::getActivityRank);
        b.on("getActivityDetail", p -> ok("data", view(activity(p), b.viewer(p))));
        b.on("verifyUpload", p -> {
            checkEntry(b, str(b.me(p), "userId"), str(p, "activityId"));
            return ok();
        });
        b.on("addActivityCollection", this::addCollection);
        b.on("deleteActivityCollection", this::deleteCollection);
        b.on("getActivityCollectionList", this::getActivityCollectionList);
        b.on("getAdvertisingList", this::getAdvertisingList);
        b.on("getStartPage", this::getStartPage);
        b.on("getClause", this::getClause);
    }

    private JsonObject activity(JsonObject p) {
        return b.activity(need(p, "activityId", "活动不存在"));
    }

    /** An ActivityInfo (§3) with its stage, counts and the viewer's entries and collection mark. */
    JsonObject view(JsonObject activity, String viewerId) {
        JsonObject view = pick(activity, "activityId", "activityTitle", "activitySubTitle", "activityProfile",
                "activityClause", "activityStartTime", "activityEndTime", "supplierId", "supplierName", "logo",
                "activityBanner", "eachAmount", "priority");
        String activityId = str(activity, "activityId");
        view.addProperty("activityState", stateOf(activity));
        view.addProperty("activityType", num(activity, "activityType"));
        view.addProperty("activityAmount", dbl(activity, "activityAmount"));
        view.addProperty("residualAmount", dbl(activity, "residualAmount"));
        List<JsonObject> videos = b.videos(v -> str(v, "activityId").equals(activityId) && num(v, "kind") == 0);
        int clicks = 0, mine = 0;
        for (JsonObject video : videos) {
            clicks += num(video, "clickCount");
            if (str(video, "userId").equals(viewerId)) mine++;
        }
        view.addProperty("clickCount", clicks);
        view.addProperty("videoCount", videos.size());
        view.addProperty("attendCount", mine);
        int collected = b.has("activityCollections", viewerId, "activityId", activityId) ? 1 : 0;
        view.addProperty("isCollection", collected);
        view.addProperty("isAttention", collected);
        return view;
    }

    private static Comparator<JsonObject> byPriority() {
        return Comparator.comparingInt((JsonObject a) -> -num(a, "priority"))
                .thenComparing(Comparator.comparing((JsonObject a) -> str(a, "activityStartTime")).reversed());
    }

    private List<JsonObject> views(List<JsonObject> activities, JsonObject p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject activity : activities) out.add(view(activity, b.viewer(p)));
        return out;
    }

    /** Activities passing the test, in order, paged, under "advertisingList" as the app reads them. */
    private JsonObject list(JsonObject p, Predicate<JsonObject> test, Comparator<JsonObject> order) {
        List<JsonObject> activities = b.select("activities", test);
        activities.sort(order);
        return ok("advertisingList", array(views(page(activities, p), p)));
    }

    /** Type 0 most popular (entries, then views), 1 biggest prize, 2 dog-food activities, 3 charity activities. */
    private JsonObject getActivityRank(JsonObject p) {
        String type = str(p, "type");
        Comparator<JsonObject> byAmount = Comparator.comparingDouble((JsonObject a) -> -dbl(a, "activityAmount"));
        if (type.equals("2") || type.equals("3")) {
            int kind = type.equals("2") ? 1 : 2;
            return list(p, a -> num(a, "activityType") == kind, byAmount);
        }
        if (type.equals("1")) return list(p, a -> true, byAmount);
        List<JsonObject> all = views(b.rows("activities"), p);
        all.sort(Comparator.comparingInt((JsonObject a) -> -num(a, "videoCount")).thenComparingInt(a -> -num(a, "clickCount")));
        return ok("advertisingList", array(page(all, p)));
    }

    /** The checks before an activity entry: the activity runs and the user is under its upload limit. */
    static JsonObject checkEntry(Backend b, String userId, String activityId) {
        if (activityId.isEmpty()) throw new Refusal("请选择活动");
        JsonObject activity = b.activity(activityId);
        int state = stateOf(activity);
        if (state == 1) throw new Refusal("活动尚未开始，暂时不能上传视频");
        if (state == 2) throw new Refusal("活动已结束，不能再上传视频");
        int limit = num(activity, "uploadLimit");
        if (limit > 0 && b.videos(v -> str(v, "activityId").equals(activityId) && str(v, "userId").equals(userId)).size() >= limit) {
            throw new Refusal("每个活动最多上传" + limit + "个视频，您已达到上限");
        }
        return activity;
    }

    private JsonObject addCollection(JsonObject p) {
        String userId = str(b.me(p), "userId");
        String activityId = str(activity(p), "activityId");
        if (!b.has("activityCollections", userId, "activityId", activityId)) {
            b.mark("activityCollections", userId, "activityId", activityId);
        }
        return ok();
    }

    private JsonObject deleteCollection(JsonObject p) {
        String userId = str(b.me(p), "userId");
        b.unmark("activityCollections", userId, "activityId", need(p, "activityId", "活动不存在"));
        return ok();
    }

    /** The user's collected activities, latest first, under "data" (unlike the other activity lists). */
    private JsonObject getActivityCollectionList(JsonObject p) {
        String userId = str(b.me(p), "userId");
        List<JsonObject> marks = b.select("activityCollections", c -> str(c, "userId").equals(userId));
        newest(marks);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject mark : marks) {
            JsonObject activity = b.find("activities", "activityId", str(mark, "activityId"));
            if (activity != null && matches(str(p, "keyWord"), str(activity, "activityTitle"))) out.add(view(activity, userId));
        }
        return ok("data", array(page(out, p)));
    }

    /** The banner ads of a type (0 home, 1 upcoming), by sortPosition; never null. */
    private JsonObject getAdvertisingList(JsonObject p) {
        String type = str(p, "type").isEmpty() ? "0" : str(p, "type");
        List<JsonObject> ads = b.select("ads", a -> str(a, "type").equals(type) && !str(a, "isDelete").equals("1"));
        ads.sort(Comparator.comparingInt(a -> num(a, "sortPosition")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ad : ads) {
            JsonObject view = pick(ad, "advertisingId", "title", "advertisingUrl", "sortPosition", "supplierId",
                    "isDelete", "createTime", "advertisingDetail", "activityId");
            JsonObject activity = b.find("activities", "activityId", str(ad, "activityId"));
            view.addProperty("activityState", activity == null ? "" : String.valueOf(stateOf(activity)));
            out.add(view);
        }
        return ok("advertisingList", array(out));
    }

    /** The current start page (the last one in the table), or data null when there is none. */
    private JsonObject getStartPage(JsonObject p) {
        List<JsonObject> pages = b.select("startPages", s -> !str(s, "isDelete").equals("1"));
        if (pages.isEmpty()) return ok("data", null);
        return ok("data", pick(pages.get(pages.size() - 1), "startPageUrl", "startPageLink", "activityId"));
    }

    /** Clause text by type: 0 注册条款, 1 举报规范, 2 关于我们, 3 视频审核条例, 4 收入结算规则. */
    private JsonObject getClause(JsonObject p) {
        JsonObject clause = b.find("clauses", "type", str(p, "type"));
        if (clause == null) throw new Refusal("暂无相关条款");
        return ok("clauseInfo", pick(clause, "type", "clauseContent"));
    }
}
