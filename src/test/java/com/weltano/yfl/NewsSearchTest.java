/*
 * Drives the news list and article, the album list and album, and the search screen against the
 * server's data. Search tests reach SearchActivity through the main screen's search menu. They
 * first clear the stored keys with SearchKeyDao, so the history starts empty and
 * SearchKeyDao.query() shows which keys were kept.
 */
package com.weltano.yfl;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.weltano.yfl.activity.AlbumDetailActivity;
import com.weltano.yfl.activity.AlbumListActivity;
import com.weltano.yfl.activity.MainActivity;
import com.weltano.yfl.activity.NewsDetailActivity;
import com.weltano.yfl.activity.NewsListActivity;
import com.weltano.yfl.activity.SearchActivity;
import com.weltano.yfl.database.dao.SearchKeyDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.weltano.yfl.Driver.see;
import static com.weltano.yfl.Driver.touch;
import static com.weltano.yfl.GameTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: read news, browse albums, search. */
@RunWith(RobolectricTestRunner.class)
public class NewsSearchTest {

    @Test
    public void readNewsFromTheListToTheArticle() {
        Driver.server();
        Activity list = Driver.open(NewsListActivity.class, null);
        see(list, "三国群英传说新版本前瞻：国战玩法全面升级", "萌宠消消乐100关通关技巧");
        // The article sits under the 攻略 tab, so the tab is touched before its title.
        touch(list, "攻略");
        touch(list, "卡牌大师新手卡组推荐");
        Activity news = Driver.next();
        assertTrue(news instanceof NewsDetailActivity);
        see(news, "卡牌大师新手卡组推荐", "小编阿福");
        // The info line starts with the source; only that prefix is checked.
        assertTrue(((TextView) news.findViewById(R.id.tv_news_detail_info)).getText().toString().startsWith("来源：玩家投稿"));
        WebView body = (WebView) news.findViewById(R.id.wv_news_detail_content);
        // The body is loaded as HTML data with a base URL, and the shadow keeps the last data
        // given.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("新手推荐使用快攻卡组。"));
        // The article lists one related game to download, 卡牌大师.
        assertTrue(Driver.until(() -> rows(news, R.id.rv_news_detail_download) == 1));
        see(news, "卡牌大师");
    }

    @Test
    public void browseAlbums() {
        Driver.server();
        Activity list = Driver.open(AlbumListActivity.class, null);
        // The list holds three albums; its first laid-out child is clicked to open the album.
        assertTrue(Driver.until(() -> rows(list, R.id.recycler_view) == 3));
        ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Activity album = Driver.next();
        assertTrue(album instanceof AlbumDetailActivity);
        see(album, "小明", "萌宠消消乐", "疯狂赛车", "仙侠奇缘");
        assertTrue(((TextView) album.findViewById(R.id.tv_game_album_intro)).getText().toString().startsWith("夏日必玩休闲游戏"));
    }

    static SearchActivity openSearch() {
        // Clears stored keys and logs in before the main screen opens, so history and results
        // start from a known state.
        new SearchKeyDao().clear();
        Driver.loginAs("10001", "xiaoming");
        MainActivity main = Driver.open(MainActivity.class, null);
        Driver.menu(main, R.id.item_main_search);
        return (SearchActivity) Driver.next();
    }

    @Test
    public void searchByHotKeyAcrossTypesKeepingHistory() {
        Driver.server();
        SearchActivity a = openSearch();
        // Hot keys show before any search. Touching one runs it and stores it as the only history
        // key.
        see(a, "三国", "消消乐", "赛车");
        touch(a, "三国");
        see(a, "三国群英传说");
        Driver.tap(a, "礼包");
        see(a, "三国群英传说新手礼包", "三国群英传说至尊礼包");
        Driver.tap(a, "圈子");
        // A circle result shows members and posts, here 3 and 1.
        see(a, "三国同盟", "3人，1个帖子");
        touch(a, "三国同盟");
        assertEquals(1, Driver.next().getIntent().getIntExtra("id", 0));
        assertEquals(Arrays.asList("三国"), new SearchKeyDao().query());

        a.finish();
        // After finish() the screen must show its history list with the one kept key. The delete
        // button then empties both that list and the stored keys.
        assertTrue(Driver.until(() -> a.findViewById(R.id.ll_search_history_key) != null && rows(a, R.id.ll_search_history_key) == 1));
        a.findViewById(R.id.iv_search_delete).performClick();
        assertEquals(0, rows(a, R.id.ll_search_history_key));
        assertTrue(new SearchKeyDao().query().isEmpty());
    }

    /** An empty query stays on the search home; a query without hits shows the empty view and is kept. */
    @Test
    public void emptyQueryIsNotSentAndNoHitsShowTheEmptyView() {
        Driver.server();
        SearchActivity a = openSearch();
        SearchView search = (SearchView) a.getToolBar().getMenu().findItem(R.id.item_search_view).getActionView();
        // An empty submitted query leaves the hot keys shown and builds no result view.
        search.setQuery("", true);
        Driver.settle();
        assertTrue(a.findViewById(R.id.ll_search_hot_key) != null && a.findViewById(R.id.tv_search_result) == null);
        // A query with no hits still shows the empty view and is stored in the history.
        search.setQuery("飞行棋", true);
        assertTrue(Driver.until(() -> a.findViewById(R.id.empty_view) != null && a.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
        assertEquals(0, rows(a, R.id.list));
        assertEquals(Arrays.asList("飞行棋"), new SearchKeyDao().query());
    }
}
