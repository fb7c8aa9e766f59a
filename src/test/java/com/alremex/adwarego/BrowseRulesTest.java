package com.alremex.adwarego;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alremex.adwarego.entity.UserInfo;
import com.alremex.adwarego.hot.HotFragment;
import com.alremex.adwarego.hot.SearchVideoActivity;
import com.alremex.adwarego.rank.MyCenterInfoAct;
import com.alremex.adwarego.rank.OtherInfoActivity;
import com.alremex.adwarego.tools.SPUtils;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void searchAsksForAKeywordAndSaysWhenNothingMatches() throws Exception {
        Activity search = AppLauncher.open(new Intent(Jobs.app(), SearchVideoActivity.class));
        EditText box = search.findViewById(R.id.edit_search);
        ListView list = search.findViewById(R.id.listview);
        box.setText("海边");
        idleUntil(() -> texts(list).contains("海边日落"));
        box.setText("火星");
        idleUntil(() -> "未搜索到信息".equals(Jobs.toast()));
        assertTrue(texts(list).toString(), !texts(list).contains("海边日落"));
        box.setText("");
        assertEquals("您还未填写关键词哦~", Jobs.toast());
    }

    @Test
    public void hotFeedRefusesLikesOnEndedActivitiesAndAsksForLogin() throws Exception {
        Jobs.logIn(stub.server, "1");
        RecyclerView feed = BrowseJobsTest.hotFeed();
        int likes = stub.server.backend.table("likes").size();
        // 城市夜景 belongs to 秋日美食节, which has ended.
        idleUntil(() -> "城市夜景".equals(playingTitle(feed)));
        Jobs.click(playerRow(feed), R.id.btn_like);
        run(500);
        assertEquals("该视频所在的活动已停止点赞", Jobs.toast());
        assertEquals("73", ((TextView) playerRow(feed).findViewById(R.id.txt_like_count)).getText().toString());

        SPUtils.remove(Jobs.app(), UserInfo.SP_KEY);
        feed.smoothScrollToPosition(2);
        idleUntil(() -> "川西自驾".equals(playingTitle(feed)));
        Jobs.click(playerRow(feed), R.id.btn_like);
        run(500);
        assertEquals("未登录", Jobs.toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(Jobs.app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(likes, stub.server.backend.table("likes").size());
        assertEquals(30, stub.server.backend.video("108").get("clickLikeNum").getAsInt());
    }

    @Test
    public void profileFollowNeedsLoginUnfollowLowersTheFansAndAnEmptyProfileIsSaidSo() throws Exception {
        stub.server.backend.user("2").addProperty("profiles", "");
        OtherInfoActivity.start(Jobs.app(), "2");
        Activity other = AppLauncher.open(shadowOf(Jobs.app()).getNextStartedActivity());
        idleUntil(() -> "小红".equals(text(other, R.id.head_name)));
        assertEquals("这人太懒了,什么都没写╮(╯_╰)╭", text(other, R.id.head_sign));
        int follows = stub.server.backend.table("follows").size();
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
        idleUntil(() -> "已关注".equals(text(again, R.id.btn_addFriend)));
        assertEquals("1", text(again, R.id.txt_fans));
        again.findViewById(R.id.btn_addFriend).performClick();
        idleUntil(() -> "+关注".equals(text(again, R.id.btn_addFriend)));
        assertEquals("0", text(again, R.id.txt_fans));
        assertEquals(0, stub.server.backend.user("2").get("fansNum").getAsInt());
    }

    @Test
    public void ownIdOpensMyCentreWhichClosesWithNobodyLoggedIn() throws Exception {
        Jobs.logIn(stub.server, "1");
        OtherInfoActivity.start(Jobs.app(), "1");
        Intent own = shadowOf(Jobs.app()).getNextStartedActivity();
        assertEquals(MyCenterInfoAct.class.getName(), own.getComponent().getClassName());

        SPUtils.remove(Jobs.app(), UserInfo.SP_KEY);
        Activity centre = AppLauncher.open(own);
        assertTrue(centre.isFinishing());
    }

    @Test
    public void hotGridDropsItsBannerWhenNothingIsRecommended() throws Exception {
        for (JsonObject video : stub.server.backend.table("videos")) {
            video.addProperty("deleted", true);
        }
        FragmentActivity host = BrowseJobsTest.host(HotFragment.createFragment());
        RecyclerView grid = BrowseJobsTest.rows(host.findViewById(R.id.recycler));
        assertEquals(1, grid.getAdapter().getItemCount());
        idleUntil(() -> grid.getAdapter().getItemCount() == 0);
        run(1000);
        View banner = host.findViewById(R.id.viewpager);
        assertTrue(banner == null || !banner.isShown());
    }
}
