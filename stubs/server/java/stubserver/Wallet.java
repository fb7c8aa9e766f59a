// Part of the local backend replacement (stubs/server): the wallet (withdrawal account and
// password, withdrawals, the ledger and its details), invitation rewards and tip orders.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import static stubserver.Backend.*;

/**
 * The ledger is the "records" table: traYype 0 income (like income, ranking and prize money of a
 * video in an activity, or an invitation reward), 1 withdrawal (transactionStatus "1" pending,
 * "2" done), 3 tip. Balances are strings with two decimals on the user: balanceCount (available),
 * freezeBalance (withdrawals pending), reserveBalance, grossuIncome (all income).
 */
class Wallet {

    private final Backend b;

    Wallet(Backend b) {
        this.b = b;
        b.on("setDrawInfo", this::setDrawInfo);
        b.on("validateDrawInfo", p -> {
            checkDrawInfo(b.me(p), p);
            return ok();
        });
        b.on("updateForgetDrawPwd", this::updateForgetDrawPwd);
        b.on("updateDrawPwd", this::updateDrawPwd);
        b.on("drawMoney", this::drawMoney);
        b.on("getDrawMoneyList", p -> childList(p, r -> str(r, "traYype").equals(str(p, "type").isEmpty() ? "1" : str(p, "type"))));
        b.on("getRecordList", p -> childList(p, r -> num(r, "traYype") != 1));
        b.on("getRecordDetails", this::getRecordDetails);
        b.on("getTransactionRecordList", this::getTransactionRecordList);
        b.on("getTransactionRecord", this::getTransactionRecord);
        b.on("getRewardList", this::getRewardList);
        b.on("updateReward", this::updateReward);
        b.on("getOrderStr", this::getOrderStr);
    }

    // ---- withdrawal account and password ----

    private JsonObject setDrawInfo(JsonObject p) {
        JsonObject user = b.me(p);
        if (!str(user, "zfbAccount").isEmpty() && !str(user, "realName").isEmpty() && !str(user, "idcard").isEmpty()) {
            throw new Refusal("支付宝账号只能设置一次，如要修改请联系客服");
        }
        for (String key : new String[]{"zfbAccount", "realName", "idcard"}) {
            user.addProperty(key, need(p, key, "请填写完整的提现信息"));
        }
        return ok("user", b.userView(user));
    }

    private static void checkDrawInfo(JsonObject user, JsonObject p) {
        if (str(user, "zfbAccount").isEmpty()) throw new Refusal("您还未设置提现账户");
        for (String key : new String[]{"zfbAccount", "realName", "idcard"}) {
            if (!str(p, key).trim().equalsIgnoreCase(str(user, key))) throw new Refusal("提现信息不正确");
        }
    }

    /** Sets the withdrawal password (also the first time) after the account details are confirmed. */
    private JsonObject updateForgetDrawPwd(JsonObject p) {
        JsonObject user = b.me(p);
        checkDrawInfo(user, p);
        user.addProperty("payPwd", need(p, "payPwd", "请输入提现密码").toLowerCase());
        return ok();
    }

    private JsonObject updateDrawPwd(JsonObject p) {
        JsonObject user = b.me(p);
        if (str(user, "payPwd").isEmpty()) throw new Refusal("您还未设置提现密码");
        if (!str(user, "payPwd").equalsIgnoreCase(str(p, "oldPwd"))) throw new Refusal("原提现密码错误");
        user.addProperty("payPwd", need(p, "payPwd", "请输入新的提现密码").toLowerCase());
        return ok();
    }

    // ---- withdrawals ----

    /**
     * A withdrawal (no screen calls it yet): userId, amount (or money/drawMoney), payPwd = MD5.
     * The amount leaves the balance at once and waits in freezeBalance; the fee (servicePrice)
     * is taken from it, so money = amount - fee reaches the Alipay account.
     */
    private JsonObject drawMoney(JsonObject p) {
        JsonObject user = b.me(p);
        if (str(user, "zfbAccount").isEmpty()) throw new Refusal("请先设置提现账户");
        if (str(user, "payPwd").isEmpty()) throw new Refusal("请先设置提现密码");
        double amount = 0;
        for (String key : new String[]{"amount", "money", "drawMoney"}) if (amount == 0) amount = dbl(p, key);
        if (amount <= 0) throw new Refusal("请输入提现金额");
        if (!str(user, "payPwd").equalsIgnoreCase(str(p, "payPwd"))) throw new Refusal("提现密码错误");
        double balance = dbl(user, "balanceCount");
        if (amount > balance + 1e-9) throw new Refusal("提现金额超过可用余额");
        double fee = dbl(user, "servicePrice");
        if (amount <= fee) throw new Refusal("提现金额需大于手续费" + money(fee) + "元");
        user.addProperty("balanceCount", money(balance - amount));
        user.addProperty("freezeBalance", money(dbl(user, "freezeBalance") + amount));
        JsonObject record = record(str(user, "userId"), 1, amount, "提现");
        record.addProperty("transactionStatus", "1");
        record.addProperty("serviceAmount", money(fee));
        JsonObject data = new JsonObject();
        data.addProperty("transactionRecordId", str(record, "transactionRecordId"));
        data.addProperty("drawMoney", amount);
        data.addProperty("money", amount - fee);
        data.addProperty("zfbAccount", str(user, "zfbAccount"));
        JsonObject reply = ok("data", data);
        reply.add("user", b.userView(user));
        return reply;
    }

    /** Adds a ledger row. */
    private JsonObject record(String userId, int traYype, double amount, String title) {
        JsonObject record = new JsonObject();
        record.addProperty("transactionRecordId", b.newId());
        record.addProperty("userId", userId);
        record.addProperty("traYype", traYype);
        record.addProperty("title", title);
        record.addProperty("countAmount", money(amount));
        record.addProperty("transactionAmount", money(amount));
        record.addProperty("transactionStatus", "2");
        record.addProperty("payType", "1");
        record.addProperty("createTime", now());
        record.addProperty("isDelete", "0");
        b.rows("records").add(record);
        return record;
    }

    // ---- ledger ----

    private List<JsonObject> records(JsonObject p, Predicate<JsonObject> test) {
        String userId = str(b.user(need(p, "userId", "请先登录")), "userId");
        List<JsonObject> records = b.select("records", r -> str(r, "userId").equals(userId) && test.test(r));
        newest(records);
        return page(records, p);
    }

    /** DrawMoneyChildInfo rows (§3). */
    private JsonObject childList(JsonObject p, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : records(p, test)) {
            JsonObject view = pick(r, "transactionRecordId", "userId", "videoId", "activityId", "createTime", "isDelete",
                    "payType", "paySource", "transactionStatus");
            view.addProperty("transactionType", str(r, "traYype"));
            view.addProperty("transactionAmount", dbl(r, "transactionAmount"));
            view.addProperty("countAmount", dbl(r, "countAmount"));
            out.add(view);
        }
        return ok("data", array(out));
    }

    private JsonObject getTransactionRecordList(JsonObject p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : records(p, r -> true)) {
            JsonObject view = pick(r, "transactionRecordId", "userId", "videoId", "activityId", "title", "countAmount",
                    "createTime", "receiveName");
            view.addProperty("traYype", num(r, "traYype"));
            JsonObject activity = b.find("activities", "activityId", str(r, "activityId"));
            view.addProperty("atcTitle", str(activity, "activityTitle"));
            view.addProperty("supName", str(activity, "supplierName"));
            out.add(view);
        }
        return ok("data", array(out));
    }

    private JsonObject getTransactionRecord(JsonObject p) {
        JsonObject r = b.find("records", "transactionRecordId", need(p, "transactionRecordId", "记录不存在"));
        if (r == null || (!str(p, "activityId").isEmpty() && !str(p, "activityId").equals(str(r, "activityId")))) {
            throw new Refusal("记录不存在");
        }
        JsonObject detail = pick(r, "transactionRecordId", "videoId", "createTime");
        for (String key : new String[]{"clickLikeNum", "goodOrder", "rowNum"}) detail.addProperty(key, num(r, key));
        detail.addProperty("transactionType", num(r, "traYype"));
        for (String key : new String[]{"rankingAmount", "rewardAmount", "transactionAmount"}) detail.addProperty(key, dbl(r, key));
        detail.addProperty("videoTitle", str(b.find("videos", "videoId", str(r, "videoId")), "videoTitle"));
        return ok("data", detail);
    }

    /** The income breakdown of a video in an activity. */
    private JsonObject getRecordDetails(JsonObject p) {
        String videoId = need(p, "videoId", "记录不存在"), activityId = str(p, "activityId");
        List<JsonObject> found = b.select("records", r -> str(r, "videoId").equals(videoId)
                && str(r, "activityId").equals(activityId) && num(r, "traYype") != 1);
        if (found.isEmpty()) throw new Refusal("记录不存在");
        JsonObject r = found.get(0);
        JsonObject detail = pick(r, "transactionRecordId", "videoId", "createTime", "clickLikeNum", "rowNum");
        detail.addProperty("transactionType", str(r, "traYype"));
        for (String key : new String[]{"rankingAmount", "rewardAmount", "transactionAmount"}) detail.addProperty(key, dbl(r, key));
        detail.addProperty("videoTitle", str(b.find("videos", "videoId", videoId), "videoTitle"));
        detail.addProperty("activityName", str(b.find("activities", "activityId", activityId), "activityTitle"));
        return ok("data", detail);
    }

    // ---- invitation rewards ----

    private JsonObject getRewardList(JsonObject p) {
        String userId = str(b.me(p), "userId");
        List<JsonObject> invitations = b.select("invitations", i -> str(i, "userId").equals(userId));
        newest(invitations);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject invitation : invitations) {
            JsonObject invitee = b.find("users", "userId", str(invitation, "inviteeId"));
            JsonObject view = pick(invitation, "invitationId", "createTime", "rewardAmount");
            view.addProperty("isReceive", num(invitation, "isReceive"));
            view.addProperty("userId", str(invitee, "userId"));
            view.addProperty("nickName", str(invitee, "nickName"));
            view.addProperty("headPortrait", str(invitee, "headPortrait"));
            out.add(view);
        }
        return ok("data", array(out));
    }

    /** Claims an invitation reward: it is credited to the balance and the ledger. */
    private JsonObject updateReward(JsonObject p) {
        JsonObject user = b.me(p);
        JsonObject invitation = b.find("invitations", "invitationId", need(p, "invitationId", "奖励不存在"));
        if (invitation == null || !str(invitation, "userId").equals(str(user, "userId"))) throw new Refusal("奖励不存在");
        if (num(invitation, "isReceive") == 1) throw new Refusal("该奖励已领取");
        invitation.addProperty("isReceive", 1);
        double amount = dbl(invitation, "rewardAmount");
        user.addProperty("balanceCount", money(dbl(user, "balanceCount") + amount));
        user.addProperty("grossuIncome", money(dbl(user, "grossuIncome") + amount));
        record(str(user, "userId"), 0, amount, "邀请奖励");
        return ok();
    }

    // ---- tips ----

    /** A tip order for Alipay; it stays unpaid here (the payment SDK is a stand-in that answers unpaid). */
    private JsonObject getOrderStr(JsonObject p) {
        JsonObject user = b.me(p);
        JsonObject video = b.liveVideo(need(p, "videoId", "视频不存在"));
        String receiver = str(p, "receiveUserId").isEmpty() ? str(video, "userId") : str(p, "receiveUserId");
        if (receiver.equals(str(user, "userId"))) throw new Refusal("不能打赏自己的视频");
        String price = str(p, "price");
        if (!Arrays.asList("5", "20", "50", "80", "100", "200").contains(price)) throw new Refusal("打赏金额不正确");
        JsonObject order = new JsonObject();
        order.addProperty("orderId", b.newId());
        order.addProperty("userId", str(user, "userId"));
        order.addProperty("receiveUserId", receiver);
        order.addProperty("videoId", str(video, "videoId"));
        order.addProperty("price", price);
        order.addProperty("status", "0");
        order.addProperty("createTime", now());
        b.rows("orders").add(order);
        String orderString = "app_id=2016000000000000&method=alipay.trade.app.pay&charset=utf-8&out_trade_no="
                + str(order, "orderId") + "&total_amount=" + price + ".00&subject=%E6%89%93%E8%B5%8F&sign_type=RSA2&sign=local";
        return ok("data", new com.google.gson.JsonPrimitive(orderString));
    }
}
