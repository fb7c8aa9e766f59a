/*
 * Walks an activity's detail screens (ongoing, upcoming and finished) from the home screen or the
 * 活动 tab. It checks what each screen shows and what its buttons do against the stub server's
 * tables. The helpers chain: join opens a detail, clears the guide and confirms the clause to
 * reach the camera. upload continues with a recording, fills the form and returns the success
 * screen, keeping the form in a field. backToActivity hands the success screen's result to that
 * form, so it is only valid after an upload call in the same test.
 */
package com.alremex.adwarego.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alremex.adwarego.AppLauncher;
import com.alremex.adwarego.Jobs;
import com.alremex.adwarego.R;
import com.alremex.adwarego.StubServerRule;
import com.alremex.adwarego.common.SelectCameraActivity;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.main.reward.RewardDoingActivity;
import com.alremex.adwarego.main.reward.RewardFinishedActivity;
import com.alremex.adwarego.main.reward.RewardHopeActivity;
import com.alremex.adwarego.main.upload.VideoUploadActivity;
import com.alremex.adwarego.main.upload.VideoUploadSuccessActivity;
import com.alremex.adwarego.tools.SPUtils;
import com.alremex.adwarego.video.PlayActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;


import static com.alremex.adwarego.main.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of an activity's detail screens (main-6 to main-14), each reached from the launcher
 * through the taps a user makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ActivityJobsTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * No login here: main7, main8, main10 and main13 log in themselves, while the remaining tests
     * run without Jobs.logIn.
     */
    @Before
    public void phone() {
        Jobs.onWifi();
        Jobs.freeStorage();
        grantPermissions();
    }

    @Test
    public void main6_ongoingActivityShowsAmountsEntriesGuideAndClause() throws Exception {
        enter(stub.server, "2", "201", "浪花朵朵");
        Activity detail = open(AppLauncher.launchToHome(), "夏日海滩随手拍");
        assertEquals(RewardDoingActivity.class, detail.getClass());
        await(detail, "浪花朵朵");
        // Amounts read remaining over total, 3200 left of 5000.
        assertShows(detail, "拍下你眼中的大海", "3200", "5000", "剩余金额/奖金总额", "0.5元/次", "RMB", "海边日落", "收藏");
        // The guide covers the screen on the first visit, until it is tapped.
        dialog().findViewById(R.id.layout_outside).performClick();
        // Tapping the guide's outside area dismisses it and stores sp_guide_act_detail as true.
        assertTrue(SPUtils.get(detail, "sp_guide_act_detail", false));

        tap(detail, "活动细则");
        // Runs the clock so the clause dialog is up before dialog() reads it.
        AppLauncher.run(500);
        assertEquals("活动细则", ((TextView) dialog().findViewById(R.id.txt_title)).getText().toString());
        dialog().findViewById(R.id.btn_cancel).performClick();

        tap(detail, "浪花朵朵");
        // An entry tap starts PlayActivity with the video passed as a serializable MineVideoInfo
        // under info.
        Intent play = started(detail);
        assertOpens(PlayActivity.class, play);
        assertEquals("浪花朵朵", ((MineVideoInfo) play.getSerializableExtra("info")).videoTitle);
    }

    @Test
    public void main7_joiningShowsTheClauseThenOpensTheCameraForTheActivity() throws Exception {
        Jobs.logIn(stub.server, "2");
        Activity camera = join(AppLauncher.launchToHome(), "夏日海滩随手拍");
        assertEquals(SelectCameraActivity.class, camera.getClass());
        // The camera screen receives activity 201, which main8 later finds as the uploaded video's
        // activityId.
        assertEquals("201", camera.getIntent().getStringExtra("activityId"));
    }

    @Test
    public void main8_uploadedVideoIsOnTheServerAndInTheActivityGrid() throws Exception {
        Jobs.logIn(stub.server, "2");
        Activity success = upload("我的海边一日");
        assertEquals("上传成功", Jobs.toast());
        JsonObject video = videoTitled("我的海边一日");
        assertEquals("201", video.get("activityId").getAsString());
        assertEquals("2", video.get("userId").getAsString());
        // form is the upload screen kept by upload(); its path extra names the recorded file,
        // whose bytes must match the file stored under videoUrl.
        assertArrayEquals(Files.readAllBytes(Paths.get(form.getIntent().getStringExtra("path"))), stub.server.backend.file(key(video, "videoUrl")));
        assertNotNull(stub.server.backend.file(key(video, "videoCoverUrl")));

        // After 返回, the form reopens the detail of activity 201, and the new video appears in its
        // grid.
        Activity detail = backToActivity(success);
        assertEquals("201", detail.getIntent().getStringExtra("activityId"));
        await(detail, "我的海边一日");
    }

    @Test
    public void main10_uploadedVideoIsSharedCopiedAndLeftForTheActivity() throws Exception {
        Jobs.logIn(stub.server, "2");
        Activity success = upload("浪里白条");
        String videoId = videoTitled("浪里白条").get("videoId").getAsString();
        assertEquals("发布", texts(success).get(0));

        success.findViewById(R.id.layout_share_wx).performClick();
        // Sharing completes asynchronously, so both the toast and the server's share count are
        // waited on; a fresh video's count reaches 1.
        StubServerRule.idleUntil(() -> "分享成功".equals(Jobs.toast()));
        StubServerRule.idleUntil(() -> stub.server.backend.video(videoId).get("shareNum").getAsInt() == 1);

        success.findViewById(R.id.layout_copy).performClick();
        assertEquals("复制成功，可以发给朋友们了。", Jobs.toast());
        // The copied link is the share page with the new video's id.
        assertEquals("http://www.share-site.example/share.html?id=" + videoId, clipboard());

        assertEquals(RewardDoingActivity.class, backToActivity(success).getClass());
    }

    @Test
    public void main11_upcomingActivityShowsAmountsDatesAndRules() throws Exception {
        Activity detail = fromActivitiesTab("新年家宴");
        assertEquals(RewardHopeActivity.class, detail.getClass());
        await(detail, "晒出你家的年夜饭");
        assertShows(detail, "新年家宴", "3000", "0.3元/次", "奖励总额", "收藏");
        click(detail, R.id.bar_left);
        assertTrue(detail.isFinishing());
        // bar_left finishes the upcoming screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void main12_finishedActivityRanksItsVideosByLikesAndByPrize() throws Exception {
        Activity detail = fromActivitiesTab("秋日美食节");
        assertEquals(RewardFinishedActivity.class, detail.getClass());
        await(detail, "¥36.50");
        await(detail, "2000");
        // Paid out: 2000 - 0; participants: the two entries' views, 950 + 520.
        assertShows(detail, "已发放奖金总额", "2000", "1470", "No.1", "城市夜景", "No.2", "¥12.30", "红烧肉教程");
        // radio_win_prize switches the ranking from likes to prize, whose rows show ¥100.00 and
        // ¥50.00.
        click(detail, R.id.radio_win_prize);
        await(detail, "¥100.00");
        await(detail, "¥50.00");
        tap(detail, "¥50.00");
        Intent play = started(detail);
        assertOpens(PlayActivity.class, play);
        // The ¥50.00 row is video 106.
        assertEquals("106", ((MineVideoInfo) play.getSerializableExtra("info")).videoId);
    }

    @Test
    public void main13_activityIsCollectedThenUncollected() throws Exception {
        Jobs.logIn(stub.server, "1");
        Activity detail = open(AppLauncher.launchToHome(), "夏日海滩随手拍");
        await(detail, "拍下你眼中的大海");
        tap(detail, "收藏");
        // Each tap flips both the label and the user 1 / activity 201 row in activityCollections.
        await(detail, "已收藏");
        assertTrue(collected("1", "201"));
        tap(detail, "已收藏");
        await(detail, "收藏");
        assertFalse(collected("1", "201"));
        click(detail, R.id.bar_left);
        // Leaving returns type 1 in the result; -1 would mean the extra is absent.
        assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("type", -1));
    }

    @Test
    public void main14_activityIsSharedWithItsPageAddress() throws Exception {
        Activity detail = open(AppLauncher.launchToHome(), "晒出你的萌宠");
        await(detail, "举爪最多的送狗粮");
        click(detail, R.id.bar_right);
        dialog().findViewById(R.id.layout_copy).performClick();
        // Copying gives the activity page address for id 202.
        assertEquals("http://www.shareapp.example/activity.html?id=202", clipboard());
        // The share dialog is opened again for the second choice.
        click(detail, R.id.bar_right);
        dialog().findViewById(R.id.layout_share_wxcircle).performClick();
        StubServerRule.idleUntil(() -> "分享成功".equals(Jobs.toast()));
    }

    // ---- the steps before the jobs ----

    /** The 活动 tab's row of that title, tapped. */
    private static Activity fromActivitiesTab(String title) throws Exception {
        Activity home = AppLauncher.launchToHome();
        // rb_tab3 is the 活动 tab; open then taps the titled row and returns the detail screen.
        click(home, R.id.rb_tab3);
        return open(home, title);
    }

    /** Home row → detail; past the guide; 我要参与 shows the clause, whose OK opens the camera. */
    private static Activity join(Activity home, String activity) throws Exception {
        Activity detail = open(home, activity);
        TextView dates = detail.findViewById(R.id.txt_time);
        StubServerRule.idleUntil(() -> dates.getText().length() > 0); // the detail has come
        // The guide may or may not be up, so every dialog still showing with a layout_outside view
        // is tapped away, rather than relying on dialog().
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.layout_outside) != null) {
                shown.findViewById(R.id.layout_outside).performClick(); // the guide
            }
        }
        click(detail, R.id.btn_join_activity);
        AppLauncher.run(500);
        // The clause dialog's btn_sure starts the camera screen that next() returns.
        dialog().findViewById(R.id.btn_sure).performClick();
        return AppLauncher.next(detail, 5000);
    }

    /** The upload screen of the last upload(). */
    private Activity form;

    /** main-7, then a recording handed back to the camera screen, a title, the rule and 上传. */
    private Activity upload(String title) throws Exception {
        Activity camera = join(AppLauncher.launchToHome(), "夏日海滩随手拍");
        // bar_right starts the recorder for a result; the test never runs it and answers in its
        // place.
        click(camera, R.id.bar_right);
        Intent record = shadowOf(camera).getNextStartedActivityForResult().intent;
        // Popping both of the shadow's started lists consumes the recorder intent, so the next
        // started activity read is the one the result triggers.
        assertEquals(record, shadowOf(camera).getNextStartedActivity());
        // A RESULT_OK with a path extra naming testVideo() stands in the recorder's place.
        shadowOf(camera).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("path", testVideo()));
        form = AppLauncher.next(camera, 5000);
        assertEquals(VideoUploadActivity.class, form.getClass());
        ImageView cover = form.findViewById(R.id.img_thumbnail);
        StubServerRule.idleUntil(() -> cover.getDrawable() != null);
        // After the thumbnail appears, a further 500 ms lets the form settle before the title is
        // typed.
        AppLauncher.run(500);
        ((EditText) form.findViewById(R.id.edit_title)).setText(title);
        click(form, R.id.check_rule);
        click(form, R.id.btn_upload_file);
        Activity success = AppLauncher.next(form, 20000);
        assertEquals(VideoUploadSuccessActivity.class, success.getClass());
        return success;
    }

    /** 返回 on the success screen: the upload screen then opens the activity. */
    private Activity backToActivity(Activity success) throws Exception {
        click(success, R.id.bar_left);
        assertTrue(success.isFinishing());
        // As with deliver in the common tests, the success screen's intent identifies the request,
        // so form's onActivityResult runs and opens the next screen.
        shadowOf(form).receiveResult(success.getIntent(), shadowOf(success).getResultCode(), shadowOf(success).getResultIntent());
        return AppLauncher.next(form, 5000);
    }

    /**
     * Returns the first row with that title; if no row matches, the test fails with
     * AssertionError.
     */
    private JsonObject videoTitled(String title) {
        for (JsonObject video : stub.server.backend.table("videos")) {
            if (title.equals(video.get("videoTitle").getAsString())) return video;
        }
        throw new AssertionError("no video " + title);
    }

    /**
     * Turns a stored URL into the backend's file key: the text after the last '/', or the whole
     * value when there is none, since lastIndexOf gives -1 and substring(0) keeps everything.
     */
    private static String key(JsonObject video, String url) {
        String value = video.get(url).getAsString();
        return value.substring(value.lastIndexOf('/') + 1);
    }

    /**
     * Linear scan of activityCollections; true as soon as one row matches both ids.
     */
    private boolean collected(String userId, String activityId) {
        for (JsonObject row : stub.server.backend.table("activityCollections")) {
            if (row.get("userId").getAsString().equals(userId) && row.get("activityId").getAsString().equals(activityId)) {
                return true;
            }
        }
        return false;
    }

    private static String clipboard() {
        return ((ClipboardManager) Jobs.app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }
}
