/*
 * Robolectric tests of the refusal and edge paths behind the wallet, comments-on-me and
 * notification screens: bad withdrawal amounts and passwords, bad reply texts, a user with no
 * Alipay account, ledger rows without a detail, an empty record list, month groups with no time,
 * and switches kept only on the phone. Most tests log a user in and open a screen either by Intent
 * or through the screen's own static start method via startAs, and several then check that the
 * stub backend was left unchanged. Waits use idleUntil; one test calls the adapters' compareList
 * directly with no screen.
 */
package com.alremex.adwarego.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alremex.adwarego.AppLauncher;
import com.alremex.adwarego.Jobs;
import com.alremex.adwarego.R;
import com.alremex.adwarego.StubServerRule;
import com.alremex.adwarego.common.EditAlipayActivity;
import com.alremex.adwarego.entity.DrawMoneyGroupInfo;
import com.alremex.adwarego.mine.wallet.adapter.DrawMoneyAdapter;
import com.alremex.adwarego.mine.wallet.adapter.IncomeAdapter;
import com.alremex.adwarego.widget.pinnedheaderlistview.MySectionedBaseAdapter;
import com.alremex.adwarego.mine.wallet.MineDrawActivity;
import com.alremex.adwarego.mine.wallet.MineDrawMoneyListActivity;
import com.alremex.adwarego.mine.wallet.MineDrawSetActivity;
import com.alremex.adwarego.mine.wallet.MineIncAndExpFormAct;
import com.alremex.adwarego.mine.wallet.MineIncomeListActivity;
import com.alremex.adwarego.tools.SPUtils;
import com.alremex.adwarego.video.PlayActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static com.alremex.adwarego.StubServerRule.idleUntil;
import static com.alremex.adwarego.mine.MineScreens.rowViews;
import static com.alremex.adwarego.mine.MineScreens.rows;
import static com.alremex.adwarego.AppLauncher.tap;
import static com.alremex.adwarego.mine.MineScreens.tapInDialog;
import static com.alremex.adwarego.mine.MineScreens.views;
import static com.alremex.adwarego.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules, branches and refusals that the wallet, the comments on me and the notification
 * settings rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletRulesTest {

    /**
     * Each test method gets its own rule, as JUnit builds a fresh test instance per method.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** Logged in as the user, runs the app's own start of a screen and opens that screen. */
    private Activity startAs(String userId, Runnable start) throws Exception {
        // Logging in first makes the screen load as that user; the start method's Intent is
        // recorded by Robolectric, taken with getNextStartedActivity and opened by
        // AppLauncher.open.
        Jobs.logIn(stub.server, userId);
        start.run();
        return AppLauncher.open(shadowOf(Jobs.app()).getNextStartedActivity());
    }

    @Test
    public void withdrawalRefusesBadAmountsAndAWrongPasswordAndKeepsTheBalance() throws Exception {
        Activity draw = startAs("1", MineDrawActivity::start);
        EditText money = (EditText) draw.findViewById(R.id.edit_money);
        // Three amounts refused before any password is asked: empty, above the 1000 cap for one
        // withdrawal, and 200, above the 111.50 balance; each assertion message is the amount
        // tried.
        String[][] refused = {{"", "请输入提现金额"}, {"1001", "提现金额需大于0元，且单笔不超过1000元"},
                {"200", "提现金额超过可用余额"}};
        for (String[] amount : refused) {
            money.setText(amount[0]);
            Jobs.click(draw.getWindow().getDecorView(), R.id.btn_draw);
            assertEquals(amount[0], amount[1], Jobs.toast());
        }
        // No password pad was shown for any of the three, so these checks happen before the
        // dialog.
        assertNull("no password asked", ShadowDialog.getLatestDialog());

        // 100 is a valid amount, so the pad opens; the wrong-password toast comes only after the
        // password is checked, hence the wait.
        money.setText("100");
        Jobs.click(draw.getWindow().getDecorView(), R.id.btn_draw);
        MineScreens.typePassword("123456");
        idleUntil(() -> "提现密码错误".equals(Jobs.toast()));
        // 1 passes the amount checks and uses the right password, but is refused because it does
        // not exceed the 1.00 fee.
        money.setText("1");
        Jobs.click(draw.getWindow().getDecorView(), R.id.btn_draw);
        MineScreens.typePassword("888888");
        idleUntil(() -> "提现金额需大于手续费1.00元".equals(Jobs.toast()));
        // Neither attempt changed the balance or added a ledger row, and no success screen was
        // started.
        assertEquals("111.50", stub.server.backend.user("1").get("balanceCount").getAsString());
        assertEquals(5, stub.server.backend.table("records").size());
        assertNull(shadowOf(draw).getNextStartedActivity());
    }

    @Test
    public void replyRefusesAnEmptyOrOverlongTextAndTheOtherChoicePlaysTheVideo() throws Exception {
        // User 1's list starts with one comment, the row every reply attempt is made on.
        Activity comments = startAs("1", MineCommentMsgActivity::start);
        ListView list = (ListView) comments.findViewById(R.id.system_listview);
        idleUntil(() -> rows(list).size() == 1);
        // An empty text and a 301-character one are refused; new String(new char[301]) gives 301
        // NUL characters, each then replaced by 好.
        String[][] refused = {{"", "您还未填写评论"}, {new String(new char[301]).replace('\0', '好'), "评论字数过多"}};
        for (String[] reply : refused) {
            rowViews(list).get(0).findViewById(R.id.layout_msg).performClick();
            tapInDialog(R.id.txt_reply);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_content)).setText(reply[0]);
            tapInDialog(R.id.btn_send);
            assertEquals(reply[1], Jobs.toast());
        }
        // After AppLauncher.run(500) the comments table must hold 4 rows, so neither refused reply
        // reached the server.
        AppLauncher.run(500);
        assertEquals(4, stub.server.backend.table("comments").size());

        // The video image's dialog offers txt_tovideo, which must start PlayActivity; the Intent
        // is read from Robolectric's record of started activities.
        rowViews(list).get(0).findViewById(R.id.img_video).performClick();
        tapInDialog(R.id.txt_tovideo);
        Intent play = shadowOf(comments).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
    }

    @Test
    public void withoutAnAlipayAccountBothAccountScreensOpenTheBinding() throws Exception {
        // User 2 has no Alipay account, so the account screen shows 未绑定 and the bind row opens the
        // binding screen instead of the refusal dialog.
        Jobs.logIn(stub.server, "2");
        Activity account = AppLauncher.open(new Intent(Jobs.app(), MineAccountActivity.class));
        assertEquals("未绑定", text(account, R.id.txt_zfb));
        assertEquals(EditAlipayActivity.class, tap(account, R.id.layout_bind).getClass());

        // For the same user the edit button of the withdrawal settings leads to the same binding
        // screen.
        assertEquals(EditAlipayActivity.class, tap(startAs("2", MineDrawSetActivity::start), R.id.btn_edit).getClass());
    }

    @Test
    public void ledgerRowsWithoutAVideoOpenNoDetail() throws Exception {
        Jobs.logIn(stub.server, "1");
        Activity income = AppLauncher.open(new Intent(Jobs.app(), MineIncomeListActivity.class));
        ListView list = (ListView) income.findViewById(R.id.pinned_listview);
        // Waits for all 5 rows, month headers included, before picking the 5.00 record by its
        // text.
        idleUntil(() -> rows(list).size() == 5);
        rowViews(list).get(rows(list).indexOf("收入 已存入可用余额 ¥5.00 3月20日 10:00")).performClick();
        // The tap still starts the next screen, which then shows 记录不存在 instead of a detail.
        AppLauncher.next(income, 5000);
        idleUntil(() -> "记录不存在".equals(Jobs.toast()));

        Activity statement = AppLauncher.open(new Intent(Jobs.app(), MineIncAndExpFormAct.class));
        // The statement shows 3 rows for user 1; the first, the tip from 小红, starts nothing when
        // clicked.
        idleUntil(() -> views(statement.getWindow().getDecorView(), R.id.layout_inc).size() == 3);
        assertEquals("小红的打赏", text(statement, R.id.item_name));
        views(statement.getWindow().getDecorView(), R.id.layout_inc).get(0).performClick();
        assertNull(shadowOf(statement).getNextStartedActivity());
    }

    @Test
    public void emptyWithdrawalRecordsShowNoGroupAndNoFooter() throws Exception {
        // User 2's list loads empty: no month group appears, and the footer, though it reads
        // 没有更多了, is hidden.
        Jobs.logIn(stub.server, "2");
        Activity records = AppLauncher.open(new Intent(Jobs.app(), MineDrawMoneyListActivity.class));
        ListView list = (ListView) records.findViewById(R.id.pinned_listview);
        TextView footer = (TextView) records.findViewById(R.id.get_more_text);
        idleUntil(() -> footer.getText().toString().equals("没有更多了"));
        assertTrue(rows(list).isEmpty());
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void monthGroupsWithoutATimeSortFirst() {
        // Both adapters are built with empty maps and checked the same way, through the
        // MySectionedBaseAdapter type.
        for (MySectionedBaseAdapter<DrawMoneyGroupInfo, ?> adapter : Arrays.asList(
                new DrawMoneyAdapter(new HashMap<>()), new IncomeAdapter(new HashMap<>()))) {
            ArrayList<DrawMoneyGroupInfo> groups = new ArrayList<>();
            // Groups go in out of order, one with a null time; the same list is read afterwards,
            // so compareList must sort it in place.
            for (String time : new String[]{"2026年03月", null, "2025年12月"}) {
                DrawMoneyGroupInfo group = new DrawMoneyGroupInfo();
                group.time = time;
                groups.add(group);
            }
            adapter.compareList(groups);
            // Expected order: the null time first, then oldest to newest, 2025年12月 before
            // 2026年03月.
            assertEquals(Arrays.asList(null, "2025年12月", "2026年03月"),
                    Arrays.asList(groups.get(0).time, groups.get(1).time, groups.get(2).time));
        }
    }

    @Test
    public void soundAndVibrateStayOnThePhoneWhileTheServerKeepsItsSwitches() throws Exception {
        Jobs.logIn(stub.server, "1");
        Activity notify = AppLauncher.open(new Intent(Jobs.app(), MineSetNotifyActivity.class));
        // AppLauncher.run(1000) lets the screen load before the clicks and lets any save finish
        // after them.
        AppLauncher.run(1000);
        Jobs.click(notify.getWindow().getDecorView(), R.id.switch_notify_sound);
        Jobs.click(notify.getWindow().getDecorView(), R.id.switch_notify_vibrate);
        AppLauncher.run(1000);
        // With defaults of true, these pass only if the clicks stored false on the phone.
        assertFalse(SPUtils.get(notify, "sp_notify_sound", true));
        assertFalse(SPUtils.get(notify, "sp_notify_vibrate", true));
        JsonObject p = new JsonObject();
        p.addProperty("userId", "1");
        JsonObject saved = stub.server.backend.call("getPushSettings", p).getAsJsonObject("data");
        // The whole settings object is compared as JSON, so any field added or changed by the
        // sound or vibrate clicks would fail it.
        assertEquals("{\"commentOnOff\":\"0\",\"fansOnOff\":\"0\",\"systemOnOff\":\"0\"}", saved.toString());
    }
}
