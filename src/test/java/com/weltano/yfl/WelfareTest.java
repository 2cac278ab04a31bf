/*
 * Tests the 福利 tab's features against the StandInServer: gift-bag codes, daily sign-in, tasks and
 * achievements, and the fumi balance. Each test logs a user in through Driver and often seeds or
 * edits server.state under its lock. It then opens the tab or a screen directly and checks the
 * texts shown, toasts, dialogs and the server's rows. The helpers share one approach: welfare()
 * and open() return the screen a tap leads to, while click() and claimStep() walk up from a text
 * view to the enclosing row that takes the tap. Expected fumi figures follow from the server's
 * seeded data, such as 395 for user 10001.
 */
package com.weltano.yfl;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.activity.GiftBagDetailActivity;
import com.weltano.yfl.activity.MainActivity;
import com.weltano.yfl.activity.SignInActivity;
import com.weltano.yfl.activity.AchievementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;

import server.StandInServer;

import static com.weltano.yfl.Driver.root;
import static com.weltano.yfl.Driver.see;
import static com.weltano.yfl.Driver.text;
import static com.weltano.yfl.Driver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs of the 福利 tab: gift-bag codes, daily sign-in, tasks and achievements, the fumi balance. */
@RunWith(RobolectricTestRunner.class)
public class WelfareTest {

    /** The main screen on its 福利 tab, the user logged in, once the tab shows the user's fumi. */
    static Activity welfare(String userid, String username, int fumi) {
        // Logging in comes before opening, so the tab loads this user's data.
        Driver.loginAs(userid, username);
        Activity main = Driver.open(MainActivity.class, null);
        ((TabLayout) main.findViewById(R.id.tl_main)).getTabAt(2).select();
        // The balance view shows "我的福米" and the count on two lines. Waiting for the exact count
        // means the server's answer has arrived, not just the layout.
        assertTrue(Driver.until(() -> text(main, R.id.tv_welfare_balance).equals("我的福米\n" + fumi)));
        return main;
    }

    /** Taps the view (an entry of the tab) and opens the screen it starts. */
    static Activity open(Activity activity, int id) {
        // The tapped entry must start a screen, since Driver.next() returns the one started.
        activity.findViewById(id).performClick();
        return Driver.next();
    }

    /** Taps the text as a finger does: the nearest view around it that takes taps gets it. */
    static void click(Activity activity, String text) {
        // The text is waited for first so that find locates it once the screen has loaded.
        see(activity, text);
        // The text view itself often has no listener, so the next lines walk up its parents to the
        // first one that has one, as a touch would land on the row. Some ancestor must have a
        // click listener.
        View view = Driver.find(root(activity), text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** The dialog that shows the text, once it shows. */
    static View dialog(String text) {
        // The array lets the lambda keep the decor view of the last dialog it checked. anyMatch
        // stops at the first match, and a hidden dialog is skipped before the assignment, so
        // found[0] ends as the matching dialog's root.
        View[] found = new View[1];
        // The text is the assertion's message, so a failure names what never showed.
        assertTrue(text, Driver.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && Driver.find(found[0] = d.getWindow().getDecorView(), text) != null)));
        return found[0];
    }

    @Test
    public void claimsAFumiBagCopiesTheCodeAndKeepsIt() {
        Driver.server();
        // User 10001 starts with 395 fumi in the seeded data.
        Activity main = welfare("10001", "xiaoming", 395);
        Activity list = open(main, R.id.tv_welfare_giftbag);
        click(list, "卡牌大师豪华礼包");
        Activity detail = Driver.next();
        // Two of three codes remain, and 2/3 = 66.6… shows as 66, so the percentage is cut off
        // rather than rounded. After the claim, 1/3 shows as 33.
        see(detail, "剩余：2/3（66%）");
        Driver.tap(detail, "领取");
        Driver.find(dialog("激活码：KPDS-C7V6"), "复制").performClick();
        assertEquals("激活码已复制到剪贴板", Driver.toast());
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds only the code, without the "激活码：" prefix the dialog shows.
        assertEquals("KPDS-C7V6", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        see(detail, "已领取", "剩余：1/3（33%）");

        // The menu item opens the user's code list, which has both the code just claimed and
        // SGZZ-Q1W2, a code the user already held.
        Driver.menu((BaseActivity) detail, R.id.welfare_num_box);
        see(Driver.next(), "卡牌大师豪华礼包", "激活码：KPDS-C7V6", "激活码：SGZZ-Q1W2");
        Driver.tap(main, "我的礼包码");
        see(main, "激活码：KPDS-C7V6");
        Activity balance = open(main, R.id.tv_welfare_balance);
        // 395 − 375 = 20 fumi taken for this bag.
        assertTrue(Driver.until(() -> text(balance, R.id.tv_payments_num).equals("375")));
    }

    private static Activity bag(int id, int gameId) {
        // Opens a bag's detail screen directly by its id and gameId extras, without going through
        // the tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftBagDetailActivity.class).putExtra("id", id).putExtra("gameId", gameId);
        Activity detail = Driver.open(GiftBagDetailActivity.class, intent);
        // A non-empty count means the bag's details have arrived from the server.
        assertTrue(Driver.until(() -> !text(detail, R.id.tv_giftbag_detail_count).isEmpty()));
        return detail;
    }

    /**
     * Taps 领取 and waits for the given answer as a toast, naming it if it never shows.
     */
    private static void claim(Activity detail, String answer) {
        Driver.tap(detail, "领取");
        assertTrue(answer, toast(answer));
    }

    @Test
    public void aBagIsRefusedClaimedTwiceSoldOutTooDearOrWithoutACircle() {
        StandInServer server = Driver.server();
        Driver.loginAs("10001", "xiaoming");
        // Two screens on bag 5 both show 领取, so the second claim happens after the first has
        // succeeded. Bag 2 is used for the sold-out case.
        Activity first = bag(5, 5), second = bag(5, 5), free = bag(2, 2);
        Driver.tap(first, "领取");
        dialog("激活码：KPDS-C7V6");
        claim(second, "已经领取过该礼包");
        synchronized (server.state) {
            // Three claims by another user fill bag 2, so no code is left for the next claim.
            for (String code : "MCXX-A1B2 MCXX-C3D4 MCXX-E5F6".split(" ")) {
                server.state.table("giftclaims").add(JSONObject.parseObject("{\"giftbagid\":2,\"userid\":10003,\"createdate\":\"2017-06-19 10:00:00\"}").fluentPut("activecode", code));
            }
        }
        claim(free, "礼包已被领完");

        Driver.loginAs("10002", "lingling");
        synchronized (server.state) {
            // Changes bag 3's giftbalance so that user 10002's claim is refused for too little
            // fumi.
            server.state.find("giftbags", "id", 3).put("giftbalance", 81);
        }
        claim(bag(3, 1), "福米余额不足");
        synchronized (server.state) {
            // With 10002 in no circle, the refusal names the circle even though the giftbalance
            // change still stands, so the circle rule is checked before the balance.
            server.state.table("members").removeIf(m -> ((JSONObject) m).getIntValue("userid") == 10002);
        }
        claim(bag(3, 1), "至少加入或创建一个圈子才能领取福米礼包");
    }

    @Test
    public void aBagTappedLoggedOutIsGivenOnceTheUserHasLoggedIn() {
        Driver.server();
        // The game and circle screens are opened while no one is logged in.
        Activity game = GameTest.detail(1, "国战策略手游"), circle = CircleTest.circle(1);
        Driver.touch(game, "礼包");
        Driver.touch(circle, "福利");
        see(game, "三国群英传说新手礼包");
        see(circle, "卡牌大师豪华礼包");
        Driver.tap(game, "领取");
        // A logged-out claim asks for login. After loginAs, both screens already open claim
        // without being reopened.
        dialog("请先登录");
        Driver.loginAs("10001", "xiaoming");
        Driver.tap(game, "领取");
        dialog("激活码：SGQY-8F3K");
        Driver.tap(circle, "领取");
        dialog("激活码：KPDS-C7V6");
    }

    @Test
    public void signsInForTheDaysRewardOnceADay() {
        Driver.server();
        Activity main = welfare("10001", "xiaoming", 395);
        Activity sign = open(main, R.id.tv_welfare_signin);
        // User 10001 has signed in two days in a row, so today is day 3, worth +5.
        see(sign, "已连续签到2天", "第3天", "+5");
        Driver.tap(sign, "签到");
        assertTrue(toast("签到成功!福米+5"));
        see(sign, "已签到", "已连续签到3天");
        // After a successful sign-in the button stays disabled for the day.
        assertFalse(sign.findViewById(R.id.btn_signin).isEnabled());
    }

    /**
     * Adds a sign action at 08:00 for each given number of days ago, logs the user in, and opens
     * the sign-in screen once its day list and button show.
     */
    private static Activity signIn(StandInServer server, int userid, int... daysAgo) {
        synchronized (server.state) {
            for (int days : daysAgo) {
                server.state.table("actions").add(JSONObject.parseObject("{\"action\":\"sign\",\"linkid\":0}")
                        .fluentPut("userid", userid).fluentPut("createdate", LocalDate.now().minusDays(days) + " 08:00:00"));
            }
        }
        Driver.loginAs(String.valueOf(userid), "");
        Activity sign = Driver.open(SignInActivity.class, null);
        see(sign, "第6天", "签到");
        return sign;
    }

    @Test
    public void theSixthDayInARowPaysABonusAMissedDayStartsAgainAndASecondSignIsRefused() {
        StandInServer server = Driver.server();
        // Five days in a row before today make today day 6: +10 for the day plus a +20 streak
        // bonus.
        Driver.tap(signIn(server, 10002, 1, 2, 3, 4, 5), "签到");
        assertTrue(toast("签到成功!福米+10，连续签到福米+20"));
        // Signs two and three days ago with yesterday missed restart the streak, so today pays the
        // day-1 reward of +2.
        Driver.tap(signIn(server, 10003, 2, 3), "签到");
        assertTrue(toast("签到成功!福米+2"));
        // Both screens open before either signs, so the second tap is refused by the server, not
        // by a disabled button.
        Activity first = signIn(server, 10001), second = signIn(server, 10001);
        Driver.tap(first, "签到");
        assertTrue(toast("签到成功!福米+5"));
        Driver.tap(second, "签到");
        assertTrue(toast("签到失败"));
    }

    /** Taps the claim button of the achievement's row. */
    private static void claimStep(Activity steps, String name) {
        // Walks up from the achievement's name to the row that holds a reward button. Such a row
        // must exist above the name.
        see(steps, name);
        View row = Driver.find(root(steps), name);
        while (row.findViewById(R.id.btn_achievement_rewards) == null) row = (View) row.getParent();
        row.findViewById(R.id.btn_achievement_rewards).performClick();
    }

    @Test
    public void tasksShowWhatIsDoneAndAReachedAchievementPays() {
        Driver.server();
        Activity main = welfare("10001", "xiaoming", 395);
        // The entry ends with the done count: 1 of 12 achievements.
        assertTrue(text(main, R.id.tv_welfare_achievement).endsWith("\n1/12"));
        Activity tasks = open(main, R.id.tv_welfare_task);
        see(tasks, "已完成0/4", "已完成3/3", "点赞3次", "未完成", "绑定手机", "已完成");
        Activity steps = open(main, R.id.tv_welfare_achievement);
        see(steps, "已完成1/12", "点评达人", "福米+20");
        // Claiming 点赞之星 pays 5 fumi and raises the done count from 1/12 to 2/12.
        claimStep(steps, "点赞之星");
        assertTrue(toast("领取成功+5福米"));
        see(steps, "已完成2/12");
    }

    /** Once a level is claimed, the bar fills to the user's count toward the next level. */
    @Test
    public void aClaimedAchievementsBarShowsTheNextLevel() {
        StandInServer server = Driver.server();
        synchronized (server.state) {
            // Two more likes by 10001 on items 2 and 3, so that after the claim the bar has a
            // count of 3 to show.
            for (int i = 2; i <= 3; i++) server.state.table("actions").add(new JSONObject().fluentPut("userid", 10001)
                    .fluentPut("action", "like").fluentPut("linkid", i).fluentPut("createdate", "2017-06-01 10:00:00"));
        }
        Activity steps = open(welfare("10001", "xiaoming", 395), R.id.tv_welfare_achievement);
        claimStep(steps, "点赞之星");
        assertTrue(toast("领取成功+5福米"));
        View row = Driver.find(root(steps), "点赞之星");
        while (row.findViewById(R.id.pb_achievement_rewards) == null) row = (View) row.getParent();
        ProgressBar bar = (ProgressBar) row.findViewById(R.id.pb_achievement_rewards);
        // The bar is refilled after the claim's answer, so the test waits for the next level's
        // target of 20 before reading progress.
        assertTrue(Driver.until(() -> bar.getMax() == 20));
        assertEquals(3, bar.getProgress());
    }

    /** A code of a game that has no logo shows in the user's codes. */
    @Test
    public void aCodeOfAGameWithoutALogoShows() {
        StandInServer server = Driver.server();
        synchronized (server.state) {
            // Game 1 loses its logo field, and the code row must still render.
            server.state.find("games", "id", 1).remove("logo");
        }
        Activity main = welfare("10001", "xiaoming", 395);
        Driver.tap(main, "我的礼包码");
        see(main, "激活码：SGZZ-Q1W2");
    }

    @Test
    public void aDownloadTurnsItsDailyTaskDoneAndPaysItOnce() {
        // Borrows DownloadTest's setup and server for the downloads. clear() in finally runs even
        // when an assertion fails.
        DownloadTest downloads = new DownloadTest();
        downloads.setUp();
        try {
            Activity main = welfare("10001", "xiaoming", 395);
            Activity rewards = open(main, R.id.tv_welfare_download_reward);
            see(rewards, "萌宠消消乐", "仙侠奇缘");
            for (String game : new String[]{"萌宠消消乐", "仙侠奇缘"}) {
                DownloadTest.button(rewards, game).performClick();
                // A button reading 安装 means that game's download has finished.
                assertTrue(DownloadTest.label(rewards, game, "安装"));
            }
            Activity tasks = open(main, R.id.tv_welfare_task);
            see(tasks, "下载一款游戏");
            List<String> rows = Driver.texts(root(tasks));
            // In the screen's text order, a task's status is the second text after its name.
            assertEquals("已完成", rows.get(rows.indexOf("下载一款游戏") + 2));
            // Two downloads must produce exactly one trade row for the task, so it pays once.
            assertEquals(1, downloads.server.state.rows("trades", t -> t.getIntValue("userid") == 10001 && t.getString("note").equals("下载一款游戏")).size());
            see(open(main, R.id.tv_welfare_balance), "420", "下载一款游戏", "+5");
        } finally {
            downloads.clear();
        }
    }

    @Test
    public void anAchievementLevelNotReachedCannotBeClaimed() {
        Driver.server();
        Driver.loginAs("10001", "xiaoming");
        // Two screens are opened before either claims. Once the first takes 下载先锋's reached level,
        // the second asks for a level not yet reached and is refused.
        Activity first = Driver.open(AchievementActivity.class, null), second = Driver.open(AchievementActivity.class, null);
        claimStep(first, "下载先锋");
        assertTrue(toast("领取成功+5福米"));
        claimStep(second, "下载先锋");
        assertTrue(toast("领取失败"));
    }

    @Test
    public void balanceShowsTheTotalsAndEachGainAndSpend() {
        Driver.server();
        Activity main = welfare("10001", "xiaoming", 395);
        Driver.tap(open(main, R.id.tv_welfare_signin), "签到");
        assertTrue(toast("签到成功!福米+5"));
        Activity balance = open(main, R.id.tv_welfare_balance);
        // The totals agree: 532 gained − 130 spent = 402, the balance after today's +5.
        see(balance, "402", "532", "130", "7", "签到", "+5", "每日签到", "+2", "兑换100盛米", "-100");
        ((RecyclerView) balance.findViewById(R.id.rv_payments_list)).scrollToPosition(7);
        // The RecyclerView binds only rows near the visible ones, so the list is scrolled to
        // position 7 first to bring the later row into view.
        see(balance, "玲玲");
    }
}
