package com.weltano.yfl;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.weltano.yfl.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.srain.cube.views.ptr.PtrFrameLayout;
import server.StandInServer;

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

        JSONObject game = server.state.find("games", "gamename", "卡牌大师");
        game.put("gamename", "卡牌大师2");
        ((PtrFrameLayout) main.findViewById(R.id.refresh_layout)).autoRefresh();
        assertTrue(Driver.shows(root, "卡牌大师2"));
    }
}
