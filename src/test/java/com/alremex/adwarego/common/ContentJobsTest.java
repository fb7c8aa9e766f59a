/*
 * Robolectric tests that drive the app from its launcher through its real screens against a stub
 * server. Each test then checks the toasts and views shown and the rows the stub backend holds
 * afterwards. Each test logs in a user by id where it needs one, reaches its screen through the
 * static helpers here, and waits with idleUntil for asynchronous replies before it asserts. The
 * helpers type, confirm, rows and clipboard are package-level statics that ContentRulesTest
 * reuses, while mineRow and openReport fix the order of taps a screen needs before it can be
 * reached.
 */
package com.alremex.adwarego.common;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alremex.adwarego.AppLauncher;
import com.alremex.adwarego.Jobs;
import com.alremex.adwarego.R;
import com.alremex.adwarego.StubServerRule;
import com.alremex.adwarego.entity.PersonRankInfo;
import com.alremex.adwarego.entity.PromotionalInfo;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.video.PlayActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.alremex.adwarego.AppLauncher.tap;
import static com.alremex.adwarego.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * common-11 to 16 and 19: recovering the withdrawal password, feedback, reporting a video, the
 * rule texts, invitation rewards, finding users to follow, and the about page.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    /**
     * JUnit applies a field rule around every test method; its server and backend tables are what
     * the assertions read after each screen's request.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** The home screen asks for the phone state; the user has granted it. */
    @Before
    public void phone() {
        // Granted in the @Before method so it is in place before any test launches the home
        // screen; ContentRulesTest never launches the home screen and has no such step.
        shadowOf(Jobs.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Sets the text directly with no key events or cursor placement; typeOneMore in
     * ContentRulesTest adds a cursor and an append where a length limit must be hit.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** OK on the dialog shown last (a dialog fragment shows on the next pass of the looper). */
    static void confirm() throws InterruptedException {
        // Without this run the latest dialog could still be an earlier one or null, and a dialog
        // lacking btn_sure makes findViewById return null so the click throws.
        AppLauncher.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
    }

    /** The launcher, the 我的 tab, then one of its rows. */
    static Activity mineRow(int row) throws Exception {
        Activity home = AppLauncher.launchToHome();
        Jobs.click(home.getWindow().getDecorView(), R.id.rb_tab4);
        // Lets the tab switch settle before tap looks up the row inside the tab.
        AppLauncher.run(500);
        return tap(home, row);
    }

    /** The launcher, a cover in the 推荐 grid, then 举报 in the player's menu. */
    static Activity openReport() throws Exception {
        Jobs.onWifi();
        Activity home = AppLauncher.launchToHome();
        ViewGroup grid = home.findViewById(R.id.layout_nine_grid);
        // The grid fills from a server reply; waiting for more than one child makes sure index 1,
        // the second cover, exists before it is clicked.
        StubServerRule.idleUntil(() -> grid.getChildCount() > 1);
        grid.getChildAt(1).performClick();
        Activity play = AppLauncher.next(home, 3000);
        assertEquals(PlayActivity.class, play.getClass());
        AppLauncher.run(1500);
        Jobs.click(play.getWindow().getDecorView(), R.id.btn_menu_list);
        // btn_report sits in the dialog the menu button just showed, so the latest dialog is read
        // right after that click; the activity returned is the report screen whose intent carries
        // the videoId that common13 reads.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_report).performClick();
        return AppLauncher.next(play, 3000);
    }

    /** The adapter's rows of a list, skipping its header and footer. */
    static List<View> rows(ListView list, Class<?> item) {
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Filtering by item class rather than by position drops header and footer entries
            // whatever their number, so a list of two invitations plus header and footer yields
            // two rows.
            if (item.isInstance(adapter.getItem(i))) {
                // A null convertView asks the adapter for a new row bound to the current item,
                // which is why callers call rows again after data changes instead of keeping old
                // views.
                rows.add(adapter.getView(i, null, list));
            }
        }
        return rows;
    }

    @Test
    public void common11_recoverTheWithdrawalPasswordWithTheAlipayDetails() throws Exception {
        Jobs.logIn(stub.server, "1");
        // The account row of the mine tab leads to the password screen, whose reset row is tapped
        // next.
        Activity editPwd = tap(mineRow(R.id.layout_mine_account), R.id.layout_reset_draw_pwd);
        Activity check = tap(editPwd, R.id.btn_forget);
        assertEquals(CheckAlipayInfoActivity.class, check.getClass());
        type(check, R.id.edit_alipay, "xiaoming@alipay.example");
        type(check, R.id.edit_realname, "王小明");
        type(check, R.id.edit_id_card, "11010519491231002X");
        // tap returns the set-password screen that the check screen starts, while the check screen
        // itself finishes after the success toast.
        Activity set = tap(check, R.id.btn_sure);
        assertEquals("验证成功", Jobs.toast());
        assertTrue(check.isFinishing());

        type(set, R.id.edit_alipay_pwd, "246810");
        type(set, R.id.edit_new_pwd_double, "246810");
        Jobs.click(set.getWindow().getDecorView(), R.id.btn_sure);
        // Submitting shows a confirmation dialog; nothing is saved until confirm presses its OK
        // button.
        confirm();
        StubServerRule.idleUntil(set::isFinishing);
        assertEquals("修改成功", Jobs.toast());
        // The backend keeps the MD5 of the password, not the plain digits; ContentRulesTest shows
        // user 1 starts with the MD5 of 888888.
        assertEquals(Common.MD5("246810"), stub.server.backend.user("1").get("payPwd").getAsString());
    }

    @Test
    public void common12_sendFeedback() throws Exception {
        Jobs.logIn(stub.server, "2");
        Activity fed = tap(mineRow(R.id.layout_mine_set), R.id.layout_feedback);
        type(fed, R.id.edit_fed, "希望播放页能调倍速");
        Jobs.click(fed.getWindow().getDecorView(), R.id.btn_submit);
        StubServerRule.idleUntil(fed::isFinishing);
        assertEquals("反馈成功", Jobs.toast());
        List<JsonObject> feedback = stub.server.backend.table("feedback");
        // Exactly one row shows that a single submit stored a single entry, tagged with the
        // logged-in user 2.
        assertEquals(1, feedback.size());
        assertEquals("2", feedback.get(0).get("userId").getAsString());
        assertEquals("希望播放页能调倍速", feedback.get(0).get("feedbackContent").getAsString());
    }

    @Test
    public void common13_reportAVideoAsInfringing() throws Exception {
        Jobs.logIn(stub.server, "4");
        Activity report = openReport();
        // Read from the intent so the stored row is matched against whichever video the second
        // cover held.
        String videoId = report.getIntent().getStringExtra("videoId");
        assertEquals(View.GONE, report.findViewById(R.id.edit_report).getVisibility());
        Jobs.click(report.getWindow().getDecorView(), R.id.cb_3);
        // The evidence box appears only once cb_3 is checked, and that choice is stored as
        // reportType 4.
        assertEquals(View.VISIBLE, report.findViewById(R.id.edit_report).getVisibility());
        type(report, R.id.edit_report, "http://www.videoshare.example/share.html?id=101");
        Jobs.click(report.getWindow().getDecorView(), R.id.btn_sure);
        StubServerRule.idleUntil(report::isFinishing);
        assertEquals("举报成功", Jobs.toast());
        JsonObject row = stub.server.backend.table("reports").get(0);
        // userId and reportType are both 4 here, so only their positions in the list tell them
        // apart.
        assertEquals(Arrays.asList("4", videoId, "4", "http://www.videoshare.example/share.html?id=101"),
                Arrays.asList(row.get("userId").getAsString(), row.get("videoId").getAsString(),
                        row.get("reportType").getAsString(), row.get("reportContext").getAsString()));
    }

    @Test
    public void common14_readTheReportRules() throws Exception {
        // Runs with no login: the rules link on the report screen is reached as a guest.
        Activity intro = tap(openReport(), R.id.btn_report_intro);
        assertEquals(IntroActivity.class, intro.getClass());
        assertEquals("举报规范", text(intro, R.id.bar_title));
        String clause = null;
        for (JsonObject row : stub.server.backend.table("clauses")) {
            if (row.get("type").getAsString().equals("1")) {
                // Rendered through Html.fromHtml, as the screen shows it; if several rows have
                // type 1, the last one read wins.
                clause = Html.fromHtml(row.get("clauseContent").getAsString()).toString();
            }
        }
        // Copied to an effectively final local so the lambda below can capture it.
        String expected = clause;
        StubServerRule.idleUntil(() -> text(intro, R.id.txt_intro).equals(expected));
        // Checked after the wait so the test also fails if the type 1 clause in the stub is not
        // the report rules text.
        assertTrue(expected.contains("请如实举报"));
    }

    @Test
    public void common15_claimAnInvitationReward() throws Exception {
        Jobs.logIn(stub.server, "1");
        Activity home = AppLauncher.launchToHome();
        Activity promo = tap(home, R.id.img_extend);
        assertEquals(PromotionalActivity.class, promo.getClass());
        ListView list = promo.findViewById(R.id.rank_listview);
        // Two invitation rows are expected: the first already claimed, the second still claimable.
        StubServerRule.idleUntil(() -> rows(list, PromotionalInfo.class).size() == 2);
        List<View> rows = rows(list, PromotionalInfo.class);
        assertEquals(Arrays.asList("美食家老王", "5.00元", "已领取"),
                Arrays.asList(text(rows.get(0), R.id.item_nickname), text(rows.get(0), R.id.item_amount), text(rows.get(0), R.id.btn_pro)));
        assertEquals(Arrays.asList("阿杰", "5.00元", "领取奖励"),
                Arrays.asList(text(rows.get(1), R.id.item_nickname), text(rows.get(1), R.id.item_amount), text(rows.get(1), R.id.btn_pro)));

        rows.get(1).findViewById(R.id.btn_pro).performClick();
        StubServerRule.idleUntil(() -> text(rows(list, PromotionalInfo.class).get(1), R.id.btn_pro).equals("已领取"));
        // Claiming adds the 5.00 reward to the balance: 111.50 before, as ContentRulesTest shows,
        // plus 5.00 gives 116.50.
        assertEquals("116.50", stub.server.backend.user("1").get("balanceCount").getAsString());
        // isReceive is read as an int and must be 1 once the reward is claimed.
        assertEquals(1, stub.server.backend.table("invitations").get(0).get("isReceive").getAsInt());

        Jobs.click(promo.getWindow().getDecorView(), R.id.btn_tuiguang);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_share_wx).performClick();
        AppLauncher.run(300);
        assertEquals("分享成功", Jobs.toast());
        // The button is pressed again so a new dialog is the latest one when its copy row is
        // clicked.
        Jobs.click(promo.getWindow().getDecorView(), R.id.btn_tuiguang);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_copy).performClick();
        // Only the end of the copied link is compared, so any host before it passes.
        assertTrue(clipboard().getText().toString().endsWith("invited.html?ic=100001"));
    }

    static ClipboardManager clipboard() {
        // Shared with common19 and read after copy actions on either screen.
        return (ClipboardManager) Jobs.app().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void common16_findUsersAndFollowOrUnfollowThem() throws Exception {
        Jobs.logIn(stub.server, "2");
        SearchFriendActivity.start(Jobs.app());
        // start only sends an intent from the application, so the test takes it from the shadow
        // and opens it itself.
        Activity search = AppLauncher.open(shadowOf(Jobs.app()).getNextStartedActivity());
        AppLauncher.run(1000);
        type(search, R.id.edit_search, "10000");
        ListView list = search.findViewById(R.id.rank_listview);
        // The query returns four users; the first is already followed and the second is not.
        StubServerRule.idleUntil(() -> rows(list, PersonRankInfo.class).size() == 4);
        List<View> rows = rows(list, PersonRankInfo.class);
        assertEquals(Arrays.asList("小明", "已关注", "美食家老王", "+关注"), Arrays.asList(text(rows.get(0), R.id.item_text),
                text(rows.get(0), R.id.btn_addFriend), text(rows.get(1), R.id.item_text), text(rows.get(1), R.id.btn_addFriend)));
        assertEquals("111.50", text(rows.get(0), R.id.item_money));

        rows.get(1).findViewById(R.id.btn_addFriend).performClick();
        // Follows the second user and unfollows the first; the wait below needs both buttons to
        // have flipped.
        rows.get(0).findViewById(R.id.btn_addFriend).performClick();
        StubServerRule.idleUntil(() -> {
            List<View> now = rows(list, PersonRankInfo.class);
            return text(now.get(0), R.id.btn_addFriend).equals("+关注") && text(now.get(1), R.id.btn_addFriend).equals("已关注");
        });
        assertEquals(2, stub.server.backend.user("4").get("fansNum").getAsInt());
        // ContentRulesTest shows user 1 at 3 fans before, so the unfollow brings it to 2, and user
        // 2 ends following just the one user it added.
        assertEquals(2, stub.server.backend.user("1").get("fansNum").getAsInt());
        assertEquals(1, stub.server.backend.user("2").get("followNum").getAsInt());
    }

    @Test
    public void common19_aboutUsFromTheMineTab() throws Exception {
        // Runs as a guest: the about page needs no login.
        Activity about = mineRow(R.id.layout_mine_about);
        assertEquals(AboutActivity.class, about.getClass());
        assertTrue(text(about, R.id.txt_about).endsWith("做让更多优质视频可以更广泛传播的平台。"));
        // The version label is the app's version name prefixed with V.
        assertEquals("V" + Common.getVersionName(about), text(about, R.id.txt_version));

        Jobs.click(about.getWindow().getDecorView(), R.id.txt_wx);
        // Copying the account name goes through a dialog, so confirm presses OK before the toast
        // and clipboard are read.
        confirm();
        assertEquals("公众号已复制", Jobs.toast());
        assertEquals("GoADGO", clipboard().getText().toString());
        Jobs.click(about.getWindow().getDecorView(), R.id.txt_url);
        // The site link leaves the app as an ACTION_VIEW intent, which Robolectric records instead
        // of opening a browser.
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.company.example/", browser.getDataString());

        // With a user logged in, MineVideosActivity shows the same about text, and the last toast
        // stays the copy one, unlike the not-logged-in toast a guest gets in ContentRulesTest.
        Jobs.logIn(stub.server, "1");
        MineVideosActivity.start(about);
        Activity mineVideos = AppLauncher.next(about, 1000);
        AppLauncher.run(1000);
        assertEquals(text(about, R.id.txt_about), text(mineVideos, R.id.txt_about));
        assertEquals("公众号已复制", Jobs.toast());
    }
}
