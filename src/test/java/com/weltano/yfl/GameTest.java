/*
 * Exercises the game screens against the server's seeded tables: lists, category, detail with its
 * tabs, rankings, follow, share and the screenshot viewer. Each test calls Driver.server() first
 * and may edit server.state before opening a screen with extras built by Driver.intent. It then
 * checks shown text with see or adapter sizes with rows. Whole-table edits are made while holding
 * the state object's lock.
 */
package com.weltano.yfl;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.weltano.yfl.activity.GameCategoryActivity;
import com.weltano.yfl.activity.GameDetailActivity;
import com.weltano.yfl.activity.GameListActivity;
import com.weltano.yfl.activity.GameRankingActivity;
import com.weltano.yfl.activity.ImageViewerActivity;
import com.weltano.yfl.activity.MyFavoriteActivity;
import com.weltano.yfl.activity.WebBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

import static com.weltano.yfl.Driver.intent;
import static com.weltano.yfl.Driver.see;
import static com.weltano.yfl.Driver.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: game lists, game detail, rankings, follow and share a game, the picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Returns the adapter's item count, not the laid-out children, so rows off screen count too. A
     * missing view or an adapter not yet set throws a NullPointerException.
     */
    static int rows(Activity a, int listId) {
        return ((RecyclerView) a.findViewById(listId)).getAdapter().getItemCount();
    }

    /**
     * Opens the detail screen for gameId through the "gameId" extra, then checks with see that the
     * given text shows before returning the screen.
     */
    static GameDetailActivity detail(int gameId, String name) {
        GameDetailActivity a = Driver.open(GameDetailActivity.class, intent(GameDetailActivity.class, "gameId", gameId));
        see(a, name);
        return a;
    }

    @Test
    public void hotNewAndCategoryGameLists() {
        Driver.server();
        Activity hot = Driver.open(GameListActivity.class, intent(GameListActivity.class, "type", 1));
        see(hot, "热门推荐", "萌宠消消乐", "三国群英传说");
        // The category screen takes id, name and an optional banner URL. Here a banner is given;
        // the noBanner screen below omits it and must still load its games.
        Activity category = Driver.open(GameCategoryActivity.class, intent(GameCategoryActivity.class, "id", 1, "name", "角色扮演", "banner", "http://img.example/files/type1.png"));
        see(category, "角色扮演", "仙侠奇缘", "三国群英传说");
        touch(category, "最热");
        // Touching the "最热" tab must move the category pager to page 1.
        assertTrue(Driver.until(() -> ((ViewPager) category.findViewById(R.id.vp_game_category)).getCurrentItem() == 1));
        touch(category, "仙侠奇缘");
        // 仙侠奇缘 is game 4 in the seeded data. A result of 0 would mean the started screen had no
        // gameId extra.
        assertEquals(4, Driver.next().getIntent().getIntExtra("gameId", 0));
        Activity noBanner = Driver.open(GameCategoryActivity.class, intent(GameCategoryActivity.class, "id", 2, "name", "休闲益智"));
        see(noBanner, "休闲益智", "萌宠消消乐");
    }

    @Test
    public void gameDetailTabsAndScreenshotViewer() {
        Driver.server();
        GameDetailActivity a = detail(1, "国战策略手游");
        see(a, "三国同盟", "三国题材的集大成之作，国战体验出色。");
        // Only the prefix, downloads then size ("1万次下载·1M·"), is fixed; the rest of the line is
        // not checked.
        assertTrue(((TextView) a.findViewById(R.id.tv_game_detail_argument)).getText().toString().startsWith("1万次下载·1M·"));
        assertTrue(Driver.until(() -> rows(a, R.id.rv_game_detail_download) == 1));
        touch(a, "礼包");
        see(a, "三国群英传说新手礼包");
        touch(a, "资讯");
        see(a, "三国群英传说新版本前瞻：国战玩法全面升级");
        touch(a, "截图");
        see(a, "角色扮演 策略卡牌", "策略爱好者的选择", "青木游戏", "2.3.0");
        assertTrue(Driver.until(() -> rows(a, R.id.rv_game_info_preview) == 2));
        RecyclerView shots = (RecyclerView) a.findViewById(R.id.rv_game_info_preview);
        // The adapter can report 2 items before the RecyclerView has laid out both child views, so
        // the test waits for both children before clicking the second.
        assertTrue(Driver.until(() -> shots.getChildCount() == 2));
        // Clicking the second screenshot (index 1) must open the viewer on that picture, checked
        // by getCurrentItem() == 1 below.
        shots.getChildAt(1).performClick();

        Activity viewer = Driver.next();
        assertTrue(viewer instanceof ImageViewerActivity);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager_image);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(viewer.findViewById(R.id.view_pager_indicator));
        pager.setCurrentItem(0);
        // settle lets the pager finish moving to page 0 before one of its page views is read.
        Driver.settle();
        View photo = pager.getChildAt(0).findViewById(R.id.image);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap on the photo. The viewer
        // must finish on that tap.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(Driver.until(viewer::isFinishing));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void rankingsByTypeAndTheirExplanation() {
        Driver.server();
        // Each ranking tab replaces the headline. For example, touching 差评榜 must show 疯狂赛车 as the
        // headline game, and 下载榜 must show the download counts.
        GameRankingActivity a = Driver.open(GameRankingActivity.class, intent(GameRankingActivity.class, "index", 1));
        see(a, "【三国群英传说】占领了头条");
        touch(a, "差评榜");
        see(a, "【疯狂赛车】占领了头条");
        touch(a, "热门榜");
        see(a, "【三国群英传说】占领了头条", "1条吐槽与评论");
        touch(a, "下载榜");
        see(a, "【萌宠消消乐】占领了头条", "1万次下载", "6400次下载");
        Driver.menu(a, R.id.explanation);
        Activity page = Driver.next();
        assertTrue(page instanceof WebBaseActivity);
        see(page, "排行榜说明");
        // The explanation is a local asset page. The WebView shadow records the last URL given to
        // it.
        assertEquals("file:///android_asset/game_billboard_intro.html", shadowOf((WebView) ((WebBaseActivity) page).getContentView()).getLastLoadedUrl());
    }

    @Test
    public void aRankingWithNoGamesOpensEmpty() {
        StandInServer server = Driver.server();
        // Clearing the games table leaves every ranking with nothing to show. The screen must
        // still open and show its tabs.
        synchronized (server.state) {
            server.state.table("games").clear();
        }
        GameRankingActivity a = Driver.open(GameRankingActivity.class, intent(GameRankingActivity.class, "index", 1));
        Driver.settle();
        see(a, "差评榜", "热门榜");
    }

    @Test
    public void followAndUnfollowAGame() {
        StandInServer server = Driver.server();
        Driver.loginAs("10002", "lingling");
        GameDetailActivity a = detail(1, "国战策略手游");
        // The follow item starts unchecked. It becomes checked only once the 关注成功 toast has shown,
        // and unchecked again after 取消关注成功.
        assertFalse(a.getToolBar().getMenu().findItem(R.id.item_game_detail_favorite).isChecked());
        Driver.menu(a, R.id.item_game_detail_favorite);
        assertTrue(Driver.until(() -> "关注成功".equals(Driver.toast())));
        assertTrue(a.getToolBar().getMenu().findItem(R.id.item_game_detail_favorite).isChecked());
        Activity mine = Driver.open(MyFavoriteActivity.class, null);
        see(mine, "三国群英传说", "萌宠消消乐");

        Driver.menu(a, R.id.item_game_detail_favorite);
        assertTrue(Driver.until(() -> "取消关注成功".equals(Driver.toast())));
        assertFalse(a.getToolBar().getMenu().findItem(R.id.item_game_detail_favorite).isChecked());
        // No favgames row may link user 10002 and game 1 after unfollowing, so the server dropped
        // the row rather than keeping a marked one.
        assertTrue(server.state.rows("favgames", f -> f.getIntValue("userid") == 10002 && f.getIntValue("gameid") == 1).isEmpty());
    }

    @Test
    public void shareAGame() {
        StandInServer server = Driver.server();
        Driver.loginAs("10001", "xiaoming");
        GameDetailActivity a = detail(1, "国战策略手游");
        Driver.settle();
        Driver.menu(a, R.id.item_game_detail_share);
        // Sharing starts a chooser. The real send intent is its EXTRA_INTENT, carrying the game
        // name as subject, the summary plus share link as text, and the cover URL as stream.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("三国群英传说", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("经典三国题材，百位名将任你招募，实时国战激情对决。\nhttp://share.example/game/1.html", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("http://img.example/files/g1_cover.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(Driver.until(() -> "分享次数累加成功".equals(Driver.toast())));
        // Exactly one share row in the actions table means the share count was posted once.
        assertEquals(1, server.state.rows("actions", r -> r.getString("action").equals("share")).size());
    }

    /** Follow is gated: logged out asks to log in, a banned account is told so; neither changes the follows. */
    @Test
    public void followNeedsALoginAndNoBan() {
        StandInServer server = Driver.server();
        // Counted before both attempts, so the final size check proves that neither the logged-out
        // nor the banned try added a follow.
        int follows = server.state.table("favgames").size();
        GameDetailActivity a = detail(2, "轻松休闲三消");
        Driver.menu(a, R.id.item_game_detail_favorite);
        // Logged out, the follow item shows a dialog with a 去登录 button.
        assertNotNull(Driver.find(Driver.dialog(), "去登录"));

        Driver.loginAs("10004", "heizi");
        GameDetailActivity b = detail(2, "轻松休闲三消");
        Driver.menu(b, R.id.item_game_detail_favorite);
        // User 10004 carries a ban in the seeded data, and the dialog text must give its reason,
        // 恶意刷分.
        assertTrue(Driver.until(() -> Driver.dialog() != null && Driver.texts(Driver.dialog()).toString().contains("恶意刷分")));
        // settle lets any pending request end before the table size is compared.
        Driver.settle();
        assertEquals(follows, server.state.table("favgames").size());
        assertFalse(b.getToolBar().getMenu().findItem(R.id.item_game_detail_favorite).isChecked());
    }

    /** Lists load page after page as the user scrolls, and stop at the last one. */
    @Test
    public void gameListPagesToTheEnd() {
        StandInServer server = Driver.server();
        synchronized (server.state) {
            for (int i = 1; i <= 9; i++) {
                // Nine copies of game 6 get ids 101 to 109 and new names. The createdate day is
                // the single digit i, which keeps the string well formed only while i stays at or
                // below 9.
                JSONObject g = (JSONObject) server.state.find("games", "id", 6).clone();
                g.put("id", 100 + i);
                g.put("gamename", "新游" + i);
                g.put("createdate", "2001-01-0" + i + " 10:00:00");
                server.state.table("games").add(g);
            }
        }
        Activity a = Driver.open(GameListActivity.class, intent(GameListActivity.class, "type", 2));
        see(a, "新游戏上架", "仙侠奇缘");
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_view);
        // The first load shows 10 items although more type-2 games exist, so the list loads in
        // pages of 10.
        assertTrue(Driver.until(() -> list.getAdapter().getItemCount() == 10));
        for (int i = 0; i < 3; i++) {
            // Scrolling 100000 pixels reaches the end whatever the row height. settle lets the
            // next page load before the following scroll.
            list.scrollBy(0, 100000);
            Driver.settle();
        }
        // The first scroll adds the last page of 5 (10 + 5 = 15). The other two scrolls must add
        // nothing, so loading stops at the end.
        assertEquals(15, list.getAdapter().getItemCount());
    }
}
