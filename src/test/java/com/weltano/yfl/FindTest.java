/*
 * Drives the main screen's discovery tab against the server's seeded data. The first test checks
 * that game, category and news names show. It then renames a game in the server state and
 * pull-refreshes, so the new name can only come from a reload. The second test recreates the
 * activity and checks that the float button scrolls the discovery scroll view back to the top.
 */
package com.weltano.yfl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONObject;
import com.weltano.yfl.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import in.srain.cube.views.ptr.PtrFrameLayout;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: browse the discovery home (发现 tab) and pull it to refresh. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {

    @Test
    public void showsTheServersGamesAlbumsCategoriesAndNewsAndRefreshes() {
        StandInServer server = Driver.server();
        Activity main = Driver.open(MainActivity.class, null);
        View root = main.getWindow().getDecorView();
        assertTrue(Driver.shows(root, "萌宠消消乐", "角色扮演", "暑期手游市场前瞻"));

        // The row returned by find is changed in place in the server state, so only a list
        // reloaded by the refresh can show "卡牌大师2".
        JSONObject game = server.state.find("games", "gamename", "卡牌大师");
        game.put("gamename", "卡牌大师2");
        ((PtrFrameLayout) main.findViewById(R.id.refresh_layout)).autoRefresh();
        assertTrue(Driver.shows(root, "卡牌大师2"));
    }

    @Test
    public void theFloatButtonScrollsTheShownTabUpAfterTheScreenIsRecreated() {
        Driver.server();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate() tears down the set-up activity and builds a new one, so the float button must
        // reach the scroll view of the new instance.
        MainActivity main = controller.recreate().get();
        assertTrue(Driver.shows(main.getWindow().getDecorView(), "萌宠消消乐", "暑期手游市场前瞻"));
        ScrollView scroll = (ScrollView) main.findViewById(R.id.sv_find);
        // Scrolled at once and with no list taking the focus, the view stays where the button put it.
        scroll.setSmoothScrollingEnabled(false);
        scroll.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // 300 pixels down makes a nonzero start, so the zero check below proves the button moved
        // the view.
        scroll.scrollTo(0, 300);
        assertTrue(scroll.getScrollY() > 0);
        // The click handler is called directly with a null view, the way the layout's click
        // callback would be called.
        main.onFloatButtonClick(null);
        assertEquals(0, scroll.getScrollY());
    }
}
