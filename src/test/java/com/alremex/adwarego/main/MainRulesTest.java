/*
 * Robolectric tests of the home feed, the activity lists and detail, joining, uploading, searching
 * and ranking screens, run against a stub server. Each test opens screens through AppLauncher with
 * intents built by the private helpers at the end, then drives them with the static Screens
 * helpers (await, tap, click, dialog checks). It checks both what is shown and what ended up in
 * the stub backend's tables. Tests that seed extra rows (copies, enter) do so before opening the
 * screen, so the first request already sees them. The h2000dp qualifier gives tall screens, and
 * one test narrows that to h600dp.
 */
package com.alremex.adwarego.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alremex.adwarego.AppLauncher;
import com.alremex.adwarego.Jobs;
import com.alremex.adwarego.LoginActivity;
import com.alremex.adwarego.R;
import com.alremex.adwarego.StubServerRule;
import com.alremex.adwarego.entity.ActivityInfo;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.main.doing.DoingFragment;
import com.alremex.adwarego.main.doing.DoingInfoHolder;
import com.alremex.adwarego.main.doing.DoingRecyclerAdapter;
import com.alremex.adwarego.main.doing.FinishFragment;
import com.alremex.adwarego.main.rank.HotActActivity;
import com.alremex.adwarego.main.rank.NewActActivity;
import com.alremex.adwarego.main.reward.RewardDoingActivity;
import com.alremex.adwarego.main.reward.RewardDoingRecyclerAdapter;
import com.alremex.adwarego.main.reward.RewardFinishedActivity;
import com.alremex.adwarego.main.reward.RewardFinishedGoodRecyclerAdapter;
import com.alremex.adwarego.main.reward.RewardFinishedInfoHolder;
import com.alremex.adwarego.main.reward.RewardFinishedRecyclerAdapter;
import com.alremex.adwarego.main.reward.RewardHopeActivity;
import com.alremex.adwarego.main.upload.VideoUploadActivity;
import com.alremex.adwarego.mine.MineScreens;
import com.alremex.adwarego.tools.TimeTool;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import space.sye.z.library.RefreshRecyclerView;
import space.sye.z.library.adapter.RefreshRecyclerViewAdapter;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.alremex.adwarego.main.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules, branches and refusals the home and activity jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainRulesTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own rule and stub
     * server; the tests read and change its backend tables directly.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void phone() {
        // Wi-Fi and granted permissions are the starting point for every test; tests that need
        // offline, login or free storage change this afterwards.
        Jobs.onWifi();
        grantPermissions();
    }

    @Test
    public void activityRowsShowTimeLeftStartDateOrEndedByStageAndTheAmountByKind() {
        // inFuture adds 30 s to each offset, so 51 h (2×24 + 3) reads as 2天3小时 and half an hour as
        // 30分钟; a time in the past reads 0分钟, and the literal 不限 passes through unchanged.
        long hour = 3600 * 1000L;
        assertEquals("2天3小时", TimeTool.getEndDayStr(inFuture(51 * hour)));
        assertEquals("5小时", TimeTool.getEndDayStr(inFuture(5 * hour)));
        assertEquals("30分钟", TimeTool.getEndDayStr(inFuture(hour / 2)));
        assertEquals("0分钟", TimeTool.getEndDayStr(inFuture(-hour)));
        assertEquals("不限", TimeTool.getEndDayStr("不限"));

        // row(stage, kind, amount): at stage 0, kind 0 shows 12.8 as 12元 plus the time left and
        // the join label; at stage 1, kind 1 shows its amount in 斤 and the start date instead of
        // time left; at stage 2 only the ended label is shown, with no amount.
        assertEquals(Arrays.asList("夏日", "奖金总额:", "12元", "剩余时间:2天3小时", "我要参与"), row(0, 0, 12.8));
        assertEquals(Arrays.asList("夏日", "狗粮总额:", "200斤", "2027-01-02"), row(1, 1, 200));
        assertEquals(Arrays.asList("夏日", "公益活动", "已结束"), row(2, 2, 0));
    }

    @Test
    public void joiningShowsTheClauseFirstThenNeedsALoginSpaceAndTheServersYes() throws Exception {
        // Logged out here: the dialog shown on opening is closed through its outside area, so the
        // following taps reach the screen.
        Activity detail = AppLauncher.open(detail(RewardDoingActivity.class, "201"));
        await(detail, "拍下你眼中的大海");
        dialog().findViewById(R.id.layout_outside).performClick();
        // Collecting while logged out must toast, start the login screen and leave no
        // activityCollections row for 201.
        tap(detail, "收藏");
        assertEquals("未登录", Jobs.toast());
        assertOpens(LoginActivity.class, started(detail));
        assertTrue(stub.server.backend.table("activityCollections").stream().noneMatch(c -> c.get("activityId").getAsString().equals("201")));

        // The first join tap shows the rules dialog, whose title is checked after 500 ms of
        // running; after cancelling, a second tap goes to login because the user is still logged
        // out.
        click(detail, R.id.btn_join_activity);
        AppLauncher.run(500);
        assertEquals("活动细则", ((TextView) dialog().findViewById(R.id.txt_title)).getText().toString());
        dialog().findViewById(R.id.btn_cancel).performClick();
        click(detail, R.id.btn_join_activity);
        assertOpens(LoginActivity.class, started(detail));

        // Logged in but with no free storage, the join is refused with the space toast.
        Jobs.logIn(stub.server, "1");
        click(detail, R.id.btn_join_activity);
        assertEquals("磁盘空间不足200M", Jobs.toast());

        // With two more entries by user 1 in activity 201, the join shows the three-video limit
        // dialog instead of starting a screen.
        Jobs.freeStorage();
        enter(stub.server, "1", "201", "第二条");
        enter(stub.server, "1", "201", "第三条");
        click(detail, R.id.btn_join_activity);
        awaitDialog("每个活动最多上传3个视频，您已达到上限");
        // started() has already taken the login intent from the queue, so null here means nothing
        // was started after the refusal.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void uploadNeedsATitleOfAtMostTwentyCharactersTheRuleAndARunningActivity() throws Exception {
        Jobs.logIn(stub.server, "1");
        Jobs.freeStorage();
        // The count before any attempt, so a refused upload can be shown to add no row.
        int videos = stub.server.backend.table("videos").size();
        Activity form = AppLauncher.open(upload("201"));
        EditText title = form.findViewById(R.id.edit_title);
        click(form, R.id.btn_upload_file);
        assertEquals("未填写标题", Jobs.toast());
        // Twenty characters fill the field; a 21st inserted at the end brings the toast, the text
        // stays at 20 and the counter reads 20/20.
        title.setText("一二三四五六七八九十一二三四五六七八九十");
        title.setSelection(20);
        title.getText().insert(20, "多");
        assertEquals("最多输入20个字符", Jobs.toast());
        assertEquals("一二三四五六七八九十一二三四五六七八九十", title.getText().toString());
        assertShows(form, "20/20");
        // The title is present but the rule box is unticked, which gives its own toast.
        click(form, R.id.btn_upload_file);
        assertEquals("未同意视频审核条例", Jobs.toast());

        // Activity 204 has not started, so even with a title and the rule ticked the upload is
        // refused by a dialog, no videos row is added and the button stays enabled.
        Activity upcoming = AppLauncher.open(upload("204"));
        ((EditText) upcoming.findViewById(R.id.edit_title)).setText("年夜饭");
        click(upcoming, R.id.check_rule);
        click(upcoming, R.id.btn_upload_file);
        awaitDialog("活动尚未开始，暂时不能上传视频");
        assertEquals(videos, stub.server.backend.table("videos").size());
        assertTrue(upcoming.findViewById(R.id.btn_upload_file).isEnabled());

        // Without the path extra, the upload screen finishes as soon as it opens.
        assertTrue(AppLauncher.open(new Intent(Jobs.app(), VideoUploadActivity.class).putExtra("activityId", "201")).isFinishing());
    }

    @Test
    public void searchWithNoMatchSaysNothingFoundAndAnEmptyKeywordListsAll() throws Exception {
        // Typing searches without a button: a keyword with no match toasts, a matching one shows
        // its row and cancels that toast, and clearing the field lists every activity.
        Activity search = AppLauncher.open(new Intent(Jobs.app(), SearchActivityAct.class));
        EditText keyword = search.findViewById(R.id.edit_search);
        keyword.setText("火星");
        StubServerRule.idleUntil(() -> "未搜索到信息".equals(Jobs.toast()));
        keyword.setText("萌宠");
        await(search, "晒出你的萌宠");
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        keyword.setText("");
        await(search, "旧物改造大赛");
        assertShows(search, "晒出你的萌宠", "夏日海滩随手拍", "城市公益跑", "新年家宴", "秋日美食节");
    }

    @Test
    public void rankingTitleAndRowsFollowItsType() throws Exception {
        // ranking(type): type 2 lists only dog-food activities with its title and pool, type 3
        // only charity ones, and type 0 has the popular title at the top.
        Activity dogFood = AppLauncher.open(ranking(2));
        await(dogFood, "晒出你的萌宠");
        assertShows(dogFood, "撒狗粮", "汪星人粮仓", "奖金池:200元");
        assertFalse(texts(dogFood).contains("夏日海滩随手拍"));

        Activity charity = AppLauncher.open(ranking(3));
        await(charity, "旧物改造大赛");
        assertShows(charity, "公益活动", "城市公益跑");
        assertFalse(texts(charity).contains("夏日海滩随手拍"));

        Activity popular = AppLauncher.open(ranking(0));
        await(popular, "夏日海滩随手拍");
        // texts walks the decor view in layout order, so index 0 is the topmost shown text.
        assertEquals("人气最高", texts(popular).get(0));
    }

    @Test
    public void detailAmountsFollowTheActivityKind() throws Exception {
        Jobs.logIn(stub.server, "1");
        // Activity 202 is of the dog-food kind: its detail shows the amount per time, 150 and 200
        // as remaining and total, and the dog-food labels.
        Activity dogFood = AppLauncher.open(detail(RewardDoingActivity.class, "202"));
        await(dogFood, "1斤/次");
        assertShows(dogFood, "150", "200", "剩余狗粮/狗粮总量", "狗粮");

        // Activity 203 is a charity activity that shows as collected; its rules text is trimmed
        // before comparing, and its money block must not be shown.
        Activity charity = AppLauncher.open(detail(RewardHopeActivity.class, "203"));
        await(charity, "每一步都算数");
        assertShows(charity, "城市公益跑", "已收藏");
        assertEquals("1. 善款全部用于公益项目。", ((TextView) charity.findViewById(R.id.txt_rules)).getText().toString().trim());
        assertFalse(charity.findViewById(R.id.layout_money).isShown());

        // The ended charity activity 206 hides its amount block.
        Activity charityEnded = AppLauncher.open(detail(RewardFinishedActivity.class, "206"));
        await(charityEnded, "变废为宝");
        assertFalse(charityEnded.findViewById(R.id.layout_amount).isShown());
    }

    @Test
    public void uploadTappedTwiceSendsTheVideoOnce() throws Exception {
        Jobs.logIn(stub.server, "1");
        Jobs.freeStorage();
        int videos = stub.server.backend.table("videos").size();
        Activity form = AppLauncher.open(upload("201"));
        ImageView cover = form.findViewById(R.id.img_thumbnail);
        // Waits for the thumbnail to load, then runs 500 ms, so the form is ready before the taps.
        StubServerRule.idleUntil(() -> cover.getDrawable() != null);
        AppLauncher.run(500);
        ((EditText) form.findViewById(R.id.edit_title)).setText("两次");
        click(form, R.id.check_rule);
        View upload = form.findViewById(R.id.btn_upload_file);
        upload.performClick();
        // The second click happens only if the first left the button enabled; either way the
        // backend must gain exactly one video.
        if (upload.isEnabled()) upload.performClick(); // a quick second tap
        // Waits up to 20 s for the next screen, then runs 3 s more so that any second upload would
        // be counted too.
        AppLauncher.next(form, 20000);
        AppLauncher.run(3000);
        assertEquals(videos + 1, stub.server.backend.table("videos").size());
    }

    @Test
    public void collectingBeforeTheDetailHasComeDoesNothing() throws Exception {
        Jobs.logIn(stub.server, "1");
        // Offline from the start, so the detail never arrives; the test waits for the network
        // toast before tapping collect.
        Jobs.offline();
        Activity detail = AppLauncher.open(detail(RewardHopeActivity.class, "204"));
        StubServerRule.idleUntil(() -> "网络不可用".equals(Jobs.toast()));
        click(detail, R.id.layout_collection);
        AppLauncher.run(1000);
        // Even after a second of running, no collection row for 204 may exist.
        assertTrue(stub.server.backend.table("activityCollections").stream().noneMatch(c -> c.get("activityId").getAsString().equals("204")));
    }

    @Test
    public void aRecycledVideoRowShowsNoActivityTitleForAVideoWithoutOne() {
        MineVideoInfo titled = new MineVideoInfo();
        titled.activityTitle = "夏日";
        // Index 0 has a title and index 1 has none; binding 1 into the holder that showed 0 checks
        // that a reused row clears the old title to an empty string.
        List<MineVideoInfo> videos = Arrays.asList(titled, new MineVideoInfo());
        for (RecyclerView.Adapter<RewardFinishedInfoHolder> adapter : Arrays.<RecyclerView.Adapter<RewardFinishedInfoHolder>>asList(
                new RewardDoingRecyclerAdapter(videos), new RewardFinishedGoodRecyclerAdapter(videos), new RewardFinishedRecyclerAdapter(videos))) {
            // Each of the three adapters gets the same two videos and reuses one holder for both
            // binds.
            RewardFinishedInfoHolder holder = adapter.onCreateViewHolder(new FrameLayout(Jobs.app()), 0);
            adapter.onBindViewHolder(holder, 0);
            assertEquals("活动:夏日", holder.txt_activity_title.getText().toString());
            adapter.onBindViewHolder(holder, 1);
            assertEquals("", holder.txt_activity_title.getText().toString());
        }
    }

    @Test
    public void aRefreshThatFindsNoEndedActivitiesClearsTheShownRows() throws Exception {
        ActNewActivity stages = (ActNewActivity) AppLauncher.open(new Intent(Jobs.app(), ActNewActivity.class));
        View ended = rowsOf(stages, FinishFragment.class);
        StubServerRule.idleUntil(() -> texts(ended).contains("秋日美食节"));
        AppLauncher.run(1500); // the refresh header has gone back
        // Once the ended page shows a row and its header has settled, the activities table is
        // emptied so the next refresh returns nothing.
        stub.server.backend.table("activities").clear();
        ((RefreshRecyclerView) ended).autoRefresh();
        // rows counts adapter items minus headers, so 0 means the old rows were removed from the
        // adapter, not just hidden.
        StubServerRule.idleUntil(() -> rows(ended) == 0);
        AppLauncher.run(500);
        assertFalse(texts(ended).contains("秋日美食节"));
    }

    @Test
    @Config(qualifiers = "h600dp")
    public void aLoadMoreThatFailedAsksForTheSamePageAgain() throws Exception {
        // Each copies call adds 20 rows. With the seed rows, the running, ended and charity lists
        // hold 22 each, and the newest list covers all 46.
        copies("201"); // 22 running activities
        copies("206"); // 22 ended ones, 22 for charity; 46 in all
        Activity home = AppLauncher.launchToHome();
        // Each check waits for a first page of 20, fails a load-more offline, then loads on Wi-Fi;
        // 22 means the failed page was asked for again rather than skipped.
        assertEquals(22, rowsAfterAFailedLoadMore(MainNewFragment.createFragment().getView().findViewById(R.id.recycler)));
        ActNewActivity.start(home);
        // next waits up to 5 s for the screen that home started and returns it.
        ActNewActivity stages = (ActNewActivity) AppLauncher.next(home, 5000);
        assertEquals(22, rowsAfterAFailedLoadMore(rowsOf(stages, DoingFragment.class)));
        assertEquals(22, rowsAfterAFailedLoadMore(rowsOf(stages, FinishFragment.class)));
        HotActActivity.start(home, 3);
        assertEquals(22, rowsAfterAFailedLoadMore(AppLauncher.next(home, 5000).findViewById(R.id.recycler)));
        NewActActivity.start(home);
        // 40 is two pages of 20 out of 46, so the second page came back whole after the failure.
        assertEquals(40, rowsAfterAFailedLoadMore(AppLauncher.next(home, 5000).findViewById(R.id.recycler)));
        SelectActivityAct.start(home, 1);
        // This screen uses a ListView, whose row count leaves out footers.
        assertEquals(22, rowsAfterAFailedLoadMore(AppLauncher.next(home, 5000).findViewById(R.id.listview)));
    }

    @Test
    public void bannersWhoseViewWasMadeAgainAdvanceOncePerPeriod() throws Exception {
        // A deep copy of the ad at index 3 with a new id adds a third ad for the upcoming
        // activities' banner.
        JsonObject ad = stub.server.backend.table("ads").get(3).deepCopy();
        ad.addProperty("advertisingId", "906");
        stub.server.backend.table("ads").add(ad); // a third ad for the upcoming activities
        ActNewActivity stages = (ActNewActivity) AppLauncher.open(new Intent(Jobs.app(), ActNewActivity.class));
        AppLauncher.run(1500);
        FragmentManager pages = stages.mainFrag.getChildFragmentManager();
        // Each banner page's view is torn down and built again by detach then attach, committed
        // synchronously. After 1.5 s to settle, 5 s of running must move the pager by exactly one
        // item.
        for (Fragment page : pages.getFragments()) {
            if (page instanceof FinishFragment) continue; // no banner
            pages.beginTransaction().detach(page).commitNow();
            pages.beginTransaction().attach(page).commitNow();
            AppLauncher.run(1500);
            ViewPager banner = page.getView().findViewById(R.id.viewpager);
            int shown = banner.getCurrentItem();
            AppLauncher.run(5000);
            // The page's class name is the failure message, so it shows which page advanced the
            // wrong number of times.
            assertEquals(page.getClass().getSimpleName(), shown + 1, banner.getCurrentItem());
        }
    }

    @Test
    public void theHomeListKeepsItsMarginsWhenTheScreenIsMadeAgain() throws Exception {
        // recreate rebuilds the home screen; afterwards the list must carry exactly one item
        // decoration.
        AppLauncher.launchToHome().recreate();
        AppLauncher.run(1500);
        assertEquals(1, inner(MainNewFragment.createFragment().getView().findViewById(R.id.recycler)).getItemDecorationCount());
    }

    // ---- helpers ----

    /** Twenty more activities like this one, so that its lists have a second page. */
    private void copies(String activityId) {
        for (int i = 0; i < 20; i++) {
            // Each copy is a deep copy of the seed row with ids 201-0 to 201-19, so it keeps the
            // original's stage and kind.
            JsonObject copy = stub.server.backend.activity(activityId).deepCopy();
            copy.addProperty("activityId", activityId + "-" + i);
            stub.server.backend.table("activities").add(copy);
        }
    }

    /** The rows a list holds after its first page, a load-more with no network and another on Wi-Fi. */
    private static int rowsAfterAFailedLoadMore(View list) throws Exception {
        // The first page must reach exactly 20 rows. failThenGetMore gets the ListView itself, or
        // the RecyclerView inside a refresh list.
        StubServerRule.idleUntil(() -> rows(list) == 20);
        MineScreens.failThenGetMore(list instanceof ListView ? list : inner(list), () -> rows(list) > 20);
        AppLauncher.run(500);
        return rows(list);
    }

    private static int rows(View list) {
        if (list instanceof ListView) {
            // getCount includes footer views such as a load-more footer, so they are subtracted.
            return ((ListView) list).getCount() - ((ListView) list).getFooterViewsCount();
        }
        // The RefreshRecyclerView wraps a RecyclerView whose adapter counts header rows, so they
        // are subtracted.
        RefreshRecyclerViewAdapter adapter = (RefreshRecyclerViewAdapter) inner(list).getAdapter();
        return adapter.getItemCount() - adapter.getHeaderCount();
    }

    private static RecyclerView inner(View list) {
        // Only direct children are searched; a view with no RecyclerView child fails with an
        // AssertionError.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            if (((ViewGroup) list).getChildAt(i) instanceof RecyclerView) return (RecyclerView) ((ViewGroup) list).getChildAt(i);
        }
        throw new AssertionError("no rows");
    }

    /** The list of that stage's page on the activities-by-stage screen. */
    private static View rowsOf(ActNewActivity stages, Class<? extends Fragment> stage) {
        // The stage screen's pages live in mainFrag's child fragment manager; the first page of
        // the wanted class gives its recycler.
        for (Fragment page : stages.mainFrag.getChildFragmentManager().getFragments()) {
            if (stage.isInstance(page)) return page.getView().findViewById(R.id.recycler);
        }
        throw new AssertionError("no " + stage.getSimpleName());
    }

    private static String inFuture(long millis) {
        // Half a minute more, so the time the check takes never lowers the count.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + millis + 30000));
    }

    /** The shown texts of a home-feed / stage-list row of that stage for an activity of that kind. */
    private static List<String> row(int stage, int kind, double amount) {
        // One ActivityInfo with a fixed start time and an end 51 h ahead is bound at position 0
        // into a holder created on a bare FrameLayout parent.
        ActivityInfo info = new ActivityInfo();
        info.activityTitle = "夏日";
        info.activityType = kind;
        info.activityAmount = amount;
        info.activityStartTime = "2027-01-02 10:00:00";
        info.activityEndTime = inFuture(51 * 3600 * 1000L);
        DoingRecyclerAdapter adapter = new DoingRecyclerAdapter(Arrays.asList(info), stage);
        DoingInfoHolder holder = adapter.onCreateViewHolder(new FrameLayout(Jobs.app()), 0);
        adapter.onBindViewHolder(holder, 0);
        return texts(holder.itemView);
    }

    private static Intent detail(Class<?> screen, String activityId) {
        return new Intent(Jobs.app(), screen).putExtra("activityId", activityId);
    }

    private static Intent upload(String activityId) throws Exception {
        // Both extras are needed: the upload test shows that the screen finishes when path is
        // missing.
        return new Intent(Jobs.app(), VideoUploadActivity.class).putExtra("path", testVideo()).putExtra("activityId", activityId);
    }

    private static Intent ranking(int type) {
        return new Intent(Jobs.app(), HotActActivity.class).putExtra("type", type);
    }
}
