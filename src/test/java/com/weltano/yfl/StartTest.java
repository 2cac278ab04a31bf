/*
 * Checks the start path from SplashActivity to MainActivity against the StandInServer. The cases
 * are no saved account, a saved account whose password the server accepts or refuses, and a newer
 * version on the server whose update dialog can be closed. Each test opens the splash screen
 * through Driver and follows it with Driver.next(). It then reads the login state from
 * app().getLoginUserId() and the latest toast.
 */
package com.weltano.yfl;

import android.app.Dialog;
import android.view.View;

import com.weltano.yfl.activity.MainActivity;
import com.weltano.yfl.activity.SplashActivity;
import com.weltano.yfl.tools.AccountPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

import static com.weltano.yfl.Driver.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job: start the app (version check, automatic login, then the main screen). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Tests change server.state only while holding its lock.
     */
    StandInServer server;

    @Before
    public void setUp() {
        // Fetched before every test, so a test can change server.state before it opens the splash
        // screen.
        server = Driver.server();
    }

    /**
     * Stores an account in AccountPreference so the splash screen finds a saved login; commit()
     * runs after all the setters.
     */
    private void saveAccount(String user, String password) {
        AccountPreference preference = new AccountPreference(app());
        preference.setUsername(user);
        preference.setPassword(password);
        preference.setType(0);
        preference.setEncrypted(true);
        preference.commit();
    }

    @Test
    public void withoutSavedAccountGoesStraightToMainLoggedOut() {
        Driver.open(SplashActivity.class, null);
        // Driver.next() returns the screen the splash screen started; with nothing saved, no login
        // is tried on the way.
        assertTrue(Driver.next() instanceof MainActivity);
        // An empty user id is how a logged-out app shows here.
        assertEquals("", app().getLoginUserId());
    }

    @Test
    public void savedAccountLogsInAutomatically() {
        saveAccount("xiaoming", "123456");
        Driver.open(SplashActivity.class, null);
        assertTrue(Driver.next() instanceof MainActivity);
        // The server answers this account with user id 10001, which the app keeps as the logged-in
        // user.
        assertEquals("10001", app().getLoginUserId());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录成功"));
    }

    @Test
    public void wrongSavedPasswordGoesOnLoggedOut() {
        saveAccount("xiaoming", "wrong");
        Driver.open(SplashActivity.class, null);
        assertTrue(Driver.next() instanceof MainActivity);
        assertEquals("", app().getLoginUserId());
        // A refused login still reaches the main screen, logged out, and shows the server's error
        // text as a toast.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionOffersTheUpdateAndCloseGoesOn() {
        // The edit holds the state's lock because the server reads the same state while it answers
        // the app.
        synchronized (server.state) {
            // Raising the served version above the installed one makes the start check offer an
            // update.
            server.state.table("version").getJSONObject(0).put("version", "1.5.0");
        }
        Driver.open(SplashActivity.class, null);
        // The dialog appears only after the version check answers, so the test waits for it
        // instead of looking at once.
        assertTrue(Driver.until(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertNotNull(Driver.find(root, "发现新版本"));
        // For an update that is not forced, 关闭 lets the start go on to the main screen.
        Driver.find(root, "关闭").performClick();
        assertTrue(Driver.next() instanceof MainActivity);
    }
}
