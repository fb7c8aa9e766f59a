/*
 * Feeds the account screens missing or wrong input and checks the toast each one shows. Afterwards
 * it checks that the stub backend's user records and the local user info are unchanged. Screens
 * are opened directly by Intent, and the tap, type, confirm and changeDrawPwd helpers come from
 * AccountJobsTest. Checks made on the screen are asserted right after the tap with no looper run,
 * while server refusals are awaited with StubServerRule.idleUntil. refuses() runs a table of
 * cases, each row holding the field values plus the expected toast. wrongCode() submits a code
 * other than the one the backend issued.
 */
package com.alremex.adwarego.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alremex.adwarego.AppLauncher;
import com.alremex.adwarego.Jobs;
import com.alremex.adwarego.LoginActivity;
import com.alremex.adwarego.R;
import com.alremex.adwarego.StubServerRule;
import com.alremex.adwarego.entity.UserInfo;
import com.alremex.adwarego.mine.MineAccountActivity;
import com.alremex.adwarego.mine.MineFragment;
import com.alremex.adwarego.tools.Common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.alremex.adwarego.common.AccountJobsTest.changeDrawPwd;
import static com.alremex.adwarego.common.AccountJobsTest.confirm;
import static com.alremex.adwarego.common.AccountJobsTest.started;
import static com.alremex.adwarego.Jobs.text;
import static com.alremex.adwarego.common.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mistakes the account screens check before (and the refusals they show after) a request:
 * nothing reaches the server's records through them.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void loginWantsThePhonePermissionBothFieldsAndTheRightPassword() throws Exception {
        // No permission is granted yet, so the first tap meets the phone state check before any
        // field check.
        Activity login = open(LoginActivity.class);
        tap(login, R.id.btn_login, "读取手机状态权限未获取");
        shadowOf(Jobs.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        tap(login, R.id.btn_login, "未填写手机号码");
        type(login, R.id.edit_account, "13800000003");
        tap(login, R.id.btn_login, "未填写密码");
        type(login, R.id.edit_pwd, "123456");
        ((TextView) login.findViewById(R.id.edit_pwd)).onEditorAction(EditorInfo.IME_ACTION_GO);
        // The server refuses 123456 for 13800000003, and no session is stored.
        StubServerRule.idleUntil(() -> "密码错误".equals(Jobs.toast()));
        assertNull(UserInfo.getUserInfo(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerWantsPhoneCodeRulePasswordAndTheIssuedCode() throws Exception {
        shadowOf(Jobs.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity register = open(RegisterActivity.class);
        tap(register, R.id.btn_checknum, "未填写手机号码");
        type(register, R.id.edit_account, "13800000001");
        Jobs.click(register.getWindow().getDecorView(), R.id.btn_checknum);
        // 13800000001 already has an account, so the backend issues no code for it.
        StubServerRule.idleUntil(() -> "该手机号已注册".equals(Jobs.toast()));
        assertNull(stub.server.backend.checkCode("13800000001"));

        // The button's own checks come in this order: code, the rule checkbox, the phone, then the
        // password. Each step fills in just enough to reach the next check.
        tap(register, R.id.btn_register, "未填写验证码");
        type(register, R.id.edit_checknum, "000000");
        tap(register, R.id.btn_register, "未同意《注册条款》");
        ((CheckBox) register.findViewById(R.id.check_rule)).setChecked(true);
        // Emptying the phone after the code request shows that btn_register checks the phone again
        // itself.
        type(register, R.id.edit_account, "");
        tap(register, R.id.btn_register, "未输入手机号");
        type(register, R.id.edit_account, "13900000008");
        tap(register, R.id.btn_register, "未输入密码");

        type(register, R.id.edit_pwd, "abc999");
        // With every check on the screen passed, only the server can refuse the wrong code, and
        // neither a user nor a session is created.
        wrongCode(register, "13900000008", R.id.edit_checknum, R.id.btn_register);
        assertNull(stub.server.backend.userByPhone("13900000008"));
        assertNull(UserInfo.getUserInfo(register));
    }

    @Test
    public void resetWantsAPhoneTheCodeAndTheIssuedCode() throws Exception {
        // Each Intent is built as step one would send it, so step two is tried with an empty
        // phone, an unknown phone and a known one.
        Activity noPhone = AppLauncher.open(forgetStepTwo(""));
        tap(noPhone, R.id.btn_checknum, "未填写手机号码");

        Activity unknown = AppLauncher.open(forgetStepTwo("13911112222"));
        Jobs.click(unknown.getWindow().getDecorView(), R.id.btn_checknum);
        StubServerRule.idleUntil(() -> "该手机号未注册".equals(Jobs.toast()));

        Activity two = AppLauncher.open(forgetStepTwo("13800000002"));
        tap(two, R.id.btn_next, "未填写验证码");
        wrongCode(two, "13800000002", R.id.edit_pwd, R.id.btn_next);
        // A refused code starts no screen, and user 2 keeps the hash of 123456.
        assertNull(shadowOf(two).getNextStartedActivity());
        assertEquals(Common.MD5("123456"), stub.server.backend.user("2").get("password").getAsString());
    }

    @Test
    public void loginPasswordChangeWantsMatchingNewPasswordsAndTheOldOne() throws Exception {
        Jobs.logIn(stub.server, "1");
        Activity edit = open(EditPasswordActivity.class);
        type(edit, R.id.edit_oldpwd, "000000");
        type(edit, R.id.edit_pwd, "111111");
        type(edit, R.id.edit_pwd_sure, "222222");
        tap(edit, R.id.btn_sure, "两次密码不一致");

        type(edit, R.id.edit_pwd, "");
        // An empty new password shows no toast at all, so the toast count is compared instead of
        // the last toast.
        int shown = ShadowToast.shownToastCount();
        Jobs.click(edit.getWindow().getDecorView(), R.id.btn_sure);
        AppLauncher.run(500);
        assertEquals("an empty new password sends nothing", shown, ShadowToast.shownToastCount());

        type(edit, R.id.edit_pwd, "222222");
        Jobs.click(edit.getWindow().getDecorView(), R.id.btn_sure);
        // 000000 is not user 1's old password, so the server refuses it. The user stays logged in,
        // and the stored hash of 123456 is unchanged.
        StubServerRule.idleUntil(() -> "原密码错误".equals(Jobs.toast()));
        assertEquals("1", UserInfo.getUserId(edit));
        assertEquals(Common.MD5("123456"), stub.server.backend.user("1").get("password").getAsString());
    }

    @Test
    public void alipayFormWantsEachFieldAndAValidIdNumber() throws Exception {
        Jobs.logIn(stub.server, "2");
        FragmentActivity alipay = (FragmentActivity) open(EditAlipayActivity.class);
        // Each row holds the Alipay account, the real name, the id number and the expected toast.
        // The last row's id number differs only in its final digit from the one accepted in
        // AccountJobsTest.
        String[][] cases = {
                {"", "李红", "510107199803120024", "支付宝账号不能为空"},
                {"hong@example.com", "", "510107199803120024", "真实姓名不能为空"},
                {"hong@example.com", "李红", "", "身份证号码不能为空"},
                {"hong@example.com", "李红", "510107199803120025", "身份证号码格式不正确"},
        };
        // The question is passed in because this screen asks it before checking the fields: each
        // case is confirmed first, and only then does the refusal toast show.
        refuses(alipay, new int[]{R.id.edit_alipay, R.id.edit_realname, R.id.edit_id_card}, cases,
                "支付宝账号和真实姓名只能设置一次，请问是否确认设置？");
        AppLauncher.run(500);
        assertNull(shadowOf(alipay).getNextStartedActivity());
        // User 2 has no Alipay account, so an empty zfbAccount shows that no case reached the
        // server.
        assertEquals("", stub.server.backend.user("2").get("zfbAccount").getAsString());
    }

    @Test
    public void withdrawalPasswordSetWantsTwoEqualPasswordsAndTheAccountsInfo() throws Exception {
        Jobs.logIn(stub.server, "1");
        // These extras are what the bind screen would pass on to this one.
        FragmentActivity set = (FragmentActivity) AppLauncher.open(new Intent(Jobs.app(), SetAlipayPwdActivity.class)
                .putExtra("alipay", "xiaoming@alipay.example").putExtra("realname", "李小明")
                .putExtra("idcard", "11010519491231002X"));
        String[][] cases = {{"", "", "密码不能为空"}, {"246810", "246811", "两次输入的密码不一致"}};
        refuses(set, new int[]{R.id.edit_alipay_pwd, R.id.edit_new_pwd_double}, cases, "请问是否确认设置提现密码？");
        type(set, R.id.edit_new_pwd_double, "246810");
        Jobs.click(set.getWindow().getDecorView(), R.id.btn_sure);
        confirm(set, "请问是否确认设置提现密码？");
        // Once both passwords agree, the server rejects this withdrawal info for user 1, and
        // payPwd keeps the hash of 888888.
        StubServerRule.idleUntil(() -> "提现信息不正确".equals(Jobs.toast()));
        assertFalse(set.isFinishing());
        assertEquals(Common.MD5("888888"), stub.server.backend.user("1").get("payPwd").getAsString());
    }

    @Test
    public void withdrawalPasswordChangeWantsOldNewMatchingAndTheRightOld() throws Exception {
        Jobs.logIn(stub.server, "1");
        FragmentActivity edit = (FragmentActivity) open(EditAlipayPwdActivity.class);
        String[][] cases = {{"", "", "", "原密码不能为空"}, {"000000", "", "", "新密码不能为空"},
                {"000000", "135790", "135791", "两次密码不一致"}};
        // No question is passed because this screen checks its fields before it asks, unlike the
        // bind screen.
        refuses(edit, new int[]{R.id.edit_old_pwd, R.id.edit_alipay_pwd, R.id.edit_alipay_pwd_sure}, cases, null);
        // With valid input but the wrong old password, only the server can refuse the change.
        changeDrawPwd(edit, "000000", "135790", "原提现密码错误");
        assertEquals(Common.MD5("888888"), stub.server.backend.user("1").get("payPwd").getAsString());
    }

    @Test
    public void accountRowsAskForLoginAndABoundAlipayIsNotEditedAgain() throws Exception {
        shadowOf(Jobs.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity home = AppLauncher.launchToHome();
        Jobs.click(home.getWindow().getDecorView(), R.id.rb_tab4);
        AppLauncher.run(500);
        // Without a login, the 我的 account row starts LoginActivity and not the account screen.
        Intent login = started(MineFragment.createFragment().getView(), R.id.layout_mine_account, home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        Jobs.logIn(stub.server, "1");
        FragmentActivity account = (FragmentActivity) open(MineAccountActivity.class);
        // A bound account shows masked, keeping its first two and last two characters.
        assertEquals("xi****le", text(account, R.id.txt_zfb));
        Jobs.click(account.getWindow().getDecorView(), R.id.layout_bind);
        AppLauncher.run(200);
        // For an account that is already bound, the row opens this info dialog, tagged
        // "messageDialog", in place of the bind screen.
        DialogFragment dialog = (DialogFragment) account.getSupportFragmentManager().findFragmentByTag("messageDialog");
        assertEquals("支付宝账号和真实姓名只能设置一次。\n修改请联系客服邮箱:\nkefu@service-mail.example",
                ((TextView) dialog.getDialog().findViewById(R.id.txt_message)).getText().toString());
        assertNull(shadowOf(account).getNextStartedActivity());
    }

    private static Activity open(Class<? extends Activity> screen) throws Exception {
        return AppLauncher.open(new Intent(Jobs.app(), screen));
    }

    /** As ForgetOneActivity's 下一步 sends it. */
    private static Intent forgetStepTwo(String phone) {
        // Builds the Intent that ForgetOneActivity's 下一步 sends, with the phone under test and a
        // fixed new password.
        return new Intent(Jobs.app(), ForgetTwoActivity.class).putExtra("phone", phone).putExtra("password", "fresh77");
    }

    /**
     * For refusals the screen shows during the click itself: the toast is read at once, with no
     * looper run.
     */
    private static void tap(Activity screen, int id, String toast) {
        Jobs.click(screen.getWindow().getDecorView(), id);
        assertEquals(toast, Jobs.toast());
    }

    /**
     * For each case: its values into the fields, the screen's btn_sure (and OK on its question, if
     * any), then the case's last value as the toast.
     */
    private static void refuses(FragmentActivity screen, int[] fields, String[][] cases, String question) throws Exception {
        // Each row has one value per field, in the order of fields, and then the expected toast at
        // index fields.length.
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) {
                type(screen, fields[i], c[i]);
            }
            Jobs.click(screen.getWindow().getDecorView(), R.id.btn_sure);
            if (question != null) {
                // confirm() also asserts that the dialog shows this question.
                confirm(screen, question);
            }
            assertEquals(c[fields.length], Jobs.toast());
        }
    }

    /** Asks for the SMS code, then submits another one: the server refuses it. */
    private void wrongCode(Activity screen, String phone, int codeField, int submit) throws InterruptedException {
        Jobs.click(screen.getWindow().getDecorView(), R.id.btn_checknum);
        StubServerRule.idleUntil(() -> stub.server.backend.checkCode(phone) != null);
        // Types 111111, or 222222 when 111111 is the issued code, so the submitted code always
        // differs from the issued one.
        type(screen, codeField, stub.server.backend.checkCode(phone).equals("111111") ? "222222" : "111111");
        Jobs.click(screen.getWindow().getDecorView(), submit);
        StubServerRule.idleUntil(() -> "验证码错误".equals(Jobs.toast()));
    }
}
