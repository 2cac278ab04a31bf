// Stand-in server (see StandInServer): circles, members, activities, the tea house, other users.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static server.Api.db;
import static server.Api.ids;

class GuildApi {

    static final String UNSET = "0001-01-01 00:00:00";

    static void register(StandInServer s) {
        s.route("/guild/guildlist", GuildApi::guildList);
        s.route("/guild/allguildlist", GuildApi::allGuildList);
        s.route("/guild/getguildlistbygame", GuildApi::byGame);
        s.route("/guild/guildinfo", GuildApi::guildInfo);
        s.route("/guild/isaddguild", GuildApi::isAddGuild);
        s.route("/guild/addguild", r -> saveGuild(r, false));
        s.route("/guild/editguild", r -> saveGuild(r, true));
        s.route("/guild/joinguild", GuildApi::join);
        s.route("/guild/quitguild", GuildApi::quit);
        s.route("/guild/favoriteguild", r -> favorite(r, true));
        s.route("/guild/cancelfavoriteguild", r -> favorite(r, false));
        s.route("/account/myfavoriteguild", GuildApi::myFavorites);
        s.route("/guild/memberlist", GuildApi::memberList);
        s.route("/guild/promotedemote", GuildApi::promoteDemote);
        s.route("/guild/ban", GuildApi::ban);
        s.route("/guild/guildactlog", r -> Api.list(FindApi.latest(db.rows("guildlogs", l -> l.getString("guildid").equals(r.str("guildid")))), r));
        s.route("/guild/getguildpics", GuildApi::pictures);
        s.route("/comment/commentlist2", GuildApi::commentList);
        s.route("/comment/addcomment2", GuildApi::addComment);
        s.route("/activity/activitylist2", r -> activities(r, a -> a.getIntValue("guildid") == 0));
        s.route("/activity/actnoticelist", r -> activities(r, a -> a.getString("guildid").equals(r.str("guildid"))));
        s.route("/activity/activitylist", r -> activities(r, a -> a.getString("guildid").equals(r.str("guildid"))
                && (r.num("type") == 0 || a.getIntValue("type") == r.num("type"))));
        s.route("/activity/activityinfo", GuildApi::activityInfo);
        s.route("/notice/noticeinfo", GuildApi::activityInfo);
        s.route("/activity/editactivityinfo", GuildApi::editInfo);
        s.route("/activity/addactivity", r -> saveActivity(r, false));
        s.route("/activity/editactivity", r -> saveActivity(r, true));
        s.route("/activity/deleteactivity", GuildApi::deleteActivity);
        s.route("/board/boarditemlist", GuildApi::board);
        s.route("/account/userhome", GuildApi::userHome);
        s.route("/account/favoriteuser", r -> follow(r, true));
        s.route("/account/cancelfavoriteuser", r -> follow(r, false));
    }

    /** The user's name keys, as the entities' getName reads them. */
    static JSONObject who(Object userid) {
        JSONObject out = new JSONObject();
        out.put("userid", userid);
        CommentApi.author(out, userid, "");
        return out;
    }

    static JSONObject member(Object guildid, String uid) {
        return db.rows("members", m -> m.getString("guildid").equals(String.valueOf(guildid)) && m.getString("userid").equals(uid))
                .stream().findFirst().orElse(null);
    }

    /** The user's role in the circle: 1 owner, 2 sub-owner, 3 member, 0 none. */
    static int level(Object guildid, String uid) {
        JSONObject m = member(guildid, uid);
        return m == null ? 0 : m.getIntValue("level");
    }

    static List<JSONObject> members(Object guildid) {
        return db.rows("members", m -> m.getString("guildid").equals(String.valueOf(guildid)));
    }

    static int posts(Object guildid) {
        return db.rows("comments", c -> c.getIntValue("type") == 3 && c.getString("linkid").equals(String.valueOf(guildid))).size();
    }

    /** A circle as the lists read it: level is the viewer's role, viewstate 1 when it has a new activity. */
    static JSONObject circle(JSONObject g, String uid) {
        JSONObject out = Api.pick(g, "id title notice logo review userid createdate");
        out.put("person", members(g.get("id")).size());
        out.put("comment", posts(g.get("id")));
        out.put("level", level(g.get("id"), uid));
        out.put("viewstate", db.rows("activities", a -> a.getString("guildid").equals(g.getString("id")) && Api.isNew(a.getString("createdate"))).isEmpty() ? 0 : 1);
        return out;
    }

    static List<JSONObject> circles(List<JSONObject> guilds, String uid) {
        return guilds.stream().map(g -> circle(g, uid)).collect(Collectors.toList());
    }

    /** type 0: the circles the user is in (own role first); type 1: the recommended ones. */
    static Object guildList(StandInServer.Req req) {
        String uid = req.str("userid");
        List<JSONObject> guilds = req.num("type") == 0
                ? db.rows("members", m -> m.getString("userid").equals(uid)).stream().sorted(Comparator.comparing((JSONObject m) -> m.getIntValue("level")))
                        .map(m -> db.find("guilds", "id", m.get("guildid"))).collect(Collectors.toList())
                : db.rows("guilds", g -> g.getIntValue("recommend") == 1 && g.getIntValue("review") == 1);
        return Api.list(circles(guilds, uid), req);
    }

    /** The reviewed circles, type 0 by members (hot), 1 latest first. */
    static Object allGuildList(StandInServer.Req req) {
        List<JSONObject> guilds = FindApi.latest(db.rows("guilds", g -> g.getIntValue("review") == 1));
        if (req.num("type") == 0) guilds.sort(Comparator.comparing(g -> -members(g.get("id")).size()));
        return Api.list(circles(guilds, req.str("userid")), req);
    }

    static Object byGame(StandInServer.Req req) {
        return Api.list(circles(db.rows("guilds", g -> g.getIntValue("review") == 1
                && ids(g.getString("gameids")).contains(req.str("gameid"))), ""), req);
    }

    static Object guildInfo(StandInServer.Req req) {
        JSONObject g = db.find("guilds", "id", req.str("id"));
        if (g == null) return new StandInServer.Reply();
        String uid = req.str("userid");
        JSONObject out = circle(g, uid);
        out.putAll(Api.pick(g, "banner spokesman gameids"));
        out.put("gamepics", ids(g.getString("gameids")).stream().map(id -> db.find("games", "id", id).getString("logo")).collect(Collectors.joining(";")));
        out.put("isjoin", member(g.get("id"), uid) == null ? 0 : 1);
        out.put("isfavorite", db.rows("guildfavs", f -> f.getString("guildid").equals(g.getString("id")) && f.getString("userid").equals(uid)).isEmpty() ? 0 : 1);
        return new StandInServer.Reply().data(out);
    }

    /** The circle the user owns, if any. */
    static JSONObject owned(String uid) {
        JSONObject m = db.rows("members", r -> r.getString("userid").equals(uid) && r.getIntValue("level") == 1).stream().findFirst().orElse(null);
        return m == null ? null : db.find("guilds", "id", m.get("guildid"));
    }

    /** 0 the user may create a circle; 1 owns one already; 2 the one created is under review. */
    static Object isAddGuild(StandInServer.Req req) {
        JSONObject g = owned(req.str("userid"));
        StandInServer.Reply reply = new StandInServer.Reply();
        reply.issuccess = g == null ? 0 : g.getIntValue("review") == 1 ? 1 : 2;
        return reply;
    }

    /** Creates (under review, the user its owner) or edits the owner's circle: 1 done, 2 name taken, 3 circle gone, 0 refused. */
    static Object saveGuild(StandInServer.Req req, boolean edit) {
        String uid = req.str("userid");
        JSONObject g = edit ? db.find("guilds", "id", req.str("id")) : new JSONObject();
        StandInServer.Reply reply = new StandInServer.Reply();
        if (g == null) return reply.fail(3, "该圈子已经被解散");
        if (Api.user(uid) == null || req.str("title").isEmpty() || req.str("notice").length() < 10 || req.str("logo").isEmpty() || req.str("banner").isEmpty()
                || (edit ? level(g.get("id"), uid) != 1 : owned(uid) != null)) return reply.fail(0, "操作失败");
        if (!db.rows("guilds", o -> o.getString("title").equals(req.str("title")) && o != g).isEmpty()) return reply.fail(2, "圈子名称已经存在");
        for (String key : "title notice logo banner spokesman gameids".split(" ")) g.put(key, req.str(key));
        if (!edit) {
            g.put("userid", Integer.valueOf(uid));
            g.put("level", 5);
            g.put("review", 0);
            g.put("recommend", 0);
            g.put("createdate", State.now());
            db.insert("guilds", g);
            JSONObject m = new JSONObject();
            m.put("guildid", g.get("id"));
            m.put("userid", Integer.valueOf(uid));
            m.put("level", 1);
            m.put("speakstatus", 0);
            m.put("createdate", State.now());
            db.table("members").add(m);
        }
        return reply;
    }

    /** 1 joined (the newbie task may pay), 9 already in five circles, 0 refused. */
    static Object join(StandInServer.Req req) {
        String uid = req.str("userid");
        JSONObject g = db.find("guilds", "id", req.str("guildid"));
        StandInServer.Reply reply = new StandInServer.Reply();
        if (Api.user(uid) == null || g == null || member(g.get("id"), uid) != null) return reply.fail(0, "加入失败");
        if (db.rows("members", m -> m.getString("userid").equals(uid)).size() >= 5) return reply.fail(9, "最多加入5个圈子");
        JSONObject m = new JSONObject();
        m.put("guildid", g.get("id"));
        m.put("userid", Integer.valueOf(uid));
        m.put("level", 3);
        m.put("speakstatus", 0);
        m.put("createdate", State.now());
        db.table("members").add(m);
        reply.recordcount = Api.act(uid, "joinguild", 0);
        return reply;
    }

    /** 1 left, 2 the owner must hand the circle on first, 0 not a member. */
    static Object quit(StandInServer.Req req) {
        JSONObject m = member(req.str("id"), req.str("userid"));
        if (m == null) return new StandInServer.Reply().fail(0, "退出失败");
        if (m.getIntValue("level") == 1) return new StandInServer.Reply().fail(2, "圈主不能退出");
        db.table("members").remove(m);
        return new StandInServer.Reply();
    }

    static Object favorite(StandInServer.Req req, boolean on) {
        String uid = req.str("userid");
        List<JSONObject> favs = db.rows("guildfavs", f -> f.getString("guildid").equals(req.str("id")) && f.getString("userid").equals(uid));
        if (on == !favs.isEmpty() || on && (Api.user(uid) == null || db.find("guilds", "id", req.str("id")) == null)) {
            return new StandInServer.Reply().fail(0, "操作失败");
        }
        if (on) {
            JSONObject f = new JSONObject();
            f.put("guildid", Integer.valueOf(req.str("id")));
            f.put("userid", Integer.valueOf(uid));
            db.table("guildfavs").add(f);
        } else {
            db.table("guildfavs").removeAll(favs);
        }
        return new StandInServer.Reply();
    }

    static Object myFavorites(StandInServer.Req req) {
        String uid = req.str("userid");
        return Api.list(circles(db.rows("guildfavs", f -> f.getString("userid").equals(uid)).stream()
                .map(f -> db.find("guilds", "id", f.get("guildid"))).collect(Collectors.toList()), uid), req);
    }

    /** The members by role; userlevel is the viewer's role, status whether the viewer follows the member. */
    static Object memberList(StandInServer.Req req) {
        String uid = req.str("userid"), gid = req.str("guildid");
        int viewer = level(gid, uid);
        List<JSONObject> rows = members(gid);
        rows.sort(Comparator.comparing((JSONObject m) -> m.getIntValue("level")).thenComparing(m -> m.getString("createdate")));
        rows.replaceAll(m -> {
            JSONObject out = who(m.get("userid"));
            out.putAll(Api.pick(m, "level speakstatus"));
            out.put("userlevel", viewer);
            out.put("status", ProfileApi.follows(uid, m.getString("userid")) ? 1 : 0);
            return out;
        });
        return Api.list(rows, req);
    }

    static void log(String gid, String uid, String what, String otherid) {
        JSONObject l = new JSONObject();
        l.put("guildid", Integer.valueOf(gid));
        l.put("content", name(uid) + " 将 " + name(otherid) + " " + what);
        l.put("createdate", State.now());
        db.table("guildlogs").add(l);
    }

    static String name(String uid) {
        JSONObject u = Api.user(uid);
        String phone = u.getString("phone");
        return !AccountApi.isEmpty(u.getString("nickname")) ? u.getString("nickname")
                : !AccountApi.isEmpty(phone) ? phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2") : u.getString("username");
    }

    /**
     * type 1 promotes (member to sub-owner; sub-owner to owner, the owner then becoming sub-owner), -1 demotes a sub-owner;
     * only the owner may. 1 done, -1 the member owns another circle, 0 refused.
     */
    static Object promoteDemote(StandInServer.Req req) {
        String uid = req.str("userid"), gid = req.str("guildid"), other = req.str("otherid");
        JSONObject me = member(gid, uid), m = member(gid, other);
        StandInServer.Reply reply = new StandInServer.Reply();
        if (me == null || m == null || me.getIntValue("level") != 1 || m == me) return reply.fail(0, "操作失败");
        int to = m.getIntValue("level") - req.num("type");
        if (to < 1 || to > 3) return reply.fail(0, "操作失败");
        if (to == 1) {
            if (owned(other) != null) return reply.fail(-1, "该成员已经是一个圈子的圈主");
            me.put("level", 2);
        }
        m.put("level", to);
        log(gid, uid, to == 1 ? "提拔为圈主" : to == 2 && req.num("type") == 1 ? "提拔为小圈主" : "降职为成员", other);
        return reply;
    }

    /** type 1 mutes, 0 unmutes a member of a lower role. */
    static Object ban(StandInServer.Req req) {
        String uid = req.str("userid"), gid = req.str("guildid"), other = req.str("otherid");
        JSONObject me = member(gid, uid), m = member(gid, other);
        if (me == null || m == null || me.getIntValue("level") > 2 || me.getIntValue("level") >= m.getIntValue("level")) {
            return new StandInServer.Reply().fail(0, "操作失败");
        }
        m.put("speakstatus", req.num("type") == 1 ? 1 : 0);
        log(gid, uid, req.num("type") == 1 ? "禁言" : "解除禁言", other);
        return new StandInServer.Reply();
    }

    /** The circle's album: the pairs of spokesman (picture;thumbnail;...). */
    static Object pictures(StandInServer.Req req) {
        JSONObject g = db.find("guilds", "id", req.str("guildid"));
        StandInServer.Reply reply = new StandInServer.Reply();
        String[] urls = g == null || AccountApi.isEmpty(g.getString("spokesman")) ? new String[0] : g.getString("spokesman").split(";");
        for (int i = 0; i + 1 < urls.length; i += 2) {
            JSONObject p = new JSONObject();
            p.put("shotsrcurl", urls[i]);
            p.put("shoturl", urls[i + 1]);
            reply.data(p);
        }
        return reply;
    }

    /** type 3: the posts of circle id; else the replies to activity or notice id (types 0, 2, 4, 5). */
    static Object commentList(StandInServer.Req req) {
        boolean circle = req.num("type") == 3;
        return CommentApi.feed(c -> c.getString("linkid").equals(req.str("id"))
                && (circle ? c.getIntValue("type") == 3 : c.getIntValue("type") != 1 && c.getIntValue("type") != 3), req);
    }

    /** A circle post or a reply to an activity; picimg is the upload's "src;thumb;..." list. A post muted in the circle is -998. */
    static Object addComment(StandInServer.Req req) {
        String uid = req.str("userid");
        JSONObject u = Api.user(uid), m = member(req.str("id"), uid);
        StandInServer.Reply reply = new StandInServer.Reply();
        if (u == null || req.str("content").trim().isEmpty()) return reply.fail(0, "提交失败");
        if (CommentApi.banned(u) != 0) return reply.fail(CommentApi.banned(u), "");
        if (req.num("type") == 3 && m != null && m.getIntValue("speakstatus") == 1) return reply.fail(-998, "");
        JSONObject c = new JSONObject();
        c.put("type", req.num("type"));
        c.put("linkid", req.num("id"));
        c.put("userid", u.get("userid"));
        c.put("content", req.str("content"));
        c.put("singlescore", 0);
        c.put("isjinghua", 0);
        c.put("createdate", State.now());
        String[] pics = req.str("picimg").isEmpty() ? new String[0] : req.str("picimg").split(";");
        for (int i = 0; i + 1 < pics.length && i < 6; i += 2) {
            c.put("picimgsrc" + (i / 2 + 1), pics[i]);
            c.put("picimg" + (i / 2 + 1), pics[i + 1]);
        }
        db.insert("comments", c);
        return reply;
    }

    /** "永久有效" without dates, "已过期" past the end, else the dates. */
    static String validity(JSONObject a) {
        if (UNSET.equals(a.getString("enddate"))) return "永久有效";
        if (Api.minutesFromNow(a.getString("enddate")) < 0) return "已过期";
        return a.getString("begindate").substring(0, 10) + " 至 " + a.getString("enddate").substring(0, 10);
    }

    static String gameLogo(Object gameid) {
        JSONObject g = db.find("games", "id", gameid);
        return g == null ? "" : g.getString("logo");
    }

    /** Activities and notices, pinned first, latest first. */
    static Object activities(StandInServer.Req req, Predicate<JSONObject> filter) {
        List<JSONObject> rows = FindApi.latest(db.rows("activities", filter));
        rows.sort(Comparator.comparing(a -> -a.getIntValue("istop")));
        rows.replaceAll(a -> {
            JSONObject out = Api.pick(a, "id type title istop banner");
            out.put("logo", gameLogo(a.get("gameid")));
            out.put("validitydate", validity(a));
            out.put("commentcount", db.rows("comments", c -> c.getString("linkid").equals(a.getString("id")) && c.getIntValue("type") != 1 && c.getIntValue("type") != 3).size());
            out.put("viewstate", Api.isNew(a.getString("createdate")) ? 1 : 0);
            return out;
        });
        return Api.list(rows, req);
    }

    /** An activity or notice; official ones (createbyid 0) are signed by the staff. */
    static Object activityInfo(StandInServer.Req req) {
        JSONObject a = db.find("activities", "id", req.str("id"));
        if (a == null) return new StandInServer.Reply();
        JSONObject out = Api.pick(a, "id type title banner content createdate istop gameid guildid createbyid");
        JSONObject u = Api.user(a.getString("createbyid"));
        out.put("createby", u == null ? "官方" : name(a.getString("createbyid")));
        out.put("head", u == null ? "" : u.getString("head"));
        out.put("validitydate", validity(a));
        return new StandInServer.Reply().data(out);
    }

    static Object editInfo(StandInServer.Req req) {
        JSONObject a = db.find("activities", "id", req.str("id"));
        if (a == null) return new StandInServer.Reply();
        JSONObject out = Api.pick(a, "id title content begindate enddate gameid");
        out.put("logo", gameLogo(a.get("gameid")));
        return new StandInServer.Reply().data(out);
    }

    /** Adds (with no id) or edits an activity of the circle the user owns: 1 done, 3 no such activity, 0 refused. */
    static Object saveActivity(StandInServer.Req req, boolean edit) {
        JSONObject a = edit ? db.find("activities", "id", req.str("id")) : new JSONObject();
        StandInServer.Reply reply = new StandInServer.Reply();
        if (a == null) return reply.fail(3, "该活动不存在");
        String begin = req.str("begindate"), end = req.str("enddate");
        if (level(edit ? a.get("guildid") : req.str("guildid"), req.str("userid")) != 1 || req.str("title").isEmpty() || req.str("content").isEmpty()
                || begin.isEmpty() != end.isEmpty() || begin.compareTo(end) > 0) return reply.fail(0, "操作失败");
        a.put("title", req.str("title"));
        a.put("content", req.str("content"));
        a.put("gameid", req.num("gameid"));
        a.put("begindate", begin.isEmpty() ? UNSET : begin);
        a.put("enddate", end.isEmpty() ? UNSET : end);
        if (!edit) {
            a.put("type", 2);
            a.put("banner", "");
            a.put("guildid", req.num("guildid"));
            a.put("createbyid", Integer.valueOf(req.str("userid")));
            a.put("istop", 0);
            a.put("createdate", State.now());
            db.insert("activities", a);
        }
        return reply;
    }

    static Object deleteActivity(StandInServer.Req req) {
        JSONObject a = db.find("activities", "id", req.str("id"));
        if (a == null || level(a.get("guildid"), req.str("userid")) != 1) return new StandInServer.Reply().fail(0, "删除失败");
        db.table("activities").remove(a);
        return new StandInServer.Reply();
    }

    /** The value a user ranks by on board type 1 (reviews), 2 (followers), 3 (fumi), 4 (downloads). */
    static int rankValue(int type, String uid) {
        switch (type) {
            case 1:
                return db.rows("comments", c -> c.getString("userid").equals(uid) && c.getIntValue("type") == 1).size();
            case 2:
                return db.rows("follows", f -> f.getString("otherid").equals(uid)).size();
            case 3:
                return Api.fumi(uid);
            default:
                return Api.count(uid, "download", false);
        }
    }

    /** The ranking, the viewer's own row (with its position) put first. */
    static Object board(StandInServer.Req req) {
        String viewer = req.str("userid");
        List<JSONObject> rows = db.rows("users", u -> true).stream().map(u -> {
            JSONObject out = who(u.get("userid"));
            out.put("coverimg", u.getString("coverimg"));
            out.put("val", rankValue(req.num("type"), u.getString("userid")));
            out.put("status", ProfileApi.follows(viewer, u.getString("userid")) ? 1 : 0);
            return out;
        }).sorted(Comparator.comparing(o -> -o.getIntValue("val"))).collect(Collectors.toList());
        for (int i = 0; i < rows.size(); i++) rows.get(i).put("position", i + 1);
        rows.stream().filter(r -> r.getString("userid").equals(viewer)).findFirst().ifPresent(me -> rows.add(0, me));
        return Api.list(rows, req);
    }

    /** Another user's page as the viewer (otherid) sees it: the circle (owned first, else the first joined), counts, followed. */
    static Object userHome(StandInServer.Req req) {
        String uid = req.str("userid");
        JSONObject u = Api.user(uid);
        if (u == null) return new StandInServer.Reply();
        JSONObject out = who(u.get("userid"));
        out.put("coverimg", u.getString("coverimg"));
        JSONObject m = db.rows("members", r -> r.getString("userid").equals(uid)).stream()
                .min(Comparator.comparing((JSONObject r) -> r.getIntValue("level")).thenComparing(r -> r.getString("createdate"))).orElse(null);
        JSONObject g = m == null ? null : db.find("guilds", "id", m.get("guildid"));
        if (g != null) {
            out.put("guildid", g.get("id"));
            out.put("guildname", g.get("title"));
            out.put("review", g.get("review"));
        }
        out.put("commentscount", db.rows("comments", c -> c.getString("userid").equals(uid)).size());
        out.put("shitscount", db.rows("shits", c -> c.getString("userid").equals(uid)).size());
        out.put("fstatus", ProfileApi.follows(req.str("otherid"), uid) ? 1 : 0);
        return new StandInServer.Reply().data(out);
    }

    /** Follows (or unfollows) otherid: 1 done, 0 refused (oneself, unknown user, no change). */
    static Object follow(StandInServer.Req req, boolean on) {
        String uid = req.str("userid"), other = req.str("otherid");
        if (Api.user(uid) == null || Api.user(other) == null || uid.equals(other) || on == ProfileApi.follows(uid, other)) {
            return new StandInServer.Reply().fail(0, "操作失败");
        }
        if (on) {
            JSONObject f = new JSONObject();
            f.put("userid", Integer.valueOf(uid));
            f.put("otherid", Integer.valueOf(other));
            db.table("follows").add(f);
        } else {
            db.table("follows").removeIf(o -> ((JSONObject) o).getString("userid").equals(uid) && ((JSONObject) o).getString("otherid").equals(other));
        }
        return new StandInServer.Reply();
    }
}
