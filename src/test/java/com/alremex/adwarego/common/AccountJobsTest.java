/*
 * Drives the account flows as a user would under Robolectric, with the stub server answering the
 * app's requests, and checks both the app's local user info and the stub backend's records
 * afterwards. Each screen is reached by taps: started() taps a view and waits for the Intent that
 * the tap started, and AppLauncher.open() turns that Intent into the next activity. confirm()
 * answers the two-button dialog tagged "message". changeDrawPwd(), type(), started() and confirm()
 * are also used by AccountRulesTest.
 */
package com.alremex.adwarego.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alremex.adwarego.AppLauncher;
import com.alremex.adwarego.Jobs;
import com.alremex.adwarego.LoginActivity;
import com.alremex.adwarego.MainGroupActivity;
import com.alremex.adwarego.R;
import com.alremex.adwarego.StubServerRule;
import com.alremex.adwarego.entity.UserInfo;
import com.alremex.adwarego.mine.MineAccountActivity;
import com.alremex.adwarego.mine.MineFragment;
import com.alremex.adwarego.tools.Common;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.alremex.adwarego.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * common-5 to common-10: log in, register, reset a forgotten password, and from 我的 → 账号管理
 * change the login password, set the Alipay account and withdrawal password, change that password.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void permissionsGranted() {
        // The permissions are granted before every test, so no flow here stops at a permission
        // check. The refusal that comes without them is tested in AccountRulesTest.
        shadowOf(Jobs.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void logInFromHomeSavesTheAccount() throws Exception {
        Activity login = loginScreen();
        type(login, R.id.edit_account, "13800000001");
        type(login, R.id.edit_pwd, "123456");
        Jobs.click(login.getWindow().getDecorView(), R.id.btn_login);
        // The toast is the sign that the login request came back. Waiting on it lets the looper
        // run as long as the request needs, up to idleUntil's 20 s.
        StubServerRule.idleUntil(() -> "登陆成功".equals(Jobs.toast()));
        assertTrue(login.isFinishing());
        assertEquals("小明", UserInfo.getUserInfo(login).nickName);
        // The backend records the device id sent at login, and it must equal the app's own
        // Common.getUdid().
        assertEquals(Common.getUdid(), stub.server.backend.user("1").get("serialNumber").getAsString());
    }

    @Test
    public void registerWithTheSmsCodeLogsInAndGoesHome() throws Exception {
        Activity register = AppLauncher.open(started(loginScreen(), R.id.btn_register));
        type(register, R.id.edit_account, "13900000009");
        Jobs.click(register.getWindow().getDecorView(), R.id.btn_checknum);
        // Waits both for the backend to hold an issued code and for the button text to end in "s",
        // so the code is read only once the app has handled the reply.
        StubServerRule.idleUntil(() -> stub.server.backend.checkCode("13900000009") != null
                && text(register, R.id.btn_checknum).endsWith("s"));
        // The code the backend issued is typed back, as if copied from the SMS.
        type(register, R.id.edit_checknum, stub.server.backend.checkCode("13900000009"));
        type(register, R.id.edit_pwd, "abc999");
        ((CheckBox) register.findViewById(R.id.check_rule)).setChecked(true);
        Intent home = started(register, R.id.btn_register);
        assertEquals(MainGroupActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("注册成功", Jobs.toast());
        JsonObject user = stub.server.backend.userByPhone("13900000009");
        // The backend keeps Common.MD5 of the typed password, so hashes are compared.
        assertEquals(Common.MD5("abc999"), user.get("password").getAsString());
        // The userId stored locally after registering must be the one the backend assigned.
        assertEquals(user.get("userId").getAsString(), UserInfo.getUserId(register));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        // Forgot-password takes two screens. The first takes the phone and the new password, and
        // its btn_register opens the second, which shows the phone.
        Activity one = AppLauncher.open(started(loginScreen(), R.id.btn_problem));
        type(one, R.id.edit_account, "13800000002");
        type(one, R.id.edit_pwd, "fresh77");
        Activity two = AppLauncher.open(started(one, R.id.btn_register));
        assertEquals("13800000002", text(two, R.id.txt_phone));
        Jobs.click(two.getWindow().getDecorView(), R.id.btn_checknum);
        StubServerRule.idleUntil(() -> stub.server.backend.checkCode("13800000002") != null);
        // On the second screen, edit_pwd is the field that takes the SMS code.
        type(two, R.id.edit_pwd, stub.server.backend.checkCode("13800000002"));
        Intent login = started(two, R.id.btn_next);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("重置成功", Jobs.toast());
        // Users "1" and "2" already exist in the stub backend. The new password is stored hashed,
        // as on register.
        assertEquals(Common.MD5("fresh77"), stub.server.backend.user("2").get("password").getAsString());
    }

    @Test
    public void changedLoginPasswordLogsOut() throws Exception {
        Activity account = accountScreen("1");
        // The phone shows masked, keeping its first two and last two digits: 13800000001 becomes
        // 13****01.
        assertEquals("13****01", text(account, R.id.txt_phone));
        Activity edit = AppLauncher.open(started(account, R.id.layout_reset_login_pwd));
        type(edit, R.id.edit_oldpwd, "123456");
        type(edit, R.id.edit_pwd, "654321");
        type(edit, R.id.edit_pwd_sure, "654321");
        Intent home = started(edit, R.id.btn_sure);
        assertEquals(MainGroupActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("修改成功", Jobs.toast());
        // After the change the local user info is null, so the app is back home logged out.
        assertNull(UserInfo.getUserInfo(edit));
        assertEquals(Common.MD5("654321"), stub.server.backend.user("1").get("password").getAsString());
    }

    @Test
    public void alipayAccountThenWithdrawalPasswordAreSet() throws Exception {
        Activity account = accountScreen("2");
        assertEquals("未绑定", text(account, R.id.txt_zfb));
        FragmentActivity alipay = (FragmentActivity) AppLauncher.open(started(account, R.id.layout_bind));
        type(alipay, R.id.edit_alipay, "xiaohong@example.com");
        type(alipay, R.id.edit_realname, "李红");
        type(alipay, R.id.edit_id_card, "510107199803120024");
        Jobs.click(alipay.getWindow().getDecorView(), R.id.btn_sure);
        // OK on this question is what sends the bind request.
        confirm(alipay, "支付宝账号和真实姓名只能设置一次，请问是否确认设置？");
        // A successful bind moves straight on to the screen that sets the withdrawal password.
        FragmentActivity pwd = (FragmentActivity) AppLauncher.next(alipay, 5000);
        assertEquals("修改成功", Jobs.toast());
        JsonObject user = stub.server.backend.user("2");
        assertEquals("xiaohong@example.com", user.get("zfbAccount").getAsString());
        assertEquals("李红", user.get("realName").getAsString());
        assertEquals("510107199803120024", user.get("idcard").getAsString());
        // The bound account is also kept in the local user info, read here through the new screen.
        assertEquals("xiaohong@example.com", UserInfo.getUserInfo(pwd).zfbAccount);

        type(pwd, R.id.edit_alipay_pwd, "246810");
        type(pwd, R.id.edit_new_pwd_double, "246810");
        Jobs.click(pwd.getWindow().getDecorView(), R.id.btn_sure);
        confirm(pwd, "请问是否确认设置提现密码？");
        // The screen finishing is the sign that the set request succeeded.
        StubServerRule.idleUntil(pwd::isFinishing);
        assertEquals("修改成功", Jobs.toast());
        assertEquals(Common.MD5("246810"), user.get("payPwd").getAsString());
    }

    @Test
    public void withdrawalPasswordIsChanged() throws Exception {
        FragmentActivity edit = (FragmentActivity) AppLauncher.open(started(accountScreen("1"), R.id.layout_reset_draw_pwd));
        // User "1" starts with the withdrawal password 888888 in the stub backend, which
        // AccountRulesTest also relies on.
        changeDrawPwd(edit, "888888", "135790", "修改成功");
        assertEquals(Common.MD5("135790"), stub.server.backend.user("1").get("payPwd").getAsString());
    }

    // ---- the way there, as the user goes ----

    /** Home's invite button, with no account stored, opens the login screen. */
    private static Activity loginScreen() throws Exception {
        Activity home = AppLauncher.launchToHome();
        // No Jobs.logIn runs before this, so with no account stored the tap leads to the login
        // screen.
        Activity login = AppLauncher.open(started(home, R.id.img_extend));
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    /** Logged in: 我的 tab → 账号管理. */
    private Activity accountScreen(String userId) throws Exception {
        // Stores user userId as logged in before launch, so home and the 我的 tab start logged in.
        Jobs.logIn(stub.server, userId);
        Activity home = AppLauncher.launchToHome();
        Jobs.click(home.getWindow().getDecorView(), R.id.rb_tab4);
        AppLauncher.run(500);
        // The row sits in the view of the MineFragment that home shows, reached through
        // createFragment(). The started Intent is looked for on home, the activity that owns the
        // fragment.
        Activity account = AppLauncher.open(started(MineFragment.createFragment().getView(), R.id.layout_mine_account, home));
        assertEquals(MineAccountActivity.class, account.getClass());
        return account;
    }

    /** Taps the view and runs until the tap has started a screen; its Intent. */
    static Intent started(Activity screen, int id) throws InterruptedException {
        return started(screen.getWindow().getDecorView(), id, screen);
    }

    static Intent started(android.view.View root, int id, Activity screen) throws InterruptedException {
        Jobs.click(root, id);
        Intent[] next = new Intent[1];
        // next[0] keeps the first Intent found. getNextStartedActivity() takes it off the queue,
        // and idleUntil evaluates the condition once more after its loop, where a second call
        // would return null.
        StubServerRule.idleUntil(() -> next[0] != null || (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The OK of the screen's MessageDouBtnDialog, after checking its question. */
    static void confirm(FragmentActivity screen, String question) throws InterruptedException {
        // Runs the looper so the dialog fragment is added before it is looked up by its "message"
        // tag. The run after the tap lets the OK handler send its request.
        AppLauncher.run(200);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("message");
        assertEquals(question, ((TextView) dialog.getDialog().findViewById(R.id.txt_message)).getText().toString());
        dialog.getDialog().findViewById(R.id.btn_sure).performClick();
        AppLauncher.run(200);
    }

    /** 修改提现密码: the old password, the new one twice, OK on the question; then the toast. */
    static void changeDrawPwd(FragmentActivity edit, String old, String pwd, String toast) throws InterruptedException {
        type(edit, R.id.edit_old_pwd, old);
        type(edit, R.id.edit_alipay_pwd, pwd);
        type(edit, R.id.edit_alipay_pwd_sure, pwd);
        Jobs.click(edit.getWindow().getDecorView(), R.id.btn_sure);
        confirm(edit, "请问是否确认设置提现密码？");
        // Returns only when this exact toast shows, so callers use it for success and refusal
        // alike.
        StubServerRule.idleUntil(() -> toast.equals(Jobs.toast()));
    }

    /**
     * Puts the text straight into the EditText, with no key events.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
