/*
 * Drives each play job end to end under Robolectric. The launcher reaches the home grid, a cover
 * is tapped to open PlayActivity (or PlayActivityMD is started directly), and a user's taps and
 * typing are replayed through the PlayScreen helpers. Each result is checked both on the screen
 * and in the rows the stub server's backend holds. Jobs chooses the network and the logged-in user
 * before a screen opens, and AppLauncher.run gives the main looper time between steps. The
 * expected counts assume each test starts from the seeded data described above.
 */
package com.alremex.adwarego.video;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.alremex.adwarego.AppLauncher;
import com.alremex.adwarego.Jobs;
import com.alremex.adwarego.R;
import com.alremex.adwarego.StubServerRule;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.rank.OtherInfoActivity;
import com.alremex.adwarego.tools.SPUtils;
import com.alremex.adwarego.video.media.IjkVideoView;
import com.alremex.adwarego.widget.GuideImageDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

import static com.alremex.adwarego.Jobs.text;
import static com.alremex.adwarego.video.PlayScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The play jobs (shared/JOBS.md, "## play"; play-10 is common-13's): each from the launcher's
 * home grid into the player, with a user's input, checked on the screen and on the stub server.
 * 海边日落 (video 101) is 小明's ("1") entry in the running activity 夏日海滩随手拍, with two
 * comments and two danmaku.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {

    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own rule and
     * server.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void play1_watchPlaysTheVideoAndCountsTheClick() throws Exception {
        // On Wi-Fi the player starts at once; off Wi-Fi it would first ask about mobile data, as
        // PlayRulesTest shows.
        Jobs.onWifi();
        PlayActivity play = open("海边日落");
        // The first open shows the play guide. Tapping outside it dismisses it and stores
        // sp_guide_play as true.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideImageDialog);
        tapInDialog(R.id.layout_outside);
        assertTrue(SPUtils.get(play, "sp_guide_play", false));

        // The player was handed the seeded URL for video 101 and is playing it.
        assertEquals("http://video.cdn.example/seed/video-101.mp4", playing(play));
        assertTrue(isPlaying(play));
        // The screen does not wait for the view to be counted, so this polls until the server's
        // clickCount reaches 241.
        clicksCounted(stub.server, "101", 241);
        assertEquals("海边日落", text(play, R.id.txt_title));
        assertEquals("小明", text(play, R.id.txt_nickname));
        assertEquals("夏日海滩随手拍", text(play, R.id.txt_act_title));
        assertEquals("蓝海旅行", text(play, R.id.txt_sup_name));
        assertEquals("12", text(play, R.id.txt_like_count));
    }

    @Test
    public void play2_danmakuShowsHidesAndSendsWithColourSizeAndPosition() throws Exception {
        // Logged in as user 3, who is not the uploader.
        PlayActivity play = openAs(stub.server, "3", "海边日落");
        // The danmaku controls are used in landscape. landscape() taps btn_go_screen, then applies
        // the new configuration by hand.
        landscape(play);
        View root = play.getWindow().getDecorView();
        View danmaku = play.findViewById(R.id.sv_danmaku);
        // The two seeded danmaku are read by reflection from the view's own list, in the order it
        // holds them.
        assertEquals(List.of("前方高能", "太美了"), danmakuTexts(danmaku));
        // btn_danmu_onoff toggles the layer, so a second tap shows it again.
        Jobs.click(root, R.id.btn_danmu_onoff);
        assertFalse(danmaku.isShown());
        Jobs.click(root, R.id.btn_danmu_onoff);
        assertTrue(danmaku.isShown());

        // Opens the input panel media_danmu, where the text, colour, size and position are chosen.
        Jobs.click(root, R.id.btn_danmu_open);
        assertEquals(View.VISIBLE, play.findViewById(R.id.media_danmu).getVisibility());
        ((EditText) play.findViewById(R.id.edit_danmu)).setText("日落真美");
        // Picking red relabels the colour button, which proves the choice reached the screen.
        Jobs.click(root, R.id.btn_text_color);
        Jobs.click(root, R.id.rad_color_red);
        assertEquals("红色", text(play, R.id.btn_text_color));
        Jobs.click(root, R.id.rad_textsize_big);
        Jobs.click(root, R.id.rad_danmutype_top);
        // tap waits 800 ms after the click, so the request and the panel closing can both finish.
        tap(root, R.id.btn_danmu_send);

        assertEquals(View.GONE, play.findViewById(R.id.media_danmu).getVisibility());
        assertTrue(danmakuTexts(danmaku).contains("日落真美"));
        // Index 2 is the first danmaku after the two seeded ones. Red is sent as colors[1], the
        // big size as textSize 35 and the top position as model 5, all under user 3.
        assertHolds(stub.server.backend.table("danmaku").get(2), "content", "日落真美",
                "color", String.valueOf(VideoHelp.colors[1]), "model", "5", "textSize", "35", "userId", "3");
    }

    @Test
    public void play3_readsCommentsRepliesAndMorePages() throws Exception {
        Jobs.onWifi();
        // Twenty more comments are added straight through the backend. With the two seeded ones
        // that makes 22, more than one page.
        for (int i = 1; i <= 20; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("videoId", "101");
            p.addProperty("userId", "3");
            p.addProperty("commentContent", "第" + i + "条");
            stub.server.backend.call("addComment", p);
        }
        PlayActivity play = open("海边日落");
        // The count covers all 22, but the first page holds only 20, newest first, so 第20条 leads.
        assertEquals("22条评论", text(play, R.id.txt_comment_num));
        assertEquals(20, play.adapter.getCount());
        assertEquals("第20条", play.adapter.getItem(0).commentContent);

        ListView list = play.findViewById(R.id.listview);
        // Selecting near the end and then reporting the scroll as idle makes the list ask for
        // more. The waits let the selection settle and the next page arrive.
        list.setSelection(list.getCount() - 2);
        AppLauncher.run(500);
        scrollStops(list);
        AppLauncher.run(1500);
        // The second page brings in the two seeded comments, for 22 rows.
        assertEquals(22, play.adapter.getCount());
        View reply = row(play, "谢谢，在舟山拍的");
        // A reply shows the replied-to user's name before its text, while the name column shows
        // who wrote it.
        assertEquals("回复@小红 谢谢，在舟山拍的", rowText(reply, R.id.item_content));
        assertEquals("小明", rowText(reply, R.id.item_name));
        assertEquals("小红", rowText(row(play, "好美的日落！"), R.id.item_name));

        row(play, "好美的日落！").findViewById(R.id.img_head).performClick();
        // The avatar on a comment row opens OtherInfoActivity.
        Intent profile = started();
        assertEquals(OtherInfoActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void play4_postsACommentAndAReplyAndBothShow() throws Exception {
        PlayActivity play = openAs(stub.server, "3", "海边日落");
        // The comment bar is visible to a logged-in user; the guest case is in PlayRulesTest.
        assertEquals(View.VISIBLE, play.findViewById(R.id.layout_commondialog).getVisibility());

        // send types into the bar, presses the keyboard's Send action, then waits 1.5 s for the
        // server and the list.
        send(play, "拍得真好");
        // The two seeded comments plus this one make three, and the new row carries user 3's name,
        // 阿杰.
        assertEquals("3条评论", text(play, R.id.txt_comment_num));
        assertEquals("阿杰", rowText(row(play, "拍得真好"), R.id.item_name));

        // Reply on a row turns the bar into a reply to that commenter, named in its hint, so the
        // next send is posted as a reply.
        row(play, "好美的日落！").findViewById(R.id.layout_reply).performClick();
        assertEquals("回复小红", ((EditText) play.findViewById(R.id.edit_send_comment)).getHint().toString());
        send(play, "同感");
        assertEquals("4条评论", text(play, R.id.txt_comment_num));
        assertEquals("回复@小红 同感", rowText(row(play, "同感"), R.id.item_content));

        // The server holds the plain comment, a reply row pointing at comment 401, and a message
        // to user 2 about the reply.
        assertTrue(marked(stub.server, "comments", "3", "commentContent", "拍得真好"));
        assertTrue(marked(stub.server, "comments", "3", "replyCommentId", "401"));
        assertTrue(marked(stub.server, "messages", "2", "messageContext", "阿杰回复了你的评论"));
    }

    @Test
    public void play5_deletesOwnCommentAfterConfirming() throws Exception {
        // As user 1, the uploader, who wrote the reply but not the first comment.
        PlayActivity play = openAs(stub.server, "1", "海边日落");
        // The delete link is hidden on another user's comment.
        assertEquals(View.GONE, row(play, "好美的日落！").findViewById(R.id.txt_delete_comment).getVisibility());

        row(play, "谢谢，在舟山拍的").findViewById(R.id.txt_delete_comment).performClick();
        // Deleting asks first, and only btn_sure carries it out.
        assertEquals("是否删除这条信息", dialogText(R.id.txt_message));
        tapInDialog(R.id.btn_sure);

        // The row leaves the list, the count drops from two to one, and user 1 no longer has a
        // comment row with id 402.
        assertNull(row(play, "谢谢，在舟山拍的"));
        assertEquals("1条评论", text(play, R.id.txt_comment_num));
        assertFalse(marked(stub.server, "comments", "1", "commentId", "402"));
    }

    @Test
    public void play6_likeCountsForTheVideo() throws Exception {
        PlayActivity play = openAs(stub.server, "3", "海边日落");
        // btn_like is looked up in headView, the view that holds it.
        tap(play.headView, R.id.btn_like);

        // One like raises the shown count from 12 to 13 and selects the button. It is stored both
        // on the video and as a likes row for user 3.
        assertEquals("已举爪", Jobs.toast());
        assertEquals("13", text(play, R.id.txt_like_count));
        assertTrue(play.findViewById(R.id.btn_like).isSelected());
        assertEquals(13, stub.server.backend.video("101").get("clickLikeNum").getAsInt());
        assertTrue(marked(stub.server, "likes", "3", "videoId", "101"));
    }

    @Test
    public void play7_unfollowsAndFollowsTheUploaderAndOpensTheProfile() throws Exception {
        PlayActivity play = openAs(stub.server, "3", "海边日落");
        // The button starts as 已关注, so user 3 already follows user 1 and the first tap unfollows.
        assertEquals("已关注", text(play, R.id.add_friend));

        tap(play.headView, R.id.add_friend);
        assertEquals("已取消关注", Jobs.toast());
        assertEquals("+关注", text(play, R.id.add_friend));
        // The follows row for contact 1 is gone; the next tap adds it back.
        assertFalse(marked(stub.server, "follows", "3", "contactId", "1"));

        tap(play.headView, R.id.add_friend);
        assertEquals("已关注", Jobs.toast());
        assertEquals("已关注", text(play, R.id.add_friend));
        assertTrue(marked(stub.server, "follows", "3", "contactId", "1"));

        // The uploader's avatar starts a profile screen with userId 1 in its extras.
        Jobs.click(play.headView, R.id.img_head);
        assertEquals("1", started().getStringExtra("userId"));
    }

    @Test
    public void play8_collectsAndUncollectsFromTheMenu() throws Exception {
        PlayActivity play = openAs(stub.server, "3", "海边日落");
        // The menu labels btn_collection by state: 收藏 before collecting, 取消收藏 after.
        tap(play.getWindow().getDecorView(), R.id.btn_menu_list);
        assertEquals("收藏", dialogText(R.id.btn_collection));
        tapInDialog(R.id.btn_collection);
        assertEquals("已收藏", Jobs.toast());
        assertTrue(marked(stub.server, "videoCollections", "3", "videoId", "101"));

        tap(play.getWindow().getDecorView(), R.id.btn_menu_list);
        assertEquals("取消收藏", dialogText(R.id.btn_collection));
        tapInDialog(R.id.btn_collection);
        assertEquals("已取消收藏", Jobs.toast());
        assertFalse(marked(stub.server, "videoCollections", "3", "videoId", "101"));
    }

    @Test
    public void play9_sharesToWeChatAndCopiesTheLink() throws Exception {
        Jobs.onWifi();
        PlayActivity play = open("海边日落");
        // One share shows 4 on screen, and the server's shareNum is 4 too.
        tap(play.headView, R.id.btn_share);
        tapInDialog(R.id.layout_share_wx);
        assertEquals("分享成功", Jobs.toast());
        assertEquals("4", text(play, R.id.txt_share_count));
        assertEquals(4, stub.server.backend.video("101").get("shareNum").getAsInt());

        tap(play.headView, R.id.btn_share);
        // Copy puts the share page link for video 101 on the clipboard.
        tapInDialog(R.id.layout_copy);
        assertEquals("复制成功，可以发给朋友们了。", Jobs.toast());
        ClipboardManager clipboard = (ClipboardManager) play.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.videoshare.example/share.html?id=101", clipboard.getText().toString());
    }

    @Test
    public void play11_deletesOwnVideoAfterConfirming() throws Exception {
        // As user 1, the owner, because delete is offered only on one's own video.
        PlayActivity play = openAs(stub.server, "1", "海边日落");
        tap(play.getWindow().getDecorView(), R.id.btn_menu_list);
        tapInDialog(R.id.btn_delete);
        // The notice warns that the video's earnings are reset; only its start is compared.
        assertTrue(dialogText(R.id.txt_message).startsWith("视频删除后，视频产生的收益会归零"));
        tapInDialog(R.id.btn_sure);

        assertEquals("删除成功", Jobs.toast());
        // After deleting, the screen finishes with type 1 in its result intent. The server keeps
        // the video, marked deleted.
        assertTrue(play.isFinishing());
        assertEquals(1, shadowOf(play).getResultIntent().getIntExtra("type", 0));
        assertTrue(stub.server.backend.video("101").get("deleted").getAsBoolean());
    }

    @Test
    public void play12_rewardOrdersTheAmountAndTakesTheUnpaidAnswer() throws Exception {
        PlayActivity play = openAs(stub.server, "3", "海边日落");
        // pullDown drags the list down at its top so the reward button is shown before it is
        // tapped.
        pullDown(play);
        assertTrue(play.findViewById(R.id.fab_reward).isShown());
        tap(play.getWindow().getDecorView(), R.id.fab_reward);
        // Chooses the 20 option before confirming.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_rb_20).performClick();
        tapInDialog(R.id.btn_sure);
        AppLauncher.run(1500);

        // The payment does not report success here, so the screen toasts 打赏失败. The order is still
        // recorded with price 20 and status 0.
        assertEquals("打赏失败", Jobs.toast());
        assertHolds(stub.server.backend.table("orders").get(0), "price", "20", "userId", "3", "receiveUserId", "1",
                "videoId", "101", "status", "0");
    }

    @Test
    public void play13_secondPlayerPlaysAndTakesAComment() throws Exception {
        Jobs.onWifi();
        Jobs.logIn(stub.server, "3");
        // The second player is started with the detail read from the backend row as a
        // MineVideoInfo, not from the home grid.
        MineVideoInfo info = new Gson().fromJson(stub.server.backend.video("101"), MineVideoInfo.class);
        PlayActivityMD.start(Jobs.app(), info);
        // start() only queues the intent. started() takes it, AppLauncher.open builds the screen,
        // and loaded waits for the detail and the count.
        PlayActivityMD play = loaded((PlayActivityMD) AppLauncher.open(started()));

        assertEquals("http://video.cdn.example/seed/video-101.mp4", playing(play));
        clicksCounted(stub.server, "101", 241);
        assertEquals("2条评论", text(play, R.id.txt_comment_num));
        send(play, "第二个播放器");
        assertEquals("3条评论", text(play, R.id.txt_comment_num));
        assertTrue(marked(stub.server, "comments", "3", "commentContent", "第二个播放器"));
    }

    @Test
    public void play13_secondPlayerReplaysAndThenResumesWherePaused() throws Exception {
        Jobs.onWifi();
        // A one-byte local file, given a 3000 ms duration through the metadata shadow, acts as a
        // clip that ends quickly.
        File file = new File(Jobs.app().getFilesDir(), "video-101.mp4");
        Files.write(file.toPath(), new byte[]{1});
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        MineVideoInfo info = new Gson().fromJson(stub.server.backend.video("101"), MineVideoInfo.class);
        info.videoUrl = file.getPath();
        PlayActivityMD.start(Jobs.app(), info);
        PlayActivityMD play = loaded((PlayActivityMD) AppLauncher.open(started()));
        // Four seconds is past the 3 s clip, so playback has stopped.
        AppLauncher.run(4000);
        assertFalse(isPlaying(play));

        View root = play.getWindow().getDecorView();
        // The first tap plays again. After a second, two more taps pause and resume, and the
        // position check shows play went on from where it was instead of restarting.
        tap(root, R.id.btn_play);
        AppLauncher.run(1000);
        tap(root, R.id.btn_play);
        tap(root, R.id.btn_play);
        assertTrue(isPlaying(play));
        assertTrue(((IjkVideoView) play.findViewById(R.id.videoview)).getCurrentPosition() >= 1500);
    }

    /** The texts of the danmaku the view holds (drawn over the video). */
    @SuppressWarnings("unchecked")
    private static List<String> danmakuTexts(View view) throws Exception {
        // Walks the view's mDanmakus and its items list by reflection; field() also searches
        // superclasses.
        List<String> texts = new ArrayList<>();
        for (BaseDanmaku d : (List<BaseDanmaku>) field(field(view, "mDanmakus"), "items")) {
            texts.add(String.valueOf(d.text));
        }
        return texts;
    }

    /** A finger drags the comment list down while it is at its top. */
    private static void pullDown(Activity play) throws InterruptedException {
        View list = play.findViewById(R.id.listview);
        // Down at y 50, then up at y 250 a tenth of a second later: a 200 pixel drag downward.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 250, 0));
        // Gives the screen time to react to the drag.
        AppLauncher.run(800);
    }

    /** The list's own scroll listener hears a fling come to rest (where it asks for more). */
    private static void scrollStops(AbsListView list) throws Exception {
        ((AbsListView.OnScrollListener) field(list, "mOnScrollListener")).onScrollStateChanged(list,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
