/*
 * Robolectric tests that drive the 我的 tab screens against the stub backend held by StubServerRule,
 * then check both what the screens show and what the backend tables hold. Each test writes its
 * data through stub.server.backend before opening a screen, so the data is there when the screen
 * first loads. Screens are reached by chaining tap calls from mineTab, each returning the activity
 * it started. Asynchronous loads and saves are awaited with idleUntil, and the message dialog is
 * looked up only after AppLauncher.run(300).
 */
package com.alremex.adwarego.mine;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alremex.adwarego.AppLauncher;
import com.alremex.adwarego.Jobs;
import com.alremex.adwarego.R;
import com.alremex.adwarego.StubServerRule;
import com.alremex.adwarego.common.EditAlipayPwdActivity;
import com.alremex.adwarego.tools.SPUtils;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static com.alremex.adwarego.StubServerRule.idleUntil;
import static com.alremex.adwarego.mine.MineScreens.rowViews;
import static com.alremex.adwarego.mine.MineScreens.mineTab;
import static com.alremex.adwarego.mine.MineScreens.rows;
import static com.alremex.adwarego.AppLauncher.tap;
import static com.alremex.adwarego.mine.MineScreens.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The jobs mine-10 to mine-13, from the 我的 tab of the home screen, logged in as 小明 (user 1):
 * comments on me, settings, notification settings, account management.
 */
@RunWith(RobolectricTestRunner.class)
public class MineSettingsJobsTest {

    /**
     * JUnit makes a new test instance, and so a new rule, for each test method.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Returns the most recently appended row of a backend table; on an empty list List.get throws
     * IndexOutOfBoundsException.
     */
    private static JsonObject last(List<JsonObject> rows) {
        return rows.get(rows.size() - 1);
    }

    /** mine-10: 20 new comments and the seed's one make two pages; a reply is saved as an answer. */
    @Test
    public void commentsOnMeLoadTwoPagesAndAReplyAnswersOne() throws Exception {
        // Keeps the id of comment 20, the last one added; the list shows newest first, so the
        // reply to the top row must point at this id.
        String newest = null;
        for (int i = 1; i <= 20; i++) {
            JsonObject p = new JsonObject();
            // Written by user 2 on video 101; the assertions below show them as 小红 replying to 小明
            // in user 1's list.
            p.addProperty("userId", "2");
            p.addProperty("videoId", "101");
            p.addProperty("commentContent", "评论" + i);
            newest = stub.server.backend.call("addComment", p).getAsJsonObject("data").get("commentId").getAsString();
        }
        Activity comments = tap(tap(mineTab(stub.server), R.id.layout_mine_letter), R.id.layout_reply_letter);
        ListView list = (ListView) comments.findViewById(R.id.system_listview);
        // The first page holds exactly the 20 new comments, which pushes the older one to page
        // two.
        idleUntil(() -> rows(list).size() == 20);
        MineScreens.failThenGetMore(list, () -> rows(list).size() == 21);   // the first try at the second page fails
        List<String> rows = rows(list);
        // Newest first: comment 20 tops the list and the oldest comment sits last, at index 20.
        assertTrue(rows.get(0), rows.get(0).startsWith("小红 回复@小明:评论20"));
        assertTrue(rows.get(20), rows.get(20).startsWith("小红 回复@小明:好美的日落！"));
        // Once all 21 rows are in, the footer must report that nothing more is left.
        assertEquals("没有更多了", ((TextView) comments.findViewById(R.id.get_more_text)).getText().toString());

        // Tapping 回复 leads to the dialog holding edit_content, which getLatestDialog then finds.
        rowViews(list).get(0).findViewById(R.id.layout_msg).performClick();
        tapInDialog(R.id.txt_reply);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_content)).setText("谢谢支持");
        tapInDialog(R.id.btn_send);
        // The toast marks the end of the send, so the comments table is read only after it.
        idleUntil(() -> "回复成功".equals(Jobs.toast()));
        // The reply is the newest row: written as user 1, with replyCommentId linking it to
        // comment 20, the row that was tapped.
        JsonObject reply = last(stub.server.backend.table("comments"));
        assertEquals("1", reply.get("userId").getAsString());
        assertEquals("谢谢支持", reply.get("commentContent").getAsString());
        assertEquals(newest, reply.get("replyCommentId").getAsString());
    }

    /** mine-11: the Wi-Fi and danmaku switches are kept at once; 清除缓存 empties the cache. */
    @Test
    public void settingsKeepTheSwitchesAndClearTheCache() throws Exception {
        // A 2048-byte file in the app's cache directory makes the shown size differ from 0.00B,
        // the text for an empty cache, before the screen opens.
        File cached = new File(Jobs.app().getCacheDir(), "image.bin");
        Files.write(cached.toPath(), new byte[2048]);
        Activity settings = tap(mineTab(stub.server), R.id.layout_mine_set);
        TextView cache = (TextView) settings.findViewById(R.id.txt_cache);
        assertFalse(cache.getText().toString().equals("0.00B"));

        // The reads below pass the opposite defaults, so each assertion holds only if the click
        // stored a value: true for Wi-Fi, false for danmaku, read right away with no wait.
        Jobs.click(settings.getWindow().getDecorView(), R.id.switch_wifi);
        Jobs.click(settings.getWindow().getDecorView(), R.id.switch_danmaku);
        assertTrue(SPUtils.get(settings, "sp_wifi", false));
        assertFalse(SPUtils.get(settings, "sp_danmaku", true));

        Jobs.click(settings.getWindow().getDecorView(), R.id.layout_clean);
        // Waits for the label, then checks that the file on disk was deleted, not just the shown
        // size.
        idleUntil(() -> cache.getText().toString().equals("0.00B"));
        assertFalse(cached.exists());
    }

    /** mine-12: the switches show the server's settings; turning comments off is saved there. */
    @Test
    public void notificationSettingsShowAndSaveTheServerSwitches() throws Exception {
        // Only fansOnOff is set, to "1"; the screen then shows fans off and comment on, so "1"
        // means off for these switches.
        JsonObject p = new JsonObject();
        p.addProperty("userId", "1");
        p.addProperty("fansOnOff", "1");
        stub.server.backend.call("addPushSettings", p);
        Activity notify = tap(tap(mineTab(stub.server), R.id.layout_mine_set), R.id.layout_set_message);
        CompoundButton fans = (CompoundButton) notify.findViewById(R.id.switch_notify_fans);
        CompoundButton comment = (CompoundButton) notify.findViewById(R.id.switch_notify_comment);
        idleUntil(() -> !fans.isChecked() && comment.isChecked());   // the server's settings have come

        comment.performClick();
        // The row is fetched once and idleUntil re-reads that same object, so this passes only if
        // the backend updates this row in place.
        JsonObject saved = stub.server.backend.table("pushSettings").get(0);
        idleUntil(() -> "1".equals(saved.get("commentOnOff").getAsString()));
        // The other switches keep their values: fans stays "1" and system, not set by the test,
        // reads "0".
        assertEquals("1", saved.get("fansOnOff").getAsString());
        assertEquals("0", saved.get("systemOnOff").getAsString());
    }

    /** mine-13: phone and Alipay account masked; a set account cannot be bound again. */
    @Test
    public void accountShowsMaskedPhoneAndAlipayAndRefusesASecondBinding() throws Exception {
        Activity account = tap(mineTab(stub.server), R.id.layout_mine_account);
        assertEquals("13****01", ((TextView) account.findViewById(R.id.txt_phone)).getText().toString());
        assertEquals("xi****le", ((TextView) account.findViewById(R.id.txt_zfb)).getText().toString());

        Jobs.click(account.getWindow().getDecorView(), R.id.layout_bind);
        AppLauncher.run(300);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) account).getSupportFragmentManager()
                .findFragmentByTag("messageDialog");
        TextView message = (TextView) dialog.getDialog().findViewById(R.id.txt_message);
        assertTrue(message.getText().toString().startsWith("支付宝账号和真实姓名只能设置一次。"));
        // After the refusal the bound account on the server is unchanged.
        assertEquals("xiaoming@alipay.example", stub.server.backend.user("1").get("zfbAccount").getAsString());

        // With the dialog dismissed, the reset-password row must still open EditAlipayPwdActivity
        // although the account itself cannot be bound again.
        dialog.dismiss();
        assertEquals(EditAlipayPwdActivity.class, tap(account, R.id.layout_reset_draw_pwd).getClass());
    }
}
