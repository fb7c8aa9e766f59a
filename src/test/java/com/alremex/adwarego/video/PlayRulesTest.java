/*
 * Checks the conditions around the play jobs rather than their main paths. A guest is sent to
 * LoginActivity for each marking action. Comment length is limited, likes are refused once a
 * video's activity has ended, and delete, follow and reward depend on who owns the content. The
 * mobile-data question, an unplayable URL, an empty danmaku answer and the reward's paid branch
 * are covered too. Some tests reach into the backend or a dialog by reflection to force an answer
 * the server or payment would otherwise not give.
 */
package com.alremex.adwarego.video;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.pay.AlipayUtil;
import com.alremex.adwarego.AppLauncher;
import com.alremex.adwarego.Jobs;
import com.alremex.adwarego.LoginActivity;
import com.alremex.adwarego.R;
import com.alremex.adwarego.StubServerRule;
import com.alremex.adwarego.dialog.PlayRewardDialog;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.tools.SPUtils;
import com.alremex.adwarego.widget.PlayRewardFinishDialog;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;

import static com.alremex.adwarego.Jobs.text;
import static com.alremex.adwarego.video.PlayScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the play jobs rest on: who may do what, the checks on what the user types, the
 * question before playing off Wi-Fi, and the error and payment branches.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void guestWatchesButIsSentToLogInToMarkCommentOrReward() throws Exception {
        Jobs.onWifi();
        PlayActivity play = open("海边日落");
        // A guest gets no comment bar. The server's mark count is taken first so the end can show
        // nothing was stored.
        assertEquals(View.GONE, play.findViewById(R.id.layout_commondialog).getVisibility());
        int marks = marks();

        // Each action must open the login screen. Some also toast 未登录, which assertLogIn checks
        // only when a text is given.
        Jobs.click(play.headView, R.id.btn_like);
        assertLogIn("未登录");
        Jobs.click(play.headView, R.id.add_friend);
        assertLogIn(null);
        Jobs.click(play.getWindow().getDecorView(), R.id.btn_menu_list);
        tapInDialog(R.id.btn_collection);
        assertLogIn("未登录");
        row(play, "好美的日落！").findViewById(R.id.layout_reply).performClick();
        assertLogIn(null);
        // The reward button opens login, not the reward dialog.
        Jobs.click(play.getWindow().getDecorView(), R.id.fab_reward);
        assertLogIn(null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PlayRewardDialog);

        // Waits for any late request before checking that no like, follow or collection was
        // stored.
        AppLauncher.run(1500);
        assertEquals(marks, marks());
    }

    /** The likes, follows and collections the server holds. */
    private int marks() {
        // Sums the three tables, so one comparison covers every guest action.
        return stub.server.backend.table("likes").size() + stub.server.backend.table("follows").size()
                + stub.server.backend.table("videoCollections").size();
    }

    @Test
    public void commentIsRefusedEmptyOrOverThreeHundredCharacters() throws Exception {
        PlayActivity play = openAs(stub.server, "3", "海边日落");
        // 301 copies of one character, one over the limit; the last send drops one to reach
        // exactly 300, which is accepted.
        String longText = new String(new char[301]).replace('\0', '好');

        // Empty and 301-character text are refused with a toast, and the reply path refuses the
        // long text as well.
        send(play, "");
        assertEquals("您还未填写评论", Jobs.toast());
        send(play, longText);
        assertEquals("评论字数过多", Jobs.toast());
        row(play, "好美的日落！").findViewById(R.id.layout_reply).performClick();
        send(play, longText);
        assertEquals("评论字数过多", Jobs.toast());
        assertEquals("2条评论", text(play, R.id.txt_comment_num));
        // Nothing was stored: the video still shows 2 and the comments table keeps its 4 rows.
        assertEquals(4, stub.server.backend.table("comments").size());

        send(play, longText.substring(1));
        assertEquals("3条评论", text(play, R.id.txt_comment_num));
        assertTrue(marked(stub.server, "comments", "3", "commentContent", longText.substring(1)));
    }

    @Test
    public void likeIsRefusedWhenTheVideosActivityHasEnded() throws Exception {
        // User 2 on 城市夜景, video 102, whose activity has ended in the seed.
        PlayActivity play = openAs(stub.server, "2", "城市夜景");
        Jobs.click(play.headView, R.id.btn_like);
        AppLauncher.run(1500);

        // Refused by the server: the count stays 73 on screen and in the backend, and the button
        // is not selected.
        assertEquals("该视频所在的活动已停止举爪", Jobs.toast());
        assertEquals("73", text(play, R.id.txt_like_count));
        assertFalse(play.findViewById(R.id.btn_like).isSelected());
        assertEquals(73, stub.server.backend.video("102").get("clickLikeNum").getAsInt());
    }

    @Test
    public void deleteIsOfferedOnlyOnOwnCommentsAndVideos() throws Exception {
        Jobs.onWifi();
        Jobs.logIn(stub.server, "2");
        Activity home = AppLauncher.launchToHome();
        // User 2 on 小明's video. Delete shows only on user 2's own comment and is hidden in the
        // menu, while follow and reward are offered.
        PlayActivity other = open(home, "海边日落");
        assertEquals(View.VISIBLE, row(other, "好美的日落！").findViewById(R.id.txt_delete_comment).getVisibility());
        assertEquals(View.GONE, row(other, "谢谢，在舟山拍的").findViewById(R.id.txt_delete_comment).getVisibility());
        Jobs.click(other.getWindow().getDecorView(), R.id.btn_menu_list);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.layout_delete).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.add_friend).getVisibility());
        assertTrue(other.findViewById(R.id.fab_reward).isShown());
        // Finishing returns to the same home screen, so the next cover opens from its grid.
        other.finish();

        // 萌猫日常 is user 2's own video: the menu offers delete, the follow button is invisible and
        // reward is not shown.
        PlayActivity own = open(home, "萌猫日常");
        Jobs.click(own.getWindow().getDecorView(), R.id.btn_menu_list);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.layout_delete).getVisibility());
        assertEquals(View.INVISIBLE, own.findViewById(R.id.add_friend).getVisibility());
        assertFalse(own.findViewById(R.id.fab_reward).isShown());
    }

    @Test
    public void offWifiThePlayerAsksBeforePlayingAndWhenTheNetworkTurnsMobile() throws Exception {
        // Without onWifi the player asks about mobile data before playing, and cancel leaves no
        // URL set.
        PlayActivity play = open("海边日落");
        assertEquals("您现在使用的是运营商网络，继续观看可能产生超额流量费用，是否继续观看", dialogText(R.id.txt_message));
        tapInDialog(R.id.btn_cancel);
        assertNull(playing(play));

        // Pressing play asks again, and only btn_sure starts playback.
        Jobs.click(play.getWindow().getDecorView(), R.id.btn_play);
        AppLauncher.run(500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tapInDialog(R.id.btn_sure);
        assertEquals("http://video.cdn.example/seed/video-101.mp4", playing(play));
        assertTrue(isPlaying(play));

        // A connectivity change while on mobile data pauses playback and asks again.
        play.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppLauncher.run(500);
        assertFalse(isPlaying(play));
        tapInDialog(R.id.btn_sure);
        assertTrue(isPlaying(play));

        // With sp_wifi stored as true, the same change only toasts 当前为移动数据 and playback goes on.
        SPUtils.put(play, "sp_wifi", true);
        play.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppLauncher.run(500);
        assertEquals("当前为移动数据", Jobs.toast());
        assertTrue(isPlaying(play));
    }

    @Test
    public void aVideoThePlayerCannotOpenEndsWithNoticeAndCloses() throws Exception {
        Jobs.onWifi();
        // The video now points at a local path with no file there, so the player cannot open it.
        stub.server.backend.video("101").addProperty("videoUrl", "/sdcard/missing/video-101.mp4");
        PlayActivity play = open("海边日落");
        assertEquals("无法播放此视频。", dialogText(R.id.txt_message));
        // Confirming the error notice finishes the screen.
        tapInDialog(R.id.btn_sure);
        assertTrue(play.isFinishing());
    }

    @Test
    public void danmakuIsNotSentByAGuestNorEmpty() throws Exception {
        Jobs.onWifi();
        PlayActivity play = open("海边日落");
        landscape(play);
        View root = play.getWindow().getDecorView();
        Jobs.click(root, R.id.btn_danmu_open);
        ((EditText) play.findViewById(R.id.edit_danmu)).setText("你好");
        // As a guest, sending goes to login with 未登录.
        Jobs.click(root, R.id.btn_danmu_send);
        AppLauncher.run(1000);
        assertLogIn("未登录");

        Jobs.logIn(stub.server, "3");
        ((EditText) play.findViewById(R.id.edit_danmu)).setText("");
        Jobs.click(root, R.id.btn_danmu_send);
        AppLauncher.run(1000);
        assertEquals(View.VISIBLE, play.findViewById(R.id.media_danmu).getVisibility());
        assertEquals(2, stub.server.backend.table("danmaku").size());
    }

    @Test
    public void aPlayerOpenedOfflineSharesAndSendsDanmakuOnceOnline() throws Exception {
        // The screen opens with no network, and the network returns before the actions; share and
        // danmaku must still reach the server.
        Jobs.logIn(stub.server, "3");
        Jobs.offline();
        // Started directly with the backend's detail for video 101 instead of through the home
        // grid.
        PlayActivity.start(Jobs.app(), new Gson().fromJson(stub.server.backend.video("101"), MineVideoInfo.class));
        PlayActivity play = (PlayActivity) AppLauncher.open(started());
        AppLauncher.run(1500);
        Jobs.onWifi();
        tap(play.headView, R.id.btn_share);
        tapInDialog(R.id.layout_share_wx);
        assertEquals("分享成功", Jobs.toast());
        assertEquals(4, stub.server.backend.video("101").get("shareNum").getAsInt());

        landscape(play);
        Jobs.click(play.getWindow().getDecorView(), R.id.btn_danmu_open);
        ((EditText) play.findViewById(R.id.edit_danmu)).setText("你好");
        tap(play.getWindow().getDecorView(), R.id.btn_danmu_send);
        // Index 2 is the first danmaku after the two seeded ones.
        assertEquals("你好", stub.server.backend.table("danmaku").get(2).get("content").getAsString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aDanmakuListAnsweredWithoutDataStillLetsTheVideoPlay() throws Exception {
        // The Endpoint type is loaded through the backend's own class loader, so the proxy matches
        // the type its endpoints map holds.
        Class<?> endpoint = Class.forName("stubserver.Backend$Endpoint", false, stub.server.backend.getClass().getClassLoader());
        ((Map<String, Object>) field(stub.server.backend, "endpoints")).put("getDanmakuList", Proxy.newProxyInstance(
                endpoint.getClassLoader(), new Class<?>[]{endpoint}, (proxy, method, args) -> JsonParser.parseString("{\"result\":\"1\"}")));
        // getDanmakuList now answers result 1 with no data, and the video must still play.
        PlayActivity play = openAs(stub.server, "3", "海边日落");
        AppLauncher.run(1000);
        assertTrue(isPlaying(play));
    }

    @Test
    public void aPaidRewardShowsTheFinishedSheet() throws Exception {
        PlayActivity play = openAs(stub.server, "3", "海边日落");
        tap(play.getWindow().getDecorView(), R.id.fab_reward);
        // The reward dialog's alipayUtil field is replaced before confirming, so the payment goes
        // through PaidAlipay.
        Field billing = PlayRewardDialog.class.getDeclaredField("alipayUtil");
        billing.setAccessible(true);
        billing.set(ShadowDialog.getLatestDialog(), new PaidAlipay(play));
        tapInDialog(R.id.btn_sure);
        AppLauncher.run(1500);

        // The paid branch shows PlayRewardFinishDialog. With no amount tapped, the order is
        // recorded at 5.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PlayRewardFinishDialog);
        assertEquals("打赏成功，知道了", dialogText(R.id.btn_sure));
        assertEquals("5", stub.server.backend.table("orders").get(0).get("price").getAsString());
    }

    /** Alipay as if the billing stand-in answered paid: its result reaches AlipayUtil's own handler. */
    private static class PaidAlipay extends AlipayUtil {
        PaidAlipay(Activity activity) {
            super(activity);
        }

        @Override
        public void payV2(String orderInfo, OnAlipayListener listener) {
            try {
                // Stores the listener where AlipayUtil's handler reads it, then sends message 1
                // with resultStatus 9000, so AlipayUtil's own result handling runs as for a paid
                // order.
                Field answer = AlipayUtil.class.getDeclaredField("onAlipayListener");
                answer.setAccessible(true);
                answer.set(this, listener);
                Handler handler = (Handler) field(this, "mHandler");
                handler.sendMessage(handler.obtainMessage(1, Map.of("resultStatus", "9000", "result", "", "memo", "")));
            } catch (Exception e) {
                // A reflection failure fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** The login screen was opened (and the toast, if given, shown). */
    private static void assertLogIn(String toast) throws InterruptedException {
        // Gives the click time to start the login screen.
        AppLauncher.run(300);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        // Null skips the toast check, for actions that open login without one.
        if (toast != null) {
            assertEquals(toast, Jobs.toast());
        }
    }
}
