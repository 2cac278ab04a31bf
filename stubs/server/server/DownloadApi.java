// Stand-in server (see StandInServer): game downloads and starts, download rewards.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import static server.Api.db;

class DownloadApi {

    static void register(StandInServer s) {
        s.route("/game/downloadgame", DownloadApi::downloadGame);
        s.route("/game/startgame", DownloadApi::startGame);
        s.route("/game/downrewardlist", DownloadApi::downRewardList);
    }

    /** A game installed: counted and recorded; its download fumi (downmoney) is granted on the user's first download of it. */
    static Object downloadGame(StandInServer.Req req) {
        StandInServer.Reply reply = new StandInServer.Reply();
        String uid = req.str("userid");
        JSONObject game = db.find("games", "id", req.num("gameid"));
        if (Api.user(uid) == null || game == null) return reply.fail(0, "参数错误");
        boolean first = !downloaded(uid, game);
        Api.act(uid, "download", game.get("id"));
        game.put("downloadcount", game.getIntValue("downloadcount") + 1);
        if (first && game.getIntValue("downmoney") > 0) {
            reply.recordcount = Api.grant(uid, game.getIntValue("downmoney"), "下载" + game.getString("gamename")).getIntValue("money");
        }
        reply.issuccess = reply.recordcount > 0 ? 1 : 0;
        return reply;
    }

    /** A game launched: recorded; no fumi for it. */
    static Object startGame(StandInServer.Req req) {
        StandInServer.Reply reply = new StandInServer.Reply();
        JSONObject game = db.find("games", "id", req.num("gameid"));
        if (Api.user(req.str("userid")) == null || game == null) return reply.fail(0, "参数错误");
        Api.act(req.str("userid"), "start", game.get("id"));
        reply.issuccess = 0;
        return reply;
    }

    /** The games with a download reward; rewardmoney is what the user got for one, viewstate 1 while it is still to get. */
    static Object downRewardList(StandInServer.Req req) {
        String uid = req.str("userid");
        List<JSONObject> games = FindApi.latest(db.rows("games", g -> g.getIntValue("downmoney") > 0));
        games.replaceAll(g -> {
            JSONObject out = FindApi.game(g);
            boolean got = downloaded(uid, g);
            out.put("rewardmoney", got ? g.getIntValue("downmoney") : 0);
            out.put("viewstate", got ? 0 : 1);
            return out;
        });
        return Api.list(games, req);
    }

    static boolean downloaded(String uid, JSONObject game) {
        return !db.rows("actions", a -> a.getString("userid").equals(uid) && a.getString("action").equals("download")
                && a.getString("linkid").equals(game.getString("id"))).isEmpty();
    }
}
