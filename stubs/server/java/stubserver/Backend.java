// Part of the local backend replacement (stubs/server): the in-memory state and the helpers
// every area of the API shares.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The backend's state, seeded from seed.json, and the endpoints of shared/API.md over it. State
 * is a set of tables (lists of JSON rows) held in memory; the areas (Accounts, Videos,
 * Activities, Messages, Wallet, Files) register their endpoints here. Each answer is the
 * envelope the app reads: "result" "1" with the payload beside it, or another result with a
 * user-facing "description".
 */
public class Backend {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A JSON endpoint: paramData in, reply out. */
    interface Endpoint {
        JsonObject answer(JsonObject p);
    }

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private long seq = 1000;
    /** Where this server is reachable without the proxy (the update download); set by StubServer. */
    String selfUrl = "http://127.0.0.1";
    final Files files;
    final Accounts accounts;

    public Backend(JsonObject seed) {
        for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : table.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
            tables.put(table.getKey(), rows);
        }
        for (List<JsonObject> rows : tables.values()) {
            for (JsonObject row : rows) {
                for (Map.Entry<String, JsonElement> field : row.entrySet()) {
                    if (field.getKey().endsWith("Id") && field.getValue().isJsonPrimitive()
                            && field.getValue().getAsString().matches("\\d{1,12}")) {
                        seq = Math.max(seq, Long.parseLong(field.getValue().getAsString()));
                    }
                }
            }
        }
        accounts = new Accounts(this);
        new Videos(this);
        new Activities(this);
        new Messages(this);
        new Wallet(this);
        files = new Files(this);
        for (JsonObject user : rows("users")) accounts.recount(str(user, "userId"));
    }

    public static Backend seeded() {
        try (Reader reader = new InputStreamReader(Backend.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            return new Backend(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /**
     * Answers one endpoint; null when there is no such endpoint.
     */
    public synchronized JsonObject call(String name, JsonObject p) {
        Endpoint endpoint = endpoints.get(name);
        if (endpoint == null) return null;
        try {
            return endpoint.answer(p == null ? new JsonObject() : p);
        } catch (Refusal refusal) {
            JsonObject reply = new JsonObject();
            reply.addProperty("result", "0");
            reply.addProperty("description", refusal.getMessage());
            return reply;
        }
    }

    // ---- what tests read (live rows: changes made through the API show here) ----

    public synchronized JsonObject user(String userId) {
        JsonObject user = find("users", "userId", userId);
        if (user == null) throw new Refusal("用户不存在");
        return user;
    }

    /** The video's row; a deleted one is still here, marked "deleted": true. */
    public synchronized JsonObject video(String videoId) {
        JsonObject video = find("videos", "videoId", videoId);
        if (video == null) throw new Refusal("视频不存在");
        return video;
    }

    public synchronized JsonObject activity(String activityId) {
        JsonObject activity = find("activities", "activityId", activityId);
        if (activity == null) throw new Refusal("活动不存在");
        activity.addProperty("activityState", stateOf(activity));
        return activity;
    }

    /** The user with this phone, or null. */
    public synchronized JsonObject userByPhone(String phone) {
        return find("users", "phone", phone);
    }

    /** The last check code issued for the phone (any type), as the user reads it in the SMS; null if none. */
    public synchronized String checkCode(String phone) {
        return accounts.lastCode.get(phone);
    }

    /** The live rows of a table (users, videos, comments, follows, records, messages ...). */
    public synchronized List<JsonObject> table(String name) {
        return rows(name);
    }

    /** Publishes a new app version: getAppVersion answers it and its package is served. */
    public synchronized void publishVersion(String appVersionNum, String appVersionName, String cpmpelUp) {
        files.publishVersion(appVersionNum, appVersionName, cpmpelUp);
    }

    /** The stored bytes of an uploaded or seeded file, or null. */
    public byte[] file(String key) {
        Files.Stored stored = files.get(key);
        return stored == null ? null : stored.bytes;
    }

    // ---- tables ----

    Iterable<List<JsonObject>> allTables() {
        return tables.values();
    }

    List<JsonObject> rows(String table) {
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    JsonObject find(String table, String key, String value) {
        for (JsonObject row : rows(table)) {
            if (value.equals(str(row, key))) return row;
        }
        return null;
    }

    List<JsonObject> select(String table, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows(table)) if (test.test(row)) out.add(row);
        return out;
    }

    /** A video that is not deleted, or a refusal. */
    JsonObject liveVideo(String videoId) {
        JsonObject video = video(videoId);
        if (bool(video, "deleted")) throw new Refusal("视频不存在");
        return video;
    }

    String newId() {
        return String.valueOf(++seq);
    }

    // ---- parameters ----

    static String str(JsonObject o, String key) {
        JsonElement value = o == null ? null : o.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    static int num(JsonObject o, String key) {
        return (int) dbl(o, key);
    }

    static double dbl(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement value = o.get(key);
        return value != null && value.isJsonPrimitive() && (value.getAsString().equals("true") || value.getAsString().equals("1"));
    }

    /** A non-empty parameter, or a refusal with the message. */
    static String need(JsonObject p, String key, String message) {
        String value = str(p, key).trim();
        if (value.isEmpty()) throw new Refusal(message);
        return value;
    }

    static boolean guest(String userId) {
        return userId == null || userId.isEmpty() || userId.equals("null");
    }

    /** The logged-in user named by p.userId; a guest is refused. */
    JsonObject me(JsonObject p) {
        String userId = str(p, "userId");
        if (guest(userId)) throw new Refusal("请先登录");
        return user(userId);
    }

    /** p.userId when it names a user, else "" (a guest). */
    String viewer(JsonObject p) {
        String userId = str(p, "userId");
        return !guest(userId) && find("users", "userId", userId) != null ? userId : "";
    }

    static boolean matches(String keyWord, String... texts) {
        String key = keyWord.trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) return true;
        for (String text : texts) if (text != null && text.toLowerCase(Locale.ROOT).contains(key)) return true;
        return false;
    }

    // ---- replies ----

    static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "1");
        return reply;
    }

    static JsonObject ok(String key, JsonElement value) {
        JsonObject reply = ok();
        reply.add(key, value);
        return reply;
    }

    /** Items [page*size, page*size+size) of the list; page is 0-based, size 20 by default. */
    static <T> List<T> page(List<T> items, JsonObject p) {
        int size = str(p, "size").isEmpty() ? 20 : Math.max(0, num(p, "size"));
        int from = Math.max(0, num(p, "page")) * size;
        return items.subList(Math.min(from, items.size()), Math.min(from + size, items.size()));
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) array.add(item);
        return array;
    }

    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            JsonElement value = from.get(key);
            out.add(key, value == null || value.isJsonNull() ? new com.google.gson.JsonPrimitive("") : value.deepCopy());
        }
        return out;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    static Comparator<JsonObject> newestFirst() {
        return Comparator.comparing((JsonObject row) -> str(row, "createTime")).reversed();
    }

    /** Sorts rows newest first; rows of the same second keep the later-added first. */
    static void newest(List<JsonObject> rows) {
        Collections.reverse(rows);
        rows.sort(newestFirst());
    }

    // ---- shared views ----

    static final String[] USER_FIELDS = {"userId", "account", "nickName", "sex", "headPortrait", "createTime",
            "realName", "idcard", "wxAccount", "zfbAccount", "phone", "profession", "profiles", "area", "birthday",
            "balanceCount", "reserveBalance", "freezeBalance", "grossuIncome", "servicePrice"};
    static final String[] COUNTS = {"followNum", "fansNum", "greatNumber", "totalNumber"};

    /** A UserInfo (§3): the user's own view, with no password. */
    JsonObject userView(JsonObject user) {
        JsonObject view = pick(user, USER_FIELDS);
        for (String count : COUNTS) view.addProperty(count, num(user, count));
        return view;
    }

    /** A PersonRankInfo (§3), isFriend relative to the viewer (2 = the viewer). */
    JsonObject personView(JsonObject user, String viewerId) {
        JsonObject view = pick(user, "userId", "nickName", "sex", "headPortrait", "profiles", "area", "birthday",
                "balanceCount", "reserveBalance", "freezeBalance");
        for (String count : COUNTS) view.addProperty(count, num(user, count));
        view.addProperty("isFriend", isFriend(viewerId, str(user, "userId")));
        return view;
    }

    int isFriend(String viewerId, String otherId) {
        if (viewerId.equals(otherId)) return 2;
        return has("follows", viewerId, "contactId", otherId) ? 1 : 0;
    }

    boolean has(String table, String userId, String key, String id) {
        for (JsonObject row : rows(table)) {
            if (str(row, "userId").equals(userId) && str(row, key).equals(id)) return true;
        }
        return false;
    }

    /** Records that the user marked the item (a like, a collection or a follow), now. */
    void mark(String table, String userId, String key, String id) {
        JsonObject mark = new JsonObject();
        mark.addProperty("userId", userId);
        mark.addProperty(key, id);
        mark.addProperty("createTime", now());
        rows(table).add(mark);
    }

    void unmark(String table, String userId, String key, String id) {
        rows(table).removeIf(row -> str(row, "userId").equals(userId) && str(row, key).equals(id));
    }

    /** Visible videos (not deleted) passing the test. */
    List<JsonObject> videos(Predicate<JsonObject> test) {
        return select("videos", v -> !bool(v, "deleted") && test.test(v));
    }

    /** A MineVideoInfo (§3): the video with its uploader, activity and the viewer's like/follow state. */
    JsonObject videoView(JsonObject video, String viewerId) {
        JsonObject view = pick(video, "videoId", "userId", "videoTitle", "videoUrl", "videoCoverUrl", "createTime", "videoGrade");
        for (String count : new String[]{"clickCount", "clickLikeNum", "shareNum"}) view.addProperty(count, num(video, count));
        double likeAmount = dbl(video, "likeAmount"), goodAmount = dbl(video, "goodAmount");
        view.addProperty("likeAmount", likeAmount);
        view.addProperty("goodAmount", goodAmount);
        view.addProperty("amountMoney", money(likeAmount + goodAmount));
        view.addProperty("proceeds", money(likeAmount + goodAmount));
        JsonObject owner = find("users", "userId", str(video, "userId"));
        view.addProperty("nickName", str(owner, "nickName"));
        view.addProperty("headPortrait", str(owner, "headPortrait"));
        JsonObject activity = find("activities", "activityId", str(video, "activityId"));
        view.addProperty("activityId", str(video, "activityId"));
        view.addProperty("activityTitle", str(activity, "activityTitle"));
        view.addProperty("activityState", activity == null ? 0 : stateOf(activity));
        view.addProperty("isLike", has("likes", viewerId, "videoId", str(video, "videoId")) ? 1 : 0);
        view.addProperty("isFriend", viewerId.isEmpty() ? 0 : isFriend(viewerId, str(video, "userId")));
        return view;
    }

    List<JsonObject> videoViews(List<JsonObject> videos, String viewerId) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject video : videos) views.add(videoView(video, viewerId));
        return views;
    }

    /** Activity stage from its times: 0 running, 1 not started, 2 ended. */
    static int stateOf(JsonObject activity) {
        String now = now();
        if (now.compareTo(str(activity, "activityStartTime")) < 0) return 1;
        if (now.compareTo(str(activity, "activityEndTime")) >= 0) return 2;
        return 0;
    }

    /** Adds a system message for the user (messageType 0 system, 1 new fan, 2 comment). */
    void message(String userId, String messageType, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("messageId", newId());
        message.addProperty("userId", userId);
        message.addProperty("messageType", messageType);
        message.addProperty("messageContext", text);
        message.addProperty("createTime", now());
        message.addProperty("isDelete", "0");
        message.addProperty("isRead", "0");
        rows("messages").add(message);
    }

    /**
     * A refusal the app shows: result "0" with this message as description.
     */
    static class Refusal extends RuntimeException {
        Refusal(String description) {
            super(description);
        }
    }
}
