// Stand-in server (see StandInServer): registers the handlers of each group and holds what they share.
package server;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Api {

    static State db;

    static void register(StandInServer s) {
        db = s.state;
        for (Object o : db.table("users")) avatar(((JSONObject) o).getString("userid"));
        AccountApi.register(s);
        BadgeApi.register(s);
        FindApi.register(s);
        GameApi.register(s);
        DownloadApi.register(s);
        CommentApi.register(s);
        GuildApi.register(s);
        WelfareApi.register(s);
        ProfileApi.register(s);
    }

    /** The avatar pictures of a user, at the URLs the app builds from the user id. */
    static void avatar(String userid) {
        for (String size : new String[]{"small", "medium"}) {
            db.putFile("avatar/" + userid + "_" + size + ".jpg", State.image(userid + size, size.equals("small") ? 60 : 120));
        }
    }

    /** A copy of the row with only the given keys (those it has). */
    static JSONObject pick(JSONObject row, String keys) {
        JSONObject out = new JSONObject();
        for (String key : keys.split(" ")) {
            if (row.containsKey(key)) out.put(key, row.get(key));
        }
        return out;
    }

    /** The ids of a "1;2;3" list; none when it is empty. */
    static List<String> ids(String list) {
        return list == null || list.isEmpty() ? new ArrayList<>() : Arrays.asList(list.split(";"));
    }

    /** One page of the rows; recordcount is the number of all rows. */
    static StandInServer.Reply list(List<JSONObject> rows, StandInServer.Req req) {
        StandInServer.Reply reply = new StandInServer.Reply();
        reply.recordcount = rows.size();
        reply.data.addAll(State.page(rows, req));
        return reply;
    }

    /** Not processed: code 0 (1 when done) and the reason; the app shows its failure toast. */
    static StandInServer.Reply refuse(String message) {
        StandInServer.Reply reply = new StandInServer.Reply().fail(0, message);
        reply.code = 0;
        return reply;
    }

    static JSONObject user(String userid) {
        return userid.isEmpty() ? null : db.find("users", "userid", userid);
    }

    static int cfg(String key) {
        return db.table("config").getJSONObject(0).getIntValue(key);
    }

    /** The user's fumi balance: the sum of the user's ledger. */
    static int fumi(Object userid) {
        int sum = 0;
        for (JSONObject t : db.rows("trades", t -> t.getString("userid").equals(String.valueOf(userid)))) {
            sum += t.getIntValue("money");
        }
        return sum;
    }

    /** Writes money (+ gained, - spent) to the user's ledger; returns the ledger row. */
    static JSONObject grant(Object userid, int money, String note) {
        JSONObject t = new JSONObject();
        t.put("userid", Integer.valueOf(String.valueOf(userid)));
        t.put("money", money);
        t.put("note", note);
        t.put("createdate", State.now());
        db.table("trades").add(t);
        return t;
    }

    /** Records the user's action; each task the action turns done pays its fumi once (a daily task once a day): returns what it paid. */
    static int act(String userid, String action, Object linkid) {
        JSONObject a = new JSONObject();
        a.put("userid", Integer.valueOf(userid));
        a.put("action", action);
        a.put("linkid", linkid);
        a.put("createdate", State.now());
        db.table("actions").add(a);
        int paid = 0;
        for (JSONObject t : db.rows("tasks", t -> t.getString("action").equals(action))) {
            boolean daily = t.getIntValue("type") == 1;
            if (count(userid, action, daily) >= t.getIntValue("times") && db.rows("trades", r -> r.getString("userid").equals(userid)
                    && t.getString("note").equals(r.getString("note")) && (!daily || isToday(r.getString("createdate")))).isEmpty()) {
                paid += grant(userid, t.getIntValue("money"), t.getString("note")).getIntValue("money");
            }
        }
        return paid;
    }

    /** How often the user did the action (sign, comment, like, download...), today only or ever. */
    static int count(String userid, String action, boolean today) {
        return db.rows("actions", a -> a.getString("userid").equals(userid) && a.getString("action").equals(action)
                && (!today || isToday(a.getString("createdate")))).size();
    }

    static boolean isToday(String date) {
        return date != null && date.startsWith(State.now().substring(0, 10));
    }

    /** Created within the last few days (config newdays): what the app marks as new. */
    static boolean isNew(String date) {
        return date != null && minutesFromNow(date) > -cfg("newdays") * 24 * 60;
    }

    /** Minutes from now to the date (negative when it is past). */
    static long minutesFromNow(String date) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return (f.parse(date).getTime() - f.parse(State.now()).getTime()) / 60000;
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }
}
