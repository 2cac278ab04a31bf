/*
 * Tests the update flow against the StandInServer, whose version row setUp raises to 1.5.0 so that
 * a check finds something newer. A check starts from the Settings row or from the splash screen.
 * Each test then follows the dialogs by their text through download and install, cancel, the
 * already-latest toast, and a forced update that offers only exit. The downloaded file's path,
 * from apk(), lets the tests compare what was saved or place a file there beforehand.
 */
package com.weltano.yfl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.weltano.yfl.activity.SettingActivity;
import com.weltano.yfl.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: update the app (Settings → 检查更新, or at start). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    StandInServer server;
    /**
     * This is the same JSONObject that sits inside server.state, so a later put changes what the
     * server sends.
     */
    JSONObject version;

    @Before
    public void setUp() {
        server = Driver.server();
        synchronized (server.state) {
            version = server.state.table("version").getJSONObject(0);
            version.put("version", "1.5.0");
        }
    }

    /**
     * Waits until a shown dialog contains the text; Driver.dialog() is read again on every check,
     * since the dialog can be replaced between steps.
     */
    private static boolean dialogShows(String text) {
        return Driver.until(() -> Driver.dialog() != null && Driver.find(Driver.dialog(), text) != null);
    }

    /**
     * The app names the saved file by the MD5 of the served apkurl, inside its external files
     * directory "version"; tests rebuild that path to read or plant the file.
     */
    private File apk(Activity activity) {
        return new File(activity.getExternalFilesDir("version"), ISecurity.MD5(version.getString("apkurl")));
    }

    private Activity checkInSettings() {
        Activity settings = Driver.open(SettingActivity.class, null);
        settings.findViewById(R.id.rl_setting_check_version).performClick();
        return settings;
    }

    @Test
    public void settingsDownloadsTheNewVersionWithProgressAndInstallsIt() throws Exception {
        Activity settings = checkInSettings();
        assertTrue(dialogShows("发现新版本"));
        Driver.find(Driver.dialog(), "更新").performClick();
        assertNotNull(Driver.find(Driver.dialog(), "新版本：1.5.0"));
        // The progress text is already there right after 更新 is tapped, before any bytes are
        // counted.
        assertNotNull(Driver.find(Driver.dialog(), "0.0Kb/6.0Kb"));
        assertTrue(dialogShows("新版本1.5.0已下载完成，是否安装？"));
        File apk = apk(settings);
        // The saved bytes must equal the file the server serves as yfl-1.4.5.apk.
        assertArrayEquals(server.state.file("yfl-1.4.5.apk"), Files.readAllBytes(apk.toPath()));
        Driver.find(Driver.dialog(), "安装").performClick();
        // Installing starts an ACTION_VIEW on the file's URI, taken from the activities the
        // application started.
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
    }

    @Test
    public void aVersionWithATwoDigitPartIsNewerInSettingsAndAtStart() {
        synchronized (server.state) {
            // The served version "1.4.10" must count as newer than the installed 1.4.5: part by
            // part, 10 > 5 in the third place, where a plain string compare would put "1.4.10"
            // first.
            version.put("version", "1.4.10");
        }
        checkInSettings();
        assertTrue(dialogShows("发现新版本"));
        Driver.find(Driver.dialog(), "关闭").performClick();
        Driver.open(SplashActivity.class, null);
        assertTrue(dialogShows("发现新版本"));
    }

    @Test
    public void aDownloadedApkGoesStraightToInstallNothingNewerIsSaidAndAForcedUpdateExits() throws Exception {
        Activity settings = Driver.open(SettingActivity.class, null);
        File apk = apk(settings);
        // The directory may not exist before any download, so it is made before the file is
        // written.
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), server.state.file("yfl-1.4.5.apk"));
        settings.findViewById(R.id.rl_setting_check_version).performClick();
        // When a file already sits at the path, the check skips the download and asks straight
        // away whether to install.
        assertTrue(dialogShows("新版本已下载"));
        Driver.find(Driver.dialog(), "取消").performClick();

        synchronized (server.state) {
            // An equal version (1.4.5, the installed one) gives the already-latest toast and no
            // dialog.
            version.put("version", "1.4.5");
        }
        settings.findViewById(R.id.rl_setting_check_version).performClick();
        assertTrue(Driver.until(() -> "当前已是最新版本".equals(Driver.toast())));

        synchronized (server.state) {
            version.put("version", "1.6.0");
            // With forced set to 1, the dialog must not offer 关闭.
            version.put("forced", 1);
        }
        // The file is deleted so that the forced offer is a new download, not the
        // already-downloaded dialog.
        apk.delete();
        Activity splash = Driver.open(SplashActivity.class, null);
        assertTrue(dialogShows("发现新版本"));
        View root = Driver.dialog();
        assertNull(Driver.find(root, "关闭"));
        Driver.find(root, "退出应用").performClick();
        assertTrue(splash.isFinishing());
        Driver.settle();
        // Exiting finishes the splash screen and starts no further screen, even after the queued
        // work has run.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
