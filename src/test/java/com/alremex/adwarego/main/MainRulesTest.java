package com.alremex.adwarego.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alremex.adwarego.AppLauncher;
import com.alremex.adwarego.Jobs;
import com.alremex.adwarego.LoginActivity;
import com.alremex.adwarego.R;
import com.alremex.adwarego.StubServerRule;
import com.alremex.adwarego.entity.ActivityInfo;
import com.alremex.adwarego.main.doing.DoingInfoHolder;
import com.alremex.adwarego.main.doing.DoingRecyclerAdapter;
import com.alremex.adwarego.main.rank.HotActActivity;
import com.alremex.adwarego.main.reward.RewardDoingActivity;
import com.alremex.adwarego.main.reward.RewardFinishedActivity;
import com.alremex.adwarego.main.reward.RewardHopeActivity;
import com.alremex.adwarego.main.upload.VideoUploadActivity;
import com.alremex.adwarego.tools.TimeTool;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void phone() {
        Jobs.onWifi();
        grantPermissions();
    }

    @Test
    public void activityRowsShowTimeLeftStartDateOrEndedByStageAndTheAmountByKind() {
        long hour = 3600 * 1000L;
        assertEquals("2天3小时", TimeTool.getEndDayStr(inFuture(51 * hour)));
        assertEquals("5小时", TimeTool.getEndDayStr(inFuture(5 * hour)));
        assertEquals("30分钟", TimeTool.getEndDayStr(inFuture(hour / 2)));
        assertEquals("0分钟", TimeTool.getEndDayStr(inFuture(-hour)));
        assertEquals("不限", TimeTool.getEndDayStr("不限"));

        assertEquals(Arrays.asList("夏日", "奖金总额:", "12元", "剩余时间:2天3小时", "我要参与"), row(0, 0, 12.8));
        assertEquals(Arrays.asList("夏日", "狗粮总额:", "200斤", "2027-01-02"), row(1, 1, 200));
        assertEquals(Arrays.asList("夏日", "公益活动", "已结束"), row(2, 2, 0));
    }

    @Test
    public void joiningShowsTheClauseFirstThenNeedsALoginSpaceAndTheServersYes() throws Exception {
        Activity detail = AppLauncher.open(detail(RewardDoingActivity.class, "201"));
        await(detail, "拍下你眼中的大海");
        dialog().findViewById(R.id.layout_outside).performClick();
        tap(detail, "收藏");
        assertEquals("未登录", Jobs.toast());
        assertOpens(LoginActivity.class, started(detail));
        assertTrue(stub.server.backend.table("activityCollections").stream().noneMatch(c -> c.get("activityId").getAsString().equals("201")));

        click(detail, R.id.btn_join_activity);
        AppLauncher.run(500);
        assertEquals("活动细则", ((TextView) dialog().findViewById(R.id.txt_title)).getText().toString());
        dialog().findViewById(R.id.btn_cancel).performClick();
        click(detail, R.id.btn_join_activity);
        assertOpens(LoginActivity.class, started(detail));

        Jobs.logIn(stub.server, "1");
        click(detail, R.id.btn_join_activity);
        assertEquals("磁盘空间不足200M", Jobs.toast());

        Jobs.freeStorage();
        enter(stub.server, "1", "201", "第二条");
        enter(stub.server, "1", "201", "第三条");
        click(detail, R.id.btn_join_activity);
        awaitDialog("每个活动最多上传3个视频，您已达到上限");
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void uploadNeedsATitleOfAtMostTwentyCharactersTheRuleAndARunningActivity() throws Exception {
        Jobs.logIn(stub.server, "1");
        Jobs.freeStorage();
        int videos = stub.server.backend.table("videos").size();
        Activity form = AppLauncher.open(upload("201"));
        EditText title = form.findViewById(R.id.edit_title);
        click(form, R.id.btn_upload_file);
        assertEquals("未填写标题", Jobs.toast());
        title.setText("一二三四五六七八九十一二三四五六七八九十");
        title.setSelection(20);
        title.getText().insert(20, "多");
        assertEquals("最多输入20个字符", Jobs.toast());
        assertEquals("一二三四五六七八九十一二三四五六七八九十", title.getText().toString());
        assertShows(form, "20/20");
        click(form, R.id.btn_upload_file);
        assertEquals("未同意视频审核条例", Jobs.toast());

        Activity upcoming = AppLauncher.open(upload("204"));
        ((EditText) upcoming.findViewById(R.id.edit_title)).setText("年夜饭");
        click(upcoming, R.id.check_rule);
        click(upcoming, R.id.btn_upload_file);
        awaitDialog("活动尚未开始，暂时不能上传视频");
        assertEquals(videos, stub.server.backend.table("videos").size());

        assertTrue(AppLauncher.open(new Intent(Jobs.app(), VideoUploadActivity.class).putExtra("activityId", "201")).isFinishing());
    }

    @Test
    public void searchWithNoMatchSaysNothingFoundAndAnEmptyKeywordListsAll() throws Exception {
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
        assertEquals("人气最高", texts(popular).get(0));
    }

    @Test
    public void detailAmountsFollowTheActivityKind() throws Exception {
        Jobs.logIn(stub.server, "1");
        Activity dogFood = AppLauncher.open(detail(RewardDoingActivity.class, "202"));
        await(dogFood, "1斤/次");
        assertShows(dogFood, "150", "200", "剩余狗粮/狗粮总量", "狗粮");

        Activity charity = AppLauncher.open(detail(RewardHopeActivity.class, "203"));
        await(charity, "每一步都算数");
        assertShows(charity, "城市公益跑", "已收藏");
        assertEquals("1. 善款全部用于公益项目。", ((TextView) charity.findViewById(R.id.txt_rules)).getText().toString().trim());
        assertFalse(charity.findViewById(R.id.layout_money).isShown());

        Activity charityEnded = AppLauncher.open(detail(RewardFinishedActivity.class, "206"));
        await(charityEnded, "变废为宝");
        assertFalse(charityEnded.findViewById(R.id.layout_amount).isShown());
    }

    // ---- helpers ----

    private static String inFuture(long millis) {
        // Half a minute more, so the time the check takes never lowers the count.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + millis + 30000));
    }

    /** The shown texts of a home-feed / stage-list row of that stage for an activity of that kind. */
    private static List<String> row(int stage, int kind, double amount) {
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
        return new Intent(Jobs.app(), VideoUploadActivity.class).putExtra("path", testVideo()).putExtra("activityId", activityId);
    }

    private static Intent ranking(int type) {
        return new Intent(Jobs.app(), HotActActivity.class).putExtra("type", type);
    }
}
