/*
 * Checks the home feed, the stage and ranking lists, activity search and the activity picker, each
 * reached from the home screen. Screens that nothing in the app starts are opened by fromHome,
 * which calls their static start method with the home activity. Assertions read on-screen text
 * through the Screens helpers and compare it with the stub server's data, such as activity 204's
 * start time.
 */
package com.alremex.adwarego.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alremex.adwarego.AppLauncher;
import com.alremex.adwarego.Jobs;
import com.alremex.adwarego.R;
import com.alremex.adwarego.StubServerRule;
import com.alremex.adwarego.entity.ActivityInfo;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.hot.SearchVideoActivity;
import com.alremex.adwarego.main.rank.HotActActivity;
import com.alremex.adwarego.main.rank.NewActActivity;
import com.alremex.adwarego.main.reward.RewardDoingActivity;
import com.alremex.adwarego.main.reward.RewardHopeActivity;
import com.alremex.adwarego.useful.UsefulFragment;
import com.alremex.adwarego.video.PlayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.Consumer;

import static com.alremex.adwarego.main.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home feed and the activity lists (main-1 to main-5, main-9): from the launcher, or from a
 * screen's own start where nothing in the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainJobsTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void main1_homeShowsAdsRecommendedVideosAndOngoingActivities() throws Exception {
        Activity home = AppLauncher.launchToHome();
        await(home, "晒出你的萌宠");
        assertShows(home, "夏日海滩随手拍", "奖金总额:", "5000元", "剩余时间:9天23小时",
                "狗粮总额:", "200斤", "剩余时间:11天23小时", "我要参与");
        // 新年家宴 is upcoming (main11 opens it as a RewardHopeActivity), so it must be absent from
        // home's ongoing list.
        assertFalse(texts(home).contains("新年家宴"));
        // The banner's ViewPager is taken from the banner view's direct children; 3 pages are
        // expected.
        ViewPager banner = child(home.findViewById(R.id.mb_banner), ViewPager.class);
        assertEquals(3, banner.getAdapter().getCount());

        ViewGroup grid = home.findViewById(R.id.layout_nine_grid);
        // The grid holds 6 videos, and the first opens video 102.
        assertEquals(6, grid.getChildCount());
        grid.getChildAt(0).performClick();
        Intent play = started(home);
        assertOpens(PlayActivity.class, play);
        assertEquals("102", ((MineVideoInfo) play.getSerializableExtra("info")).videoId);

        assertRowOpens(home, "晒出你的萌宠", RewardDoingActivity.class, "202");
    }

    @Test
    public void main2_headerShortcutsOpenTheUsefulAndActivityTabsAndVideoSearch() throws Exception {
        Activity home = AppLauncher.launchToHome();
        tap(home, "推荐视频");
        // The shortcuts switch tabs in place rather than starting a screen, so the checked tab is
        // read after running the clock.
        AppLauncher.run(500);
        assertTrue(((RadioButton) home.findViewById(R.id.rb_tab2)).isChecked());
        // createFragment's result is asserted visible, so it must yield the instance that tab 2
        // shows.
        assertTrue(((UsefulFragment) UsefulFragment.createFragment()).isVisible());

        // Back to tab 1 before each shortcut, because the shortcuts sit on the home tab's header.
        click(home, R.id.rb_tab1);
        tap(home, "推荐活动");
        AppLauncher.run(500);
        assertTrue(((RadioButton) home.findViewById(R.id.rb_tab3)).isChecked());

        click(home, R.id.rb_tab1);
        tap(home, "搜索视频");
        assertOpens(SearchVideoActivity.class, started(home));
    }

    @Test
    public void main3_activitiesByStageWithRankingButtons() throws Exception {
        Activity stages = fromHome(home -> ActNewActivity.start(home));
        await(stages, "晒出你的萌宠");
        await(stages, "秋日美食节");
        await(stages, "新年家宴");
        String starts = stub.server.backend.activity("204").get("activityStartTime").getAsString();
        // The upcoming activity shows its start as the first 10 characters of activityStartTime
        // taken from the stub.
        assertShows(stages, "夏日海滩随手拍", "剩余时间:9天23小时", "新年家宴", starts.substring(0, 10),
                "旧物改造大赛", "已结束");

        tap(stages, "奖金最高");
        Intent ranking = started(stages);
        assertOpens(HotActActivity.class, ranking);
        // 奖金最高 starts HotActActivity with type 1, the same type main4 passes.
        assertEquals(1, ranking.getIntExtra("type", -1));
    }

    @Test
    public void main4_rankingsListActivitiesByPrizeAndNewest() throws Exception {
        Activity prize = fromHome(home -> HotActActivity.start(home, 1));
        await(prize, "奖金池:10000元");
        List<String> shown = texts(prize);
        assertEquals("奖金最高", shown.get(0));
        // Indexes in the screen's text list prove the order: 城市公益跑 before 夏日海滩随手拍 before 晒出你的萌宠,
        // descending prize pools from 10000 to 5000 to 200.
        assertTrue(shown.indexOf("城市公益跑") < shown.indexOf("夏日海滩随手拍"));
        assertTrue(shown.indexOf("夏日海滩随手拍") < shown.indexOf("晒出你的萌宠"));
        assertShows(prize, "奖金池:5000元", "蓝海旅行", "奖金池:200元");
        assertRowOpens(prize, "新年家宴", RewardHopeActivity.class, "204");

        // NewActActivity is started from the prize screen itself.
        NewActActivity.start(prize);
        Activity newest = AppLauncher.next(prize, 5000);
        await(newest, "10000元");
        assertShows(newest, "最新上架", "城市公益跑", "益起跑基金会", "剩余时间:9天23小时");
    }

    @Test
    public void main5_searchFindsActivitiesByKeyword() throws Exception {
        Activity search = fromHome(home -> SearchActivityAct.doSearch(home));
        ((EditText) search.findViewById(R.id.edit_search)).setText("好味道");
        await(search, "秋日美食节");
        assertShows(search, "新年家宴", "晒出你家的年夜饭", "总金额：3000.0元", "立即参与", "已结束");
        assertFalse(texts(search).contains("夏日海滩随手拍"));
        assertRowOpens(search, "新年家宴", RewardHopeActivity.class, "204");
    }

    @Test
    public void main9_pickingAnActivityHandsItBack() throws Exception {
        Activity home = AppLauncher.launchToHome();
        SelectActivityAct.start(home, 10086);
        Activity select = AppLauncher.next(home, 5000);
        // Request code 10086 must reach startActivityForResult unchanged.
        assertEquals(10086, shadowOf(home).getNextStartedActivityForResult().requestCode);
        await(select, "晒出你的萌宠");
        assertShows(select, "选择活动", "夏日海滩随手拍", "9天23小时", "5000", "11天23小时", "狗粮活动");
        tap(select, "晒出你的萌宠");
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The picked activity comes back as a serializable ActivityInfo under info.
        ActivityInfo info = (ActivityInfo) shadowOf(select).getResultIntent().getSerializableExtra("info");
        assertEquals("202", info.activityId);
    }

    /** A screen that nothing in the app starts, from its own start, called by the home screen. */
    private static Activity fromHome(Consumer<Activity> start) throws Exception {
        Activity home = AppLauncher.launchToHome();
        start.accept(home);
        return AppLauncher.next(home, 5000);
    }

    /**
     * Only direct children are checked; a match nested deeper fails with AssertionError.
     */
    private static <T> T child(ViewGroup parent, Class<T> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) return type.cast(parent.getChildAt(i));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
