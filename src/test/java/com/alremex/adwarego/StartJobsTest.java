/*
 * Robolectric tests of the start page, the home shell, outside links and the app update, plus the
 * branches beneath them, driven against the stub server. Tests launch the app through AppLauncher,
 * read and write the cached start page under "sp_welcome_image" with SPUtils, and check toasts,
 * started intents, dialogs and notifications. ExitRecordingRunner adds ExitInterceptor so that
 * System.exit in the instrumented packages only writes the status to a system property, which the
 * @Before method clears so each test starts with no exit recorded. Helpers build the launcher
 * screen, outside links and the update offer, and awaitWithClockStanding waits on real time while
 * the Robolectric clock stays put.
 */
package com.alremex.adwarego;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alremex.adwarego.common.WelcomeActivity;
import com.alremex.adwarego.common.updata.UpdateService;
import com.alremex.adwarego.loaddex.LoadResActivity;
import com.alremex.adwarego.main.AdvertisingDetailAct;
import com.alremex.adwarego.main.reward.RewardDoingActivity;
import com.alremex.adwarego.main.reward.RewardHopeActivity;
import com.alremex.adwarego.mine.MineFragment;
import com.alremex.adwarego.tools.SPUtils;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.Function;

import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.alremex.adwarego.Jobs.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * common-1 to common-4: the start page, the home shell, an outside link, the app update; and the
 * branches they rest on. The screens that end the process reach System.exit, which the runner
 * records instead of ending the JVM.
 */
@RunWith(StartJobsTest.ExitRecordingRunner.class)
@Config(instrumentedPackages = {"com.alremex.adwarego.MainGroupActivity", "com.alremex.adwarego.loaddex"})
public class StartJobsTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void phoneStateGrantedNoExitYet() {
        // Phone-state permission is granted before every test, so the screens reach the paths that
        // need it.
        shadowOf(Jobs.app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        System.clearProperty(ExitRecordingRunner.EXIT);
    }

    @Test
    public void startPageIsCachedThenItsImageOpensItsActivity() throws Exception {
        // The first launch to home fetches the start page and caches it; the second launch below
        // reads that cache.
        AppLauncher.launchToHome();
        JsonObject page = stub.server.backend.table("startPages").get(0);
        JSONObject cached = new JSONObject((String) SPUtils.get(Jobs.app(), "sp_welcome_image", "")).getJSONObject("data");
        assertEquals(page.get("startPageUrl").getAsString(), cached.getString("startPageUrl"));

        // The countdown text starts at five.
        Activity welcome = launcher();
        assertEquals("跳转5", text(welcome, R.id.txt_skip));
        welcome.findViewById(R.id.img_wel).performClick();
        // The clock stands, so the countdown cannot finish the screen; only the tap on the image
        // can.
        awaitWithClockStanding(welcome::isFinishing);
        Activity home = AppLauncher.next(welcome, 5000);
        assertEquals(MainGroupActivity.class, home.getClass());
        assertTrue(welcome.isFinishing());
        // Home then goes on to the start page's activity, 201, and its detail screen must show the
        // server's title.
        assertTitle(AppLauncher.next(home, 5000), RewardDoingActivity.class, "201");
    }

    @Test
    public void homeGuideTabsBadgeAndBackTwiceToQuit() throws Exception {
        MainGroupActivity home = (MainGroupActivity) AppLauncher.launchToHome();
        android.app.Dialog guide = ShadowDialog.getLatestDialog();
        // The guide dialog takes four taps outside its content; it must still show before each tap
        // and be gone after the fourth.
        for (int tap = 0; tap < 4; tap++) {
            assertTrue(guide.isShowing());
            guide.findViewById(R.id.layout_outside).performClick();
        }
        assertFalse(guide.isShowing());
        assertTrue((Boolean) SPUtils.get(home, "sp_guide", false));

        home.findViewById(R.id.rb_tab4).performClick();
        AppLauncher.run(500);
        assertTrue(MineFragment.createFragment().isVisible());

        TextView badge = home.findViewById(R.id.txt_mUnread);
        com.umeng.message.push.PushUtil.pushFansMsgNum = 60;
        // 60 fans plus 39 system messages is 99 and shows as "99"; one more reply makes 100, which
        // shows as "99+".
        com.umeng.message.push.PushUtil.pushSystemMsgNum = 39;
        home.sendBroadcast(new Intent("com.umeng.message.push.action.NEW_MSG"));
        AppLauncher.run(200);
        assertEquals("99", badge.getText().toString());
        com.umeng.message.push.PushUtil.pushReplyMsgNum = 1;
        home.sendBroadcast(new Intent("com.umeng.message.push.action.NEW_MSG"));
        AppLauncher.run(200);
        assertEquals("99+", badge.getText().toString());

        // The first back press only shows the toast; the second kills the process.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回键退出程序", Jobs.toast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void outsideLinksOpenTheirActivitiesScreens() throws Exception {
        ActivityController<MainGroupActivity> home = linkTo("202");
        assertTitle(AppLauncher.next(home.get(), 5000), RewardDoingActivity.class, "202");

        // A second link reaches the already running home screen through newIntent and opens the
        // other activity's screen.
        home.newIntent(link("203"));
        assertTitle(AppLauncher.next(home.get(), 5000), RewardHopeActivity.class, "203");
    }

    @Test
    public void updateDownloadsThePackageAndOpensTheInstaller() throws Exception {
        // Free storage is required here; the test without it expects the download to fail.
        Jobs.freeStorage();
        MainGroupActivity home = offerUpdate();
        assertEquals("发现新版本2，是否开始升级？", text(home.updataVersionDialog.getWindow().getDecorView(), R.id.txt_message));

        home.updataVersionDialog.findViewById(R.id.btn_sure).performClick();
        assertTrue(home.dialogProgress.isShowing());
        Application app = Jobs.app();
        Intent installer = null;
        // The installer intent is polled for up to 100 rounds of 100 ms of looper time.
        for (int t = 0; installer == null && t < 100; t++) {
            AppLauncher.run(100);
            installer = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File apk = new File(installer.getData().getPath());
        assertEquals("GoADGO.apk", apk.getName());
        // The saved package must match, byte for byte, the file the stub server serves.
        assertArrayEquals(stub.server.backend.file("update/adwarego-2.apk"), Files.readAllBytes(apk.toPath()));
        assertFalse(home.dialogProgress.isShowing());
    }

    // ---- the rules and branches under those jobs ----

    @Test
    public void welcomeSkipLinkRefusalAndEmptyCache() throws Exception {
        Activity welcome = launcher();
        // This launch starts with an empty cache, so tapping the image waits only until the page
        // has been fetched, and must open nothing.
        awaitWithClockStanding(() -> !"".equals(SPUtils.get(Jobs.app(), "sp_welcome_image", "")));
        welcome.findViewById(R.id.img_wel).performClick();
        assertNull("this launch had no cached page", shadowOf(welcome).getNextStartedActivity());
        welcome.findViewById(R.id.txt_skip).performClick();
        Intent home = shadowOf(welcome).getNextStartedActivity();
        // Skipping opens home with flag -1.
        assertEquals(-1, home.getIntExtra("flag", 0));

        JsonObject page = stub.server.backend.table("startPages").get(0);
        page.addProperty("startPageUrl", "http://files.example/seed/start-2.png");
        page.addProperty("startPageLink", "http://ads.example/summer");
        welcome = launcher();
        // The wait is for the new link to reach the cache, so the next launch shows the page with
        // a link.
        awaitWithClockStanding(() -> ((String) SPUtils.get(Jobs.app(), "sp_welcome_image", "")).contains("summer"));
        welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(welcome.isFinishing());
        // Back finishes the start screen without starting home.
        assertNull("back leaves without home", shadowOf(welcome).getNextStartedActivity());
        // The server now marks the page deleted, but the next launch still shows the cached page
        // with its link, opening home with flag 1.
        page.addProperty("isDelete", "1");
        welcome = launcher();
        welcome.findViewById(R.id.img_wel).performClick();
        home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(1, home.getIntExtra("flag", 0));
        // The service is bound before home is opened because home binds to it.
        bindUpdateService();
        assertEquals(AdvertisingDetailAct.class, AppLauncher.next(AppLauncher.open(home), 3000).getClass());
        // After the deleted page is seen, the cache is emptied.
        StubServerRule.idleUntil(() -> "".equals(SPUtils.get(Jobs.app(), "sp_welcome_image", "")));

        // A hand-written cache entry points the image at activity 299, which the server does not
        // have.
        SPUtils.put(Jobs.app(), "sp_welcome_image", "{\"data\":{\"startPageUrl\":\"x\",\"activityId\":\"299\"}}");
        welcome = launcher();
        welcome.findViewById(R.id.img_wel).performClick();
        awaitWithClockStanding(() -> "活动不存在".equals(Jobs.toast()));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // The server's refusal is shown as a toast, and the start screen stays open with nothing
        // started.
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void linkToAMissingActivityShowsTheServerText() throws Exception {
        ActivityController<MainGroupActivity> home = linkTo("299");
        StubServerRule.idleUntil(() -> "活动不存在".equals(Jobs.toast()));
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateCancelEndsTheAppAndOptionalCancelKeepsIt() throws Exception {
        MainGroupActivity home = offerUpdate();
        home.updataVersionDialog.findViewById(R.id.btn_cancel).performClick();
        // Cancelling an optional update keeps home running.
        assertFalse(home.isFinishing());

        // Version 3 is published as forced; pausing and resuming home makes it check again and
        // offer it.
        stub.server.backend.publishVersion("3", "3.0", "1");
        home.onPause();
        home.onResume();
        StubServerRule.idleUntil(() -> home.updataVersionDialog.isShowing());
        assertEquals("发现新版本3，请确定升级或退出程序。", text(home.updataVersionDialog.getWindow().getDecorView(), R.id.txt_message));
        home.updataVersionDialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(home.isFinishing());
        // Cancelling a forced update finishes home and calls System.exit with 0, which the runner
        // records.
        assertEquals("0", System.getProperty(ExitRecordingRunner.EXIT));
    }

    @Test
    public void updateWithoutRoomIsReportedAndInstallsNothing() throws Exception {
        // No free storage is set up here, so the download fails and the notification says so.
        MainGroupActivity home = offerUpdate();
        home.updataVersionDialog.findViewById(R.id.btn_sure).performClick();
        NotificationManager notifications = home.getSystemService(NotificationManager.class);
        StubServerRule.idleUntil(() -> "下载失败，您的内存不足".equals(downloadState(notifications)));
        assertFalse(home.dialogProgress.isShowing());
        AppLauncher.run(500);
        // A failed download starts no installer.
        assertNull(shadowOf(Jobs.app()).getNextStartedActivity());
    }

    @Test
    public void loadResScreenFinishesAndExits() throws Exception {
        Activity load = AppLauncher.open(new Intent(Jobs.app(), LoadResActivity.class));
        // The load screen is done once its exit status has been recorded.
        StubServerRule.idleUntil(() -> System.getProperty(ExitRecordingRunner.EXIT) != null);
        assertTrue(load.isFinishing());
        assertEquals("0", System.getProperty(ExitRecordingRunner.EXIT));
    }

    // ---- helpers ----

    private static Activity launcher() throws Exception {
        Application app = Jobs.app();
        // The launcher intent comes from the package manager, so the manifest decides the first
        // screen.
        Activity welcome = AppLauncher.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(WelcomeActivity.class, welcome.getClass());
        return welcome;
    }

    /**
     * Runs only what is due on the main looper while the clock stands, until the condition holds:
     * the server answers in real time while the start screen's countdown waits, however slow the
     * machine.
     */
    private static void awaitWithClockStanding(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // At most 400 rounds of 25 ms sleep, 10 seconds of real time; each round runs up to 100
        // main-looper tasks already due at the current uptime, and a next-task time of 0 means
        // none is queued.
        for (int wait = 0; wait < 400 && !condition.getAsBoolean(); wait++) {
            Thread.sleep(25);
            for (int task = 0; task < 100 && main.getNextScheduledTaskTime().toMillis() != 0
                    && main.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); task++) {
                main.runOneTask();
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static Intent link(String activityId) {
        // The link's scheme and BROWSABLE category are what an outside app sends.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("goadgo://activity?activityId=" + activityId))
                .addCategory(Intent.CATEGORY_BROWSABLE);
    }

    /**
     * An outside app's link, resolved by the manifest and started cold, the update service bound as
     * the system binds it.
     */
    private static ActivityController<MainGroupActivity> linkTo(String activityId) throws Exception {
        Application app = Jobs.app();
        Intent intent = link(activityId);
        // Resolving through the package manager proves that the manifest routes this link to
        // MainGroupActivity.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(MainGroupActivity.class.getName(), target.activityInfo.name);
        bindUpdateService();
        // Robolectric's builder needs the class set on the intent, so the resolved target is set
        // on it.
        intent.setClassName(app, target.activityInfo.name);
        return Robolectric.buildActivity(MainGroupActivity.class, intent).setup();
    }

    /** Version 2 (optional) published: home opens and offers it. */
    private MainGroupActivity offerUpdate() throws Exception {
        // The last argument "0" publishes version 2 as optional, unlike the forced "1" used later.
        stub.server.backend.publishVersion("2", "2.0", "0");
        MainGroupActivity home = (MainGroupActivity) AppLauncher.launchToHome();
        // The dialog field is set once home has heard the new version from the server.
        StubServerRule.idleUntil(() -> home.updataVersionDialog != null);
        return home;
    }

    /** The download's line in the update notification. */
    private static String downloadState(NotificationManager notifications) {
        Notification update = shadowOf(notifications).getNotification(0);
        // Notification 0's content view is inflated to read the line that reports the download.
        return update == null ? null : text(update.contentView.apply(Jobs.app(), null), R.id.notification_speed);
    }

    private static void bindUpdateService() {
        Application app = Jobs.app();
        Intent update = new Intent(app, UpdateService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
                Robolectric.buildService(UpdateService.class, update).create().get().onBind(update));
    }

    private void assertTitle(Activity detail, Class<?> screen, String activityId) throws InterruptedException {
        assertEquals(screen, detail.getClass());
        String title = stub.server.backend.activity(activityId).get("activityTitle").getAsString();
        StubServerRule.idleUntil(() -> title.equals(text(detail, R.id.bar_title)));
    }

    /**
     * Robolectric's runner, with System.exit calls in the instrumented classes (@Config
     * instrumentedPackages) recorded in a system property instead of ending the JVM.
     */
    public static class ExitRecordingRunner extends RobolectricTestRunner {
        /**
         * The system property name under which the exit status is kept.
         */
        static final String EXIT = "test.systemExit";

        public ExitRecordingRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            // Robolectric's own interceptors are kept, and the exit one is added after them.
            List<Interceptor> all = new ArrayList<>(super.findInterceptors());
            all.add(new ExitInterceptor());
            return all;
        }

    }

    /**
     * Robolectric makes it again in the sandbox by its no-argument constructor, so the call is
     * recorded where both class loaders see it.
     */
    public static class ExitInterceptor extends Interceptor {
        public ExitInterceptor() {
            // Intercepts calls to System.exit made from the instrumented classes.
            super(new MethodRef(System.class, "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            return (theClass, value, params) -> {
                // params[0] is the exit status, and the call returns without ending the JVM.
                exit((Integer) params[0]);
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            // Calls are pointed at the static exit below, looked up with the same method type as
            // the call being replaced.
            return MethodHandles.lookup().findStatic(ExitInterceptor.class, "exit", type);
        }

        public static void exit(int status) {
            // A system property is shared by the test's and the sandbox's class loaders, so the
            // test can read the status.
            System.setProperty(ExitRecordingRunner.EXIT, String.valueOf(status));
        }
    }
}
