// Stand-in server (see StandInServer): reviews, tucao, comment feeds, likes, replies, uploads.
package server;

import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.Api.db;
import static server.Api.refuse;

class CommentApi {

    static void register(StandInServer s) {
        s.route("/comment/commentlist", req -> feed(c -> c.getIntValue("type") == 1 && c.getString("linkid").equals(req.str("gameid"))
                && (req.num("isjinghua") == 0 || c.getIntValue("isjinghua") == 1) && (req.num("ispicimg") == 0 || c.containsKey("picimg1")), req));
        s.route("/comment/jingcommentlist", req -> feed(c -> c.getIntValue("type") == 1 && c.getIntValue("isjinghua") == 1, req));
        s.route("/account/mycomment", req -> feed(c -> c.getString("userid").equals(req.str("userid")), req));
        s.route("/comment/hotcommentlist", CommentApi::hot);
        s.route("/comment/commentdetail", req -> {
            JSONObject c = db.find("comments", "id", req.num("id"));
            return c == null ? new StandInServer.Reply() : new StandInServer.Reply().data(comment(c, req.str("userid")));
        });
        s.route("/comment/gamerecommendlist", CommentApi::recommends);
        s.route("/comment/clickeditrecommend", CommentApi::clickRecommend);
        s.route("/comment/addcomment", CommentApi::addComment);
        s.route("/comment/likecomment", req -> like(req, true));
        s.route("/comment/cancelzan", req -> like(req, false));
        s.route("/comment/zanlist", CommentApi::likers);
        s.route("/comment/commentreplylist", CommentApi::replies);
        s.route("/comment/addcommentreply", CommentApi::addReply);
        s.route("/comment/deletecomment", CommentApi::delete);
        s.route("/shit/addshit", CommentApi::addTucao);
        s.route("/shit/shitlist", CommentApi::myTucaos);
        s.route("/shit/shitbygame", req -> tucaos(1, req.str("gameid")));
        s.route("/news/newsshitslist", req -> tucaos(2, req.str("newsid")));
        s.route("/subject/subjectshitslist", req -> tucaos(3, req.str("subjectid")));
        s.route("/guild/guildshitslist", req -> tucaos(4, req.str("guildid")));
        s.route("/App_Start/upload.ashx", req -> upload(req, true));
        s.route("/App_Start/upload2.ashx", req -> upload(req, false));
    }

    /** The author's names and avatar, the keys prefixed (f, t for replies). */
    static void author(JSONObject out, Object userid, String prefix) {
        JSONObject u = Api.user(String.valueOf(userid));
        if (u == null) return;
        out.put(prefix + "username", u.getString("username"));
        out.put(prefix + "nickname", u.getString("nickname"));
        out.put(prefix + "mobilephone", u.getString("phone"));
        out.put(prefix + "head", u.getString("head"));
    }

    static List<JSONObject> likes(Object commentid) {
        return db.rows("likes", l -> l.getString("commentsid").equals(String.valueOf(commentid)));
    }

    static boolean liked(Object commentid, String userid) {
        return likes(commentid).stream().anyMatch(l -> l.getString("userid").equals(userid));
    }

    static List<JSONObject> repliesOf(Object commentid) {
        return db.rows("replies", r -> r.getString("commentsid").equals(String.valueOf(commentid)));
    }

    /** A comment as the lists read it: author, counts, the viewer's like and what it is on (type 1 game, 3 circle, else activity). */
    static JSONObject comment(JSONObject c, String viewer) {
        JSONObject out = Api.pick(c, "id userid type linkid content createdate singlescore isjinghua picimg1 picimg2 picimg3 picimgsrc1 picimgsrc2 picimgsrc3");
        author(out, c.get("userid"), "");
        out.put("ispiccomment", c.containsKey("picimg1") ? 1 : 0);
        out.put("zancount", likes(c.get("id")).size());
        out.put("iszan", liked(c.get("id"), viewer) ? 1 : 0);
        out.put("replycount", repliesOf(c.get("id")).size());
        int type = c.getIntValue("type");
        if (type == 1) {
            JSONObject g = db.find("games", "id", c.get("linkid"));
            if (g != null) {
                link(out, g.getString("gamename"), g.getString("logo"), g.getString("intro"));
                out.put("gameid", g.get("id"));
                out.put("gamename", g.get("gamename"));
                out.put("gamelogo", g.get("logo"));
                out.put("gamescore", g.get("score"));
            }
        } else if (type == 3) {
            JSONObject g = db.find("guilds", "id", c.get("linkid"));
            if (g != null) link(out, g.getString("title"), g.getString("logo"), g.getString("notice"));
        } else {
            JSONObject a = db.find("activities", "id", c.get("linkid"));
            if (a != null) link(out, a.getString("title"), a.getString("banner"), a.getString("createdate").substring(0, 10));
        }
        return out;
    }

    static void link(JSONObject out, String title, String logo, String content) {
        out.put("linktitle", title);
        out.put("linklogo", logo);
        out.put("linkcontent", content);
    }

    /** The comments, latest first, one page. */
    static Object feed(Predicate<JSONObject> filter, StandInServer.Req req) {
        List<JSONObject> rows = FindApi.latest(db.rows("comments", filter));
        rows.replaceAll(c -> comment(c, req.str("userid")));
        return Api.list(rows, req);
    }

    /** Posts in circles and on activities, most liked and replied first. */
    static Object hot(StandInServer.Req req) {
        List<JSONObject> rows = FindApi.latest(db.rows("comments", c -> c.getIntValue("type") != 1));
        rows.replaceAll(c -> comment(c, req.str("userid")));
        rows.sort(Comparator.comparing(c -> -c.getIntValue("zancount") - c.getIntValue("replycount")));
        return Api.list(rows, req);
    }

    /** Players' recommendations (reviews rated 4 and up, type 1) and the editors' (type 2), latest first. */
    static Object recommends(StandInServer.Req req) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : db.rows("comments", c -> c.getIntValue("type") == 1 && c.getFloatValue("singlescore") >= 4)) {
            JSONObject out = comment(c, req.str("userid"));
            out.put("gameid", c.get("linkid"));
            rows.add(out);
        }
        for (JSONObject r : db.rows("recommends", r -> true)) {
            JSONObject out = Api.pick(r, "id gameid bannerpic content nickname createdate");
            out.put("type", 2);
            JSONObject g = db.find("games", "id", r.get("gameid"));
            if (g != null) {
                out.put("gamename", g.get("gamename"));
                out.put("gamelogo", g.get("logo"));
                out.put("gamescore", g.get("score"));
            }
            rows.add(out);
        }
        return Api.list(FindApi.latest(rows), req);
    }

    static Object clickRecommend(StandInServer.Req req) {
        JSONObject r = db.find("recommends", "id", req.num("id"));
        if (r == null) return refuse("推荐不存在");
        r.put("clicks", r.getIntValue("clicks") + 1);
        return new StandInServer.Reply();
    }

    /** The ban that stops the user posting (-999 account, -998 muted, -997 device), 0 when none. */
    static int banned(JSONObject u) {
        if (AccountApi.banned(u, 0)) return -999;
        if (AccountApi.banned(u, 2)) return -998;
        return AccountApi.bannedDevice(u.getString("device")) != null ? -997 : 0;
    }

    /** A review of a game: picimg is the upload's answer, src;thumb pairs. */
    static Object addComment(StandInServer.Req req) {
        JSONObject u = Api.user(req.str("userid")), g = db.find("games", "id", req.num("gameid"));
        if (u == null || g == null || req.str("content").trim().isEmpty()) return refuse("提交失败");
        StandInServer.Reply reply = new StandInServer.Reply();
        if (banned(u) != 0) return reply.fail(banned(u), "");
        JSONObject c = new JSONObject();
        c.put("id", db.newId());
        c.put("type", 1);
        c.put("linkid", g.get("id"));
        c.put("userid", u.get("userid"));
        c.put("content", req.str("content"));
        c.put("singlescore", Float.parseFloat(req.str("operate_score").isEmpty() ? "1" : req.str("operate_score")));
        c.put("isjinghua", 0);
        c.put("createdate", State.now());
        String[] pics = req.str("picimg").isEmpty() ? new String[0] : req.str("picimg").split(";");
        for (int i = 0; i + 1 < pics.length && i < 6; i += 2) {
            c.put("picimgsrc" + (i / 2 + 1), pics[i]);
            c.put("picimg" + (i / 2 + 1), pics[i + 1]);
        }
        db.table("comments").add(c);
        reply.recordcount = Api.act(req.str("userid"), "comment", g.get("id"));
        return reply;
    }

    static Object like(StandInServer.Req req, boolean like) {
        String uid = req.str("userid");
        JSONObject c = db.find("comments", "id", req.num("commentsid"));
        if (Api.user(uid) == null || c == null || liked(c.get("id"), uid) == like) return refuse(like ? "点赞失败" : "取消点赞失败");
        StandInServer.Reply reply = new StandInServer.Reply();
        if (like) {
            JSONObject l = new JSONObject();
            l.put("commentsid", c.get("id"));
            l.put("userid", Integer.valueOf(uid));
            db.table("likes").add(l);
            reply.recordcount = Api.act(uid, "like", c.get("id"));
        } else {
            db.table("likes").removeIf(o -> ((JSONObject) o).getString("commentsid").equals(c.getString("id")) && ((JSONObject) o).getString("userid").equals(uid));
            List<JSONObject> done = db.rows("actions", a -> a.getString("userid").equals(uid) && "like".equals(a.getString("action")) && a.getString("linkid").equals(c.getString("id")));
            if (!done.isEmpty()) db.table("actions").remove(done.get(done.size() - 1));
        }
        return reply;
    }

    /** Who liked the comment, latest first. */
    static Object likers(StandInServer.Req req) {
        List<JSONObject> rows = likes(req.str("id"));
        Collections.reverse(rows);
        rows.replaceAll(l -> {
            JSONObject out = Api.pick(l, "userid");
            author(out, l.get("userid"), "");
            return out;
        });
        return Api.list(rows, req);
    }

    /** The replies of a comment, in the order they were written. */
    static Object replies(StandInServer.Req req) {
        List<JSONObject> rows = repliesOf(req.str("id"));
        rows.replaceAll(r -> {
            JSONObject out = Api.pick(r, "id commentsid upid content createdate fuserid tuserid");
            author(out, r.get("fuserid"), "f");
            author(out, r.get("tuserid"), "t");
            return out;
        });
        return Api.list(rows, req);
    }

    /** A reply to the comment (upid 0, no tuserid) or to one of its replies; the one answered gets a message. */
    static Object addReply(StandInServer.Req req) {
        JSONObject u = Api.user(req.str("userid")), c = db.find("comments", "id", req.num("commentsid"));
        JSONObject up = req.num("upid") == 0 ? null : db.find("replies", "id", req.num("upid"));
        if (u == null || c == null || req.str("content").trim().isEmpty() || (req.num("upid") != 0 && up == null)) return new StandInServer.Reply().fail(0, "回复失败");
        if (banned(u) != 0) return new StandInServer.Reply().fail(banned(u), "");
        JSONObject r = new JSONObject();
        r.put("id", db.newId());
        r.put("commentsid", c.get("id"));
        r.put("upid", req.num("upid"));
        r.put("fuserid", u.get("userid"));
        r.put("tuserid", up == null ? 0 : up.get("fuserid"));
        r.put("content", req.str("content"));
        r.put("createdate", State.now());
        db.table("replies").add(r);
        Object to = up == null ? c.get("userid") : up.get("fuserid");
        if (!String.valueOf(to).equals(r.getString("fuserid"))) {
            JSONObject m = Api.pick(r, "commentsid content createdate");
            m.put("id", db.newId());
            m.put("touserid", to);
            m.put("userid", r.get("fuserid"));
            m.put("box", 0);
            m.put("type", 0);
            m.put("isread", 0);
            db.table("messages").add(m);
        }
        return new StandInServer.Reply();
    }

    /** The author, or an owner or vice-owner of the circle the post is in, deletes a comment with its likes and replies. */
    static Object delete(StandInServer.Req req) {
        String uid = req.str("userid");
        JSONObject c = db.find("comments", "id", req.num("id"));
        if (c == null) return new StandInServer.Reply().fail(0, "评论不存在");
        JSONObject a = c.getIntValue("type") == 3 || c.getIntValue("type") == 1 ? null : db.find("activities", "id", c.get("linkid"));
        String guild = c.getIntValue("type") == 3 ? c.getString("linkid") : a == null ? "" : a.getString("guildid");
        boolean admin = !db.rows("members", m -> m.getString("guildid").equals(guild) && m.getString("userid").equals(uid) && m.getIntValue("level") <= 2).isEmpty();
        if (!c.getString("userid").equals(uid) && !admin) return new StandInServer.Reply().fail(0, "无权删除");
        db.table("comments").remove(c);
        db.table("likes").removeIf(o -> ((JSONObject) o).getString("commentsid").equals(c.getString("id")));
        db.table("replies").removeIf(o -> ((JSONObject) o).getString("commentsid").equals(c.getString("id")));
        return new StandInServer.Reply();
    }

    /** A tucao (type 1 game, 2 news, 3 album, 4 circle): a danmaku line on its page. */
    static Object addTucao(StandInServer.Req req) {
        JSONObject u = Api.user(req.str("userid")), target = target(req.num("type"), req.str("id"));
        if (u == null || target == null || req.str("content").trim().isEmpty()) return refuse("提交失败");
        if (banned(u) != 0) return new StandInServer.Reply().fail(banned(u), "");
        JSONObject t = new JSONObject();
        t.put("id", db.newId());
        t.put("type", req.num("type"));
        t.put("linkid", target.get("id"));
        t.put("userid", u.get("userid"));
        t.put("content", req.str("content"));
        t.put("createdate", State.now());
        db.table("shits").add(t);
        return new StandInServer.Reply();
    }

    static JSONObject target(int type, String id) {
        String[] tables = {"games", "news", "subjects", "guilds"};
        return type < 1 || type > 4 ? null : db.find(tables[type - 1], "id", id);
    }

    static Object tucaos(int type, String linkid) {
        StandInServer.Reply reply = new StandInServer.Reply();
        for (JSONObject t : FindApi.latest(db.rows("shits", t -> t.getIntValue("type") == type && t.getString("linkid").equals(linkid)))) {
            reply.data(Api.pick(t, "id userid content createdate"));
        }
        return reply;
    }

    /** The user's tucaos, latest first, with what each is on. */
    static Object myTucaos(StandInServer.Req req) {
        List<JSONObject> rows = FindApi.latest(db.rows("shits", t -> t.getString("userid").equals(req.str("userid"))));
        String[] newsTypes = {"", "新闻", "攻略", "评测", "花边"};
        rows.replaceAll(t -> {
            JSONObject out = Api.pick(t, "type linkid content createdate"), l = target(t.getIntValue("type"), t.getString("linkid"));
            if (l == null) return out;
            switch (t.getIntValue("type")) {
                case 1:
                    link(out, l.getString("gamename"), l.getString("logo"), l.getString("intro"));
                    out.put("gamescore", l.get("score"));
                    break;
                case 2:
                    link(out, l.getString("title"), l.getString("bannerurl"), newsTypes[l.getIntValue("newstype") % 5]);
                    break;
                case 3:
                    Matcher m = Pattern.compile("<b>(.*?)</b>").matcher(l.getString("note"));
                    link(out, m.find() ? m.group(1) : "", l.getString("img"), l.getString("username"));
                    break;
                default:
                    link(out, l.getString("title"), l.getString("logo"), l.getString("notice"));
            }
            return out;
        });
        return Api.list(rows, req);
    }

    /** Stores the pictures pic0, pic1... under /files/; answers their URLs, "src;thumb;..." with thumbnails within maxWidth x maxHeight. */
    static Object upload(StandInServer.Req req, boolean thumbs) throws IOException {
        List<String> urls = new ArrayList<>();
        for (int i = 0; req.files.containsKey("pic" + i); i++) {
            byte[] pic = req.files.get("pic" + i);
            String name = "up/" + db.newId();
            db.putFile(name + ".jpg", pic);
            urls.add("http://img.example/files/" + name + ".jpg");
            if (thumbs) {
                db.putFile(name + "_t.jpg", thumb(pic, req.num("maxWidth"), req.num("maxHeight")));
                urls.add("http://img.example/files/" + name + "_t.jpg");
            }
        }
        return String.join(";", urls);
    }

    static byte[] thumb(byte[] pic, int width, int height) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(pic));
        if (img == null || width <= 0 || height <= 0) return pic;
        double scale = Math.min(1, Math.min((double) width / img.getWidth(), (double) height / img.getHeight()));
        int w = Math.max(1, (int) (img.getWidth() * scale)), h = Math.max(1, (int) (img.getHeight() * scale));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        out.getGraphics().drawImage(img.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        return bytes.toByteArray();
    }
}
