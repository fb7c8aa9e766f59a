/*
 * Robolectric tests of the rules and error paths behind searching, the hot feed and grid,
 * profiles, the ranking and the activities tab, all run against the stub server held by the rule.
 * Each test first edits the backend's tables, for example by marking every video deleted or
 * padding a table with copies so that it runs past one page. It then opens a screen through
 * AppLauncher or BrowseJobsTest, waits with idleUntil for the server's answer, and checks views,
 * the latest toast and the backend tables. failAPageThenLoadIt and MineScreens.failThenGetMore
 * switch the network off and on through Jobs so that one page request fails and is then asked for
 * again.
 */
package com.alremex.adwarego;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alremex.adwarego.common.updata.UpdateService;
import com.alremex.adwarego.entity.UserInfo;
import com.alremex.adwarego.hot.HotFragment;
import com.alremex.adwarego.hot.HotVideoFragment;
import com.alremex.adwarego.hot.SearchVideoActivity;
import com.alremex.adwarego.mine.MineScreens;
import com.alremex.adwarego.rank.MyCenterInfoAct;
import com.alremex.adwarego.rank.OtherInfoActivity;
import com.alremex.adwarego.rank.RankFragment;
import com.alremex.adwarego.tools.SPUtils;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import static com.alremex.adwarego.AppLauncher.run;
import static com.alremex.adwarego.BrowseJobsTest.playerRow;
import static com.alremex.adwarego.BrowseJobsTest.playingTitle;
import static com.alremex.adwarego.Jobs.text;
import static com.alremex.adwarego.BrowseJobsTest.texts;
import static com.alremex.adwarego.StubServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules, refusals and error paths the browse jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {

    /**
     * The stub server's backend tables are plain lists and objects, so a test can change them
     * before or while a screen loads, and the screen's next request sees the change.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void searchAsksForAKeywordAndSaysWhenNothingMatches() throws Exception {
        Activity search = AppLauncher.open(new Intent(Jobs.app(), SearchVideoActivity.class));
        EditText box = search.findViewById(R.id.edit_search);
        ListView list = search.findViewById(R.id.listview);
        // Setting the text is enough to start a search; the test waits for a matching title rather
        // than a fixed time because the answer comes from the stub server.
        box.setText("海边");
        idleUntil(() -> texts(list).contains("海边日落"));
        box.setText("火星");
        // With no match the wait is on the toast; the list is then checked to be rid of the
        // earlier results.
        idleUntil(() -> "未搜索到信息".equals(Jobs.toast()));
        // The list's texts are the failure message, so a failing run shows what was left on
        // screen.
        assertTrue(texts(list).toString(), !texts(list).contains("海边日落"));
        box.setText("");
        // No idling happens between the empty keyword and the check, so this toast must come
        // straight from the text change and not from a request.
        assertEquals("您还未填写关键词哦~", Jobs.toast());
    }

    @Test
    public void hotFeedRefusesLikesOnEndedActivitiesAndAsksForLogin() throws Exception {
        // Logging in as user 1 first means the first like is refused by the ended-activity rule
        // and not by the login check.
        Jobs.logIn(stub.server, "1");
        RecyclerView feed = BrowseJobsTest.hotFeed();
        // The likes row count is taken now and compared at the end, proving that neither refused
        // like wrote a row.
        int likes = stub.server.backend.table("likes").size();
        // 城市夜景 belongs to 秋日美食节, which has ended.
        idleUntil(() -> "城市夜景".equals(playingTitle(feed)));
        Jobs.click(playerRow(feed), R.id.btn_like);
        run(500);
        assertEquals("该视频所在的活动已停止点赞", Jobs.toast());
        // The shown count stays at 73, so a refused like changes nothing on screen either.
        assertEquals("73", ((TextView) playerRow(feed).findViewById(R.id.txt_like_count)).getText().toString());

        // Removing the saved user record logs out without reopening the feed, so the second like
        // meets the login check.
        SPUtils.remove(Jobs.app(), UserInfo.SP_KEY);
        feed.smoothScrollToPosition(2);
        idleUntil(() -> "川西自驾".equals(playingTitle(feed)));
        Jobs.click(playerRow(feed), R.id.btn_like);
        run(500);
        assertEquals("未登录", Jobs.toast());
        // A refused like opens LoginActivity; the started intent is read from the application's
        // shadow.
        assertEquals(LoginActivity.class.getName(), shadowOf(Jobs.app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(likes, stub.server.backend.table("likes").size());
        // Video 108's like count on the server stays at 30.
        assertEquals(30, stub.server.backend.video("108").get("clickLikeNum").getAsInt());
    }

    @Test
    public void profileFollowNeedsLoginUnfollowLowersTheFansAndAnEmptyProfileIsSaidSo() throws Exception {
        // An empty profiles field is what makes the profile show its placeholder sign.
        stub.server.backend.user("2").addProperty("profiles", "");
        // start() only queues the intent on the application; AppLauncher.open builds the screen
        // from that queued intent.
        OtherInfoActivity.start(Jobs.app(), "2");
        Activity other = AppLauncher.open(shadowOf(Jobs.app()).getNextStartedActivity());
        idleUntil(() -> "小红".equals(text(other, R.id.head_name)));
        assertEquals("这人太懒了,什么都没写╮(╯_╰)╭", text(other, R.id.head_sign));
        int follows = stub.server.backend.table("follows").size();
        // Nobody is logged in yet in this test, so following must go to login and leave the button
        // and the follows table unchanged.
        other.findViewById(R.id.btn_addFriend).performClick();
        run(500);
        assertEquals(LoginActivity.class.getName(), shadowOf(Jobs.app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("+关注", text(other, R.id.btn_addFriend));
        assertEquals(follows, stub.server.backend.table("follows").size());

        // 小明 follows 小红: unfollowing takes one fan off, on the screen and on the server.
        Jobs.logIn(stub.server, "1");
        run(1500);
        OtherInfoActivity.start(Jobs.app(), "2");
        Activity again = AppLauncher.open(shadowOf(Jobs.app()).getNextStartedActivity());
        // Follow state comes from the server, so the button text is awaited before the fan count
        // is read.
        idleUntil(() -> "已关注".equals(text(again, R.id.btn_addFriend)));
        assertEquals("1", text(again, R.id.txt_fans));
        again.findViewById(R.id.btn_addFriend).performClick();
        idleUntil(() -> "+关注".equals(text(again, R.id.btn_addFriend)));
        assertEquals("0", text(again, R.id.txt_fans));
        // The server's record must show the fan removed too, not only the screen.
        assertEquals(0, stub.server.backend.user("2").get("fansNum").getAsInt());
    }

    @Test
    public void ownIdOpensMyCentreWhichClosesWithNobodyLoggedIn() throws Exception {
        Jobs.logIn(stub.server, "1");
        // Opening the profile screen with the logged-in user's own id starts MyCenterInfoAct
        // instead.
        OtherInfoActivity.start(Jobs.app(), "1");
        Intent own = shadowOf(Jobs.app()).getNextStartedActivity();
        assertEquals(MyCenterInfoAct.class.getName(), own.getComponent().getClassName());

        SPUtils.remove(Jobs.app(), UserInfo.SP_KEY);
        Activity centre = AppLauncher.open(own);
        // With the saved user removed, the centre finishes while it is being created.
        assertTrue(centre.isFinishing());
    }

    @Test
    public void hotGridDropsItsBannerWhenNothingIsRecommended() throws Exception {
        // Marking every video deleted makes every list the server returns empty.
        for (JsonObject video : stub.server.backend.table("videos")) {
            video.addProperty("deleted", true);
        }
        FragmentActivity host = BrowseJobsTest.host(HotFragment.createFragment());
        RecyclerView grid = BrowseJobsTest.rows(host.findViewById(R.id.recycler));
        // Before the server answers the adapter holds one item; after the empty answer it holds
        // none.
        assertEquals(1, grid.getAdapter().getItemCount());
        idleUntil(() -> grid.getAdapter().getItemCount() == 0);
        run(1000);
        View banner = host.findViewById(R.id.viewpager);
        // A missing banner and a hidden one both count as dropped.
        assertTrue(banner == null || !banner.isShown());
    }

    @Test
    public void feedsWithNoRowsYetTurnToPortraitAndStayOnScreen() throws Exception {
        for (JsonObject video : stub.server.backend.table("videos")) {
            video.addProperty("deleted", true);
        }
        RecyclerView feed = BrowseJobsTest.hotFeed();
        // The test relies on createFragment() handing back the instance that hotFeed() attached,
        // so getActivity() is the home screen.
        Activity home = HotVideoFragment.createFragment().getActivity();
        home.findViewById(R.id.rb_tab2).performClick();
        run(500);
        // The sliding tab strip's first child holds one view per category; five tabs mean the
        // categories have loaded.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        idleUntil(() -> tabs.getChildCount() == 5);
        run(1500);
        // A copy of the current configuration with only the orientation changed is handed straight
        // to the activity.
        Configuration portrait = new Configuration(home.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        home.onConfigurationChanged(portrait);
        assertEquals(View.VISIBLE, feed.getVisibility());
        assertEquals(0, feed.getAdapter().getItemCount());
    }

    @Test
    public void activitiesTabAsksForAFailedPageAgainKeepsItsSpacingAndEmptiesOnRefresh() throws Exception {
        List<JsonObject> activities = stub.server.backend.table("activities");
        // Twenty extra activities push the table past one page, so the first load shows 20 rows
        // and a second page must be asked for.
        copies(activities, "activityId", activities.get(0), 20);
        Activity home = AppLauncher.launchToHome();
        home.findViewById(R.id.rb_tab3).performClick();
        run(500);
        Fragment tab = BrowseJobsTest.fragment(home, "rank");
        RecyclerView rows = BrowseJobsTest.rows(tab.getView().findViewById(R.id.recycler));
        idleUntil(() -> rows.getAdapter().getItemCount() == 20);
        run(500);
        // The tab's view made again keeps its spacing and its rows.
        int top = rows.getChildAt(1).getTop();
        FragmentManager manager = ((FragmentActivity) home).getSupportFragmentManager();
        manager.beginTransaction().detach(tab).commitNow();
        manager.beginTransaction().attach(tab).commitNow();
        run(1000);
        assertEquals(top, rows.getChildAt(1).getTop());

        // The count given is what the list must reach once the page that failed is finally loaded.
        MineScreens.failThenGetMore(rows, () -> rows.getAdapter().getItemCount() == 26);

        // A refresh that finds no activities leaves no rows to tap.
        activities.clear();
        ((PtrFrameLayout) tab.getView().findViewById(R.id.recycler)).autoRefresh();
        idleUntil(() -> rows.getChildCount() == 0);
    }

    @Test
    public void searchShowsEachRowsOwnActivityAndLoadsAFailedPageAgain() throws Exception {
        // Twenty-one copies of video 104 give a search that fills one page of 21 rows, with 23
        // after the next page.
        copies(stub.server.backend.table("videos"), "videoId", stub.server.backend.video("104"), 21);
        Activity search = AppLauncher.open(new Intent(Jobs.app(), SearchVideoActivity.class));
        EditText box = search.findViewById(R.id.edit_search);
        ListView list = search.findViewById(R.id.listview);
        box.setText("海边");
        idleUntil(() -> texts(list).contains("活动:夏日海滩随手拍"));
        // 川西自驾 has no activity.
        box.setText("川西");
        idleUntil(() -> texts(list).contains("川西自驾"));
        // The first row of this search belongs to a video with no activity, and its activity label
        // must be empty.
        assertEquals("", text(list.getChildAt(0), R.id.txt_activity_title));

        box.setText("萌猫");
        idleUntil(() -> list.getCount() == 21);
        MineScreens.failThenGetMore(list, () -> list.getCount() == 23);
    }

    @Test
    public void rankingAsksForAFailedPageAgain() throws Exception {
        // Twenty copies of user 4 make the ranking 21 rows on its first load and 25 after the page
        // that failed.
        copies(stub.server.backend.table("users"), "userId", stub.server.backend.user("4"), 20);
        FragmentActivity host = BrowseJobsTest.host(RankFragment.createFragment());
        ListView list = host.findViewById(R.id.rank_listview);
        idleUntil(() -> list.getCount() == 21);
        MineScreens.failThenGetMore(list, () -> list.getCount() == 25);
    }

    @Test
    public void profileGridShowsEachVideosOwnActivityAndAsksForAFailedPageAgain() throws Exception {
        List<JsonObject> videos = stub.server.backend.table("videos");
        for (int i = 0; i < 21; i++) {
            // i % 3 picks video 104 for i = 0, 3, …, 18 and 103 otherwise: 7 copies of 104 and 14
            // of 103.
            copies(videos, "videoId", stub.server.backend.video(i % 3 == 0 ? "104" : "103"), 1);
        }
        OtherInfoActivity.start(Jobs.app(), "2");
        Activity other = AppLauncher.open(shadowOf(Jobs.app()).getNextStartedActivity());
        RecyclerView grid = BrowseJobsTest.rows(other.findViewById(R.id.recycler));
        idleUntil(() -> grid.getAdapter().getItemCount() == 21);
        MineScreens.failThenGetMore(grid, () -> grid.getAdapter().getItemCount() == 24);
        run(500);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            // Only rows carrying the activity label are checked; rows titled 萌猫日常 must show that
            // activity and all others an empty label.
            if (row.findViewById(R.id.txt_activity_title) != null) {
                assertEquals(text(row, R.id.txt_title).equals("萌猫日常") ? "活动:晒出你的萌宠" : "",
                        text(row, R.id.txt_activity_title));
            }
        }
    }

    @Test
    public void feedsAskForAFailedPageAgain() throws Exception {
        // Seventeen copies of video 108 make the feed's first page 20 rows; 25 are expected once
        // the next page arrives.
        copies(stub.server.backend.table("videos"), "videoId", stub.server.backend.video("108"), 17);
        RecyclerView feed = BrowseJobsTest.hotFeed();
        idleUntil(() -> feed.getAdapter().getItemCount() == 20);
        failAPageThenLoadIt(feed, 25);

        Activity home = HotVideoFragment.createFragment().getActivity();
        home.findViewById(R.id.rb_tab2).performClick();
        run(500);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        idleUntil(() -> tabs.getChildCount() == 5);
        // visibleList returns the category list now on screen, whose paging is tested the same
        // way.
        RecyclerView useful = BrowseJobsTest.visibleList(home);
        idleUntil(() -> useful.getAdapter().getItemCount() == 20);
        failAPageThenLoadIt(useful, 21);
    }

    /** Scrolls to the end of the list offline, then again on Wi-Fi: the page that failed comes. */
    private static void failAPageThenLoadIt(RecyclerView list, int all) throws Exception {
        // The wait lets the first page settle, and clearing old toasts makes the wait below see
        // only the offline toast.
        run(1500);
        ShadowToast.reset();
        Jobs.offline();
        // Scrolling to row 19 reaches the end, which asks for the next page while offline.
        list.smoothScrollToPosition(19);
        idleUntil(() -> "网络不可用".equals(Jobs.toast()));
        Jobs.onWifi();
        // Scrolling back to row 10 and down to 19 again reaches the end a second time, which asks
        // for the page once more, now on Wi-Fi.
        list.smoothScrollToPosition(10);
        run(1500);
        list.smoothScrollToPosition(19);
        idleUntil(() -> list.getAdapter().getItemCount() == all);
    }

    @Test
    public void hotGridBannerMovesOnePagePerTickAfterItsViewIsMadeAgain() throws Exception {
        Fragment hot = HotFragment.createFragment();
        FragmentActivity host = BrowseJobsTest.host(hot);
        // The grid's list is looked up again each time because making the view again replaces it.
        idleUntil(() -> texts(BrowseJobsTest.rows(host.findViewById(R.id.recycler))).contains("红烧肉教程"));
        run(1500);
        host.getSupportFragmentManager().beginTransaction().detach(hot).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(hot).commitNow();
        idleUntil(() -> texts(BrowseJobsTest.rows(host.findViewById(R.id.recycler))).contains("红烧肉教程"));
        run(1000);
        ViewPager banner = host.findViewById(R.id.viewpager);
        int page = banner.getCurrentItem();
        // 5.5 seconds of clock must move the banner exactly one page, not two.
        run(5500);
        assertEquals(page + 1, banner.getCurrentItem());
    }

    @Test
    public void myCentresGridKeepsItsSpacingWhenItsViewIsMadeAgain() throws Exception {
        Jobs.logIn(stub.server, "1");
        OtherInfoActivity.start(Jobs.app(), "1");
        FragmentActivity centre = (FragmentActivity) AppLauncher.open(shadowOf(Jobs.app()).getNextStartedActivity());
        // The centre's video grid is found by its fragment tag "activity".
        Fragment videos = centre.getSupportFragmentManager().findFragmentByTag("activity");
        RecyclerView grid = videos.getView().findViewById(R.id.recycler);
        idleUntil(() -> texts(grid).contains("海边日落"));
        run(500);
        int top = grid.getChildAt(0).getTop();
        centre.getSupportFragmentManager().beginTransaction().detach(videos).commitNow();
        centre.getSupportFragmentManager().beginTransaction().attach(videos).commitNow();
        run(1000);
        assertEquals(top, grid.getChildAt(0).getTop());
    }

    @Test
    public void categoryPagesLoadInANewHomeScreen() throws Exception {
        Intent update = new Intent(Jobs.app(), UpdateService.class);
        // The update service is bound as the system would bind it, since the home screen binds to
        // it when it starts.
        shadowOf(Jobs.app()).setComponentNameAndServiceForBindService(new ComponentName(Jobs.app(), UpdateService.class),
                Robolectric.buildService(UpdateService.class, update).create().get().onBind(update));
        ActivityController<MainGroupActivity> first = Robolectric.buildActivity(MainGroupActivity.class).setup();
        showCategories(first.get());
        // The first home screen is finished and taken to destroyed before a second one is built,
        // which must load its categories on its own.
        first.get().finish();
        first.pause().stop().destroy();
        showCategories(Robolectric.buildActivity(MainGroupActivity.class).setup().get());
    }

    private static void showCategories(Activity home) throws Exception {
        home.findViewById(R.id.rb_tab2).performClick();
        run(500);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        idleUntil(() -> tabs.getChildCount() == 5);
        run(500);
        RecyclerView list = BrowseJobsTest.visibleList(home);
        idleUntil(() -> texts(list).contains("手机拍照小技巧"));
    }

    /** Adds n copies of the row to the table, each with its own id. */
    private static void copies(List<JsonObject> table, String idKey, JsonObject row, int n) {
        // Each copy's id is "9" followed by the table's size at that moment: with 10 rows the
        // copies get "910", "911" and so on.
        for (int i = 0; i < n; i++) {
            JsonObject copy = row.deepCopy();
            copy.addProperty(idKey, "9" + table.size());
            table.add(copy);
        }
    }
}
