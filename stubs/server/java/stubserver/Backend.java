package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The backend's state, seeded from seed.json, and the endpoints of shared/API.md over it. Each
 * answer is the envelope the app reads: "result" "1" with the payload beside it, or another
 * result with a user-facing "description".
 */
public class Backend {

    private final JsonObject state;

    public Backend(JsonObject seed) {
        this.state = seed;
    }

    public static Backend seeded() {
        try (Reader reader = new InputStreamReader(Backend.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            return new Backend(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    /**
     * Answers one endpoint; null when there is no such endpoint.
     */
    public synchronized JsonObject call(String name, JsonObject p) {
        try {
            switch (name) {
                case "addVideoShare":
                    return increment(video(str(p, "videoId")), "shareNum");
                case "addClickCount":
                    return increment(video(str(p, "videoId")), "clickCount");
                case "validateDrawInfo":
                    return validateDrawInfo(p);
                default:
                    return null;
            }
        } catch (Refusal refusal) {
            JsonObject reply = new JsonObject();
            reply.addProperty("result", "0");
            reply.addProperty("description", refusal.getMessage());
            return reply;
        }
    }

    private JsonObject validateDrawInfo(JsonObject p) {
        JsonObject user = user(str(p, "userId"));
        for (String key : new String[]{"zfbAccount", "realName", "idcard"}) {
            if (!str(p, key).equals(str(user, key))) {
                throw new Refusal("提现信息不正确");
            }
        }
        return ok();
    }

    private JsonObject increment(JsonObject item, String key) {
        item.addProperty(key, item.get(key).getAsInt() + 1);
        return ok();
    }

    public synchronized JsonObject user(String userId) {
        JsonObject user = find("users", "userId", userId);
        if (user == null) throw new Refusal("用户不存在");
        return user;
    }

    public synchronized JsonObject video(String videoId) {
        JsonObject video = find("videos", "videoId", videoId);
        if (video == null) throw new Refusal("视频不存在");
        return video;
    }

    private JsonObject find(String table, String key, String id) {
        for (JsonElement row : state.getAsJsonArray(table)) {
            if (id.equals(str(row.getAsJsonObject(), key))) return row.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement value = o.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "1");
        return reply;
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
