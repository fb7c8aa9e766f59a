/*
 * Robolectric tests for what the same screens refuse. Each test opens its screen straight from an
 * Intent, feeds it missing, malformed or over-long input or runs with no user, and checks the
 * toast, that no next activity started, and that the stub backend is unchanged. The helpers here
 * wrap a click in a fixed run so its handler finishes before the toast is read, and
 * ContentJobsTest supplies typing, dialog confirmation and list rows. Several tests read balances
 * and fan counts that the success tests in ContentJobsTest change, so both files rest on the same
 * starting data.
 */
package com.alremex.adwarego.common;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alremex.adwarego.AppLauncher;
import com.alremex.adwarego.Jobs;
import com.alremex.adwarego.LoginActivity;
import com.alremex.adwarego.R;
import com.alremex.adwarego.StubServerRule;
import com.alremex.adwarego.TestVideos;
import com.alremex.adwarego.entity.PersonRankInfo;
import com.alremex.adwarego.entity.PromotionalInfo;
import com.alremex.adwarego.mine.MineScreens;
import com.alremex.adwarego.tools.Common;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import jeremy.plshortlib.VideoRecordActivity;

import static com.alremex.adwarego.common.ContentJobsTest.confirm;
import static com.alremex.adwarego.common.ContentJobsTest.rows;
import static com.alremex.adwarego.AppLauncher.tap;
import static com.alremex.adwarego.Jobs.text;
import static com.alremex.adwarego.common.ContentJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The checks and refusals that common-11 to 20 rest on: the harmless mistakes each screen
 * catches, and what it does without a user.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Opens the screen directly, without the launcher or home screen, so no user is set unless the
     * test logs one in.
     */
    static Activity open(Class<? extends Activity> screen) throws Exception {
        return AppLauncher.open(new Intent(Jobs.app(), screen));
    }

    static void click(Activity screen, int id) throws InterruptedException {
        Jobs.click(screen.getWindow().getDecorView(), id);
        // The fixed 1500 ms lets the click's work finish before the toast or next activity is
        // read; where a server answer decides the outcome, tests still wait with idleUntil.
        AppLauncher.run(1500);
    }

    /** Types text and then one character more at the end, as a user would. */
    static void typeOneMore(Activity screen, int id, String text, String more) {
        EditText edit = screen.findViewById(id);
        edit.setText(text);
        // Putting the cursor at the end first makes the appended character a single insertion at
        // the limit, so the screen's length check fires and the text stays at its maximum.
        edit.setSelection(text.length());
        edit.getText().append(more);
    }

    static String repeat(String s, int n) {
        // new char[n] holds n zero characters and replace swaps each for s, so repeat("好", 200)
        // gives 200 copies and n of 0 gives an empty string.
        return new String(new char[n]).replace("\0", s);
    }

    @Test
    public void alipayCheckRefusesMissingOrWrongDetailsAndAGuestSilently() throws Exception {
        Activity check = open(CheckAlipayInfoActivity.class);
        type(check, R.id.edit_alipay, "xiaoming@alipay.example");
        type(check, R.id.edit_realname, "王小明");
        type(check, R.id.edit_id_card, "11010519491231002X");
        click(check, R.id.btn_sure);
        assertNull(Jobs.toast());
        // With no login the screen does nothing: no toast and no next screen, though every field
        // is filled.
        assertNull(shadowOf(check).getNextStartedActivity());

        Jobs.logIn(stub.server, "1");
        type(check, R.id.edit_id_card, "110105194912310021");
        click(check, R.id.btn_sure);
        // This ID number differs from the accepted one only in its last character and is refused
        // locally with a format toast.
        assertEquals("身份证号码格式不正确", Jobs.toast());
        type(check, R.id.edit_id_card, "11010519491231002X");
        type(check, R.id.edit_alipay, "someone@alipay.example");
        click(check, R.id.btn_sure);
        // Well-formed details that do not match the stored ones are refused by the server, so this
        // toast is awaited rather than read after a fixed run.
        StubServerRule.idleUntil(() -> "提现信息不正确".equals(Jobs.toast()));
        type(check, R.id.edit_alipay, "");
        click(check, R.id.btn_sure);
        assertEquals("支付宝账号不能为空", Jobs.toast());
        assertNull(shadowOf(check).getNextStartedActivity());
        // None of the refusals started the next screen or closed this one.
        assertFalse(check.isFinishing());
    }

    @Test
    public void newWithdrawalPasswordMustBeGivenAndRepeatedAlike() throws Exception {
        Jobs.logIn(stub.server, "1");
        // Opened with the extras the check screen would pass on.
        Activity set = AppLauncher.open(new Intent(Jobs.app(), SetAlipayPwdActivity.class).putExtra("alipay", "xiaoming@alipay.example")
                .putExtra("realname", "王小明").putExtra("idcard", "11010519491231002X"));
        click(set, R.id.btn_sure);
        // Even an empty password goes through the confirmation dialog before the empty check shows
        // its toast.
        confirm();
        assertEquals("密码不能为空", Jobs.toast());
        type(set, R.id.edit_alipay_pwd, "246810");
        type(set, R.id.edit_new_pwd_double, "246801");
        click(set, R.id.btn_sure);
        confirm();
        AppLauncher.run(1500);
        assertEquals("两次输入的密码不一致", Jobs.toast());
        // The stored value is still the MD5 of 888888, user 1's starting password, so neither
        // refusal saved anything.
        assertEquals(Common.MD5("888888"), stub.server.backend.user("1").get("payPwd").getAsString());
    }

    @Test
    public void feedbackStopsAt200CharactersAndEmptyFeedbackFails() throws Exception {
        Jobs.logIn(stub.server, "2");
        Activity fed = open(FedBackActivity.class);
        typeOneMore(fed, R.id.edit_fed, repeat("好", 200), "多");
        assertEquals("最多输入200个字符", Jobs.toast());
        // The 201st character is refused and the field keeps exactly 200.
        assertEquals(repeat("好", 200), text(fed, R.id.edit_fed));

        type(fed, R.id.edit_fed, "");
        click(fed, R.id.btn_submit);
        StubServerRule.idleUntil(() -> "反馈失败".equals(Jobs.toast()));
        assertFalse(fed.isFinishing());
        // The failure toast is awaited, the screen stays open and no feedback row is stored.
        assertTrue(stub.server.backend.table("feedback").isEmpty());
    }

    @Test
    public void reportNeedsTextForInfringementAndOtherThenAUser() throws Exception {
        // Opened for video 103 with no user logged in.
        Activity report = AppLauncher.open(new Intent(Jobs.app(), ReportActivity.class).putExtra("videoId", "103"));
        click(report, R.id.cb_3);
        click(report, R.id.btn_sure);
        assertEquals("请举证GoADGO中的视频链接", Jobs.toast());
        click(report, R.id.cb_6);
        click(report, R.id.btn_sure);
        // cb_3 requires a video link and cb_6 requires detail text; both refusals come before any
        // login check.
        assertEquals("详细填写，帮助举报得到更好受理", Jobs.toast());
        assertNull(shadowOf(report).getNextStartedActivity());

        click(report, R.id.cb_2);
        // cb_2 needs no text, so the checks reach the user test and a guest is sent to
        // LoginActivity.
        assertEquals(LoginActivity.class, tap(report, R.id.btn_sure).getClass());
        assertTrue(stub.server.backend.table("reports").isEmpty());
    }

    @Test
    public void aClaimedInvitationRewardIsNotClaimedAgain() throws Exception {
        Jobs.logIn(stub.server, "1");
        Activity promo = open(PromotionalActivity.class);
        ListView list = promo.findViewById(R.id.rank_listview);
        StubServerRule.idleUntil(() -> rows(list, PromotionalInfo.class).size() == 2);
        rows(list, PromotionalInfo.class).get(0).findViewById(R.id.btn_pro).performClick();
        AppLauncher.run(1500);
        // Row 0 is already claimed; clicking it keeps the button, leaves the balance at 111.50 and
        // shows no toast.
        assertEquals("已领取", text(rows(list, PromotionalInfo.class).get(0), R.id.btn_pro));
        assertEquals("111.50", stub.server.backend.user("1").get("balanceCount").getAsString());
        assertNull(Jobs.toast());
    }

    @Test
    public void userSearchSaysWhenNoOneMatchesAndAGuestMustLogInToFollow() throws Exception {
        Activity search = open(SearchFriendActivity.class);
        AppLauncher.run(1000);
        type(search, R.id.edit_search, "小明");
        ListView list = search.findViewById(R.id.rank_listview);
        StubServerRule.idleUntil(() -> rows(list, PersonRankInfo.class).size() == 1);
        rows(list, PersonRankInfo.class).get(0).findViewById(R.id.btn_addFriend).performClick();
        // A guest trying to follow is sent to login, and user 1's fan count stays at 3.
        assertEquals(LoginActivity.class, AppLauncher.next(search, 1000).getClass());
        assertEquals(3, stub.server.backend.user("1").get("fansNum").getAsInt());

        type(search, R.id.edit_search, "没有这个人");
        StubServerRule.idleUntil(() -> "未搜索到信息".equals(Jobs.toast()));
        // A search with no match shows a toast and clears the earlier result row.
        assertTrue(rows(list, PersonRankInfo.class).isEmpty());
    }

    @Test
    public void userSearchAsksAgainForAPageThatFailed() throws Exception {
        for (int i = 0; i < 25; i++) {
            JsonObject fan = stub.server.backend.user("4").deepCopy();
            // Adds 25 copies of user 4 with userIds 900 to 9024 and matching nicknames; deepCopy
            // leaves the template row in the table unchanged.
            fan.addProperty("userId", "90" + i);
            fan.addProperty("nickName", "粉丝" + i);
            fan.addProperty("account", "9000" + i);
            stub.server.backend.table("users").add(fan);
        }
        Activity search = open(SearchFriendActivity.class);
        AppLauncher.run(1000);
        type(search, R.id.edit_search, "粉丝");
        ListView list = search.findViewById(R.id.rank_listview);
        StubServerRule.idleUntil(() -> rows(list, PersonRankInfo.class).size() == 20);
        // The first page shows 20 rows; failThenGetMore gets the condition that the remaining 5
        // arrive, making 25.
        MineScreens.failThenGetMore(list, () -> rows(list, PersonRankInfo.class).size() == 25);
    }

    @Test
    public void videoChoiceNeedsSpaceASupportedFormatAndADurationInRange() throws Exception {
        Jobs.logIn(stub.server, "1");
        VideoPickJobsTest.grantPermissions();
        Activity select = open(SelectCameraActivity.class);
        click(select, R.id.btn_native);
        assertEquals("磁盘空间不足200M", Jobs.toast());
        // Low storage blocks picking before any next screen starts.
        assertNull(shadowOf(select).getNextStartedActivity());

        Jobs.freeStorage();
        TestVideos.add("short.mp4", "短片", 3000);
        TestVideos.add("clip.mkv", "剪辑", 20000);
        VideoPickJobsTest.pick(select, 0);
        assertEquals("视频格式不支持，推荐MP4格式的视频！", Jobs.toast());
        VideoPickJobsTest.pick(select, 1);
        // One video fails only on format (the 20-second MKV) and the other only on length (the
        // 3-second MP4, below 5 seconds), so each pick gives a single toast.
        assertEquals("视频时长需要在5秒到7200秒之内！", Jobs.toast());
        AppLauncher.run(500);
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void aRecordingShorterThanFiveSecondsIsDropped() throws Exception {
        Jobs.logIn(stub.server, "1");
        Jobs.freeStorage();
        VideoPickJobsTest.grantPermissions();
        Activity recorder = tap(open(SelectCameraActivity.class), R.id.btn_camera);
        assertEquals(VideoRecordActivity.class, recorder.getClass());
        recorder.findViewById(jeremy.plshortlib.R.id.plshort_record_btn).performClick();
        AppLauncher.run(2000);
        recorder.findViewById(jeremy.plshortlib.R.id.plshort_record_btn).performClick();
        AppLauncher.run(300);
        assertEquals("视频时长不能少于5秒", Jobs.toast());
        assertFalse(recorder.isFinishing());
        // A 2-second recording is refused, the recorder stays open and its timer resets to zero.
        assertEquals("00:00 / 120:00", text(recorder, jeremy.plshortlib.R.id.plshort_record_time));
    }

    @Test
    public void uploadNeedsATitleOfAtMost20TheRulesAndACategory() throws Exception {
        Jobs.logIn(stub.server, "1");
        Jobs.freeStorage();
        VideoPickJobsTest.grantPermissions();
        File video = TestVideos.add("walk.mp4", "散步", 30000);
        Activity upload = AppLauncher.open(new Intent(Jobs.app(), VideoUsefulUploadActivity.class).putExtra("path", video.getPath()));
        ImageView cover = upload.findViewById(R.id.img_thumbnail);
        // The thumbnail loads asynchronously; once it is set the screen is ready for the checks.
        StubServerRule.idleUntil(() -> cover.getDrawable() != null);

        click(upload, R.id.btn_upload_file);
        assertEquals("未填写标题", Jobs.toast());
        typeOneMore(upload, R.id.edit_title, repeat("走", 20), "路");
        assertEquals("最多输入20个字符", Jobs.toast());
        // The title is capped at 20 characters and the counter shows 20/20.
        assertEquals("20/20", text(upload, R.id.txt_length));
        click(upload, R.id.btn_upload_file);
        assertEquals("未同意视频审核条例", Jobs.toast());
        upload.findViewById(R.id.check_rule).performClick();
        click(upload, R.id.btn_upload_file);
        StubServerRule.idleUntil(() -> "未选择分类".equals(Jobs.toast()));
        // The category check comes last; the videos table still holds its 8 starting rows, so
        // nothing was uploaded.
        assertEquals(8, stub.server.backend.table("videos").size());
    }

    @Test
    public void theAboutScreenWithVideosAsksNothingWithoutAUser() throws Exception {
        Activity about = open(MineVideosActivity.class);
        assertEquals("未登录", Jobs.toast());
        // A guest gets the not-logged-in toast, yet the screen still shows its title.
        assertEquals("关于我们", text(about, R.id.bar_title));
    }
}
