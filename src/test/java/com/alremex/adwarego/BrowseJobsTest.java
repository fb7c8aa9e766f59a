/*
 * Robolectric tests that drive the app's browse screens against the server held by StubServerRule.
 * Each test reaches a screen the way a user does (launch, tab clicks, taps that start the next
 * activity), waits with idleUntil for server-fed rows, then compares the visible texts and the
 * backend's stored records. The helpers at the end find fragments and lists, find the row that
 * holds the inline player, and flatten visible TextViews in layout order, which is the form every
 * text assertion compares. Screens that nothing starts are hosted straight from their
 * createFragment in a plain FragmentActivity.
 */
package com.alremex.adwarego;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.hot.HotFragment;
import com.alremex.adwarego.hot.HotVideoFragment;
import com.alremex.adwarego.hot.util.VideoPlayView;
import com.alremex.adwarego.main.reward.RewardFinishedActivity;
import com.alremex.adwarego.rank.RankFragment;
import com.alremex.adwarego.video.PlayActivity;
import com.alremex.adwarego.video.media.IjkVideoView;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.alremex.adwarego.Jobs.text;
import static com.alremex.adwarego.AppLauncher.run;
import static com.alremex.adwarego.StubServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browse jobs (shared/JOBS.md, "## browse"), each reached as the app reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    /**
     * A new rule for each test. The backend lookups (video, user, activity, table) show what the
     * app's requests changed on the server.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void browse1_categoryPagesShowTheirVideosAndTheRowInViewPlaysInline() throws Exception {
        // Called before launch, as in the other inline-play tests, browse5 and hotFeed.
        Jobs.onWifi();
        Activity home = AppLauncher.launchToHome();
        // visibleList below looks up the fragment tagged "hot", which this tab is expected to
        // show.
        home.findViewById(R.id.rb_tab2).performClick();
        run(500);
        // The tab strip's first child holds one view per category. The categories arrive from the
        // server, so the test waits for all five.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        idleUntil(() -> tabs.getChildCount() == 5);
        assertEquals(List.of("推荐", "生活技巧", "美食", "旅行", "数码"), texts(tabs));
        RecyclerView list = visibleList(home);
        idleUntil(() -> texts(list).contains("手机拍照小技巧"));

        // The row most in view plays its video in place and counts the click; a little scroll
        // hands the player on.
        idleUntil(() -> "川西自驾".equals(playingTitle(list)));
        // Waits on the server's stored count, because the click is sent by a separate request
        // after playback starts.
        idleUntil(() -> stub.server.backend.video("108").get("clickCount").getAsInt() == 421);
        // Each of the first two rows flattens to title, author and count, giving six texts.
        assertEquals(List.of("川西自驾", "美食家老王", "421", "手机拍照小技巧", "阿杰", "310"), texts(list).subList(0, 6));
        assertEquals(stub.server.backend.video("108").get("videoUrl").getAsString(), playerUrl(player(list)));
        // A 40 px scroll is enough to change which row is most in view.
        list.smoothScrollBy(0, 40);
        idleUntil(() -> "手机拍照小技巧".equals(playingTitle(list)));
        assertEquals(stub.server.backend.video("105").get("videoUrl").getAsString(), playerUrl(player(list)));
        // The playing row hides its cover, and the first row, which no longer plays, shows its
        // cover again.
        assertEquals(View.GONE, playerRow(list).findViewById(R.id.cover).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.cover).getVisibility());

        // Child 2 is the 美食 tab in the order checked above.
        tabs.getChildAt(2).performClick();
        idleUntil(() -> texts(visibleList(home)).contains("做一道家常菜"));
        assertEquals(List.of("做一道家常菜", "小红"), texts(visibleList(home)).subList(0, 2));
    }

    @Test
    public void browse2_searchShowsTheMatchingVideosAndARowOpensItsPlayer() throws Exception {
        Activity home = AppLauncher.launchToHome();
        home.findViewById(R.id.rb_tab2).performClick();
        run(1500); // the tab's pull-to-refresh settles before the next screen opens
        // Jobs.click clicks the view with that id under the given root.
        Jobs.click(home.findViewById(R.id.content_frame), R.id.layout_search);
        Activity search = AppLauncher.next(home, 5000);
        ((EditText) search.findViewById(R.id.edit_search)).setText("美食");
        ListView list = search.findViewById(R.id.listview);
        idleUntil(() -> texts(list).contains("城市夜景"));
        // Each result flattens to title, activity label and two counts, and the list ends with the
        // footer text 没有更多了.
        assertEquals(List.of("红烧肉教程", "活动:秋日美食节", "520", "41", "城市夜景", "活动:秋日美食节", "950", "73", "没有更多了"),
                texts(list));
        // Position 0 is the 红烧肉教程 row, and its video id travels in the "info" extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Reads the started intent without opening the screen.
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("106", ((MineVideoInfo) play.getSerializableExtra("info")).videoId);
    }

    @Test
    public void browse3_activitiesTabShowsEachActivityByStageAndARowOpensIt() throws Exception {
        Jobs.logIn(stub.server, "1");
        Activity home = AppLauncher.launchToHome();
        home.findViewById(R.id.rb_tab3).performClick();
        run(500);
        // rows() unwraps the pull-to-refresh layout to reach its RecyclerView.
        RecyclerView list = rows(fragment(home, "rank").getView().findViewById(R.id.recycler));
        idleUntil(() -> texts(list).contains("晒出你的萌宠"));
        // 小明 has an entry in the first (running) activity, none in the second.
        List<String> joined = texts(list.getChildAt(0));
        assertEquals(List.of("夏日海滩随手拍", "奖金总额:", "5000元"), joined.subList(0, 3));
        // Only the prefix is checked, because the remaining time depends on the clock.
        assertTrue(joined.get(3).startsWith("剩余时间:"));
        assertEquals("已参与", joined.get(4));
        assertEquals(List.of("晒出你的萌宠", "狗粮总额:", "200斤"), texts(list.getChildAt(1)).subList(0, 3));
        assertEquals("我要参与", texts(list.getChildAt(1)).get(4));
        // Scrolls in two steps because the RecyclerView lays out only the rows near the screen.
        list.smoothScrollToPosition(3);
        idleUntil(() -> texts(list).containsAll(List.of("城市公益跑", "公益活动", "期待中")));
        list.smoothScrollToPosition(5);
        idleUntil(() -> texts(list).contains("旧物改造大赛"));
        // After scrolling, the second-to-last laid-out row is the ended 秋日美食节 activity.
        assertEquals(List.of("秋日美食节", "奖金总额:", "2000元", "已结束", "已结束"), texts(list.getChildAt(list.getChildCount() - 2)));

        list.getChildAt(list.getChildCount() - 2).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(RewardFinishedActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("205", detail.getStringExtra("activityId"));
        // The backend's stored state for 205 is checked alongside, tying the choice of
        // RewardFinishedActivity to that stored value.
        assertEquals(2, stub.server.backend.activity("205").get("activityState").getAsInt());
    }

    @Test
    public void browse4_anotherUsersProfileFollowRaisesTheirFans() throws Exception {
        Jobs.logIn(stub.server, "1");
        Activity home = AppLauncher.launchToHome();
        home.findViewById(R.id.rb_tab4).performClick();
        run(500);
        Jobs.click(home.findViewById(R.id.content_frame), R.id.layout_fans);
        Activity fans = AppLauncher.next(home, 5000);
        ListView list = fans.findViewById(R.id.rank_listview);
        idleUntil(() -> texts(list).contains("阿杰"));
        // Lets the list settle. rowWith returns a child index, and passing it as the item position
        // holds only while the first laid-out row is item 0.
        run(1500);
        int row = rowWith(list, "阿杰");
        list.performItemClick(list.getChildAt(row), row, 0);
        Activity other = AppLauncher.next(fans, 5000);
        // The header and the videos come by two requests.
        idleUntil(() -> texts(other.getWindow().getDecorView()).contains("收纳神器") && !text(other, R.id.txt_fans).isEmpty());
        // The first ten profile texts in layout order, with the fan count still 0 before the
        // follow.
        assertEquals(List.of("阿杰", "广东省-深圳市", "数码控", "0.0", "1", "关注", "0", "粉丝", "+关注", "手机拍照小技巧"),
                texts(other.getWindow().getDecorView()).subList(0, 10));
        Jobs.click(other.getWindow().getDecorView(), R.id.btn_addFriend);
        idleUntil(() -> "已关注".equals(text(other, R.id.btn_addFriend)));
        assertEquals("1", text(other, R.id.txt_fans));
        // The follow raises user "3" on the server and adds a follows row from user 1 to contact
        // 3.
        assertEquals(1, stub.server.backend.user("3").get("fansNum").getAsInt());
        assertTrue(stub.server.backend.table("follows").stream()
                .anyMatch(f -> f.get("userId").getAsString().equals("1") && f.get("contactId").getAsString().equals("3")));
    }

    @Test
    public void browse5_myOwnProfileFromMyAvatarOnThePlayer() throws Exception {
        Jobs.logIn(stub.server, "1");
        Jobs.onWifi();
        Activity home = AppLauncher.launchToHome();
        home.findViewById(R.id.rb_tab2).performClick();
        run(500);
        // Waits for both the hot fragment's view and its list content, since either can arrive
        // later.
        idleUntil(() -> fragment(home, "hot").getView() != null && texts(visibleList(home)).contains("川西自驾"));
        run(1500);
        // Tapping the first row's cover opens the player screen.
        visibleList(home).getChildAt(0).findViewById(R.id.cover).performClick();
        Activity play = AppLauncher.next(home, 5000);
        run(1500);
        Jobs.click(play.getWindow().getDecorView(), R.id.img_my_head);
        Activity mine = AppLauncher.next(play, 5000);
        idleUntil(() -> texts(mine.getWindow().getDecorView()).contains("城市夜景")
                && text(mine, R.id.head_name).equals("小明"));   // the videos and the user's own request
        JsonObject me = stub.server.backend.user("1");
        assertEquals(List.of("个人中心", "小明", "浙江省-杭州市", "喜欢拍海边和城市", "111.5",
                me.get("followNum").getAsString(), me.get("fansNum").getAsString()), texts(mine.getWindow().getDecorView()).subList(0, 7));
        assertTrue(texts(mine.getWindow().getDecorView()).containsAll(List.of("海边日落", "活动:夏日海滩随手拍", "城市夜景")));
    }

    @Test
    public void browse6_hotGridShowsTheHotVideosUnderTheRecommendedBanner() throws Exception {
        // host() puts the fragment straight into android.R.id.content.
        FragmentActivity host = host(HotFragment.createFragment());
        RecyclerView grid = rows(host.findViewById(R.id.recycler));
        idleUntil(() -> texts(grid).contains("红烧肉教程"));
        run(1500);
        assertEquals(List.of("城市夜景——秋日美食节", "950", "73", "城市夜景", "活动:秋日美食节", "小明", "520", "41", "红烧肉教程"),
                texts(grid).subList(0, 9));
        // One banner dot per recommended video: the server recommends them all, the flagged ones first.
        assertEquals(stub.server.backend.table("videos").size(), ((ViewGroup) host.findViewById(R.id.view_imgs)).getChildCount());
        // Child 2 opens video 106, the 红烧肉教程 video seen in the search test.
        grid.getChildAt(2).performClick();
        Intent play = shadowOf(host).getNextStartedActivity();
        assertEquals("106", ((MineVideoInfo) play.getSerializableExtra("info")).videoId);
    }

    @Test
    public void browse7_hotFeedPlaysInlineLikesFollowsAndShares() throws Exception {
        Jobs.logIn(stub.server, "1");
        // Logs in first so the like and follow taps below act as user 1.
        RecyclerView feed = hotFeed();
        idleUntil(() -> "城市夜景".equals(playingTitle(feed)));
        // The row in view plays, and its click is counted on the screen and on the server.
        assertEquals(List.of("小明", "城市夜景", "951"), texts(feed.getChildAt(0)).subList(0, 3));
        idleUntil(() -> stub.server.backend.video("102").get("clickCount").getAsInt() == 951);   // the click's request
        assertEquals(stub.server.backend.video("102").get("videoUrl").getAsString(), playerUrl(player(feed)));

        // Position 2 brings 川西自驾, video 108, into view, and it becomes the playing row.
        feed.smoothScrollToPosition(2);
        idleUntil(() -> "川西自驾".equals(playingTitle(feed)));
        Jobs.click(playerRow(feed), R.id.btn_like);
        idleUntil(() -> texts(playerRow(feed)).contains("31"));
        assertTrue(playerRow(feed).findViewById(R.id.btn_like).isSelected());
        // The like shows as 31 on the row, and the server stores the same count for 108.
        assertEquals(31, stub.server.backend.video("108").get("clickLikeNum").getAsInt());

        feed.smoothScrollToPosition(3);
        idleUntil(() -> "手机拍照小技巧".equals(playingTitle(feed)));
        assertEquals("+关注", ((TextView) playerRow(feed).findViewById(R.id.add_friend)).getText().toString());
        Jobs.click(playerRow(feed), R.id.add_friend);
        idleUntil(() -> "已关注".equals(((TextView) playerRow(feed).findViewById(R.id.add_friend)).getText().toString()));
        assertEquals(1, stub.server.backend.user("3").get("fansNum").getAsInt());

        Jobs.click(playerRow(feed), R.id.btn_share);
        // Picks the share dialog's layout_share_wx option.
        Jobs.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.layout_share_wx);
        idleUntil(() -> "分享成功".equals(Jobs.toast()));
        // The row's count moves to 7 at once, while the server's shareNum for 105 follows by its
        // own request.
        assertEquals("7", ((TextView) playerRow(feed).findViewById(R.id.txt_share_count)).getText().toString());
        idleUntil(() -> stub.server.backend.video("105").get("shareNum").getAsInt() == 7);   // the share's request
    }

    @Test
    public void browse8_rankingListsUsersByIncomeAndARowOpensTheirProfile() throws Exception {
        FragmentActivity host = host(RankFragment.createFragment());
        ListView list = host.findViewById(R.id.rank_listview);
        idleUntil(() -> texts(list).contains("阿杰"));
        // Each row flattens to rank, name, two numbers and an income with two decimals. The fourth
        // rank reads "No.4" rather than a bare number.
        assertEquals(List.of("1", "小明", "2", "85", "111.50", "2", "美食家老王", "2", "71", "62.30",
                "3", "阿杰", "2", "31", "0.00", "No.4", "小红", "2", "12", "0.00"), texts(list));
        // The 85 shown for 小明 matches the stored greatNumber.
        assertEquals(85, stub.server.backend.user("1").get("greatNumber").getAsInt());
        run(1500);
        int row = rowWith(list, "阿杰");
        list.performItemClick(list.getChildAt(row), row, 0);
        Activity other = AppLauncher.next(host, 5000);
        idleUntil(() -> "阿杰".equals(text(other, R.id.head_name)));
        // The tapped row's index reaches the profile as the "position" extra.
        assertEquals(2, other.getIntent().getIntExtra("position", -1));
    }

    /** The index of the list's row that shows the text. */
    private static int rowWith(ViewGroup list, String text) {
        // Scans only the laid-out children and returns the first that shows the text, so a row
        // scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * The 精彩 feed, which nothing starts, from its own createFragment, on the home screen (it
     * takes the home screen's full-screen frame), on Wi-Fi.
     */
    static RecyclerView hotFeed() throws Exception {
        // The home screen supplies content_frame, and commitNow makes the feed's view exist when
        // this call returns.
        Jobs.onWifi();
        FragmentActivity home = (FragmentActivity) AppLauncher.launchToHome();
        home.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, HotVideoFragment.createFragment()).commitNow();
        return HotVideoFragment.createFragment().getView().findViewById(R.id.recycler);
    }

    /** A screen nothing starts, from its own createFragment, in a plain FragmentActivity. */
    static FragmentActivity host(Fragment fragment) {
        // setup() takes the plain activity through create, start and resume before the fragment is
        // added.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow instead of commit, so the fragment's view is ready for the caller's
        // findViewById.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    static Fragment fragment(Activity home, String tag) {
        // Returns null when no fragment carries that tag.
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The rows under a pull-to-refresh list. */
    static RecyclerView rows(View refreshList) {
        // The cast fails if the refresh layout's content is not a RecyclerView.
        return (RecyclerView) ((PtrFrameLayout) refreshList).getContentView();
    }

    // ---- what the user sees ----

    /** The texts of the visible TextViews under root, in layout order. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // A hidden or gone subtree adds nothing, so its labels never reach the assertions.
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        // EditText and Button are TextViews too, so their texts are included.
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            // Depth-first in child index order, which is the order the expected lists are written
            // in.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** The list of the category page on screen. */
    static RecyclerView visibleList(Activity home) {
        Fragment useful = fragment(home, "hot");
        for (Fragment page : useful.getChildFragmentManager().getFragments()) {
            // The first page whose user-visible hint is set counts as the page on screen.
            if (page.getUserVisibleHint()) {
                return page.getView().findViewById(R.id.recycler);
            }
        }
        throw new AssertionError("no page on screen");
    }

    /** The row of the list that holds the inline player, or null. */
    static View playerRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only the playing row has the VideoPlayView inside layout_video, so the first row
            // with a child there is the player's row.
            if (((ViewGroup) list.getChildAt(i).findViewById(R.id.layout_video)).getChildCount() > 0) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static VideoPlayView player(RecyclerView list) {
        return (VideoPlayView) ((ViewGroup) playerRow(list).findViewById(R.id.layout_video)).getChildAt(0);
    }

    /** The title of the row whose video plays, or null. */
    static String playingTitle(RecyclerView list) {
        View row = playerRow(list);
        // A row that holds the player but is not yet playing gives null, so callers of idleUntil
        // keep waiting.
        if (row == null || !((IjkVideoView) row.findViewById(R.id.video_play_video)).isPlaying()) {
            return null;
        }
        return ((TextView) row.findViewById(R.id.txt_title)).getText().toString();
    }

    /** What the ijk player stand-in was asked to play. */
    static String playerUrl(VideoPlayView player) throws Exception {
        // Private fields are read by reflection: the view's mMediaPlayer, then its dataSource.
        Object media = field(player.findViewById(R.id.video_play_video), "mMediaPlayer");
        return (String) field(media, "dataSource");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, and
        // throws NoSuchFieldException when the name is not there.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
