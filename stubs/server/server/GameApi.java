// Stand-in server (see StandInServer): games, rankings, albums, news, search.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.Api.db;
import static server.Api.ids;

class GameApi {

    static void register(StandInServer s) {
        s.route("/game/gamedetail", GameApi::gameDetail);
        s.route("/game/getgamebyid", req -> reply(db.find("games", "id", req.num("id")), FindApi::game));
        s.route("/game/gameother", GameApi::gameOther);
        s.route("/game/gameshouurl", req -> Api.list(pickAll(db.rows("shots", r -> r.getIntValue("gameid") == req.num("gameid")), "shoturl shotsrcurl"), req));
        s.route("/game/gameeditor", req -> Api.list(pickAll(db.rows("editorreviews", r -> r.getIntValue("gameid") == req.num("gameid")), "content singlescore createdate nickname head"), req));
        s.route("/game/favoritegame", req -> favorite(req, true));
        s.route("/game/cancelfavoritegame", req -> favorite(req, false));
        s.route("/game/share", GameApi::share);
        s.route("/account/myfavorite", GameApi::myFavorite);
        s.route("/gametype/gamelist", req -> Api.list(sorted(db.rows("games", g -> ids(g.getString("typeids")).contains(req.str("gametypeid"))), req.num("type")), req));
        s.route("/board/rankitemlist", GameApi::ranking);
        s.route("/subject/subjectinfo", GameApi::subjectInfo);
        s.route("/subject/gamelist", GameApi::subjectGames);
        s.route("/news/hotnewsinfo", GameApi::headline);
        s.route("/news/newsinfo", req -> reply(db.find("news", "id", req.num("newsid")), n -> Api.pick(n, "id title bannerurl head modifyby source createdate note gameid")));
        s.route("/news/searchkeylist", req -> {
            List<JSONObject> keys = db.rows("searchkeys", k -> true);
            keys.sort(Comparator.comparing(k -> -k.getIntValue("count")));
            return Api.list(pickAll(keys, "searchname"), req);
        });
        s.route("/news/searchlist", GameApi::search);
    }

    interface Row {
        JSONObject of(JSONObject row);
    }

    /** One row, or no data when it is not found. */
    static StandInServer.Reply reply(JSONObject row, Row out) {
        return row == null ? new StandInServer.Reply() : new StandInServer.Reply().data(out.of(row));
    }

    static List<JSONObject> pickAll(List<JSONObject> rows, String keys) {
        rows.replaceAll(r -> Api.pick(r, keys));
        return rows;
    }

    /** type 1: most downloaded first, else latest first; as the download lists read them. */
    static List<JSONObject> sorted(List<JSONObject> games, int type) {
        FindApi.latest(games);
        if (type == 1) games.sort(Comparator.comparing(g -> -g.getIntValue("downloadcount")));
        games.replaceAll(FindApi::game);
        return games;
    }

    static boolean followed(String userid, Object gameid) {
        return !db.rows("favgames", f -> f.getString("userid").equals(userid) && f.getString("gameid").equals(String.valueOf(gameid))).isEmpty();
    }

    /** The game's page: its size in MB (shown as "NM"), whether the user follows it. */
    static Object gameDetail(StandInServer.Req req) {
        return reply(db.find("games", "id", req.num("gameid")), g -> {
            JSONObject out = Api.pick(g, "id gamename subtitle score logo coverurl gamenote downloadcount url pkg version source docno modifydate");
            out.put("isfavorite", followed(req.str("userid"), g.get("id")) ? 1 : 0);
            out.put("favoritecount", db.rows("favgames", f -> f.getString("gameid").equals(g.getString("id"))).size());
            out.put("size", (g.getLongValue("size") + 1048575) / 1048576);
            return out;
        });
    }

    /** Categories and the albums (by their bold title) the game is in. */
    static Object gameOther(StandInServer.Req req) {
        return reply(db.find("games", "id", req.num("gameid")), g -> {
            JSONObject out = Api.pick(g, "id version environment developer source docno");
            List<String> types = new ArrayList<>(), albums = new ArrayList<>();
            for (String t : ids(g.getString("typeids"))) types.add(db.find("gametypes", "id", t).getString("typename"));
            for (JSONObject s : db.rows("subjects", s -> ids(s.getString("gameids")).contains(g.getString("id")))) {
                Matcher m = Pattern.compile("<b>(.*?)</b>").matcher(s.getString("note"));
                if (m.find()) albums.add(m.group(1));
            }
            out.put("gametypes", String.join(" ", types));
            out.put("subjects", String.join(" ", albums));
            out.put("modifydate", g.getString("modifydate").substring(0, 10));
            return out;
        });
    }

    static Object favorite(StandInServer.Req req, boolean follow) {
        String uid = req.str("userid");
        JSONObject game = db.find("games", "id", req.num("gameid"));
        StandInServer.Reply reply = new StandInServer.Reply();
        if (Api.user(uid) == null || game == null || followed(uid, game.get("id")) == follow) return reply.fail(0, follow ? "关注失败" : "取消关注失败");
        if (follow) {
            JSONObject f = new JSONObject();
            f.put("userid", Integer.valueOf(uid));
            f.put("gameid", game.get("id"));
            db.table("favgames").add(f);
        } else {
            db.table("favgames").removeIf(o -> ((JSONObject) o).getString("userid").equals(uid) && ((JSONObject) o).getString("gameid").equals(game.getString("id")));
        }
        return reply;
    }

    /** Counts a share of the user. */
    static Object share(StandInServer.Req req) {
        if (Api.user(req.str("userid")) == null) return new StandInServer.Reply().fail(0, "用户不存在");
        Api.act(req.str("userid"), "share", 0);
        return new StandInServer.Reply();
    }

    /** The user's followed games, the last followed first. */
    static Object myFavorite(StandInServer.Req req) {
        List<JSONObject> games = new ArrayList<>();
        for (JSONObject f : db.rows("favgames", f -> f.getString("userid").equals(req.str("userid")))) {
            games.add(0, FindApi.game(db.find("games", "id", f.get("gameid"))));
        }
        return Api.list(games, req);
    }

    /** type 1 hot (reviews and tucaos), 2 best and 3 worst scored, 4 most downloaded; at most 99 rows.
     *  Each row's score carries the figure its ranking shows: 1 the reviews and tucaos, 4 the downloads. */
    static Object ranking(StandInServer.Req req) {
        int type = req.num("type");
        List<JSONObject> games = db.rows("games", g -> true);
        games.sort(Comparator.comparing(g -> -g.getIntValue("downloadcount")));
        games.replaceAll(g -> {
            JSONObject out = FindApi.game(g);
            if (type == 1) out.put("score", heat(g));
            if (type == 4) out.put("score", g.getIntValue("downloadcount"));
            return out;
        });
        if (type >= 1 && type <= 3) games.sort(Comparator.comparing(g -> (type == 3 ? 1 : -1) * g.getFloatValue("score")));
        return Api.list(new ArrayList<>(games.subList(0, Math.min(99, games.size()))), req);
    }

    static int heat(JSONObject g) {
        String id = g.getString("id");
        return FindApi.tucaos(1, g) + db.rows("comments", c -> c.getIntValue("type") == 1 && c.getString("linkid").equals(id)).size();
    }

    static Object subjectInfo(StandInServer.Req req) {
        return reply(db.find("subjects", "id", req.num("subjectid")), s -> {
            JSONObject out = Api.pick(s, "id img head username createdate note");
            out.put("shitcount", FindApi.tucaos(3, s));
            return out;
        });
    }

    /** The album's games in its order. */
    static Object subjectGames(StandInServer.Req req) {
        JSONObject s = db.find("subjects", "id", req.num("subjectid"));
        List<JSONObject> games = new ArrayList<>();
        for (String id : ids(s == null ? null : s.getString("gameids"))) {
            JSONObject g = db.find("games", "id", id);
            if (g != null) games.add(FindApi.game(g));
        }
        return Api.list(games, req);
    }

    /** The latest news that has headline pictures. */
    static Object headline(StandInServer.Req req) {
        List<JSONObject> news = FindApi.latest(db.rows("news", n -> !AccountApi.isEmpty(n.getString("headline"))));
        return reply(news.isEmpty() ? null : news.get(0), n -> {
            JSONObject out = Api.pick(n, "id title newstype");
            out.put("bannerurl", n.getString("headline"));
            return out;
        });
    }

    /** typeid 1 games, 2 gift bags, 3 news, 4 circles whose name holds the key. */
    static Object search(StandInServer.Req req) {
        String key = req.str("searchkey").trim().toLowerCase();
        int type = req.num("typeid");
        String[] table = {"", "games", "giftbags", "news", "guilds"}, name = {"", "gamename", "title", "title", "title"};
        List<JSONObject> out = new ArrayList<>();
        if (key.isEmpty() || type < 1 || type > 4) return Api.list(out, req);
        for (JSONObject r : FindApi.latest(db.rows(table[type], r -> r.getString(name[type]).toLowerCase().contains(key)))) {
            JSONObject e = new JSONObject();
            String id = r.getString("id");
            e.put("id", r.get("id"));
            e.put("typeid", type);
            e.put("linkname", r.getString(name[type]));
            if (type == 1) {
                e.put("linkpicurl", r.getString("logo"));
                e.put("gamescore", r.get("score"));
            } else if (type == 2) {
                int total = r.getString("codes").split(";").length;
                e.put("linkpicurl", db.find("games", "id", r.get("gameid")).getString("logo"));
                e.put("linkcontent", r.getString("content"));
                e.put("giftbalance", r.get("giftbalance"));
                e.put("linkcount", total);
                e.put("remaincount", total - db.rows("giftclaims", c -> c.getString("giftbagid").equals(id)).size());
            } else if (type == 3) {
                e.put("linkpicurl", r.getString("bannerurl"));
                e.put("types", r.get("newstype"));
                e.put("shitsnum", FindApi.tucaos(2, r));
            } else {
                e.put("linkpicurl", r.getString("logo"));
                e.put("linkcontent", r.getString("notice"));
                e.put("linkcount", db.rows("members", m -> m.getString("guildid").equals(id)).size());
                e.put("remaincount", db.rows("comments", c -> c.getIntValue("type") == 3 && c.getString("linkid").equals(id)).size());
            }
            out.add(e);
        }
        return Api.list(out, req);
    }
}
