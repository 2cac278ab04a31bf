/*
 * Robolectric UI tests for circles: listing, detail pages, joining and quitting, favourites,
 * posting threads, creating and editing a circle, and managing members. They also supply the
 * shared helpers that ActivityTest imports. find, has and row look up text in a view tree and its
 * list rows, press and dialogSows act on the current dialog, and back delivers a finished child
 * screen's result to its parent. Each test takes a fresh server, logs in a seeded user, drives
 * screens and then checks toasts, visible text and the rows in server.state. Member levels seen in
 * the checks are 1 for the owner and 2 for a sub-owner, while level 3 holds no owner role.
 */
package com.weltano.yfl;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.weltano.yfl.activity.CircleDetailActivity;
import com.weltano.yfl.activity.CircleListActivity;
import com.weltano.yfl.activity.CreateCircleActivity;
import com.weltano.yfl.activity.MainActivity;
import com.weltano.yfl.activity.MemberLogActivity;
import com.weltano.yfl.activity.MemberManagementActivity;
import com.weltano.yfl.activity.MyFavoriteActivity;
import com.weltano.yfl.activity.ReplyCommentActivity;
import com.weltano.yfl.activity.SelectGameActivity;
import com.weltano.yfl.adapter.TabFragmentPagerAdapter;
import com.weltano.yfl.fragment.ListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

import static com.weltano.yfl.Driver.root;
import static com.weltano.yfl.Driver.toast;
import static com.weltano.yfl.Driver.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: browse, open, join and quit, follow a circle; post in it; create or edit it; manage its members. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {

    /** The first visible text view under the root whose text contains the part. */
    static View find(View v, String part) {
        // Any view that is not VISIBLE ends the search for its whole subtree, so text inside GONE
        // or INVISIBLE parents is never found.
        if (v.getVisibility() != View.VISIBLE) return null;
        // The match is a substring test, so "公会招新" finds the row "公会招新，晒截图领元宝". The first match in
        // depth-first child order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) return v;
        // The instanceof check in the loop condition keeps plain views out of the loop, so they
        // end with null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), part);
            if (found != null) return found;
        }
        return null;
    }

    static boolean has(View root, String part) {
        // Polls through Driver.until so text that loads asynchronously has time to appear; it
        // returns false if it never does.
        return Driver.until(() -> find(root, part) != null);
    }

    /** The list row that shows the part. */
    static View row(View root, String part) {
        // Uses the text as the assertion message, so a failure names the missing text.
        assertTrue(part, has(root, part));
        View v = find(root, part);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    static boolean dialogShows(String part) {
        // Driver.dialog() is checked for null on each poll because the dialog can open after the
        // call begins.
        return Driver.until(() -> Driver.dialog() != null && find(Driver.dialog(), part) != null);
    }

    /** Waits for the dialog that shows the text and taps it. */
    static void press(String text) {
        assertTrue(dialogShows(text));
        Driver.find(Driver.dialog(), text).performClick();
    }

    /** Hands the finished child screen's result back to the screen that started it. */
    static void back(Activity parent, Activity child) {
        assertTrue(Driver.until(child::isFinishing));
        // Takes the next intent the parent started for a result off Robolectric's queue. Each back
        // call therefore pairs with one startActivityForResult, in order.
        Intent sent = shadowOf(parent).getNextStartedActivityForResult().intent;
        // Delivers the child's result code and result intent to the parent's onActivityResult.
        shadowOf(parent).receiveResult(sent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static CircleDetailActivity circle(int id) {
        return Driver.open(CircleDetailActivity.class, new Intent().putExtra("id", id));
    }

    static MainActivity tab(int index) {
        // MainActivity is opened with no intent, then the tab at the given index is selected.
        MainActivity main = Driver.open(MainActivity.class, null);
        ((TabLayout) main.findViewById(R.id.tl_main)).getTabAt(index).select();
        return main;
    }

    static boolean badge(MainActivity main, int index) {
        // Polls the badge image inside the tab's custom view until it becomes VISIBLE.
        return Driver.until(() -> ((TabLayout) main.findViewById(R.id.tl_main)).getTabAt(index).getCustomView()
                .findViewById(R.id.iv_main_tab_item_badge).getVisibility() == View.VISIBLE);
    }

    static JSONObject member(StandInServer server, int guildid, int userid) {
        // Returns the first membership row matching both guild and user, or null when there is
        // none.
        return server.state.rows("members", m -> m.getIntValue("guildid") == guildid && m.getIntValue("userid") == userid)
                .stream().findFirst().orElse(null);
    }

    @Test
    public void browsesMyAndRecommendedCirclesAndMore() {
        Driver.server();
        Driver.loginAs("10002", "lingling");
        MainActivity main = tab(3);
        // Owned circles carry the owner suffix after their member and post counts.
        assertTrue(has(root(main), "2人，0个帖子（我是圈主）") && has(root(main), "3人，1个帖子"));
        assertTrue(badge(main, 3));
        main.findViewById(R.id.tb_more_circle).performClick();
        Activity list = Driver.next();
        assertTrue(list instanceof CircleListActivity);
        assertTrue(Driver.shows(root(list), "三国同盟", "消消乐俱乐部"));
        assertNull(find(root(list), "星际战队"));
        // The right-hand page switch lists circles the user owns.
        list.findViewById(R.id.rl_switch_page_right).performClick();
        assertTrue(has(root(list), "（我是圈主）"));
        row(root(list), "三国同盟").performClick();
        // Row clicks open the circle detail with the circle's id; "三国同盟" has id 1.
        assertEquals(1, Driver.next().getIntent().getIntExtra("id", 0));
    }

    @Test
    public void opensACircleWithItsPostsAlbumAndActivities() {
        Driver.server();
        CircleDetailActivity a = circle(1);
        assertTrue(Driver.shows(root(a), "三国同盟", "共有3人，1个帖子", "本周六晚上八点公会战，大家准时上线！", "加入圈子"));
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        // Page 1 is the album list fragment, read from the pager adapter. The wait below covers
        // its list view being created and filled with the two seeded photos.
        ListFragment<?> album = (ListFragment<?>) ((TabFragmentPagerAdapter) pager.getAdapter()).getItem(1);
        assertTrue(Driver.until(() -> album.getListView() != null && album.getListView().getAdapter().getItemCount() == 2));
        pager.setCurrentItem(2);
        assertTrue(has(root(a), "圈规：禁止发布广告") && has(root(a), "公会招新，晒截图领元宝"));
    }

    @Test
    public void joinsAndQuitsACircleButNotASixthNorAsOwner() {
        StandInServer server = Driver.server();
        // Before any login, joining is refused with a dialog; user 10004 is refused as banned.
        Driver.tap(circle(2), "加入圈子");
        assertTrue(dialogShows("不要再说了"));
        Driver.loginAs("10004", "heizi");
        Driver.tap(circle(2), "加入圈子");
        assertTrue(dialogShows("您处于封号状态（永禁）"));

        Driver.loginAs("10003", "tiezhu");
        CircleDetailActivity a = circle(2);
        Driver.tap(a, "加入圈子");
        assertTrue(toast("成功加入"));
        // After joining, the button switches to quit and the member count rises from 2 to 3.
        assertTrue(Driver.shows(root(a), "退出圈子", "共有3人，0个帖子"));
        Driver.tap(a, "退出圈子");
        press("确定");
        assertTrue(toast("成功退出"));
        assertTrue(Driver.shows(root(a), "加入圈子", "共有2人，0个帖子"));
        // The rows are added while holding server.state's monitor, so the insert does not
        // interleave with other code that locks the same object.
        synchronized (server.state) {
            // Adds memberships in guilds 4, 5 and 6, bringing the user to the five-circle limit
            // named by the next toast.
            for (int g = 4; g <= 6; g++) server.state.table("members").add(new JSONObject().fluentPut("guildid", g).fluentPut("userid", 10003));
        }
        Driver.tap(a, "加入圈子");
        assertTrue(toast("你已经加入过5个圈子了"));
        // The refused join must leave no membership row in guild 2.
        assertNull(member(server, 2, 10003));

        Driver.loginAs("10001", "xiaoming");
        CircleDetailActivity own = circle(1);
        Driver.tap(own, "退出圈子");
        press("确定");
        // The owner (level 1) cannot quit. The dialog asks for an owner to be promoted first, and
        // the level stays 1.
        assertTrue(dialogShows("必须在【成员管理】提拔一位圈主"));
        assertEquals(1, member(server, 1, 10001).getIntValue("level"));
    }

    @Test
    public void followsAndUnfollowsACircle() {
        StandInServer server = Driver.server();
        Driver.loginAs("10002", "lingling");
        CircleDetailActivity a = circle(2);
        assertTrue(Driver.shows(root(a), "消消乐俱乐部"));
        // The same menu item toggles the follow; the second use further down gives the unfollow
        // toast.
        Driver.menu(a, R.id.menu_circle_favorite);
        assertTrue(toast("关注成功"));
        MyFavoriteActivity favorites = Driver.open(MyFavoriteActivity.class, null);
        favorites.findViewById(R.id.rl_switch_page_center).performClick();
        View root = root(favorites);
        assertTrue(Driver.shows(root, "三国同盟", "消消乐俱乐部"));
        row(root, "三国同盟").findViewById(R.id.btn_circle_favorite).performClick();
        // Unfollowing from the favourites list removes that row. Together with the menu toggle on
        // the other circle, no guildfavs rows remain for the user.
        assertTrue(Driver.until(() -> Driver.find(root, "三国同盟") == null));
        Driver.menu(a, R.id.menu_circle_favorite);
        assertTrue(toast("取消关注成功"));
        assertTrue(server.state.rows("guildfavs", f -> f.getIntValue("userid") == 10002).isEmpty());
    }

    @Test
    public void postsAThreadAsMemberOnly() {
        StandInServer server = Driver.server();
        Driver.loginAs("10002", "lingling");
        CircleDetailActivity other = circle(3);
        assertTrue(Driver.shows(root(other), "加入圈子"));
        Driver.tap(other, "发帖");
        // Posting in a circle the user hasn't joined is refused with a toast before any screen
        // opens.
        assertTrue(toast("你还没加入该圈子，不能发帖"));

        CircleDetailActivity a = circle(2);
        assertTrue(Driver.shows(root(a), "退出圈子"));
        Driver.tap(a, "发帖");
        Activity reply = Driver.next();
        assertTrue(reply instanceof ReplyCommentActivity);
        Driver.tap(reply, "发表");
        assertEquals("请输入点评内容", Driver.toast());
        Driver.type(reply, R.id.et_reply_comment_content, "周六见");
        Driver.tap(reply, "发表");
        // Validation order: empty text gets the first toast, and three characters fail the
        // more-than-10-characters rule.
        assertEquals("点评内容必须超过10个字", Driver.toast());
        Driver.type(reply, R.id.et_reply_comment_content, "周六晚上我带新人一起来冲榜");
        Driver.tap(reply, "发表");
        assertTrue(toast("提交成功"));
        back(a, reply);
        assertTrue(Driver.shows(root(a), "周六晚上我带新人一起来冲榜", "共有2人，1个帖子"));
        // A circle thread is stored with type 3.
        assertEquals(3, server.state.find("comments", "content", "周六晚上我带新人一起来冲榜").getIntValue("type"));
    }

    @Test
    public void createsACircleWithItsPictures() throws Exception {
        StandInServer server = Driver.server();
        // The seed bans user 10004; removing the field lets that user create a circle.
        server.state.find("users", "userid", "10004").remove("ban");
        Driver.loginAs("10004", "heizi");
        MainActivity main = tab(3);
        assertTrue(Driver.shows(root(main), "你还没有加入任何圈子"));
        main.findViewById(R.id.btn_create_circle).performClick();
        Activity c = Driver.next();
        assertTrue(c instanceof CreateCircleActivity);
        Driver.type(c, R.id.guild_name, "赛车联盟");
        Driver.type(c, R.id.guild_details, "一起漂移过弯，分享赛道心得");
        Driver.tap(c, "提交");
        assertEquals("圈子图标不能为空", Driver.toast());
        Driver.gallery(c, 200);
        Driver.pick(c.findViewById(R.id.guild_logo));
        Driver.tap(c, "提交");
        assertEquals("圈子横幅不能为空", Driver.toast());
        Driver.pick(c.findViewById(R.id.guild_banner));
        ViewGroup album = (ViewGroup) c.findViewById(R.id.rv_create_circle_pic);
        // Picking a photo into the first album cell and confirming adds a cell, so the album holds
        // two children.
        Driver.pick(album.getChildAt(0).findViewById(R.id.iv_game_thumb));
        press("确定");
        assertTrue(Driver.until(() -> album.getChildCount() == 2));
        Driver.type(c, R.id.guild_name, "消消乐俱乐部");
        Driver.tap(c, "提交");
        // A name already used by another circle is refused.
        assertTrue(toast("圈子名称已经存在"));
        Driver.forgetPosts();
        Driver.type(c, R.id.guild_name, "赛车联盟");
        Driver.tap(c, "提交");
        assertTrue(toast("圈子创建成功"));
        JSONObject g = server.state.find("guilds", "title", "赛车联盟");
        // Both images are stored as http URLs after upload.
        assertTrue(g.getString("logo").startsWith("http") && g.getString("banner").startsWith("http"));
        // The spokesman field holds exactly two ';'-separated entries.
        assertEquals(2, g.getString("spokesman").split(";").length);
        back(main, c);
        assertTrue(has(root(main), "1人，0个帖子（我是圈主）"));
        main.findViewById(R.id.btn_create_circle).performClick();
        // A second create is refused while the new circle is under review.
        assertTrue(toast("你的圈子正在审核中"));
    }

    @Test
    public void editsMyCircleAndItsGamesAndRefusesBadInput() throws Exception {
        StandInServer server = Driver.server();
        Driver.loginAs("10001", "xiaoming");
        Activity c = Driver.open(CreateCircleActivity.class, new Intent().putExtra("id", 1));
        // The form fills asynchronously; waiting for the name proves the circle's data has
        // arrived.
        assertTrue(Driver.until(() -> "三国同盟".equals(((TextView) c.findViewById(R.id.guild_name)).getText().toString())));
        RecyclerView games = (RecyclerView) c.findViewById(R.id.guild_association_game);
        assertEquals(3, games.getAdapter().getItemCount());
        // Index 2 is the cell that opens game selection. Adding one game moves the count from 3 to
        // 4, and the saved ids end with 2.
        games.getChildAt(2).findViewById(R.id.iv_game_thumb).performClick();
        Activity select = Driver.next();
        assertTrue(select instanceof SelectGameActivity);
        row(root(select), "三国群英传说").performClick();
        // Choosing a game that is already linked gives a refusal toast and is not added.
        assertEquals("你已经选择了该游戏", Driver.toast());
        row(root(select), "萌宠消消乐").performClick();
        Driver.menu((SelectGameActivity) select, R.id.commit);
        back(c, select);
        assertEquals(4, games.getAdapter().getItemCount());

        // Each case lists name, description and the expected toast: empty name, empty description,
        // a description under 10 characters, and a name taken by another circle.
        String[][] cases = {{"", "三国玩家大本营", "请输入圈子名称"}, {"三国联盟", "", "请输入圈子说明"},
                {"三国联盟", "三国玩家", "圈子说明不能少于10个字"}, {"消消乐俱乐部", "三国玩家大本营，每周六晚九点公会战。", "圈子名称已经存在"}};
        for (String[] k : cases) {
            Driver.type(c, R.id.guild_name, k[0]);
            Driver.type(c, R.id.guild_details, k[1]);
            Driver.tap(c, "提交");
            assertTrue(toast(k[2]));
        }
        Driver.forgetPosts();
        Driver.type(c, R.id.guild_name, "三国联盟");
        Driver.tap(c, "提交");
        assertTrue(toast("圈子编辑成功"));
        JSONObject g = server.state.find("guilds", "id", 1);
        // Joining the three fields with '|' checks the title, description and game ids in one
        // assertion.
        assertEquals("三国联盟|三国玩家大本营，每周六晚九点公会战。|1;5;2", g.getString("title") + "|" + g.getString("notice") + "|" + g.getString("gameids"));
    }

    @Test
    public void managesMembersHandsTheCircleOnAndLogsWhatWasDone() throws Exception {
        StandInServer server = Driver.server();
        Driver.loginAs("10001", "xiaoming");
        Activity a = Driver.open(MemberManagementActivity.class, new Intent().putExtra("circleid", "1"));
        View root = root(a);
        // Muted members show a masked phone and a muted suffix.
        assertTrue(Driver.shows(root, "小明", "玲玲", "圈主", "小圈主") && has(root, "138****0003（禁言中）"));
        row(root, "成员").performClick();
        touch(a, "升级");
        // The first promotion attempt only gets an acknowledgement dialog and changes nothing
        // checked. The member is then unmuted and promoted to level 2.
        press("我知道了");
        touch(a, "解禁");
        press("是的");
        assertTrue(toast("操作成功"));
        // Clears the shown toasts, so the next success check cannot match the earlier success
        // toast.
        ShadowToast.reset();
        assertTrue(Driver.until(() -> find(root, "禁言中") == null));
        row(root, "成员").performClick();
        touch(a, "升级");
        press("是的");
        assertTrue(toast("操作成功"));
        assertEquals(2, member(server, 1, 10003).getIntValue("level"));
        Driver.forgetPosts();
        Activity b = Driver.open(MemberManagementActivity.class, a.getIntent());
        row(root(b), "玲玲").performClick();
        touch(b, "升级");
        press("是的");
        // User 10002 owns guild 2, so promoting them to owner here is refused.
        assertTrue(toast("该成员已经是一个圈子的圈主"));
        // Dropping their guild 2 level to 3 removes that ownership, so the retry on the
        // still-selected row goes through.
        member(server, 2, 10002).put("level", 3);
        Driver.forgetPosts();
        touch(b, "升级");
        assertTrue(dialogShows("你自己会降为小圈主"));
        press("是的");
        assertTrue(toast("操作成功"));
        // After the handover the promoted member is level 1 and the former owner level 2, shown as
        // "1 2".
        assertEquals("1 2", member(server, 1, 10002).getIntValue("level") + " " + member(server, 1, 10001).getIntValue("level"));

        Driver.tap(b, "关注");
        assertTrue(toast("关注成功"));
        // Exactly one follows row from 10001 to 10003 must exist.
        assertEquals(1, server.state.rows("follows", f -> f.getIntValue("userid") == 10001 && f.getIntValue("otherid") == 10003).size());
        Driver.menu((MemberManagementActivity) b, R.id.operation_record);
        Activity log = Driver.next();
        assertTrue(log instanceof MemberLogActivity);
        assertTrue(Driver.shows(root(log), "小明 将 138****0003 解除禁言", "小明 将 138****0003 提拔为小圈主", "小明 将 玲玲 提拔为圈主"));
        CircleDetailActivity quit = circle(1);
        // Now only a sub-owner, the former owner can quit circle 1.
        Driver.tap(quit, "退出圈子");
        press("确定");
        assertTrue(toast("成功退出"));
    }
}
