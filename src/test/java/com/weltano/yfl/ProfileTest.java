/*
 * Tests the profile hub, profile editing, phone binding, avatar and cover upload, and settings
 * against the server, ending with the refusals those features make. login gives the same token to
 * the server's user row and to the app's user preferences, so the two agree on who is logged in.
 * The started and Driver.next helpers pick up screens the app starts. The refusal test covers a
 * circle under review, a phone-registered account, a low-resolution avatar, each bind-phone error
 * and a nickname change after the server's token has changed.
 */
package com.weltano.yfl;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.weltano.yfl.activity.AboutActivity;
import com.weltano.yfl.activity.ProfileActivity;
import com.weltano.yfl.activity.ProfileEditActivity;
import com.weltano.yfl.activity.SettingActivity;
import com.weltano.yfl.tools.UserPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import server.StandInServer;

import static com.weltano.yfl.Driver.dialogTap;
import static com.weltano.yfl.Driver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: the profile hub, invite code, editing the profile, avatar and cover, settings; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Logs in as the app keeps a passport login (type 1: by phone): user.pref with the token, names, phone and gender. */
    static void login(StandInServer server, String userid, int type) {
        // The token is "token" + userid on both sides, for example token10001. Changing the
        // server's copy later, as the last test does, makes requests with the stored one fail.
        JSONObject u = server.state.find("users", "userid", userid);
        u.put("token", "token" + userid);
        Driver.loginAs(userid, u.getString("username"));
        UserPreference pref = new UserPreference(RuntimeEnvironment.getApplication());
        pref.setToken("token" + userid);
        pref.setNickName(u.getString("nickname"));
        pref.setPhone(u.getString("phone"));
        // Gender 1 maps to 男, 2 to 女, and any other value to an empty string.
        pref.setGender(u.getIntValue("gender") == 1 ? "男" : u.getIntValue("gender") == 2 ? "女" : "");
        // type is stored as given; type 1 marks a phone-registered login, which the bind-phone row
        // later refuses.
        pref.setType(type);
        pref.commit();
    }

    /** The screen the app started last. */
    static Intent started() {
        // Waits for an intent to be queued, then takes it, so each call uses up one started
        // screen. The wait's result is ignored, so an absent intent comes back as null.
        Driver.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void toastIs(String text) {
        assertTrue(text, Driver.toast(text));
    }

    static void type(int id, String text) {
        ((TextView) Driver.dialog().findViewById(id)).setText(text);
    }

    static ProfileActivity profile(String... shows) {
        // Opens a new profile screen and asserts that every given text shows.
        ProfileActivity profile = Driver.open(ProfileActivity.class, null);
        assertTrue(Driver.shows(profile.getWindow().getDecorView(), shows));
        return profile;
    }

    @Test
    public void profileAsksForLoginThenShowsTheUserOpensEachRowAndSharesTheInviteCode() {
        StandInServer server = Driver.server();
        // Logged out, the profile shows 请登录, and the rows answer with a login dialog rather than a
        // screen.
        ProfileActivity out = profile("请登录");
        click(out, R.id.rl_profile_mymessage);
        assertNotNull(Driver.find(Driver.dialog(), "请先登录"));
        click(out, R.id.rl_profile_invite_code);
        assertNotNull(Driver.find(Driver.dialog(), "登录后才能查看邀请码"));

        login(server, "10001", 0);
        ProfileActivity profile = profile("小明", "我的邀请码(XM1001)", "三国同盟");
        // The counters read 3 comments, 5 messages and 4 favourites for user 10001.
        assertEquals("3 5 4", text(profile, R.id.tv_profile_sub_mycomment) + " " + text(profile, R.id.tv_profile_sub_mymessage) + " " + text(profile, R.id.tv_profile_sub_myfavorite));
        assertTrue(Driver.until(() -> profile.findViewById(R.id.iv_profile_mymessage_badge).getVisibility() == View.VISIBLE));
        // rows and screens are parallel arrays: clicking rows[i] must start
        // com.weltano.yfl.activity.<screens[i]>Activity. Index 3 (messages) also passes
        // showUserBadge true, and index 7 (the circle) passes circle id 1.
        int[] rows = {R.id.rl_profile_mycomment, R.id.rl_profile_mytucao, R.id.rl_profile_mydownload, R.id.rl_profile_mymessage,
                R.id.rl_profile_myfavorite, R.id.rl_profile_myorder, R.id.rl_profile_setting, R.id.rl_profile_mysociety};
        String[] screens = {"MyComment", "MyTucao", "MyDownload", "MyMessage", "MyFavorite", "MyOrder", "Setting", "CircleDetail"};
        for (int i = 0; i < rows.length; i++) {
            click(profile, rows[i]);
            Intent intent = started();
            assertEquals("com.weltano.yfl.activity." + screens[i] + "Activity", intent.getComponent().getClassName());
            if (i == 3) assertTrue(intent.getBooleanExtra("showUserBadge", false));
            if (i == 7) assertEquals(1, intent.getIntExtra("id", 0));
        }
        click(profile, R.id.rl_profile_invite_code);
        dialogTap("复制");
        assertEquals("邀请码已复制", Driver.toast());
        // 复制 puts the invite code on the clipboard as its first item.
        assertEquals("XM1001", ((ClipboardManager) profile.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        click(profile, R.id.rl_profile_invite_code);
        dialogTap("分享");
        // 分享 starts a chooser whose inner intent carries the code as text.
        assertEquals("XM1001", started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("分享成功!", Driver.toast());
    }

    @Test
    public void editsNicknameAndGenderAndTheProfileShowsThem() {
        StandInServer server = Driver.server();
        login(server, "10001", 0);
        ProfileActivity profile = profile("小明");
        click(profile, R.id.btn_profile_edit);
        Intent intent = started();
        // The edit screen is opened with the very intent the profile started, so its result can be
        // given back to the profile below with receiveResult.
        ProfileEditActivity edit = Driver.open(ProfileEditActivity.class, intent);
        click(edit, R.id.ll_profile_edit_society);
        type(R.id.tv_edit_nickname, "明明");
        dialogTap("确认");
        toastIs("设置成功");
        click(edit, R.id.ll_profile_edit_gender);
        Driver.dialog().findViewById(R.id.fl_select_gender_woman).performClick();
        JSONObject u = server.state.find("users", "userid", "10001");
        // Choosing woman must show 女 and store gender 2 on the server. The nickname and the
        // preferences are checked once that has happened.
        assertTrue(Driver.until(() -> "女".equals(text(edit, R.id.tv_profile_edit_gender_value)) && u.getIntValue("gender") == 2));
        assertEquals("明明", u.getString("nickname"));
        UserPreference pref = new UserPreference(edit);
        assertEquals("明明 女", pref.getNickName() + " " + pref.getGender());
        edit.finish();
        // The profile shows the new nickname once it gets RESULT_OK for the edit intent.
        shadowOf(profile).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("明明", text(profile, R.id.tv_profile_nickname));
    }

    /** Fills the bind-phone dialog: the phone, a code sent for it (null: none asked for) or the given one, then 确认. */
    static void bind(StandInServer server, String phone, String code) {
        type(R.id.et_bind_phone_number, phone);
        // With code null, the test asks the server for a code: phoneCodes is emptied under the
        // state lock, the captcha button sends the request, and the code stored for that phone is
        // typed in. Any non-null code, even an empty one, is typed as given.
        if (code == null) {
            synchronized (server.state) {
                server.state.phoneCodes.clear();
            }
            Driver.dialog().findViewById(R.id.btn_bind_phone_captcha).performClick();
            assertTrue(Driver.until(() -> server.state.phoneCodes.containsKey(phone)));
            code = server.state.phoneCodes.get(phone);
        }
        type(R.id.et_bind_phone_captcha, code);
        dialogTap("确认");
    }

    @Test
    public void bindsAPhoneWithTheSmsCode() {
        StandInServer server = Driver.server();
        // User 10004 carries a ban in the seeded data; removing it lets binding go ahead.
        server.state.find("users", "userid", "10004").remove("ban");
        login(server, "10004", 0);
        ProfileEditActivity edit = Driver.open(ProfileEditActivity.class, null);
        click(edit, R.id.ll_profile_edit_phone);
        bind(server, "13800000009", null);
        // Binding a phone rewards 20 fumi, shown as a toast, and stores the phone in the
        // preferences and on screen.
        toastIs("福米+20");
        assertEquals("13800000009", new UserPreference(edit).getPhone());
        assertEquals("13800000009", text(edit, R.id.tv_profile_edit_phone_number));
        click(edit, R.id.ll_profile_edit_phone);
        // Once a phone is bound, the phone row only says so.
        toastIs("已绑定手机");
    }

    @Test
    public void changesAvatarAndCover() throws Exception {
        StandInServer server = Driver.server();
        login(server, "10001", 0);
        ProfileActivity profile = profile("小明");
        // The width given to Driver.gallery is what the uploaded image is checked for later: 200
        // for this avatar, 300 for the cover, and 100 for the avatar refused in the last test.
        Driver.gallery(profile, 200);
        Driver.pick(profile.findViewById(R.id.iv_profile_avatar));
        String url = "http://user.accounts.example/avatar/10001_medium.jpg";
        JSONObject u = server.state.find("users", "userid", "10001");
        // The server row's head and the stored avatar must both hold the same uploaded URL.
        assertTrue(Driver.until(() -> url.equals(u.getString("head")) && url.equals(new UserPreference(profile).getAvatar())));
        // The uploaded picture is fetched back from its URL and must still be 200 pixels wide.
        assertEquals(200, ImageIO.read(new URL(url)).getWidth());
        Driver.gallery(profile, 300);
        Driver.pick(profile.findViewById(R.id.iv_profile_bg));
        // The new cover URL is not known ahead, so the wait is for it to stop ending in the seeded
        // cover1.png.
        assertTrue(Driver.until(() -> !u.getString("coverimg").endsWith("cover1.png")));
        assertEquals(300, ImageIO.read(new URL(u.getString("coverimg"))).getWidth());
    }

    @Test
    public void settingsKeepTheSwitchesAndOpenAgreementAboutAndClearTheCache() throws Exception {
        StandInServer server = Driver.server();
        SettingActivity setting = Driver.open(SettingActivity.class, null);
        // Each row click toggles its box. Afterwards only the first box is checked, so the first
        // switch must start off and the other three on, and the new state must hold on a freshly
        // opened screen.
        for (int row : new int[]{R.id.rl_setting_provinces_flow_mode, R.id.rl_setting_silent_install, R.id.rl_setting_show_danmaku, R.id.rl_setting_delete_package}) {
            click(setting, row);
        }
        SettingActivity again = Driver.open(SettingActivity.class, null);
        int[] boxes = {R.id.cb_setting_provinces_flow_mode, R.id.cb_setting_silent_install, R.id.cb_setting_show_danmaku, R.id.cb_setting_delete_package};
        for (int i = 0; i < boxes.length; i++) assertEquals(i == 0, ((CheckBox) again.findViewById(boxes[i])).isChecked());

        click(again, R.id.fl_setting_user_agreement);
        assertEquals("file:///android_asset/agreement.html", started().getStringExtra("url"));
        click(again, R.id.fl_setting_about);
        AboutActivity about = (AboutActivity) Driver.next();
        assertTrue(Driver.shows(about.getWindow().getDecorView(), "客服QQ：800012345", "官方QQ群：123456789"));
        assertTrue(Driver.until(() -> ((ImageView) about.findViewById(R.id.iv_about_qrcode)).getDrawable() != null));

        // An empty g1.apk in the downloads folder must be gone after the cache is cleared.
        File apk = new File(again.getExternalFilesDir("downloads"), "g1.apk");
        new FileOutputStream(apk).close();
        synchronized (server.state) {
            // The about data changes on the server, yet a new about screen still shows the old QQ
            // number, so the screen shows a kept copy. After clearing the cache the new number
            // shows.
            server.state.table("about").getJSONObject(0).put("qq", "800054321");
        }
        assertTrue(Driver.shows(Driver.open(AboutActivity.class, null).getWindow().getDecorView(), "客服QQ：800012345"));
        click(again, R.id.fl_setting_clear_buffer);
        dialogTap("确定");
        toastIs("缓存已清除");
        assertFalse(apk.exists());
        assertTrue(Driver.shows(Driver.open(AboutActivity.class, null).getWindow().getDecorView(), "客服QQ：800054321"));
    }

    @Test
    public void circleRowAndEditsFollowTheRules() throws Exception {
        StandInServer server = Driver.server();
        login(server, "10003", 1);
        // User 10003's circle is still under review, so the circle row only shows a toast.
        click(profile("星际战队"), R.id.rl_profile_mysociety);
        toastIs("公会处于审核状态，请耐心等待");
        ProfileEditActivity edit = Driver.open(ProfileEditActivity.class, null);
        click(edit, R.id.ll_profile_edit_phone);
        // Logged in with type 1, the phone row refuses to bind another phone.
        toastIs("手机号注册的账号不能绑定其他手机");
        ProfileActivity small = profile("13800000003");
        Driver.gallery(small, 100);
        // A picture 100 pixels wide is refused as an avatar for low resolution.
        Driver.pick(small.findViewById(R.id.iv_profile_avatar));
        toastIs("当前图片的分辨率太低了，不能作为头像");

        server.state.find("users", "userid", "10004").remove("ban");
        login(server, "10004", 0);
        click(profile("暂未加入公会"), R.id.rl_profile_mysociety);
        toastIs("暂未加入公会");
        edit = Driver.open(ProfileEditActivity.class, null);
        // Each entry holds the phone, the code and the expected toast, and the dialog is opened
        // again for each try. The tries cover an empty phone, a bad format, an empty code, a wrong
        // code and a phone already bound to another user.
        String[][] tries = {{"", "1", "请输入手机号"}, {"12345", "1", "手机号码格式不正确"}, {"13800000009", "", "请输入短信验证码"},
                {"13800000009", "000000", "绑定失败：验证码错误"}, {"13800000002", "000000", "绑定失败：该手机号已被绑定"}};
        for (String[] t : tries) {
            click(edit, R.id.ll_profile_edit_phone);
            bind(server, t[0], t[1]);
            toastIs(t[2]);
        }
        // Replacing the server's token for 10004 makes the app's stored token stale. The nickname
        // change then fails, and neither the server row nor the preference changes.
        server.state.find("users", "userid", "10004").put("token", "logged-in-elsewhere");
        click(edit, R.id.ll_profile_edit_society);
        type(R.id.tv_edit_nickname, "黑子哥");
        dialogTap("确认");
        toastIs("设置失败");
        assertEquals("黑子", server.state.find("users", "userid", "10004").getString("nickname"));
        assertEquals("黑子", new UserPreference(edit).getNickName());
    }
}
