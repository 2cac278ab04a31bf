/*
 * Covers the message box and favourites screens for user 10001, logged in with ProfileTest.login.
 * Tests edit server rows, open a screen and tap rows found by their text. They then check either
 * the screen the app started (opens) or the server's rows (count, state.rows). The message box has
 * two tabs; the favourites screen has three, for games, circles and users.
 */
package com.weltano.yfl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.weltano.yfl.activity.CircleDetailActivity;
import com.weltano.yfl.activity.CommentDetailActivity;
import com.weltano.yfl.activity.MyFavoriteActivity;
import com.weltano.yfl.activity.MyMessageActivity;
import com.weltano.yfl.activity.ProfileActivity;
import com.weltano.yfl.activity.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

import static com.weltano.yfl.ProfileTest.click;
import static com.weltano.yfl.ProfileTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs: read and clear my messages; see and prune my favourites. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /** Taps the row showing the text, as a finger on it would (the nearest view that takes clicks). */
    static void tapRow(Activity activity, String text) {
        // Climbs from the view holding the text to its first ancestor with a click listener. Text
        // that is not shown, or no clickable ancestor, ends in an exception.
        View v = Driver.find(activity.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    static void opens(Class<?> screen, String key, Object value) {
        // Takes the next started intent and checks its target class and one extra. equals compares
        // boxed values, so value must match the extra's type, for example the String "10003" for
        // userId and the Integer 1 for id.
        Intent intent = started();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getExtras().get(key));
    }

    static int count(StandInServer server, String table, String key, int value) {
        // Counts rows of user 10001 whose key column equals value; the user id is fixed.
        return server.state.rows(table, r -> r.getIntValue("userid") == 10001 && r.getIntValue(key) == value).size();
    }

    @Test
    public void readsMessagesOpensWhatTheyNameFollowsBackAndClearsATab() {
        StandInServer server = Driver.server();
        ProfileTest.login(server, "10001", 0);
        // Message 6 is set unread so the profile's message badge has something to show.
        server.state.find("messages", "id", 6).put("isread", 0);
        synchronized (server.state) {
            // Removing activity 4 is what the 活动已失效 toast below rests on.
            server.state.table("activities").remove(server.state.find("activities", "id", 4));
        }
        ProfileActivity profile = ProfileTest.profile("小明");
        assertTrue(Driver.until(() -> profile.findViewById(R.id.iv_profile_mymessage_badge).getVisibility() == View.VISIBLE));
        click(profile, R.id.rl_profile_mymessage);
        MyMessageActivity box = (MyMessageActivity) Driver.next();
        View root = box.getWindow().getDecorView();
        assertTrue(Driver.shows(root, "玲玲", "“可以用福米换体力”", "138****0003", "关注了你"));
        assertEquals(View.VISIBLE, box.findViewById(R.id.iv_switch_page_right_badge).getVisibility());
        // Opening the box marks every message in its first tab (box 0) read, while the right tab
        // keeps its badge until shown.
        assertTrue(server.state.rows("messages", m -> m.getIntValue("touserid") == 10001 && m.getIntValue("box") == 0 && m.getIntValue("isread") == 0).isEmpty());
        tapRow(box, "“可以用福米换体力”");
        opens(CommentDetailActivity.class, "id", 1);
        tapRow(box, "关注了你");
        // The first tap on 关注了你 follows user 10003 back. After settle, the second tap opens that
        // user's profile.
        assertTrue(Driver.until(() -> count(server, "follows", "otherid", 10003) == 1));
        Driver.settle();
        tapRow(box, "关注了你");
        opens(UserProfileActivity.class, "userId", "10003");

        click(box, R.id.rl_switch_page_right);
        assertTrue(Driver.shows(root, "消消乐俱乐部", "“欢迎加入消消乐俱乐部”", "“消消乐周赛开始报名了”"));
        assertEquals(View.GONE, box.findViewById(R.id.iv_switch_page_right_badge).getVisibility());
        tapRow(box, "“欢迎加入消消乐俱乐部”");
        opens(CircleDetailActivity.class, "id", 2);
        tapRow(box, "“消消乐周赛开始报名了”");
        // A message about an activity that is gone gives a toast instead of opening a screen.
        assertEquals("活动已失效", Driver.toast());
        tapRow(box, "欢迎来到社区，每日签到可以领取福米。");
        assertNotNull(Driver.find(Driver.dialog(), "欢迎来到社区，每日签到可以领取福米。"));
        // Clearing empties only the tab on show: box 1 drops to 0 while box 0 keeps its 2.
        Driver.menu(box, R.id.clear_message);
        ProfileTest.toastIs("成功清空所有消息");
        assertEquals("0 2", server.state.rows("messages", m -> m.getIntValue("touserid") == 10001 && m.getIntValue("box") == 1).size()
                + " " + server.state.rows("messages", m -> m.getIntValue("touserid") == 10001 && m.getIntValue("box") == 0).size());
        assertTrue(Driver.until(() -> box.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
    }

    @Test
    public void favouritesListGamesCirclesAndUsersAndEachUnfollowTakesTheRowAway() {
        StandInServer server = Driver.server();
        ProfileTest.login(server, "10001", 0);
        MyFavoriteActivity fav = Driver.open(MyFavoriteActivity.class, null);
        View root = fav.getWindow().getDecorView();
        assertTrue(Driver.shows(root, "三国群英传说", "星际突击队"));
        Driver.tap(fav, "取消关注");
        // Either game may be the one unfollowed, since the first 取消关注 found is tapped. Exactly one
        // of the two names must vanish, hence the inequality of the two null checks.
        assertTrue(Driver.until(() -> (Driver.find(root, "三国群英传说") == null) != (Driver.find(root, "星际突击队") == null)));
        // One of the user's two followed games is left on the server.
        assertEquals(1, server.state.rows("favgames", f -> f.getIntValue("userid") == 10001).size());

        click(fav, R.id.rl_switch_page_center);
        assertTrue(Driver.shows(root, "消消乐俱乐部"));
        Driver.tap(fav, "取消关注");
        // Each unfollow must remove the row from the screen and the matching row from the server.
        assertTrue(Driver.until(() -> Driver.find(root, "消消乐俱乐部") == null && count(server, "guildfavs", "guildid", 2) == 0));

        click(fav, R.id.rl_switch_page_right);
        assertTrue(Driver.shows(root, "玲玲", "人气:1"));
        Driver.tap(fav, "取消关注");
        assertTrue(Driver.until(() -> Driver.find(root, "玲玲") == null && count(server, "follows", "otherid", 10002) == 0));
    }
}
