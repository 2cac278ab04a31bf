/*
 * Drives the app's game download flows under Robolectric against a StandInServer, which serves the
 * game lists and apk bytes and keeps the trade and action rows that the tests read back. Each
 * screen opened through open() keeps its controller, so that clear() can destroy it. clear() also
 * cancels every DownloadManager task and deletes every DownloadDao row, both before and after each
 * test. Buttons are found by game title in the RecyclerView rows. Their labels are then polled
 * with Driver.until, which runs the main looper between checks.
 */
package com.weltano.yfl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weltano.yfl.activity.DownloadRewardActivity;
import com.weltano.yfl.activity.GameListActivity;
import com.weltano.yfl.activity.MyDownloadActivity;
import com.weltano.yfl.database.dao.DownloadDao;
import com.weltano.yfl.download.DownloadManager;
import com.weltano.yfl.entity.DownloadEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: download, install and open a game; my downloads; download rewards. A tall screen shows every game's row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DownloadTest {

    /**
     * Started fresh in setUp; tests change its games and files, then read the rows it has
     * recorded.
     */
    StandInServer server;
    Context app = RuntimeEnvironment.getApplication();

    /**
     * Controllers of the screens opened through open(), torn down in clear() in the order they
     * were opened.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Opens the screen; it is closed after the test, so that its download receiver goes. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume, so its views exist before the
        // test reads them.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    @Before
    public void setUp() {
        server = Driver.server();
        // clear() runs here too, so rows or tasks left over from before cannot change the first
        // labels a test sees.
        clear();
        // Registers block counts for the external storage directory, so free-space queries on it
        // get figures.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Wi-Fi is the default; one test turns it off for a single tap and back on.
        wifi(true);
    }

    /** The download rows and tasks outlive a test (static database helper and manager): each test starts without them. */
    @After
    public void clear() {
        // Screens are paused, stopped and destroyed before the downloads are cancelled and the
        // rows deleted.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        screens.clear();
        DownloadManager.cancelAll();
        // The rows come from one query() made before any delete, so deleting by id does not
        // disturb the loop.
        for (DownloadEntity e : new DownloadDao().query()) new DownloadDao().delete(e.getId());
    }

    private void wifi(boolean on) {
        // Both cases report CONNECTED and available; only the type differs, TYPE_WIFI or
        // TYPE_MOBILE.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** The hot games list, as the discovery home opens it. */
    private Activity hotGames() {
        Activity list = open(GameListActivity.class, new Intent().putExtra("type", GameListActivity.TYPE_HOT_GAME));
        // Waiting for a known title means the list has loaded and rows exist before button() scans
        // them.
        assertTrue(Driver.shows(list.getWindow().getDecorView(), "仙侠奇缘"));
        return list;
    }

    /** The download button on the row that shows the game. */
    static TextView button(Activity activity, String game) {
        // Only attached children are scanned, and a row scrolled off would not be found; the
        // class's 1200dp tall screen keeps every row laid out.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Driver.find(row, game) != null) return (TextView) row.findViewById(R.id.btn_download);
        }
        throw new AssertionError("no row " + game + ": " + Driver.texts(list));
    }

    static boolean label(Activity activity, String game, String text) {
        // button() runs again on each poll, so the row is looked up afresh each time.
        return Driver.until(() -> text.equals(button(activity, game).getText().toString()));
    }

    private File apk(int game) {
        // The name is the MD5 of the game's current url on the server. Changing a url, as the
        // retry test does for game 3, changes the path this returns.
        return new File(app.getExternalFilesDir("downloads"), ISecurity.MD5(server.state.find("games", "id", game).getString("url")));
    }

    /** The system installer put the package on the device, with a launcher screen. */
    private void installed(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // The package gets a launcher activity, pkg + ".Main", with a MAIN/LAUNCHER filter, so a
        // launch intent for the package resolves.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private int trades(String game) {
        // Counts user 10001's trades whose note names the game; each rewarded download is expected
        // to add exactly one.
        return server.state.rows("trades", t -> t.getIntValue("userid") == 10001 && t.getString("note").contains(game)).size();
    }

    @Test
    public void downloadsAGameInstallsAndOpensIt() throws Exception {
        Driver.loginAs("10001", "xiaoming");
        Activity hot = hotGames();
        // A second list of another type shows the same game; one click must update both screens.
        Activity fresh = open(GameListActivity.class, new Intent().putExtra("type", GameListActivity.TYPE_NEW_GAME));
        assertTrue(Driver.shows(fresh.getWindow().getDecorView(), "仙侠奇缘"));
        TextView button = button(hot, "仙侠奇缘");
        assertEquals("下载", button.getText().toString());
        button.performClick();
        assertTrue(label(hot, "仙侠奇缘", "安装"));
        assertTrue(label(fresh, "仙侠奇缘", "安装"));
        File apk = apk(4);
        // apk(4) is this game's file, and it must match the server's g4.apk byte for byte.
        assertArrayEquals(server.state.file("g4.apk"), Files.readAllBytes(apk.toPath()));
        // The finished download starts an ACTION_VIEW intent on the file's uri.
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertTrue(Driver.until(() -> "福米+15".equals(Driver.toast())));
        assertEquals(1, trades("仙侠奇缘"));

        // With the package installed, a list opened afterwards reads 打开. Tapping it launches that
        // package, and the server logs one start action for game 4.
        installed("com.example.xianxia");
        Activity again = hotGames();
        assertTrue(label(again, "仙侠奇缘", "打开"));
        button(again, "仙侠奇缘").performClick();
        assertEquals("com.example.xianxia", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(Driver.until(() -> server.state.rows("actions", a -> a.getIntValue("userid") == 10001
                && a.getString("action").equals("start") && a.getIntValue("linkid") == 4).size() == 1));
    }

    @Test
    public void checksBeforeDownloadingRetriesAfterAnErrorAndNeedsTheFileToInstall() throws Exception {
        // Game 5 gets an empty url, reaching the empty-url toast. Game 3 gets a url the server has
        // no file for yet, reaching the 重试 label.
        server.state.find("games", "id", 5).put("url", "");
        server.state.find("games", "id", 3).put("url", "http://dl.example/files/g3-new.apk");
        // On mobile data the tap raises a dialog. Cancelling it must leave 下载 and write no file
        // for game 4.
        wifi(false);
        Activity hot = hotGames();
        button(hot, "仙侠奇缘").performClick();
        assertTrue(Driver.until(() -> Driver.dialog() != null && Driver.find(Driver.dialog(), "取消") != null));
        assertNotNull(Driver.find(Driver.dialog(), app.getString(R.string.continue_download_under_no_wifi)));
        Driver.find(Driver.dialog(), "取消").performClick();
        assertEquals("下载", button(hot, "仙侠奇缘").getText().toString());
        assertFalse(apk(4).exists());
        wifi(true);

        button(hot, "卡牌大师").performClick();
        assertEquals("下载地址为空", Driver.toast());
        assertEquals("下载", button(hot, "卡牌大师").getText().toString());

        button(hot, "星际突击队").performClick();
        assertTrue(label(hot, "星际突击队", "重试"));
        // Serving the file under the new name lets the second tap finish with g3.apk's bytes.
        server.state.putFile("g3-new.apk", server.state.file("g3.apk"));
        button(hot, "星际突击队").performClick();
        assertTrue(label(hot, "星际突击队", "安装"));
        assertArrayEquals(server.state.file("g3.apk"), Files.readAllBytes(apk(3).toPath()));

        // With the file deleted, tapping 安装 gives the cannot-find-installation-file toast.
        assertTrue(apk(3).delete());
        button(hot, "星际突击队").performClick();
        assertEquals(app.getString(R.string.cannot_find_installation_file), Driver.toast());
    }

    @Test
    public void myDownloadsListsTheDownloadedGamesAndCancelDeletesOne() {
        Activity hot = hotGames();
        button(hot, "萌宠消消乐").performClick();
        assertTrue(label(hot, "萌宠消消乐", "安装"));
        // Only one game was downloaded, so row 0 on the downloads screen is its row.
        hot.finish();

        Activity mine = open(MyDownloadActivity.class, null);
        assertTrue(label(mine, "萌宠消消乐", "安装"));
        ((RecyclerView) mine.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.iv_download_cancel).performClick();
        assertNotNull(Driver.find(Driver.dialog(), "取消下载"));
        // Confirming must remove the row, apk(2) and the DownloadDao row.
        Driver.find(Driver.dialog(), "确定").performClick();
        assertTrue(Driver.until(() -> ((RecyclerView) mine.findViewById(R.id.recycler_view)).getChildCount() == 0));
        assertFalse(apk(2).exists());
        assertTrue(new DownloadDao().query().isEmpty());
    }

    /** Rows kept from earlier runs: each state is worked out again from the disk and the installed packages; a part-done file resumes. */
    @Test
    public void rowStatesComeFromDiskAndPackagesAndAPartDoneDownloadResumes() throws Exception {
        // These 1000 zero bytes, written to apk(3) plus ".tmp", form a part-done download of game
        // 3; its row records 1000 bytes downloaded.
        byte[] head = new byte[1000];
        File part = new File(apk(3).getPath() + ".tmp");
        Files.write(part.toPath(), head);
        // Game 2's file is complete, com.example.sanguo is installed, and game 6's row points at a
        // file that does not exist.
        Files.write(apk(2).toPath(), server.state.file("g2.apk"));
        installed("com.example.sanguo");
        new DownloadDao().insert(Arrays.asList(row(1, apk(1).getPath(), 0, 2), row(2, apk(2).getPath(), 3072, 2),
                row(3, part.getPath(), 1000, 2), row(6, apk(6).getPath(), 3584, 5)));

        Activity mine = open(MyDownloadActivity.class, null);
        // The labels differ although the saved states are alike: installed package gives 打开, full
        // file gives 安装, part file gives 继续, and no file gives 下载.
        assertTrue(label(mine, "三国群英传说", "打开"));
        assertEquals("安装", button(mine, "萌宠消消乐").getText().toString());
        assertEquals("继续", button(mine, "星际突击队").getText().toString());
        assertEquals("下载", button(mine, "疯狂赛车").getText().toString());

        button(mine, "星际突击队").performClick();
        assertTrue(label(mine, "星际突击队", "安装"));
        // Expected is g3.apk with its first 1000 bytes set to zero. A download restarted from byte
        // 0 would give plain g3.apk and fail, so the head was kept and only the rest was fetched.
        byte[] expected = server.state.file("g3.apk").clone();
        System.arraycopy(head, 0, expected, 0, head.length);
        assertArrayEquals(expected, Files.readAllBytes(apk(3).toPath()));
        // Once the full file is in place the part file is gone and the row's state is stored as 5.
        assertFalse(part.exists());
        assertEquals(5, new DownloadDao().query(3).getState());
    }

    private DownloadEntity row(int game, String path, long downloaded, int state) {
        // Fields come from the server's game record converted to DownloadEntity; the test then
        // sets path, bytes downloaded and state.
        DownloadEntity e = server.state.find("games", "id", game).toJavaObject(DownloadEntity.class);
        e.setPath(path);
        e.setDownloaded(downloaded);
        e.setState(state);
        return e;
    }

    @Test
    public void downloadRewardsListTheGamesAndGrantTheFumiOnce() {
        Driver.loginAs("10001", "xiaoming");
        Activity rewards = open(DownloadRewardActivity.class, null);
        View root = rewards.getWindow().getDecorView();
        // The rewards screen lists games with their amounts and leaves out 星际突击队.
        assertTrue(Driver.shows(root, "已获得奖励 福米+10", "萌宠消消乐", "福米+5", "福米+15", "福米+8"));
        assertNull(Driver.find(root, "星际突击队"));

        button(rewards, "萌宠消消乐").performClick();
        assertTrue(label(rewards, "萌宠消消乐", "安装"));
        // After the reward toast and a refresh, the header reads 已获得奖励 福米+5, the row still reads
        // 安装, and one trade is recorded.
        assertTrue(Driver.until(() -> "福米+5".equals(Driver.toast())));
        ((DownloadRewardActivity) rewards).onRefresh();
        assertTrue(Driver.shows(root, "已获得奖励 福米+5"));
        assertEquals("安装", button(rewards, "萌宠消消乐").getText().toString());
        assertEquals(1, trades("萌宠消消乐"));
    }
}
