/*
 * Tests the account flows under the Robolectric runner: login, phone and user-name registration,
 * password reset by SMS, logout, and the gates that demand a login or refuse banned accounts and
 * devices. Each test first calls Driver.server() and uses its state for seeded users, SMS codes
 * and user rows. It then opens activities, types into fields, clicks, and checks the toast, the
 * dialog text or the next started activity. Results are checked in the app's login user id,
 * AccountPreference, UserPreference and the server's user table.
 */
package com.weltano.yfl;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.weltano.yfl.activity.LoginActivity;
import com.weltano.yfl.activity.MainActivity;
import com.weltano.yfl.activity.RegisterActivity;
import com.weltano.yfl.activity.RetrievePasswordActivity;
import com.weltano.yfl.activity.SearchActivity;
import com.weltano.yfl.activity.SettingActivity;
import com.weltano.yfl.activity.SplashActivity;
import com.weltano.yfl.tools.AccountPreference;
import com.weltano.yfl.tools.UserPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import server.StandInServer;

import static com.weltano.yfl.Driver.app;
import static com.weltano.yfl.Driver.dialogTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs: log in, register by phone or user name, reset the password, log out; the login and ban gates. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Taps the view and waits for the toast it brings. */
    private static String toastOf(Activity a, int id) {
        // Clearing earlier toasts means the wait can only pass on a toast from this click; if no
        // toast comes, the test fails.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        assertTrue(Driver.until(() -> Driver.toast() != null));
        return Driver.toast();
    }

    private static String dialogText() {
        View root = Driver.dialog();
        // Returns an empty string when no dialog is up, so contains checks simply fail and keep
        // waiting.
        return root == null ? "" : String.join("\n", Driver.texts(root));
    }

    private static boolean dialogShows(String text) {
        // Waits for the text instead of checking once, so a dialog that opens later still counts.
        return Driver.until(() -> dialogText().contains(text));
    }

    private static Activity register() {
        LoginActivity login = Driver.open(LoginActivity.class, null);
        // Registration is reached through the login screen's options menu; waiting for the
        // username field ensures the form exists before tests type into it.
        Driver.menu(login, R.id.item_login_register);
        Activity register = Driver.next();
        assertTrue(register instanceof RegisterActivity);
        assertTrue(Driver.until(() -> register.findViewById(R.id.et_register_username) != null));
        return register;
    }

    @Test
    public void logInFromTheLoginRequiredDialog() {
        StandInServer server = Driver.server();
        MainActivity main = Driver.open(MainActivity.class, null);
        // With no one logged in, the search menu item shows a login-required dialog instead of
        // opening search.
        Driver.menu(main, R.id.item_main_search);
        assertTrue(dialogShows("请先登录"));
        dialogTap("去登录");
        Activity login = Driver.next();
        assertTrue(login instanceof LoginActivity);
        Driver.type(login, R.id.et_login_username, "xiaoming");
        Driver.type(login, R.id.et_login_password, "123456");
        login.findViewById(R.id.btn_login).performClick();
        // A successful login from the dialog leads back to a new MainActivity.
        MainActivity again = (MainActivity) Driver.next();
        assertEquals("登录成功，福米+5", Driver.toast());
        assertEquals("10001", app().getLoginUserId());
        assertEquals("xiaoming", new AccountPreference(app()).getUsername());
        // The stored token is the one the server holds for user 10001.
        assertEquals(server.state.find("users", "userid", 10001).getString("token"), new UserPreference(app()).getToken());
        // The "cetting" preferences also keep the user id as a long under "cloumn1".
        assertEquals(10001, app().getSharedPreferences("cetting", 0).getLong("cloumn1", 0));
        Driver.menu(again, R.id.item_main_search);
        // Once logged in, the same menu item opens search.
        assertTrue(Driver.next() instanceof SearchActivity);
    }

    @Test
    public void loginChecksTheAccountKindAndThePassword() {
        Driver.server();
        LoginActivity login = Driver.open(LoginActivity.class, null);
        // Empty fields are checked first, username before password, ahead of any format check.
        assertEquals("请输入用户名", toastOf(login, R.id.btn_login));
        Driver.type(login, R.id.et_login_username, "xiaoming");
        assertEquals("请输入密码", toastOf(login, R.id.btn_login));
        Driver.type(login, R.id.et_login_password, "123456");
        // A name starting with a digit, a name with a hyphen and a 12-digit number are each
        // refused as invalid.
        for (String bad : new String[]{"1abc", "xiao-ming", "138000000012"}) {
            Driver.type(login, R.id.et_login_username, bad);
            assertEquals(bad, "用户名无效", toastOf(login, R.id.btn_login));
        }
        Driver.type(login, R.id.et_login_username, "xiaoming");
        Driver.type(login, R.id.et_login_password, "654321");
        assertEquals("登录失败：账号或密码错误", toastOf(login, R.id.btn_login));
        // A failed login leaves no user logged in.
        assertEquals("", app().getLoginUserId());
        // phone, e-mail and user id each sign in as that account
        String[][] accounts = {{"13800000002", "abc123", "10002"}, {"xiaoming@example.com", "123456", "10001"}, {"10003", "qwerty", "10003"}};
        for (String[] a : accounts) {
            login = Driver.open(LoginActivity.class, null);
            Driver.type(login, R.id.et_login_username, a[0]);
            Driver.type(login, R.id.et_login_password, a[1]);
            assertTrue(a[0], toastOf(login, R.id.btn_login).startsWith("登录成功"));
            assertEquals(a[0], a[2], app().getLoginUserId());
            // The saved username is exactly what was typed, whether phone, e-mail or id, not the
            // account's user name.
            assertEquals(a[0], new AccountPreference(app()).getUsername());
        }
    }

    @Test
    public void registerWithPhoneAndSmsCode() {
        StandInServer server = Driver.server();
        Activity register = register();
        Driver.type(register, R.id.et_register_username, "13900000009");
        // Requesting a code toasts the number it was sent to.
        assertEquals("验证码已发送至13900000009", toastOf(register, R.id.btn_register_captcha));
        Button captcha = (Button) register.findViewById(R.id.btn_register_captcha);
        // The code button stays disabled while a countdown runs in its label; waiting for "28"
        // shows that it is counting.
        assertFalse(captcha.isEnabled());
        assertTrue(Driver.until(() -> captcha.getText().toString().equals("28")));
        Driver.type(register, R.id.et_register_password, "abc123");
        // The correct code is read from the server state's phoneCodes map.
        Driver.type(register, R.id.et_register_captcha, server.state.phoneCodes.get("13900000009"));
        register.findViewById(R.id.btn_register).performClick();
        assertTrue(Driver.next() instanceof MainActivity);
        assertEquals("登录成功，福米+5", Driver.toast());
        JSONObject user = server.state.find("users", "phone", "13900000009");
        assertEquals(user.getString("userid"), app().getLoginUserId());
        assertEquals("13900000009", new AccountPreference(app()).getUsername());
        // The server stores the MD5 of the password, as computed by ISecurity.MD5.
        assertEquals(ISecurity.MD5("abc123"), user.getString("password"));
    }

    @Test
    public void phoneRegisterChecksPhonePasswordAndCode() {
        StandInServer server = Driver.server();
        Activity register = register();
        assertEquals("请输入手机号", toastOf(register, R.id.btn_register_captcha));
        Driver.type(register, R.id.et_register_username, "12345678901");
        assertEquals("手机号码格式不正确", toastOf(register, R.id.btn_register_captcha));
        // The format check runs for both the code button and the register button.
        assertEquals("手机号码格式不正确", toastOf(register, R.id.btn_register));
        Driver.type(register, R.id.et_register_username, "13800000001");
        // A phone already tied to an account gets no code; the reset test uses this same number as
        // account 10001.
        assertEquals("验证码发送失败", toastOf(register, R.id.btn_register_captcha));
        Driver.type(register, R.id.et_register_username, "13900000009");
        // Password rules run in this order, and each case passes the rules before it; a valid
        // password moves on to the missing-code check.
        String[][] passwords = {{"", "密码不能为空"}, {"ab12", "密码不能少于6位"}, {"123456", "密码不能全为数字"},
                {"abcdef", "密码不能全为字母"}, {"abc_123", "密码只能包含字母和数字"}, {"abc123", "请输入短信验证码"}};
        for (String[] p : passwords) {
            Driver.type(register, R.id.et_register_password, p[0]);
            assertEquals(p[0], p[1], toastOf(register, R.id.btn_register));
        }
        Driver.type(register, R.id.et_register_captcha, "000000");
        assertEquals("注册失败：验证码错误", toastOf(register, R.id.btn_register));
        // A wrong code creates no user row for the number.
        assertNull(server.state.find("users", "phone", "13900000009"));
    }

    @Test
    public void registerWithUserName() {
        StandInServer server = Driver.server();
        MainActivity main = Driver.open(MainActivity.class, null);
        Driver.menu(main, R.id.item_main_search);
        assertTrue(dialogShows("请先登录"));
        // The login-required dialog also offers registration directly.
        dialogTap("注册");
        Activity register = Driver.next();
        assertTrue(Driver.shows(register.getWindow().getDecorView(), "使用用户名注册"));
        Driver.tap(register, "使用用户名注册");
        // Switching to user-name mode adds a second password field; waiting for it confirms the
        // form has changed.
        assertTrue(Driver.until(() -> register.findViewById(R.id.et_register_password2) != null));
        // User-name rules run in this order; an existing valid name passes them and moves on to
        // the password check.
        String[][] names = {{"", "用户名不能为空"}, {"ab_1", "用户名不能少于6位"}, {"1abcdef", "用户名不能以数字开头"},
                {"abc-def", "用户名只能包含字母、数字和下划线"}, {"xiaoming", "密码不能为空"}};
        for (String[] n : names) {
            Driver.type(register, R.id.et_register_username, n[0]);
            assertEquals(n[0], n[1], toastOf(register, R.id.btn_register));
        }
        Driver.type(register, R.id.et_register_password, "abc123");
        assertEquals("请再次输入密码", toastOf(register, R.id.btn_register));
        Driver.type(register, R.id.et_register_password2, "abc124");
        assertEquals("两次输入的密码不一致", toastOf(register, R.id.btn_register));
        Driver.type(register, R.id.et_register_password2, "abc123");
        // The taken name is refused only after every local check passes.
        assertEquals("注册失败：该用户名已存在", toastOf(register, R.id.btn_register));
        Driver.type(register, R.id.et_register_username, "wangwu_01");
        register.findViewById(R.id.btn_register).performClick();
        assertTrue(Driver.next() instanceof MainActivity);
        assertEquals(server.state.find("users", "username", "wangwu_01").getString("userid"), app().getLoginUserId());
        // User-name registration stores the name in UserPreference.
        assertEquals("wangwu_01", new UserPreference(app()).getUserName());
    }

    @Test
    public void resetForgottenPasswordBySms() {
        StandInServer server = Driver.server();
        LoginActivity login = Driver.open(LoginActivity.class, null);
        Driver.tap(login, "忘记密码？");
        Activity retrieve = Driver.next();
        assertTrue(retrieve instanceof RetrievePasswordActivity);
        Driver.type(retrieve, R.id.et_retrieve_password_username, "13900000009");
        // A number with no account gets no reset code; this is the same number that registers
        // successfully in the phone tests.
        assertEquals("验证码发送失败", toastOf(retrieve, R.id.btn_retrieve_password_captcha));
        Button captcha = (Button) retrieve.findViewById(R.id.btn_retrieve_password_captcha);
        // The button is enabled again after a failed send, and the test waits for that before
        // retrying.
        assertTrue(Driver.until(captcha::isEnabled));
        Driver.type(retrieve, R.id.et_retrieve_password_username, "13800000001");
        assertEquals("验证码已发送至13800000001", toastOf(retrieve, R.id.btn_retrieve_password_captcha));
        Driver.type(retrieve, R.id.et_retrieve_password_password, "newpass1");
        Driver.type(retrieve, R.id.et_retrieve_password_password2, "newpass2");
        // A password mismatch is reported before the missing code.
        assertEquals("两次输入的密码不一致", toastOf(retrieve, R.id.btn_retrieve_password_ok));
        Driver.type(retrieve, R.id.et_retrieve_password_password2, "newpass1");
        assertEquals("请输入短信验证码", toastOf(retrieve, R.id.btn_retrieve_password_ok));
        Driver.type(retrieve, R.id.et_retrieve_password_captcha, "000000");
        assertEquals("验证码错误", toastOf(retrieve, R.id.btn_retrieve_password_ok));
        // Waits until no dialog is showing before entering the right code.
        assertTrue(Driver.until(() -> Driver.dialog() == null));
        Driver.type(retrieve, R.id.et_retrieve_password_captcha, server.state.phoneCodes.get("13800000001"));
        retrieve.findViewById(R.id.btn_retrieve_password_ok).performClick();
        // A successful reset logs the account in and opens MainActivity.
        assertTrue(Driver.next() instanceof MainActivity);
        assertEquals("密码修改成功", Driver.toast());
        assertEquals("10001", app().getLoginUserId());
        login = Driver.open(LoginActivity.class, null);
        Driver.type(login, R.id.et_login_username, "xiaoming");
        Driver.type(login, R.id.et_login_password, "123456");
        // The old password no longer works after the reset.
        assertEquals("登录失败：账号或密码错误", toastOf(login, R.id.btn_login));
    }

    @Test
    public void logOutFromSettings() {
        Driver.server();
        // Sets up a logged-in user and saved credentials so logout has something to clear.
        Driver.loginAs("10001", "xiaoming");
        AccountPreference account = new AccountPreference(app());
        account.setUsername("xiaoming");
        account.setPassword("123456");
        account.commit();
        SettingActivity setting = Driver.open(SettingActivity.class, null);
        setting.findViewById(R.id.fl_setting_logout_account).performClick();
        assertTrue(dialogShows("确定退出当前账号吗？"));
        dialogTap("确定");
        // Confirming logout starts the splash screen, which moves on to MainActivity.
        assertTrue(Driver.next() instanceof SplashActivity);
        assertTrue(Driver.next() instanceof MainActivity);
        // The login id, saved username and stored user id are all cleared to empty strings.
        assertEquals("", app().getLoginUserId());
        assertEquals("", new AccountPreference(app()).getUsername());
        assertEquals("", new UserPreference(app()).getId());
        setting = Driver.open(SettingActivity.class, null);
        // With no one logged in, the logout row only shows a toast.
        assertEquals("亲，你一直未登录", toastOf(setting, R.id.fl_setting_logout_account));
    }

    @Test
    public void bannedAccountsAndDevicesGetTheBanDialog() {
        StandInServer server = Driver.server();
        MainActivity main = Driver.open(MainActivity.class, null);
        // heizi is banned for good; tiezhu is only muted, which does not close the search
        Driver.loginAs("10004", "heizi");
        Driver.menu(main, R.id.item_main_search);
        assertTrue(dialogShows("您处于封号状态（永禁）\n理由是：恶意刷分"));
        dialogTap("我知道了");
        Driver.loginAs("10003", "tiezhu");
        Driver.menu(main, R.id.item_main_search);
        assertTrue(Driver.next() instanceof SearchActivity);
        // a ban with an end shows the time left; one that has ended lets the user through
        JSONObject xiaoming = server.state.find("users", "userid", 10001);
        // Clearing ban while banuntil is still in the future gives a timed ban; banuntil is
        // written in yyyy-MM-dd HH:mm:ss form.
        xiaoming.put("ban", 0);
        xiaoming.put("banuntil", LocalDateTime.now().plusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        Driver.loginAs("10001", "xiaoming");
        Driver.menu(main, R.id.item_main_search);
        assertTrue(dialogShows("您处于封号状态（时禁）"));
        assertTrue(dialogText().contains("自动解禁时间："));
        dialogTap("我知道了");
        // An end time in the past lets the same user through to search.
        xiaoming.put("banuntil", "2000-01-01 00:00:00");
        Driver.menu(main, R.id.item_main_search);
        assertTrue(Driver.next() instanceof SearchActivity);
        // a banned device: the gate, the login and the registration all refuse it
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "d0f1e2c3b4a59687");
        xiaoming.put("device", "d0f1e2c3b4a59687");
        Driver.menu(main, R.id.item_main_search);
        assertTrue(dialogShows("您处于封IP状态（永禁）\n理由是：批量注册小号"));
        dialogTap("我知道了");
        // An empty id and name log the user out before a login is tried on the banned device.
        Driver.loginAs("", "");
        LoginActivity login = Driver.open(LoginActivity.class, null);
        Driver.type(login, R.id.et_login_username, "lingling");
        Driver.type(login, R.id.et_login_password, "abc123");
        // A different account is refused at login on this device.
        assertEquals("登陆失败：该设备已被封", toastOf(login, R.id.btn_login));
        Driver.menu(login, R.id.item_login_register);
        // The registration menu item shows a device-ban dialog worded differently from the gate's.
        assertTrue(dialogShows("您处于封IP状态，理由是：\n批量注册小号"));
    }
}
