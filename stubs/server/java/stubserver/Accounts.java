// Part of the local backend replacement (stubs/server): accounts (check codes, register, login,
// passwords, profile) and people (follows, fans, the ranking).
package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Backend.*;

class Accounts {

    /** A check code stays valid this long after getCheckNum. */
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    private final Backend b;
    private final SecureRandom random = new SecureRandom();
    /** "phone/type" → {code, issued millis}; a code is used up by the request it lets through. */
    private final Map<String, Object[]> codes = new HashMap<>();
    /** phone → the last code issued to it, whatever the type (what the user reads in the SMS). */
    final Map<String, String> lastCode = new HashMap<>();

    Accounts(Backend b) {
        this.b = b;
        b.on("getCheckNum", this::getCheckNum);
        b.on("regist", this::regist);
        b.on("login", this::login);
        b.on("logout", p -> ok());
        b.on("updatePwd", this::updatePwd);
        b.on("updateUserPwd", this::updateUserPwd);
        b.on("updateUserInfo", this::updateUserInfo);
        b.on("getUserInfo", p -> ok("user", b.userView(b.user(need(p, "userId", "请先登录")))));
        b.on("getOtherInfo", p -> ok("data", b.personView(b.user(need(p, "otherId", "用户不存在")), b.viewer(p))));
        b.on("addFriend", this::addFriend);
        b.on("deleteFriend", this::deleteFriend);
        b.on("friendList", this::friendList);
        b.on("fansList", this::fansList);
        b.on("personRankList", this::personRankList);
    }

    // ---- check codes ----

    private JsonObject getCheckNum(JsonObject p) {
        String phone = phone(p);
        String type = str(p, "type");
        if (type.equals("1") && b.userByPhone(phone) != null) throw new Refusal("该手机号已注册");
        if (type.equals("2") && b.userByPhone(phone) == null) throw new Refusal("该手机号未注册");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone + "/" + type, new Object[]{code, System.currentTimeMillis()});
        lastCode.put(phone, code);
        return ok();
    }

    /** Checks and uses up the code issued to phone for type. */
    private void useCode(String phone, String type, JsonObject p) {
        String given = need(p, "checkNumber", "请输入验证码");
        Object[] issued = codes.get(phone + "/" + type);
        if (issued == null) throw new Refusal("请先获取验证码");
        if (System.currentTimeMillis() - (Long) issued[1] > CODE_LIFETIME_MS) throw new Refusal("验证码已过期，请重新获取");
        if (!issued[0].equals(given)) throw new Refusal("验证码错误");
        codes.remove(phone + "/" + type);
    }

    private static String phone(JsonObject p) {
        String phone = need(p, "phone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw new Refusal("手机号格式不正确");
        return phone;
    }

    private static String password(JsonObject p, String key, String message) {
        return need(p, key, message).toLowerCase();
    }

    // ---- accounts ----

    private JsonObject regist(JsonObject p) {
        String phone = phone(p);
        if (b.userByPhone(phone) != null) throw new Refusal("该手机号已注册");
        String password = password(p, "password", "请输入密码");
        useCode(phone, "1", p);
        JsonObject user = new JsonObject();
        String userId = b.newId();
        user.addProperty("userId", userId);
        user.addProperty("account", String.valueOf(100000 + Long.parseLong(userId)));
        user.addProperty("phone", phone);
        user.addProperty("password", password);
        user.addProperty("nickName", "用户" + phone.substring(7));
        user.addProperty("sex", "2");
        user.addProperty("createTime", now());
        for (String key : new String[]{"headPortrait", "realName", "idcard", "wxAccount", "zfbAccount", "profession",
                "profiles", "birthday", "payPwd"}) {
            user.addProperty(key, "");
        }
        user.addProperty("area", str(p, "area"));
        for (String key : new String[]{"balanceCount", "reserveBalance", "freezeBalance", "grossuIncome"}) {
            user.addProperty(key, "0.00");
        }
        user.addProperty("servicePrice", "1.0");
        user.addProperty("phoneName", str(p, "phoneName"));
        // The app sends this key with a trailing space (RegisterActivity.java:128).
        user.addProperty("serialNumber", str(p, "serialNumber ").isEmpty() ? str(p, "serialNumber") : str(p, "serialNumber "));
        b.rows("users").add(user);
        recount(userId);
        return ok("data", b.userView(user));
    }

    private JsonObject login(JsonObject p) {
        String phone = need(p, "phone", "请输入手机号");
        String password = password(p, "password", "请输入密码");
        JsonObject user = b.userByPhone(phone);
        if (user == null) throw new Refusal("该手机号未注册");
        if (!str(user, "password").equalsIgnoreCase(password)) throw new Refusal("密码错误");
        user.addProperty("serialNumber", str(p, "serialNumber"));
        return ok("user", b.userView(user));
    }

    private JsonObject updatePwd(JsonObject p) {
        JsonObject user = b.me(p);
        if (!str(user, "password").equalsIgnoreCase(str(p, "password"))) throw new Refusal("原密码错误");
        user.addProperty("password", password(p, "newPassword", "请输入新密码"));
        return ok();
    }

    private JsonObject updateUserPwd(JsonObject p) {
        String phone = phone(p);
        JsonObject user = b.userByPhone(phone);
        if (user == null) throw new Refusal("该手机号未注册");
        String password = password(p, "password", "请输入新密码");
        useCode(phone, "2", p);
        user.addProperty("password", password);
        return ok();
    }

    /** Takes the whole UserInfo the app sends but changes only the profile fields a user edits. */
    private JsonObject updateUserInfo(JsonObject p) {
        JsonObject user = b.me(p);
        if (p.has("nickName") && str(p, "nickName").trim().isEmpty()) throw new Refusal("昵称不能为空");
        for (String key : new String[]{"nickName", "sex", "birthday", "area", "profiles", "profession", "headPortrait"}) {
            if (p.has(key) && !p.get(key).isJsonNull()) user.addProperty(key, str(p, key).trim());
        }
        return ok("user", b.userView(user));
    }

    // ---- people ----

    /** Recomputes the stored counts of a user: follows, fans, likes received, videos. */
    void recount(String userId) {
        JsonObject user = b.find("users", "userId", userId);
        if (user == null) return;
        List<JsonObject> videos = b.videos(v -> str(v, "userId").equals(userId));
        int likes = 0;
        for (JsonObject video : videos) likes += num(video, "clickLikeNum");
        user.addProperty("followNum", b.select("follows", f -> str(f, "userId").equals(userId)).size());
        user.addProperty("fansNum", b.select("follows", f -> str(f, "contactId").equals(userId)).size());
        user.addProperty("greatNumber", likes);
        user.addProperty("totalNumber", videos.size());
    }

    private JsonObject addFriend(JsonObject p) {
        JsonObject me = b.me(p);
        String userId = str(me, "userId");
        JsonObject other = b.user(need(p, "contactId", "用户不存在"));
        String contactId = str(other, "userId");
        if (userId.equals(contactId)) throw new Refusal("不能关注自己");
        if (b.isFriend(userId, contactId) == 0) {
            b.mark("follows", userId, "contactId", contactId);
            b.message(contactId, "1", str(me, "nickName") + "关注了你");
        }
        recount(userId);
        recount(contactId);
        return ok();
    }

    private JsonObject deleteFriend(JsonObject p) {
        String userId = str(b.me(p), "userId");
        String contactId = need(p, "contactId", "用户不存在");
        b.unmark("follows", userId, "contactId", contactId);
        recount(userId);
        recount(contactId);
        return ok();
    }

    /** The users that userId follows, latest first, filtered by nickName. No paging. */
    private JsonObject friendList(JsonObject p) {
        String userId = str(b.user(need(p, "userId", "请先登录")), "userId");
        List<JsonObject> follows = b.select("follows", f -> str(f, "userId").equals(userId));
        newest(follows);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject follow : follows) {
            JsonObject other = b.find("users", "userId", str(follow, "contactId"));
            if (other != null && matches(str(p, "keyWord"), str(other, "nickName"))) out.add(b.personView(other, userId));
        }
        return ok("data", array(out));
    }

    /** The users following userId, latest first, filtered by nickName; isFriend relative to userId. */
    private JsonObject fansList(JsonObject p) {
        String userId = str(b.user(need(p, "userId", "请先登录")), "userId");
        List<JsonObject> follows = b.select("follows", f -> str(f, "contactId").equals(userId));
        newest(follows);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject follow : follows) {
            JsonObject other = b.find("users", "userId", str(follow, "userId"));
            if (other != null && matches(str(p, "keyWord"), str(other, "nickName"))) out.add(b.personView(other, userId));
        }
        return ok("data", array(page(out, p)));
    }

    /**
     * The user ranking: by total income (type 1: by likes received), filtered by nickName or
     * account, at most 100 rows; isFriend relative to the viewer.
     */
    private JsonObject personRankList(JsonObject p) {
        String viewerId = b.viewer(p);
        List<JsonObject> users = b.select("users", u -> matches(str(p, "keyWord"), str(u, "nickName"), str(u, "account")));
        Comparator<JsonObject> byIncome = Comparator.comparingDouble(u -> dbl(u, "grossuIncome"));
        Comparator<JsonObject> byLikes = Comparator.comparingInt(u -> num(u, "greatNumber"));
        users.sort(str(p, "type").equals("1") ? byLikes.thenComparing(byIncome).reversed() : byIncome.thenComparing(byLikes).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject user : users.subList(0, Math.min(100, users.size()))) out.add(b.personView(user, viewerId));
        return ok("data", array(page(out, p)));
    }
}
