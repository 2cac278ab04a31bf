// Stand-in server (see StandInServer): the discovery home: banners, games, albums, categories, news.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;

import static server.Api.db;

class FindApi {

    static void register(StandInServer s) {
        s.route("/find/banner", FindApi::banner);
        s.route("/game/gamelist", FindApi::gameList);
        s.route("/subject/subjectlist", FindApi::subjectList);
        s.route("/gametype/gametypelist", FindApi::gameTypeList);
        s.route("/news/newslist", FindApi::newsList);
    }

    /** The banners of one place (banner_type 5: the discovery home); each row's banner_type is the kind of its link. */
    static Object banner(StandInServer.Req req) {
        StandInServer.Reply reply = new StandInServer.Reply();
        for (JSONObject b : db.rows("banners", b -> b.getString("place").equals(req.str("banner_type")))) {
            reply.data(Api.pick(b, "id title linkid banner_pic banner_type"));
        }
        return reply;
    }

    /** type 1: hot games (most downloaded first), 2: new games (latest first). */
    static Object gameList(StandInServer.Req req) {
        return Api.list(GameApi.sorted(db.rows("games", g -> true), req.num("type")), req);
    }

    /** A game as the download lists read it. */
    static JSONObject game(JSONObject g) {
        JSONObject out = Api.pick(g, "id gamename intro score logo banner createdate url pkg size downmoney ishot");
        out.put("viewstate", Api.isNew(g.getString("createdate")) ? 1 : 0);
        return out;
    }

    static Object subjectList(StandInServer.Req req) {
        List<JSONObject> albums = latest(db.rows("subjects", s -> true));
        albums.replaceAll(s -> {
            JSONObject out = Api.pick(s, "id img head username createdate");
            out.put("shitcount", tucaos(3, s));
            return out;
        });
        return Api.list(albums, req);
    }

    static Object gameTypeList(StandInServer.Req req) {
        StandInServer.Reply reply = new StandInServer.Reply();
        reply.data.addAll(db.table("gametypes"));
        return reply;
    }

    /** newstype 0: all types; gameid: the news of one game. */
    static Object newsList(StandInServer.Req req) {
        List<JSONObject> news = latest(db.rows("news", n -> (req.num("newstype") == 0 || n.getIntValue("newstype") == req.num("newstype"))
                && (req.num("gameid") == 0 || n.getIntValue("gameid") == req.num("gameid"))));
        news.replaceAll(n -> {
            JSONObject out = Api.pick(n, "id title newstype bannerurl");
            out.put("shitsnum", tucaos(2, n));
            out.put("viewstate", Api.isNew(n.getString("createdate")) ? 1 : 0);
            return out;
        });
        return Api.list(news, req);
    }

    static List<JSONObject> latest(List<JSONObject> rows) {
        rows.sort(Comparator.comparing((JSONObject r) -> r.getString("createdate")).reversed());
        return rows;
    }

    /** The number of tucaos of this type (1 game, 2 news, 3 album, 4 circle) on the row. */
    static int tucaos(int type, JSONObject row) {
        return db.rows("shits", t -> t.getIntValue("type") == type && t.getString("linkid").equals(row.getString("id"))).size();
    }
}
