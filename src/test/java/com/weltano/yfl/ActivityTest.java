/*
 * Robolectric UI tests for the app's event screens, checked against the server's state tables
 * after each action. Each test starts a server with Driver.server(), logs in a seeded user and
 * opens a screen with intent extras. It then clicks, types and waits for toasts or list rows. Text
 * lookup, rows and dialogs come from CircleTest's helpers, and a child screen started for a result
 * is handed back with back(parent, child) before the parent is checked. The assertions rely on the
 * server's seeded ids, titles and users.
 */
package com.weltano.yfl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.weltano.yfl.activity.ActivityDetailActivity;
import com.weltano.yfl.activity.ActivityManagementActivity;
import com.weltano.yfl.activity.CircleDetailActivity;
import com.weltano.yfl.activity.CreateActivityActivity;
import com.weltano.yfl.activity.MainActivity;
import com.weltano.yfl.activity.ProfileActivity;
import com.weltano.yfl.activity.ReplyCommentActivity;
import com.weltano.yfl.activity.SelectGameActivity;
import com.weltano.yfl.activity.UserProfileActivity;
import com.weltano.yfl.activity.UserRankingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kankan.wheel.widget.WheelView;
import server.StandInServer;

import static com.weltano.yfl.CircleTest.back;
import static com.weltano.yfl.CircleTest.find;
import static com.weltano.yfl.CircleTest.has;
import static com.weltano.yfl.CircleTest.press;
import static com.weltano.yfl.CircleTest.row;
import static com.weltano.yfl.Driver.root;
import static com.weltano.yfl.Driver.toast;
import static com.weltano.yfl.Driver.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: a circle's activities, an activity and its replies, the tea house and leaderboards, other users. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

    /** Opens the date field's picker, turns its year wheel by the years and confirms. */
    static void date(Activity a, int field, int years) {
        // Clicking the field opens a popup, and the application's latest popup window is read as
        // the picker. This only works if no other popup opens between the click and the lookup.
        a.findViewById(field).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        WheelView year = (WheelView) picker.findViewById(R.id.wv_city_picker_province);
        // The step is added to the wheel's current index, so 0 keeps the shown year. In the first
        // test, a step of -1 puts the end date before the start, so a negative step gives an
        // earlier year.
        year.setCurrentItem(year.getCurrentItem() + years);
        Driver.find(picker, "确定").performClick();
    }

    /**
     * Taps the submit button and fails the test unless the given toast appears.
     */
    static void submit(Activity a, String toast) {
        Driver.tap(a, "提交");
        assertTrue(toast(toast));
    }

    @Test
    public void createsEditsAndDeletesTheCirclesActivities() throws Exception {
        StandInServer server = Driver.server();
        Driver.loginAs("10001", "xiaoming");
        // The circle id goes in as a string extra here; the detail screen below receives circleid
        // as an int.
        ActivityManagementActivity m = Driver.open(ActivityManagementActivity.class, new Intent().putExtra("circleid", "1"));
        View root = root(m);
        assertTrue(has(root, "圈规：禁止发布广告") && has(root, "公会招新，晒截图领元宝"));
        Driver.menu(m, R.id.item_create_activity);
        Activity c = Driver.next();
        assertTrue(c instanceof CreateActivityActivity);
        // Submitting after each field shows each validation message in turn: missing title,
        // missing content, missing end time, then end before start.
        submit(c, "请输入活动标题");
        Driver.type(c, R.id.et_activity_name, "周末公会战");
        submit(c, "请输入活动内容");
        Driver.type(c, R.id.et_activity_content, "周六晚八点集合，缺席扣贡献");
        date(c, R.id.tv_start_time, 0);
        submit(c, "请选择截止时间");
        // With the start kept at year Y, moving the end to Y-1 triggers the end-before-start
        // toast.
        date(c, R.id.tv_end_time, -1);
        submit(c, "截止时间不能小于起始时间");
        // Moving the start back to Y-1 as well puts both dates in the same year, so the form is
        // accepted. The event lies a year back, which is why the list later marks it expired.
        date(c, R.id.tv_start_time, -1);
        c.findViewById(R.id.related_game).performClick();
        Activity select = Driver.next();
        assertTrue(select instanceof SelectGameActivity);
        row(root(select), "萌宠消消乐").performClick();
        Driver.menu((SelectGameActivity) select, R.id.commit);
        // The chosen game only reaches the form once the selection screen's result is delivered
        // back to it.
        back(c, select);
        submit(c, "活动创建成功");
        JSONObject a = server.state.find("activities", "title", "周末公会战");
        assertEquals(2, a.getIntValue("gameid"));
        // Stored dates are widened to whole days: the start is saved at midnight and the end at
        // the last second of its day.
        assertTrue(a.getString("begindate").endsWith("00:00:00") && a.getString("enddate").endsWith("23:59:59"));
        back(m, c);
        assertTrue(has(root, "周末公会战") && has(root, "已过期"));

        Driver.forgetPosts();
        row(root, "公会招新").performClick();
        // Clicking the row opens the edit/delete options that touch selects by label; event id 3
        // is the seeded row whose title is edited and then deleted.
        touch(m, "编辑");
        Activity e = Driver.next();
        assertTrue(Driver.shows(root(e), "公会招新，晒截图领元宝"));
        Driver.type(e, R.id.et_activity_name, "公会招新，晒截图领金币");
        submit(e, "活动编辑成功");
        assertEquals("公会招新，晒截图领金币", server.state.find("activities", "id", 3).getString("title"));
        touch(m, "删除");
        press("确定");
        assertTrue(toast("活动删除成功"));
        // The delete is confirmed through the dialog, so the row must be gone from the server
        // state afterwards.
        assertNull(server.state.find("activities", "id", 3));
    }

    @Test
    public void viewsAnActivityAndItsRepliesLikesRepliesAndDeletes() {
        StandInServer server = Driver.server();
        Driver.loginAs("10002", "lingling");
        ActivityDetailActivity a = Driver.open(ActivityDetailActivity.class,
                new Intent().putExtra("id", 3).putExtra("isStick", false).putExtra("circleid", 1));
        View root = root(a);
        assertTrue(Driver.shows(root, "公会招新，晒截图领元宝", "小明", "已经晒图参加了，期待元宝到账。") && has(root, " 至 "));
        row(root, "已经晒图参加了").findViewById(R.id.ll_game_comment_like).performClick();
        // The like is sent asynchronously, so the test polls until a likes row for comment 5
        // exists.
        assertTrue(Driver.until(() -> server.state.find("likes", "commentsid", 5) != null));

        Driver.tap(a, "回复");
        Activity reply = Driver.next();
        assertTrue(reply instanceof ReplyCommentActivity);
        Driver.type(reply, R.id.et_reply_comment_content, "截图已经发到群里了，请查收");
        Driver.tap(reply, "发表");
        assertTrue(toast("提交成功"));
        back(a, reply);
        assertTrue(Driver.shows(root, "截图已经发到群里了，请查收"));
        // A reply posted from an event's detail screen is stored with type 2; CircleTest checks
        // that a circle thread gets type 3.
        assertEquals(2, server.state.find("comments", "content", "截图已经发到群里了，请查收").getIntValue("type"));

        row(root, "已经晒图参加了").findViewById(R.id.iv_game_comment_delete).performClick();
        press("确认");
        // Waits for both effects of the delete: the comment 5 row leaves the server state and its
        // text leaves the list.
        assertTrue(Driver.until(() -> server.state.find("comments", "id", 5) == null && find(root, "已经晒图参加了") == null));
        a.findViewById(R.id.iv_activity_detail_avatar).performClick();
        assertEquals("10001", Driver.next().getIntent().getStringExtra("userId"));

        ActivityDetailActivity notice = Driver.open(ActivityDetailActivity.class, new Intent().putExtra("id", 1).putExtra("isStick", true));
        assertTrue(Driver.shows(root(notice), "永久有效", "官方", "支持官方，商城东西不错！"));
        notice.findViewById(R.id.iv_activity_detail_avatar).performClick();
        // On the pinned notice, tapping the official author's avatar shows a refusal toast instead
        // of opening a profile.
        assertEquals("一股来自东方的神秘力量阻止了你查看官方人员资料", Driver.toast());
    }

    @Test
    public void teaHouseListsOfficialActivitiesAndOpensTheLeaderboards() {
        StandInServer server = Driver.server();
        Driver.loginAs("10003", "tiezhu");
        MainActivity main = CircleTest.tab(4);
        View root = root(main);
        assertTrue(Driver.shows(root, "【官方】福米商城上新啦【置顶】", "萌宠消消乐夏日挑战赛", "已过期"));
        // The circle's own event is absent from this list, while pinned and official events
        // appear.
        assertNull(find(root, "公会招新"));
        assertTrue(CircleTest.badge(main, 4));
        row(root, "萌宠消消乐夏日挑战赛").performClick();
        assertEquals(6, Driver.next().getIntent().getIntExtra("id", 0));

        main.findViewById(R.id.fl_teahouse_monopoly).performClick();
        UserRankingActivity ranking = (UserRankingActivity) Driver.next();
        assertTrue(has(root(ranking), "【小明】占领了头条") && has(root(ranking), "第4名"));
        row(root(ranking), "获得福米：395").findViewById(R.id.btn_user_ranking_favorite).performClick();
        // User 10003 starts with a follow of the row shown with 395 points. Clicking its button
        // ends with no follows rows for that user, so it acts as an unfollow here.
        assertTrue(Driver.until(() -> server.state.rows("follows", f -> f.getIntValue("userid") == 10003).isEmpty()));
        Driver.menu(ranking, R.id.explanation);
        assertTrue(Driver.next().getIntent().toUri(0).contains("billboard_intro.html"));
    }

    @Test
    public void viewsAnotherUserFollowsUnfollowsAndOpensTheirCircleButNotOneself() {
        StandInServer server = Driver.server();
        Driver.loginAs("10001", "xiaoming");
        UserProfileActivity u = Driver.open(UserProfileActivity.class, new Intent().putExtra("userId", "10002"));
        View root = root(u);
        // The seeded follow from 10001 to 10002 makes the button read unfollow first; the next
        // taps flip it both ways and the server row with it.
        assertTrue(Driver.shows(root, "玲玲", "取关", "消消乐俱乐部"));
        Driver.tap(u, "取关");
        assertTrue(Driver.shows(root, "关注"));
        assertTrue(server.state.rows("follows", f -> f.getIntValue("userid") == 10001 && f.getIntValue("otherid") == 10002).isEmpty());
        Driver.tap(u, "关注");
        assertTrue(Driver.shows(root, "取关"));
        u.findViewById(R.id.rl_user_profile_tasociety).performClick();
        Activity circle = Driver.next();
        assertTrue(circle instanceof CircleDetailActivity);
        assertTrue(Driver.shows(root(circle), "消消乐俱乐部"));

        UserProfileActivity self = Driver.open(UserProfileActivity.class, new Intent().putExtra("userId", "10001"));
        assertTrue(Driver.shows(root(self), "小明"));
        Driver.tap(self, "关注");
        // Opening your own profile still shows the follow button, but tapping it gives the
        // self-follow refusal.
        assertEquals("自己不能关注自己", Driver.toast());
        // Tapping your own avatar on a circle post opens ProfileActivity, not the other-user
        // profile screen.
        row(root(CircleTest.circle(1)), "本周六晚上八点公会战").findViewById(R.id.iv_game_comment_avatar).performClick();
        assertTrue(Driver.next() instanceof ProfileActivity);
    }
}
