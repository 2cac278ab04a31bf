// Stand-in server (see StandInServer): the red dots and counts of the main screen's avatar and tabs.
package server;

import com.alibaba.fastjson.JSONObject;

import static server.Api.db;

class BadgeApi {

    static void register(StandInServer s) {
        s.route("/account/getmyselfview", BadgeApi::myselfView);
        s.route("/activity/getactivityview", BadgeApi::activityView);
        s.route("/board/getboardview", BadgeApi::boardView);
    }

    /** Unread user and system messages, orders with news. */
    static Object myselfView(StandInServer.Req req) {
        String uid = req.str("userid");
        if (Api.user(uid) == null) return new StandInServer.Reply();
        JSONObject out = new JSONObject();
        for (int box = 0; box < 2; box++) {
            int b = box;
            out.put(box == 0 ? "userreplyview" : "sysreplyview", db.rows("messages", m -> m.getString("touserid").equals(uid)
                    && m.getIntValue("box") == b && m.getIntValue("isread") == 0).isEmpty() ? 0 : 1);
        }
        out.put("orderview", db.rows("orders", o -> o.getString("userid").equals(uid) && o.getIntValue("viewstate") == 1).isEmpty() ? 0 : 1);
        return new StandInServer.Reply().data(out);
    }

    /** The welfare tab's counts and dots; issuccess 1 when a circle the user is in has a new activity (circle tab dot). */
    static Object activityView(StandInServer.Req req) {
        String uid = req.str("userid");
        boolean in = Api.user(uid) != null;
        int[] done = new int[3], sum = new int[3];
        for (Object o : db.table("tasks")) {
            JSONObject t = (JSONObject) o;
            int type = t.getIntValue("type");
            sum[type]++;
            if (Api.count(uid, t.getString("action"), type == 1) >= t.getIntValue("times")) done[type]++;
        }
        int step = 0, stepSum = 0, claimable = 0;
        for (Object o : db.table("steps")) {
            JSONObject a = (JSONObject) o;
            String[] times = a.getString("times").split(";");
            int counts = Api.count(uid, a.getString("action"), false), reached = 0;
            for (String t : times) if (counts >= Integer.parseInt(t)) reached++;
            int claimed = WelfareApi.claimed(uid, a);
            step += claimed;
            stepSum += times.length;
            if (reached > claimed) claimable = 1;
        }
        JSONObject e = new JSONObject();
        e.put("taskone", done[1]);
        e.put("taskoneSum", sum[1]);
        e.put("tasktwo", done[2]);
        e.put("tasktwoSum", sum[2]);
        e.put("step", step);
        e.put("stepSum", stepSum);
        e.put("bnftmoney", Api.fumi(uid));
        e.put("signview", in && Api.count(uid, "sign", true) == 0 ? 1 : 0);
        e.put("taskview", in && done[1] + done[2] < sum[1] + sum[2] ? 1 : 0);
        e.put("rewardview", claimable);
        e.put("downrewardview", in && !db.rows("games", g -> g.getIntValue("downmoney") > 0 && db.rows("actions", a -> a.getString("userid").equals(uid)
                && a.getString("action").equals("download") && a.getString("linkid").equals(g.getString("id"))).isEmpty()).isEmpty() ? 1 : 0);
        e.put("freegiftbagview", db.rows("giftbags", g -> g.getIntValue("gifttype") == 1 && Api.isNew(g.getString("createdate"))
                && g.getString("codes").split(";").length > db.rows("giftclaims", c -> c.getString("giftbagid").equals(g.getString("id"))).size()
                && db.rows("giftclaims", c -> c.getString("giftbagid").equals(g.getString("id")) && c.getString("userid").equals(uid)).isEmpty()).isEmpty() ? 0 : 1);
        e.put("realproductview", db.rows("products", p -> p.getIntValue("type") == 1 && Api.isNew(p.getString("createdate"))).isEmpty() ? 0 : 1);
        int dots = 0;
        for (String key : "signview taskview rewardview downrewardview freegiftbagview realproductview".split(" ")) dots |= e.getIntValue(key);
        e.put("welfareview", dots);
        StandInServer.Reply reply = new StandInServer.Reply().data(e);
        reply.issuccess = db.rows("activities", a -> Api.isNew(a.getString("createdate")) && !db.rows("members", m -> m.getString("userid").equals(uid)
                && m.getString("guildid").equals(a.getString("guildid"))).isEmpty()).isEmpty() ? 0 : 1;
        return reply;
    }

    /** issuccess 1 when the tea house (activities outside the circles) has a new one. */
    static Object boardView(StandInServer.Req req) {
        StandInServer.Reply reply = new StandInServer.Reply();
        reply.issuccess = db.rows("activities", a -> a.getIntValue("guildid") == 0 && Api.isNew(a.getString("createdate"))).isEmpty() ? 0 : 1;
        return reply;
    }
}
