/*
 * Robolectric tests of the mine tab and the screens it opens, run against the stub server with
 * user 1 logged in. Tests reach a screen by tapping a tab row (open, loggedInMineTab) or by adding
 * its fragment over a host screen. They then poll with StubServerRule.idleUntil and compare the
 * shown texts or the backend's tables. Several tests seed rows with more and mark so that lists
 * get a second page. holdAnswers swaps an endpoint for a proxy that delays chosen replies, to make
 * answers arrive out of order. The static PushUtil counters are set before the tab is built, to
 * stand for unread pushes.
 */
package com.alremex.adwarego.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alremex.adwarego.AppLauncher;
import com.alremex.adwarego.Jobs;
import com.alremex.adwarego.R;
import com.alremex.adwarego.StubServerRule;
import com.alremex.adwarego.common.AboutActivity;
import com.alremex.adwarego.mine.wallet.MineDrawSetActivity;
import com.alremex.adwarego.mine.wallet.MineWalletActivity;
import com.alremex.adwarego.rank.OtherInfoActivity;
import com.google.gson.JsonObject;
import com.umeng.message.push.PushUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import in.srain.cube.views.ptr.PtrFrameLayout;
import stubserver.StubServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static com.alremex.adwarego.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the 我的 tab (shared/JOBS.md mine-1 to mine-9), each reached from the home screen
 * logged in as 小明 (userId 1), against stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /**
     * A new rule, and so a fresh stub server, for each test; helpers read and change its backend
     * tables directly.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void mineTabShowsTheServersAccountAndOpensEachRow() throws Exception {
        Jobs.logIn(stub.server, "1");
        // A fan removes the follow after login, so the tab must show the server's current fan
        // count of 2, which the backend row holds too.
        call("deleteFriend", "userId", "3", "contactId", "1");   // 阿杰 unfollows after the login
        View tab = tab(MineScreens.mineTab(AppLauncher.launchToHome()));
        StubServerRule.idleUntil(() -> text(tab, R.id.txt_fans).equals("2"));
        assertEquals("小明", text(tab, R.id.txt_nickname));
        assertEquals("喜欢拍海边和城市", text(tab, R.id.txt_profiles));
        assertEquals("2", text(tab, R.id.txt_follow));
        assertEquals(2, stub.server.backend.user("1").get("fansNum").getAsInt());

        // rows and screens pair by index; each click must start exactly the screen at the same
        // index, read from the application's started-activity queue.
        int[] rows = {R.id.layout_mine_head, R.id.layout_follow, R.id.layout_fans, R.id.layout_mine_video,
                R.id.layout_mine_collection, R.id.layout_mine_wallet, R.id.layout_mine_letter,
                R.id.layout_mine_draw_set, R.id.layout_mine_account, R.id.layout_mine_set, R.id.layout_mine_about};
        Class<?>[] screens = {MineInfoActivity.class, MineAttentionActivity.class, MineFansActivity.class,
                MineVideoActivity.class, MineCollectionActivity.class, MineWalletActivity.class,
                MineLetterActivity.class, MineDrawSetActivity.class, MineAccountActivity.class,
                MineSetActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            Jobs.click(tab, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(Jobs.app()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void profileSavesANewNicknameAndACroppedHeadImage() throws Exception {
        shadowOf(Jobs.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Jobs.freeStorage();
        Activity info = open(loggedInMineTab(), R.id.layout_mine_head);

        // The nickname editor is opened for result, edited and saved with bar_right. handBack then
        // delivers its result to the profile screen, which saves to the server and toasts.
        Jobs.click(info.getWindow().getDecorView(), R.id.layout_nickname);
        ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
        Activity editor = AppLauncher.open(edit.intent);
        assertEquals("小明", ((EditText) editor.findViewById(R.id.edit_name)).getText().toString());
        ((EditText) editor.findViewById(R.id.edit_name)).setText("小明同学");
        Jobs.click(editor.getWindow().getDecorView(), R.id.bar_right);
        handBack(info, edit.intent, editor);
        StubServerRule.idleUntil(() -> "修改成功".equals(Jobs.toast()));
        assertEquals("小明同学", text(info.getWindow().getDecorView(), R.id.txt_nickname));
        assertEquals("小明同学", stub.server.backend.user("1").get("nickName").getAsString());

        // The head image: 相册 → a landscape photo → the square crop → upload.
        Jobs.click(info.getWindow().getDecorView(), R.id.layout_head);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
        // A gallery uri backed by an in-memory 800×600 PNG; the pick result carrying it makes the
        // profile screen start the cropper for result.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(info.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png(800, 600)));
        handBack(info, shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        Activity cropper = AppLauncher.open(crop.intent);
        Jobs.click(cropper.getWindow().getDecorView(), R.id.txt_crop_ok);
        handBack(info, crop.intent, cropper);
        // Waits until the user's headPortrait no longer holds the seed path, meaning the uploaded
        // image has replaced it.
        StubServerRule.idleUntil(() -> !stub.server.backend.user("1").get("headPortrait").getAsString().contains("/seed/"));

        // The stored file name is the part after the last slash. The crop must be 600×600, the
        // short side of the 800×600 photo, and the nickname saved earlier must survive the head
        // update.
        String head = stub.server.backend.user("1").get("headPortrait").getAsString();
        byte[] stored = stub.server.backend.file(head.substring(head.lastIndexOf('/') + 1));
        Bitmap square = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(600, square.getWidth());
        assertEquals(600, square.getHeight());
        assertEquals("小明同学", stub.server.backend.user("1").get("nickName").getAsString());
    }

    @Test
    public void headImageOfAFollowedUserOpensEnlargedAndATouchClosesIt() throws Exception {
        Activity follows = open(loggedInMineTab(), R.id.layout_follow);
        StubServerRule.idleUntil(() -> texts(follows, R.id.item_text).contains("小红"));
        AppLauncher.run(1500);   // the pull header settles before the next screen starts
        // indexOf gives the row's position among the shown item texts, which tapRow uses as an
        // adapter position.
        tapRow(follows, R.id.rank_listview, texts(follows, R.id.item_text).indexOf("小红"));
        Activity other = AppLauncher.next(follows, 5000);
        StubServerRule.idleUntil(() -> "小红".equals(text(other.getWindow().getDecorView(), R.id.head_name)));
        AppLauncher.run(1500);
        Jobs.click(other.getWindow().getDecorView(), R.id.img_head);
        Activity image = AppLauncher.next(other, 5000);

        // The enlarged screen gets user 2's headPortrait as its path extra, and a single
        // ACTION_DOWN on its decor view finishes it.
        assertEquals(stub.server.backend.user("2").get("headPortrait").getAsString(), image.getIntent().getStringExtra("path"));
        image.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(image.isFinishing());
    }

    @Test
    public void myVideosSearchByKeywordAndDeleteTheFoundOne() throws Exception {
        Activity videos = open(loggedInMineTab(), R.id.layout_mine_video);
        // Both of user 1's videos are listed first; the keyword search then narrows the list to
        // the one match.
        StubServerRule.idleUntil(() -> texts(videos, R.id.txt_title).size() == 2);
        assertEquals(Arrays.asList("海边日落", "城市夜景"), texts(videos, R.id.txt_title));

        ((EditText) videos.findViewById(R.id.edit_search)).setText("日落");
        Jobs.click(videos.getWindow().getDecorView(), R.id.btn_search);
        StubServerRule.idleUntil(() -> texts(videos, R.id.txt_title).size() == 1);
        assertEquals(Collections.singletonList("海边日落"), texts(videos, R.id.txt_title));

        // bar_right switches to edit mode and then reads 取消. Deleting the only row found marks
        // video 101 deleted, hides bar_right once the list is empty, and leaves 102 untouched.
        Jobs.click(videos.getWindow().getDecorView(), R.id.bar_right);
        AppLauncher.run(200);
        assertEquals("取消", text(videos.getWindow().getDecorView(), R.id.bar_right));
        shown(videos.getWindow().getDecorView(), R.id.txt_delete).get(0).performClick();
        StubServerRule.idleUntil(() -> texts(videos, R.id.txt_title).isEmpty());
        assertTrue(stub.server.backend.video("101").get("deleted").getAsBoolean());
        assertEquals(View.GONE, videos.findViewById(R.id.bar_right).getVisibility());
        assertFalse(stub.server.backend.video("102").has("deleted"));
    }

    @Test
    public void myCollectionsManageRemovesAVideoAndTheActivityTabDoesNotCrash() throws Exception {
        Activity collections = open(loggedInMineTab(), R.id.layout_mine_collection);
        StubServerRule.idleUntil(() -> texts(collections, R.id.txt_title).size() == 2);
        assertEquals(Arrays.asList("川西自驾", "做一道家常菜"), texts(collections, R.id.txt_title));

        View screen = collections.getWindow().getDecorView();
        Jobs.click(screen, R.id.bar_right);
        AppLauncher.run(200);
        // The first shown delete removes the first video; collected sorts the ids, so only 103
        // remains.
        shown(screen, R.id.txt_delete).get(0).performClick();
        StubServerRule.idleUntil(() -> texts(collections, R.id.txt_title).size() == 1);
        assertEquals(Collections.singletonList("做一道家常菜"), texts(collections, R.id.txt_title));
        assertEquals(Collections.singletonList("103"), collected("videoCollections", "videoId"));

        // On the activity tab, pressing bar_right must not finish the screen and must keep the
        // single row.
        Jobs.click(screen, R.id.layout_activity);
        StubServerRule.idleUntil(() -> texts(collections, R.id.item_name).contains("城市公益跑"));
        Jobs.click(screen, R.id.bar_right);
        AppLauncher.run(200);
        assertFalse(collections.isFinishing());
        assertEquals(Collections.singletonList("城市公益跑"), texts(collections, R.id.item_name));

        // On the activity list, removal goes through a swipe menu: a left swipe on row 0 shows
        // 取消收藏, which is found by its text.
        swipeLeft(collections.findViewById(R.id.listview), 0);
        ArrayList<View> menu = new ArrayList<>();
        screen.findViewsWithText(menu, "取消收藏", View.FIND_VIEWS_WITH_TEXT);
        menu.get(0).performClick();
        StubServerRule.idleUntil(() -> texts(collections, R.id.item_name).isEmpty());
        assertTrue(collected("activityCollections", "activityId").isEmpty());
    }

    @Test
    public void followListShowsBothFollowsSearchesByNameAndOpensTheProfile() throws Exception {
        Activity follows = open(loggedInMineTab(), R.id.layout_follow);
        StubServerRule.idleUntil(() -> texts(follows, R.id.item_text).size() == 2);
        assertEquals("我的关注", text(follows.getWindow().getDecorView(), R.id.bar_title));
        assertEquals(Arrays.asList("美食家老王", "小红"), texts(follows, R.id.item_text));
        // collected sorts the ids, so this order is by id, not by how the list shows them.
        assertEquals(Arrays.asList("2", "4"), collected("follows", "contactId"));

        ((EditText) follows.findViewById(R.id.edit_search)).setText("小");
        StubServerRule.idleUntil(() -> texts(follows, R.id.item_text).size() == 1);
        assertEquals(Collections.singletonList("小红"), texts(follows, R.id.item_text));
        tapRow(follows, R.id.rank_listview, 0);
        Intent profile = shadowOf(Jobs.app()).getNextStartedActivity();
        assertEquals(OtherInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the tapped user's id in the userId extra.
        assertEquals("2", profile.getStringExtra("userId"));
    }

    @Test
    public void fansListShowsTheFansClearsTheFanBadgeAndSearches() throws Exception {
        // The static counter is set before the tab is built, so the badge reads 1; opening the
        // fans list must reset it to 0.
        PushUtil.pushFansMsgNum = 1;   // a new-fan push has arrived
        Activity home = loggedInMineTab();
        assertEquals("1", text(tab(home), R.id.txt_letter_unread));
        Activity fans = open(home, R.id.layout_fans);
        StubServerRule.idleUntil(() -> texts(fans, R.id.item_text).size() == 3);
        assertEquals(Arrays.asList("美食家老王", "阿杰", "小红"), texts(fans, R.id.item_text));
        assertEquals(0, PushUtil.pushFansMsgNum);
        assertEquals(3, stub.server.backend.user("1").get("fansNum").getAsInt());

        ((EditText) fans.findViewById(R.id.edit_search)).setText("阿");
        Jobs.click(fans.getWindow().getDecorView(), R.id.btn_search);
        StubServerRule.idleUntil(() -> texts(fans, R.id.item_text).size() == 1);
        assertEquals(Collections.singletonList("阿杰"), texts(fans, R.id.item_text));
        tapRow(fans, R.id.rank_listview, 0);
        assertEquals("3", shadowOf(Jobs.app()).getNextStartedActivity().getStringExtra("userId"));
    }

    @Test
    public void messageCentreShowsUnreadDotsUntilTheMessagesAreRead() throws Exception {
        PushUtil.pushSystemMsgNum = 1;
        PushUtil.pushComMsgNum = 1;
        Jobs.click(tab(loggedInMineTab()), R.id.layout_mine_letter);
        // Built with an ActivityController instead of AppLauncher, so the screen can be paused and
        // resumed after the system messages have been read.
        ActivityController<MineLetterActivity> letter = Robolectric.buildActivity(MineLetterActivity.class,
                shadowOf(Jobs.app()).getNextStartedActivity()).setup();
        View screen = letter.get().getWindow().getDecorView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_sys_mUnread).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_reply_mUnread).getVisibility());

        Jobs.click(screen, R.id.layout_system_letter);
        AppLauncher.next(letter.get(), 5000);
        StubServerRule.idleUntil(() -> PushUtil.pushSystemMsgNum == 0);
        // Pausing and resuming makes the screen read the counters again: the system dot is gone,
        // the reply dot stays, and message 603 is now read on the server.
        letter.pause().resume();
        assertEquals(View.GONE, screen.findViewById(R.id.txt_sys_mUnread).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_reply_mUnread).getVisibility());
        assertEquals("1", row("messages", "messageId", "603").get("isRead").getAsString());
        Jobs.click(screen, R.id.layout_reply_letter);
        assertEquals(MineCommentMsgActivity.class.getName(),
                shadowOf(Jobs.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void systemMessagesListNewestFirstExpandAndLeadToFansAndComments() throws Exception {
        Activity letter = open(loggedInMineTab(), R.id.layout_mine_letter);
        Jobs.click(letter.getWindow().getDecorView(), R.id.layout_system_letter);
        Activity messages = AppLauncher.next(letter, 5000);
        StubServerRule.idleUntil(() -> texts(messages, R.id.item_content).size() == 3);
        // Newest first; opening the list marks 602 read but leaves 604 unread.
        assertEquals(Arrays.asList("小红评论了你的视频《海边日落》", "美食家老王关注了你", "欢迎来到GoADGO，上传视频参加活动赢奖金！"),
                texts(messages, R.id.item_content));
        assertEquals("2026-12-14 20:05:00", texts(messages, R.id.item_time).get(0));
        assertEquals("1", row("messages", "messageId", "602").get("isRead").getAsString());
        assertEquals("0", row("messages", "messageId", "604").get("isRead").getAsString());   // 小红's

        // Expanding the first item turns its link into 收起 while the others keep 查看全文.
        shown(messages.getWindow().getDecorView(), R.id.item_open).get(0).performClick();
        assertEquals(Arrays.asList("收起 <<", "查看全文 >>", "查看全文 >>"), texts(messages, R.id.item_open));
        // Row 1 is a follow notice that opens the fans screen for user 1; row 0 is a comment
        // notice that opens the comment messages.
        tapRow(messages, R.id.system_listview, 1);
        Intent fans = shadowOf(Jobs.app()).getNextStartedActivity();
        assertEquals(MineFansActivity.class.getName(), fans.getComponent().getClassName());
        assertEquals("1", fans.getStringExtra("userId"));
        tapRow(messages, R.id.system_listview, 0);
        assertEquals(MineCommentMsgActivity.class.getName(),
                shadowOf(Jobs.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myVideosListAsksAgainForAFailedPageSearchesFromTheTopAndClearsARecycledActivityTitle() throws Exception {
        // 23 copies of video 108 are given to user 1, so the list has 25 rows: a page of 20 and a
        // page of 5.
        more("videos", "videoId", "108", "videoTitle", 23, "userId", "1");   // 25 videos: two pages
        MineVideoFragment videos = myVideosList();
        ListView list = (ListView) videos.getView().findViewById(R.id.rank_listview);
        nextPageAfterAFailure(list, 25);

        // getView with a null convertView builds row 0, which has an activity; passing that view
        // back for row 1 checks that the reused view's activity title is cleared.
        View row = list.getAdapter().getView(0, null, list);   // 海边日落, in an activity
        assertTrue(text(row, R.id.txt_activity_title).startsWith("活动:"));
        assertEquals("", text(list.getAdapter().getView(1, row, list), R.id.txt_activity_title));

        // searchVideo starts again from the first page, and only the matching row remains.
        videos.searchVideo("日落");
        StubServerRule.idleUntil(() -> MineScreens.rows(list).size() == 1);
        assertTrue(MineScreens.rows(list).get(0).startsWith("海边日落"));
    }

    @Test
    public void myVideosListDeletesTheRightRowAfterARefreshAndLeavingDuringARefreshIsSafe() throws Exception {
        MineVideoFragment videos = myVideosList();
        ListView list = (ListView) videos.getView().findViewById(R.id.rank_listview);
        StubServerRule.idleUntil(() -> MineScreens.rows(list).size() == 2);
        // Every updateUserVideo reply is held until release runs, while the server still applies
        // the delete at once.
        Runnable release = holdAnswers("updateUserVideo", p -> true);
        // A long press on position 1 opens the dialog fragment tagged deleteDialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);   // 城市夜景
        AppLauncher.run(200);
        ((DialogFragment) videos.getChildFragmentManager().findFragmentByTag("deleteDialog")).getDialog()
                .findViewById(R.id.btn_sure).performClick();
        StubServerRule.idleUntil(() -> stub.server.backend.video("102").has("deleted"));
        PtrFrameLayout ptr = (PtrFrameLayout) videos.getView().findViewById(R.id.ptr_main);
        AppLauncher.run(1500);   // the first load's refresh header settles
        // A refresh started while the delete's reply is held returns the list without 102. After
        // release, the late delete reply must leave the one remaining row in place.
        ptr.autoRefresh();   // a pull while the delete's reply is on its way
        StubServerRule.idleUntil(() -> MineScreens.rows(list).size() == 1);
        release.run();
        AppLauncher.run(1000);
        assertEquals(1, MineScreens.rows(list).size());
        assertTrue(MineScreens.rows(list).get(0).startsWith("海边日落"));

        ptr.autoRefresh();
        StubServerRule.idleUntil(ptr::isRefreshing);   // the list is asked for 500 ms later
        // The fragment is removed between the start of the refresh and its delayed request;
        // running 1 s more lets that request fire with the fragment gone, and the test passes if
        // nothing throws.
        videos.getFragmentManager().beginTransaction().remove(videos).commitNow();   // the user leaves
        AppLauncher.run(1000);
    }

    @Test
    public void collectionListsAskAgainForAFailedPageAndSearchFromTheTop() throws Exception {
        // 21 copies of 108 each get a collection mark for user 1; 104 is marked too and given a
        // newer createTime, so it comes first in the list.
        List<String> ids = more("videos", "videoId", "108", "videoTitle", 21);
        for (String id : ids) {
            mark("videoCollections", "videoId", id);   // 23 videos collected
        }
        mark("videoCollections", "videoId", "104");
        last("videoCollections").addProperty("createTime", "2026-12-20 08:00:00");   // 萌猫日常, in an activity, first
        // 24 copies of activity 203 are marked, which with the seed makes 25 collected activities.
        for (String id : more("activities", "activityId", "203", "activityTitle", 24)) {
            mark("activityCollections", "activityId", id);   // 25 activities
        }
        Jobs.logIn(stub.server, "1");
        Jobs.onWifi();
        MineCollectionActivity collections = (MineCollectionActivity) AppLauncher.open(new Intent(Jobs.app(), MineCollectionActivity.class));
        // videoFragment reports 20 rows after the first page and 24 after a failed load-more that
        // is then repeated.
        StubServerRule.idleUntil(() -> collections.videoFragment.getDataSize() == 20);
        MineScreens.failThenGetMore(recycler(collections.getWindow().getDecorView()), () -> collections.videoFragment.getDataSize() == 24);

        Jobs.click(collections.getWindow().getDecorView(), R.id.layout_activity);
        StubServerRule.idleUntil(() -> collections.activityFragment.getView() != null);
        nextPageThenSearch(collections.activityFragment.getView(), 25);

        // A second video collections fragment is added over content to reach its ListView; row 0
        // (104, in an activity) is reused for row 1, whose activity title must be cleared.
        MineCollectionVideoFragment videos = MineCollectionVideoFragment.newInstance();
        collections.getSupportFragmentManager().beginTransaction().add(android.R.id.content, videos).commitNow();
        ListView list = (ListView) videos.getView().findViewById(R.id.listview);
        StubServerRule.idleUntil(() -> MineScreens.rows(list).size() == 20);
        View row = list.getAdapter().getView(0, null, list);   // 萌猫日常
        assertTrue(text(row, R.id.txt_activity_title).startsWith("活动:"));
        assertEquals("", text(list.getAdapter().getView(1, row, list), R.id.txt_activity_title));
        nextPageThenSearch(videos.getView(), 24);
    }

    @Test
    public void fansListAsksAgainForAFailedPageAndShowsTheLastKeywordsFansWhenAnEarlierReplyIsLate() throws Exception {
        // 22 copies of user 3, each made a follower of user 1, give 25 fans.
        for (String id : more("users", "userId", "3", "nickName", 22)) {
            JsonObject follow = new JsonObject();   // 25 fans
            follow.addProperty("userId", id);
            follow.addProperty("contactId", "1");
            follow.addProperty("createTime", "2026-01-01 08:00:00");
            stub.server.backend.table("follows").add(follow);
        }
        Activity fans = open(loggedInMineTab(), R.id.layout_fans);
        nextPageAfterAFailure((ListView) fans.findViewById(R.id.rank_listview), 25);

        // Replies to the 阿 search are held, so the 小 search typed right after is answered first;
        // after release, the late 阿 reply must not replace the list.
        Runnable release = holdAnswers("fansList", p -> p.get("keyWord").getAsString().equals("阿"));
        EditText search = (EditText) fans.findViewById(R.id.edit_search);
        search.setText("阿");
        search.setText("小");   // typed over before 阿's reply comes
        StubServerRule.idleUntil(() -> texts(fans, R.id.item_text).equals(Collections.singletonList("小红")));
        release.run();
        AppLauncher.run(1000);
        assertEquals(Collections.singletonList("小红"), texts(fans, R.id.item_text));
    }

    // ---- helpers ----

    /** The list of MineVideoFragment, shown over the 我的视频 screen, logged in as 小明. */
    private MineVideoFragment myVideosList() throws Exception {
        Jobs.logIn(stub.server, "1");
        Jobs.onWifi();
        // The host screen only gives the fragment an activity. The fragment is added over
        // android.R.id.content and committed synchronously, so its view exists on return.
        FragmentActivity host = (FragmentActivity) AppLauncher.open(new Intent(Jobs.app(), MineVideoActivity.class));
        MineVideoFragment videos = MineVideoFragment.newInstance(0);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, videos).commitNow();
        return videos;
    }

    /**
     * Copies of the table's row whose key is value, one per new id (9xx), with the property named
     * by `name` set to name + number and the extra key and value pairs; returns the new ids.
     */
    private List<String> more(String table, String key, String value, String name, int n, String... keysAndValues) {
        List<String> ids = new ArrayList<>();
        // New ids are "9" + (10 + i), so i = 1, 2, … gives 911, 912, …. The `name` property gets
        // name + i, for example videoTitle1. Each copy is a deep copy, so the source row stays
        // unchanged.
        for (int i = 1; i <= n; i++) {
            JsonObject copy = row(table, key, value).deepCopy();
            copy.addProperty(key, "9" + (10 + i));
            copy.addProperty(name, name + i);
            for (int k = 0; k < keysAndValues.length; k += 2) {
                copy.addProperty(keysAndValues[k], keysAndValues[k + 1]);
            }
            stub.server.backend.table(table).add(copy);
            ids.add("9" + (10 + i));
        }
        return ids;
    }

    private JsonObject last(String table) {
        List<JsonObject> rows = stub.server.backend.table(table);
        // Fails with an index error when the table is empty.
        return rows.get(rows.size() - 1);
    }

    /** A collection mark of user 1, older than the seed's. */
    private void mark(String table, String key, String id) {
        JsonObject mark = new JsonObject();
        mark.addProperty("userId", "1");
        mark.addProperty(key, id);
        mark.addProperty("createTime", "2026-01-01 08:00:00");
        stub.server.backend.table(table).add(mark);
    }

    /**
     * The server answers the endpoint (what it changes, it changes at once) but holds the answers
     * that pass the test until the returned Runnable runs: a slow network for those requests.
     */
    @SuppressWarnings("unchecked")
    private Runnable holdAnswers(String endpoint, Predicate<JsonObject> which) throws Exception {
        // The backend's private endpoints map is read by reflection, and its entry is replaced by
        // a dynamic proxy of the nested Endpoint type. Proxy needs that type to be an interface.
        Object backend = stub.server.backend;
        Field field = backend.getClass().getDeclaredField("endpoints");
        field.setAccessible(true);
        Map<String, Object> endpoints = (Map<String, Object>) field.get(backend);
        Object real = endpoints.get(endpoint);
        Class<?> type = Class.forName("stubserver.Backend$Endpoint");
        Method answer = type.getDeclaredMethod("answer", JsonObject.class);
        answer.setAccessible(true);
        boolean[] held = {true};
        endpoints.put(endpoint, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            // The real answer runs first, so the change happens at once; only the reply waits.
            // wait gives up the backend's monitor while blocked and throws if the thread does not
            // hold it.
            Object reply = answer.invoke(real, args);
            while (held[0] && which.test((JsonObject) args[0])) {
                backend.wait();   // inside Backend.call: lets other requests through meanwhile
            }
            return reply;
        }));
        // Release clears the flag and wakes every waiter under the same monitor; the loop checks
        // held again, so a waiter only goes on once it is cleared.
        return () -> {
            synchronized (backend) {
                held[0] = false;
                backend.notifyAll();
            }
        };
    }

    /** A full first page, a load-more that fails on the network, then one that works: all rows. */
    static void nextPageAfterAFailure(ListView list, int all) throws Exception {
        // Waits for a full first page of 20 rows; failThenGetMore then fails one load-more and
        // retries until all rows are shown.
        StubServerRule.idleUntil(() -> MineScreens.rows(list).size() == 20);
        MineScreens.failThenGetMore(list, () -> MineScreens.rows(list).size() == all);
    }

    /** nextPageAfterAFailure on a collections list, then 搜索 with the field unchanged: the first page again. */
    private static void nextPageThenSearch(View root, int all) throws Exception {
        ListView list = (ListView) root.findViewById(R.id.listview);
        nextPageAfterAFailure(list, all);
        // 搜索 with the field unchanged must bring the list back to the first page of 20.
        Jobs.click(root, R.id.btn_search);
        StubServerRule.idleUntil(() -> MineScreens.rows(list).size() == 20);
    }

    /** The first RecyclerView under root. */
    static RecyclerView recycler(View root) {
        // Depth first; it returns null when there is none, and views that are not groups end the
        // loop through the instanceof check.
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Activity loggedInMineTab() throws Exception {
        return MineScreens.mineTab(stub.server);
    }

    /** The view of the 我的 tab. */
    static View tab(Activity home) {
        // The mine fragment is found by the tag mine in the home screen's support fragment
        // manager.
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("mine").getView();
    }

    /**
     * Taps a row of the 我的 tab and opens the screen it starts, once the screens below have
     * settled (a pull header still moving would make the new screen's setup idle for ever).
     */
    static Activity open(Activity home, int row) throws Exception {
        AppLauncher.run(1500);
        Jobs.click(tab(home), row);
        return AppLauncher.next(home, 5000);
    }

    /** Hands the result of the screen opened for `request` back to the screen that asked. */
    static void handBack(Activity from, Intent request, Activity screen) {
        // Takes the result code and intent that the opened screen set, and delivers them for the
        // original request intent.
        handBack(from, request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static void handBack(Activity from, Intent request, int code, Intent data) {
        shadowOf(from).receiveResult(request, code, data);
    }

    /** Taps the list row at the position, as a finger on it does. */
    static void tapRow(Activity screen, int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
        // getChildAt takes a child index, so the first visible position is subtracted; the
        // position also serves as the item id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** A finger drawn from the right end of the row to its left end. */
    static void swipeLeft(View list, int position) throws Exception {
        // position is used as a child index. Down 5 px from the right edge, a move to x = 5, then
        // up, all at the row's vertical middle and 50 ms apart; 200 ms of running then lets the
        // menu open.
        View row = ((AdapterView<?>) list).getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, y, 0));
        AppLauncher.run(200);
    }

    /** The views with this id that the user sees, in screen order (one per row or cell). */
    static List<TextView> shown(View root, int id) {
        List<TextView> out = new ArrayList<>();
        // isShown needs this view and all its ancestors to be visible; matches are cast to
        // TextView, so the id must name a TextView.
        if (root.getId() == id && root.isShown()) {
            out.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(shown(group.getChildAt(i), id));
            }
        }
        return out;
    }

    static List<String> texts(Activity screen, int id) {
        List<String> out = new ArrayList<>();
        for (TextView view : shown(screen.getWindow().getDecorView(), id)) {
            out.add(view.getText().toString());
        }
        return out;
    }

    /** The values of `key` in user 1's rows of the table, in order. */
    private List<String> collected(String table, String key) {
        List<String> out = new ArrayList<>();
        for (JsonObject row : stub.server.backend.table(table)) {
            // Only user 1's rows are used, and they are sorted by string value instead of kept in
            // table order.
            if (row.get("userId").getAsString().equals("1")) {
                out.add(row.get(key).getAsString());
            }
        }
        Collections.sort(out);
        return out;
    }

    private JsonObject row(String table, String key, String value) {
        for (JsonObject row : stub.server.backend.table(table)) {
            // The first matching row wins; if none matches, an AssertionError names the table, key
            // and value.
            if (row.get(key).getAsString().equals(value)) {
                return row;
            }
        }
        throw new AssertionError(table + " has no " + key + " " + value);
    }

    private JsonObject call(String name, String... keysAndValues) {
        JsonObject p = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            p.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Unlike Screens.call, the reply is returned as it is, without checking its result.
        return stub.server.backend.call(name, p);
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB_8888 bitmap of the given size, compressed as PNG; PNG compression is
        // lossless and ignores the quality of 100.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
