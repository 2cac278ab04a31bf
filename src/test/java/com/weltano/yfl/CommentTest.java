/*
 * Robolectric UI tests for reviews, tucao (short posts that play in a page's danmaku view),
 * comment feeds, likes, comment details with replies, deletion, and the my-comments and my-tucao
 * lists. Each test gets a fresh server and a cleared ObjectSavedInstance from setUp, logs in a
 * seeded user and drives screens through Driver. It then checks toasts, visible text and
 * server.state rows. Child screens are resolved with result, which passes the started screen's
 * result back to its caller. Popup reply boxes and danmaku contents are read directly from
 * Robolectric's shadows and by reflection.
 */
package com.weltano.yfl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.weltano.yfl.activity.AlbumDetailActivity;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.activity.CircleDetailActivity;
import com.weltano.yfl.activity.CommentDetailActivity;
import com.weltano.yfl.activity.GameDetailActivity;
import com.weltano.yfl.activity.MainActivity;
import com.weltano.yfl.activity.MyCommentActivity;
import com.weltano.yfl.activity.NewsDetailActivity;
import com.weltano.yfl.activity.PostCommentActivity;
import com.weltano.yfl.activity.ProfileActivity;
import com.weltano.yfl.activity.UserProfileActivity;
import com.weltano.yfl.tools.ObjectSavedInstance;
import com.weltano.yfl.view.DanmakuView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import in.srain.cube.views.ptr.PtrFrameLayout;

import server.StandInServer;

import static com.weltano.yfl.Driver.intent;
import static com.weltano.yfl.Driver.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: reviews, tucao, comment feeds, likes, comment detail and replies, deleting, my comments and tucaos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CommentTest {

    /**
     * Set in setUp before each test, so every test reads the state of its own server.
     */
    StandInServer server;

    @Before
    public void setUp() {
        server = Driver.server();
        // Cleared before each test together with the fresh server; the draft check in the review
        // test expects no draft from earlier tests.
        ObjectSavedInstance.clear();
    }

    /** The list row that shows the text. */
    static View row(Activity activity, String text) {
        // Climbs from the text's view to the direct child of a RecyclerView; the text must be
        // inside one.
        View v = at(activity, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    static View at(Activity activity, String text) {
        // Waits for the text in the window's decor view before finding it, so lists that load
        // later are covered.
        assertTrue(Driver.shows(activity.getWindow().getDecorView(), text));
        return Driver.find(activity.getWindow().getDecorView(), text);
    }

    /** Hands the finished screen's result back to the one that started it. */
    static void result(Activity caller, Activity started) {
        assertTrue(Driver.until(started::isFinishing));
        // Identifies the request by the started screen's own intent, rather than taking the
        // parent's next queued intent as CircleTest.back does.
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    @Test
    public void reviewWithPhotoShowsInTheGamesCommentTab() throws Exception {
        Driver.loginAs("10001", "xiaoming");
        Activity detail = Driver.open(GameDetailActivity.class, intent(GameDetailActivity.class, "gameId", 4));
        Driver.tap(detail, "写点评");
        Activity post = Driver.next();
        Driver.gallery(post, 600);
        RecyclerView pics = (RecyclerView) post.findViewById(R.id.rv_post_comment_pic);
        pics.getChildAt(0).findViewById(R.id.iv_game_thumb).performClick();
        // Several dialogs may have been shown; reduce keeps the last AlertDialog, which is the
        // photo source picker.
        AlertDialog picker = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).reduce((a, b) -> b).get();
        picker.getListView().performItemClick(picker.getListView().getChildAt(0), 0, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Picking the first source and confirming adds the photo, bringing the adapter to two
        // items.
        assertTrue(Driver.until(() -> pics.getAdapter().getItemCount() == 2));
        Driver.type(post, R.id.et_post_comment_content, "水墨画风很美，剧情也引人入胜");
        Driver.tap(post, "发表");
        result(detail, post);
        // A review shows a success toast that includes a reward.
        assertEquals("提交成功,福米+5", Driver.toast());
        row(detail, "水墨画风很美，剧情也引人入胜").performClick();
        JSONObject review = server.state.find("comments", "content", "水墨画风很美，剧情也引人入胜");
        assertEquals(review.getIntValue("id"), Driver.next().getIntent().getIntExtra("id", 0));
        String thumb = review.getString("picimg1");
        // The stored thumbnail is a URL. Skipping past "/files/" (7 characters) gives the file
        // name, so ".../files/c3_1.png" yields "c3_1.png", which must exist in the server's file
        // store.
        assertNotNull(server.state.file(thumb.substring(thumb.indexOf("/files/") + 7)));
    }

    @Test
    public void reviewChecksTheTextKeepsTheDraftAndRefusesASecondPostWithin30s() {
        Driver.loginAs("10002", "lingling");
        Activity post = Driver.open(PostCommentActivity.class, intent(PostCommentActivity.class, "id", 4));
        Driver.tap(post, "发表");
        assertTrue(Driver.until(() -> "请输入点评内容".equals(Driver.toast())));
        Driver.type(post, R.id.et_post_comment_content, "很好玩");
        Driver.tap(post, "发表");
        assertTrue(Driver.until(() -> "点评内容必须超过10个字".equals(Driver.toast())));
        Driver.type(post, R.id.et_post_comment_content, "很好玩，就是有点难上手");
        // Leaving with back keeps the text as a draft for game 4. Reopening the same game shows
        // it, and game 5 starts empty.
        post.onBackPressed();
        post = Driver.open(PostCommentActivity.class, intent(PostCommentActivity.class, "id", 4));
        assertEquals("很好玩，就是有点难上手", Driver.texts(post.findViewById(R.id.et_post_comment_content)).get(0));
        Driver.tap(post, "发表");
        // Finishing shows the post was accepted.
        assertTrue(Driver.until(post::isFinishing));
        post = Driver.open(PostCommentActivity.class, intent(PostCommentActivity.class, "id", 5));
        assertTrue(Driver.texts(post.findViewById(R.id.et_post_comment_content)).isEmpty());
        Driver.type(post, R.id.et_post_comment_content, "卡牌平衡做得很好，值得一玩");
        Driver.tap(post, "发表");
        // A second review within 30 seconds of the first is refused.
        assertTrue(Driver.until(() -> "请勿频繁提交".equals(Driver.toast())));
    }

    @Test
    public void feedsShowRecommendationsHotAndEssencePostsAndTheirTapsOpenWhatTheyName() {
        Driver.loginAs("10001", "xiaoming");
        Activity main = Driver.open(MainActivity.class, null);
        touch(main, "热评");
        View root = main.getWindow().getDecorView();
        assertTrue(Driver.shows(root, "来自小编“小编阿福”的推荐", "水墨仙侠，唯美之作，小编强烈推荐。", "来自玩家“玲玲”的推荐"));
        row(main, "水墨仙侠，唯美之作，小编强烈推荐。").findViewById(R.id.rl_game_link).performClick();
        assertEquals(4, Driver.next().getIntent().getIntExtra("gameId", 0));
        // Following the recommended game's link raises recommendation 1's click counter, which
        // then reads 121.
        assertEquals(121, server.state.find("recommends", "id", 1).getIntValue("clicks"));

        touch(main, "热门帖");
        // In the hot feed, the delete icon is GONE on a post the logged-in user did not write.
        assertEquals(View.GONE, row(main, "已经晒图参加了，期待元宝到账。").findViewById(R.id.iv_activity_comment_delete).getVisibility());
        row(main, "本周六晚上八点公会战，大家准时上线！").findViewById(R.id.ll_circle_comment_review).performClick();
        Activity comment = Driver.next();
        assertTrue(comment instanceof CommentDetailActivity && comment.getIntent().getIntExtra("id", 0) == 4);

        touch(main, "精华帖");
        View essence = row(main, "休闲消磨时间的好游戏，关卡设计很用心。");
        assertEquals(View.GONE, essence.findViewById(R.id.iv_my_comment_delete).getVisibility());
        essence.findViewById(R.id.iv_my_comment_thumb_1).performClick();
        Activity viewer = Driver.next();
        // Tapping the first thumbnail opens a viewer whose "data" list starts with that image's
        // URL.
        assertEquals("http://img.example/files/c3_1.png", String.valueOf(viewer.getIntent().getParcelableArrayListExtra("data").get(0)));
    }

    @Test
    public void likeAndUnlikeFollowInTheListAndAfterARefresh() {
        Driver.loginAs("10002", "lingling");
        Activity list = Driver.open(MyCommentActivity.class, intent(MyCommentActivity.class, "userId", "10002"));
        // The row is found again on each call, so a view replaced after a like or refresh is never
        // read stale.
        Supplier<View> like = () -> row(list, "画面精美，武将技能很有特色，就是体力恢复有点慢。").findViewById(R.id.ll_my_comment_like);
        assertFalse(like.get().isSelected());
        like.get().performClick();
        // Liking raises the count from 2 to 3 and selects the button; unliking returns it to 2.
        assertTrue(Driver.until(() -> like.get().isSelected() && Driver.texts(like.get()).contains("3")));
        assertEquals("点赞成功", Driver.toast());
        like.get().performClick();
        assertTrue(Driver.until(() -> !like.get().isSelected() && Driver.texts(like.get()).contains("2")));
        assertEquals("取消点赞成功", Driver.toast());
        like.get().performClick();
        assertTrue(Driver.until(() -> like.get().isSelected()));

        synchronized (server.state) {
            // A like from another user, added straight to the server under its lock.
            server.state.table("likes").add(JSONObject.parseObject("{\"commentsid\":1,\"userid\":10004}"));
        }
        ((PtrFrameLayout) list.findViewById(R.id.refresh_view)).autoRefresh();
        // After pull-to-refresh the count includes that like (4), and the user's own like stays
        // selected.
        assertTrue(Driver.until(() -> like.get().isSelected() && Driver.texts(like.get()).contains("4")));
    }

    @Test
    public void commentDetailShowsLikersAndRepliesAndTakesAReply() {
        Driver.loginAs("10001", "xiaoming");
        Activity detail = Driver.open(CommentDetailActivity.class, intent(CommentDetailActivity.class, "id", 1));
        View root = detail.getWindow().getDecorView();
        assertTrue(Driver.shows(root, "画面精美，武将技能很有特色，就是体力恢复有点慢。", "同感，体力确实少了点"));
        detail.findViewById(R.id.iv_comment_detail_more).performClick();
        // The more button opens the likers list, which shows the liking users.
        assertTrue(Driver.shows(Driver.next().getWindow().getDecorView(), "小明", "138****0003"));

        row(detail, "画面精美，武将技能很有特色，就是体力恢复有点慢。").findViewById(R.id.ll_my_comment_review).performClick();
        View box = reviewBox();
        box.findViewById(R.id.btn_comment_send_reply).performClick();
        // Sending with an empty box is refused with a toast.
        assertEquals("请输入回复内容", Driver.toast());
        send(box, "武将立绘确实好看");
        assertTrue(Driver.until(() -> "回复成功".equals(Driver.toast())));
        assertTrue(Driver.shows(root, "武将立绘确实好看"));

        Driver.forgetPosts();
        row(detail, "回复小明：可以用福米换体力").performClick();
        box = reviewBox();
        // Replying to a reply prefills the box with the target user's name prefix.
        assertTrue(Driver.texts(box).contains("回复玲玲："));
        send(box, "福米在哪里领");
        assertTrue(Driver.shows(root, "回复玲玲：福米在哪里领"));
        JSONObject reply = server.state.find("replies", "content", "福米在哪里领");
        // The reply is stored under parent reply 2, targets user 10002 and also creates a message
        // row.
        assertEquals(2, reply.getIntValue("upid"));
        assertEquals(10002, reply.getIntValue("tuserid"));
        assertNotNull(server.state.find("messages", "content", "福米在哪里领"));
    }

    static View reviewBox() {
        Supplier<PopupWindow> box = () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Waits until the application's latest popup exists and is showing before returning its
        // content view.
        assertTrue(Driver.until(() -> box.get() != null && box.get().isShowing()));
        return box.get().getContentView();
    }

    static void send(View box, String text) {
        ((EditText) box.findViewById(R.id.et_comment_reply_content)).setText(text);
        box.findViewById(R.id.btn_comment_send_reply).performClick();
    }

    @Test
    public void deletingMyReviewFromMyCommentsRemovesIt() {
        Driver.loginAs("10001", "xiaoming");
        Activity profile = Driver.open(ProfileActivity.class, null);
        profile.findViewById(R.id.rl_profile_mycomment).performClick();
        Activity mine = Driver.next();
        row(mine, "休闲消磨时间的好游戏，关卡设计很用心。").findViewById(R.id.iv_my_comment_delete).performClick();
        // Deleting asks for confirmation in a dialog; both the list row and the server row for
        // comment 3 go.
        assertTrue(Driver.until(() -> Driver.dialog() != null && Driver.find(Driver.dialog(), "你确定要删除该评论") != null));
        Driver.find(Driver.dialog(), "确认").performClick();
        assertTrue(Driver.until(() -> "成功删除点评".equals(Driver.toast())));
        assertTrue(Driver.until(() -> Driver.find(mine.getWindow().getDecorView(), "休闲消磨时间的好游戏，关卡设计很用心。") == null));
        assertNull(server.state.find("comments", "id", 3));
    }

    /** The lines the page's danmaku view plays (waiting or on screen). */
    static List<String> danmaku(Activity page, int id) {
        List<String> out = new ArrayList<>();
        try {
            // Reads the view's private fields by reflection: mText of each item, and the waiting
            // (mDanmakus) and on-screen (mActivedDanmakus) lists.
            Field text = DanmakuView.Danmaku.class.getDeclaredField("mText");
            text.setAccessible(true);
            for (String list : new String[]{"mDanmakus", "mActivedDanmakus"}) {
                Field f = DanmakuView.class.getDeclaredField(list);
                f.setAccessible(true);
                // Each list is copied before iterating, so the loop reads a snapshot of its items.
                for (Object d : new ArrayList<>((List<?>) f.get(page.findViewById(id)))) out.add((String) text.get(d));
            }
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test with an IllegalStateException.
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Writes the tucao on the screen the page opened; it then plays in the page's danmaku. */
    static void tucao(Activity page, int danmaku, String text) {
        Activity post = Driver.next();
        Driver.type(post, R.id.et_tucao_content, text);
        // Commits the tucao through the screen's menu, then hands the result back so the page adds
        // the line to its danmaku.
        Driver.menu((BaseActivity) post, R.id.commit);
        result(page, post);
        assertEquals("提交成功", Driver.toast());
        assertTrue(Driver.until(() -> danmaku(page, danmaku).contains(text)));
        // Run after each tucao, and before the next post in the same test.
        Driver.forgetPosts();
    }

    @Test
    public void tucaoOnAGameNewsAndAlbumPlaysInTheirDanmakuButNotOnACircleNotJoined() {
        Driver.loginAs("10001", "xiaoming");
        Activity game = Driver.open(GameDetailActivity.class, intent(GameDetailActivity.class, "gameId", 1));
        Driver.tap(game, "吐槽");
        Activity empty = Driver.next();
        // An empty tucao is refused. That screen is then finished by hand before the next one is
        // opened.
        Driver.menu((BaseActivity) empty, R.id.commit);
        assertTrue(Driver.until(() -> "请输入吐槽内容".equals(Driver.toast())));
        empty.finish();
        Driver.tap(game, "吐槽");
        tucao(game, R.id.dv_game_detail_danmaku, "国战打得真过瘾");

        Activity news = Driver.open(NewsDetailActivity.class, intent(NewsDetailActivity.class, "id", 1));
        Driver.menu((BaseActivity) news, R.id.item_tucao);
        tucao(news, R.id.dv_news_detail_danmaku, "下周见");
        Activity album = Driver.open(AlbumDetailActivity.class, intent(AlbumDetailActivity.class, "id", 2));
        Driver.menu((BaseActivity) album, R.id.album_tucao);
        tucao(album, R.id.dv_game_album_danmaku, "策略游戏就是耐玩");

        Activity circle = Driver.open(CircleDetailActivity.class, intent(CircleDetailActivity.class, "id", 3));
        Driver.settle();
        Driver.tap(circle, "吐槽");
        // Circle 3 has not been joined, so writing a tucao there is refused.
        assertTrue(Driver.until(() -> "你还没加入该圈子，不能吐槽".equals(Driver.toast())));
    }

    @Test
    public void myTucaosAndAnotherUsersShowWhatEachIsOn() {
        Driver.loginAs("10001", "xiaoming");
        Driver.open(ProfileActivity.class, null).findViewById(R.id.rl_profile_mytucao).performClick();
        // Each of the user's tucaos is listed with the title and kind of what it was posted on,
        // such as a news item or a circle.
        assertTrue(Driver.shows(Driver.next().getWindow().getDecorView(), "“期待新版本”", "三国群英传说新版本前瞻：国战玩法全面升级", "新闻", "“三国同盟威武”", "三国同盟"));
        touch(Driver.open(UserProfileActivity.class, intent(UserProfileActivity.class, "userId", "10002")), "TA的吐槽");
        Activity theirs = Driver.next();
        assertTrue(Driver.shows(theirs.getWindow().getDecorView(), "“武将太帅了”", "三国群英传说", "夏日必玩休闲游戏"));
        row(theirs, "“消消乐必须有”").findViewById(R.id.rl_album_link).performClick();
        // The album link on a tucao row opens that album by id.
        assertEquals(1, Driver.next().getIntent().getIntExtra("id", 0));
    }
}
