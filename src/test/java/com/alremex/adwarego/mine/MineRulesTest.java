/*
 * Robolectric tests that drive the 我的 screens against a stub server and check the refusals and
 * error paths. These cover being logged out, the nickname and photo checks, searches that match
 * nothing, and a delete the server refuses. Each test reaches a screen through the MineJobsTest
 * and MineScreens helpers. It acts as the user would, then waits with StubServerRule.idleUntil or
 * AppLauncher.run for the screen to settle. Where the app should refuse, the test checks the toast
 * the user sees and also the backend state, to prove nothing was sent.
 */
package com.alremex.adwarego.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alremex.adwarego.AppLauncher;
import com.alremex.adwarego.Jobs;
import com.alremex.adwarego.R;
import com.alremex.adwarego.StubServerRule;
import com.alremex.adwarego.LoginActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static com.alremex.adwarego.mine.MineJobsTest.handBack;
import static com.alremex.adwarego.mine.MineScreens.mineTab;
import static com.alremex.adwarego.mine.MineJobsTest.open;
import static com.alremex.adwarego.mine.MineJobsTest.shown;
import static com.alremex.adwarego.mine.MineJobsTest.tab;
import static com.alremex.adwarego.Jobs.text;
import static com.alremex.adwarego.mine.MineJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules, refusals and error paths under the 我的 jobs: logged out, the profile's checks, the
 * searches with no match, a delete the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class MineRulesTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void loggedOutTheMineTabAsksForLoginExceptForSettings() throws Exception {
        // No Jobs.logIn happens before launching, so the tab shows its logged-out state.
        View tab = tab(mineTab(AppLauncher.launchToHome()));
        assertEquals("登录", text(tab, R.id.txt_nickname));
        assertEquals(View.GONE, tab.findViewById(R.id.txt_profiles).getVisibility());
        for (int row : new int[]{R.id.layout_mine_head, R.id.layout_mine_video, R.id.layout_mine_letter}) {
            Jobs.click(tab, row);
            // getNextStartedActivity takes each started intent off the queue, so every pass checks
            // only what its own click started.
            assertEquals(LoginActivity.class.getName(), shadowOf(Jobs.app()).getNextStartedActivity().getComponent().getClassName());
        }
        // Settings is the one row that opens without a login.
        Jobs.click(tab, R.id.layout_mine_set);
        assertEquals(MineSetActivity.class.getName(), shadowOf(Jobs.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileEditorStopsAtTenCharactersRefusesAnEmptyNicknameAndNoPhotoSendsNothing() throws Exception {
        shadowOf(Jobs.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity info = open(mineTab(stub.server), R.id.layout_mine_head);
        Jobs.click(info.getWindow().getDecorView(), R.id.layout_nickname);
        // Robolectric only records a start-for-result, so the test opens the editor itself from
        // the recorded intent.
        ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
        Activity editor = AppLauncher.open(edit.intent);
        EditText name = editor.findViewById(R.id.edit_name);
        // Clearing the field first makes the count start from zero rather than from the current
        // nickname.
        name.setText("");
        // There are eleven characters, so the eleventh goes past the limit of ten and must be
        // refused.
        for (char c : "一二三四五六七八九十多".toCharArray()) {
            name.getText().append(c);
        }
        assertEquals("最多输入10个字符", Jobs.toast());
        assertEquals("一二三四五六七八九十", name.getText().toString());
        assertEquals("10/10", text(editor.getWindow().getDecorView(), R.id.txt_size));

        Jobs.click(editor.getWindow().getDecorView(), R.id.btn_clear);
        // This confirms an empty name after btn_clear has emptied the field.
        Jobs.click(editor.getWindow().getDecorView(), R.id.bar_right);
        // This delivers the editor's result to the info screen's onActivityResult, as Android
        // would.
        handBack(info, edit.intent, editor);
        assertEquals("昵称不能为空", Jobs.toast());
        AppLauncher.run(500);
        assertEquals("小明", text(info.getWindow().getDecorView(), R.id.txt_nickname));
        // The backend still holds the old nickname, so the empty name never reached the server.
        assertEquals("小明", stub.server.backend.user("1").get("nickName").getAsString());

        Jobs.click(info.getWindow().getDecorView(), R.id.layout_head);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
        // A cancelled pick with no data is what the gallery returns when the user backs out.
        handBack(info, shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("您没有选择相册图片", Jobs.toast());
        // The portrait is still the seeded one, so no upload happened.
        assertTrue(stub.server.backend.user("1").get("headPortrait").getAsString().contains("/seed/"));
    }

    @Test
    public void profileEditorOpenedWithALongerTextCutsItToTheLimit() throws Exception {
        // The current text comes in through the "hint" extra; here it is twelve characters, two
        // over the limit.
        Activity editor = AppLauncher.open(new Intent(Jobs.app(), MineEditInfoActivity.class)
                .putExtra("title", "昵称").putExtra("hint", "一二三四五六七八九十多余"));
        assertEquals("一二三四五六七八九十", text(editor.getWindow().getDecorView(), R.id.edit_name));
        assertEquals("10/10", text(editor.getWindow().getDecorView(), R.id.txt_size));
    }

    @Test
    public void loggedOutTheProfilesSexAndBirthdayPickersSayNotLoggedIn() throws Exception {
        // The screen is opened directly with no login, so the pickers run with no user.
        Activity info = AppLauncher.open(new Intent(Jobs.app(), MineInfoActivity.class));
        for (int row : new int[]{R.id.layout_sex, R.id.layout_birthday}) {
            // Resetting per row makes the toast read below come from this row's click, not the
            // last one.
            ShadowToast.reset();
            Jobs.click(info.getWindow().getDecorView(), row);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
            assertEquals("未登录", Jobs.toast());
        }
    }

    @Test
    public void videoSearchWithNoMatchShowsNothingAndAPullShowsAllAgain() throws Exception {
        Activity videos = open(mineTab(stub.server), R.id.layout_mine_video);
        // The first load must fill the grid before the search, or it could refill the grid
        // afterwards.
        StubServerRule.idleUntil(() -> texts(videos, R.id.txt_title).size() == 2);
        ((EditText) videos.findViewById(R.id.edit_search)).setText("雪山");
        Jobs.click(videos.getWindow().getDecorView(), R.id.btn_search);
        StubServerRule.idleUntil(() -> texts(videos, R.id.txt_title).isEmpty());
        // With nothing listed, the title bar's right button is hidden.
        assertEquals(View.GONE, videos.findViewById(R.id.bar_right).getVisibility());

        AppLauncher.run(1500);
        ((PtrFrameLayout) videos.findViewById(R.id.ptr_main)).autoRefresh();   // the user pulls the grid down
        StubServerRule.idleUntil(() -> texts(videos, R.id.txt_title).size() == 2);
        // The pull both empties the search box and reloads the full list.
        assertEquals("", text(videos.getWindow().getDecorView(), R.id.edit_search));
        assertEquals(View.VISIBLE, videos.findViewById(R.id.bar_right).getVisibility());
    }

    @Test
    public void followAndFansSearchesWithNoMatchSayNothingFound() throws Exception {
        Activity home = mineTab(stub.server);
        Activity follows = open(home, R.id.layout_follow);
        ((EditText) follows.findViewById(R.id.edit_search)).setText("无此人");
        // Setting the text alone starts the search; no button is clicked.
        StubServerRule.idleUntil(() -> "未搜索到信息".equals(Jobs.toast()) && texts(follows, R.id.item_text).isEmpty());

        // Without this reset, the follows toast would already satisfy the wait on the fans screen.
        ShadowToast.reset();
        Activity fans = open(home, R.id.layout_fans);
        // The fans screen waits for its three rows first, so the initial load cannot overwrite the
        // search result.
        StubServerRule.idleUntil(() -> texts(fans, R.id.item_text).size() == 3);
        ((EditText) fans.findViewById(R.id.edit_search)).setText("无此人");
        StubServerRule.idleUntil(() -> "未搜索到信息".equals(Jobs.toast()) && texts(fans, R.id.item_text).isEmpty());
    }

    @Test
    public void deletingAVideoAlreadyDeletedElsewhereShowsTheServersRefusal() throws Exception {
        Activity videos = open(mineTab(stub.server), R.id.layout_mine_video);
        StubServerRule.idleUntil(() -> texts(videos, R.id.txt_title).size() == 2);
        JsonObject video = new JsonObject();
        video.addProperty("videoId", "101");
        JsonObject p = new JsonObject();
        p.addProperty("userId", "1");
        p.add("videoIdList", new JsonArray());
        p.getAsJsonArray("videoIdList").add(video);
        // This deletes video 101 on the backend directly, so the app still lists a video the
        // server no longer has.
        stub.server.backend.call("delUserVideo", p);   // from another phone

        // The right bar button shows the delete controls; the run lets them appear before they are
        // looked up.
        Jobs.click(videos.getWindow().getDecorView(), R.id.bar_right);
        AppLauncher.run(200);
        shown(videos.getWindow().getDecorView(), R.id.txt_delete).get(0).performClick();
        StubServerRule.idleUntil(() -> "视频不存在".equals(Jobs.toast()));
        // The video stays deleted; the refusal changed nothing on the server.
        assertTrue(stub.server.backend.video("101").get("deleted").getAsBoolean());
    }
}
