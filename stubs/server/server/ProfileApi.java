// Stand-in server (see StandInServer): the profile, messages, favourites, profile editing, settings.
package server;

import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import static server.Api.db;
import static server.Api.refuse;

class ProfileApi {

    static void register(StandInServer s) {
        s.route("/account/myhome", ProfileApi::myHome);
        s.route("/account/mycommentreply", ProfileApi::messages);
        s.route("/account/deletemessage", ProfileApi::deleteMessages);
        s.route("/account/favoriteuserlist", ProfileApi::followed);
        s.route("/profile/resetinfo", ProfileApi::resetInfo);
        s.route("/account/editnickname", ProfileApi::editNickname);
        s.route("/account/editgender", ProfileApi::editGender);
        s.route("/bind/bindphone", ProfileApi::bindPhone);
        s.route("/account/bindmobilephone", ProfileApi::bindMobilePhone);
        s.route("/profile/resethead", ProfileApi::resetHead);
        s.route("/account/edithead", ProfileApi::editHead);
        s.route("/account/editcoverimg", ProfileApi::editCover);
        s.route("/account/about", req -> new StandInServer.Reply().data(Api.pick(db.table("about").getJSONObject(0), "qq qqgroup url qrcode")));
    }

    /** The user's page: cover, invite code, the circle (owned first, else the first joined) and the counts of the rows. */
    static Object myHome(StandInServer.Req req) {
        String uid = req.str("userid");
        JSONObject u = Api.user(uid);
        if (u == null) return new StandInServer.Reply();
        JSONObject out = Api.pick(u, "userid username nickname head coverimg invitecode");
        out.put("mobilephone", u.getString("phone"));
        JSONObject member = mine("members", uid).stream().min(Comparator.comparing((JSONObject m) -> m.getIntValue("level"))
                .thenComparing(m -> m.getString("createdate"))).orElse(null);
        JSONObject guild = member == null ? null : db.find("guilds", "id", member.get("guildid"));
        if (guild != null) {
            out.put("guildid", guild.get("id"));
            out.put("guildname", guild.get("title"));
            out.put("review", guild.get("review"));
        }
        out.put("commentscount", mine("comments", uid).size());
        out.put("shitscount", mine("shits", uid).size());
        out.put("replycount", db.rows("messages", m -> m.getString("touserid").equals(uid)).size());
        out.put("favoritecount", mine("favgames", uid).size() + mine("guildfavs", uid).size() + mine("follows", uid).size());
        out.put("ordercount", mine("orders", uid).size());
        return new StandInServer.Reply().data(out);
    }

    static List<JSONObject> mine(String table, String uid) {
        return db.rows(table, r -> r.getString("userid").equals(uid));
    }

    /**
     * One page of the user's (type 0) or system (type 1) messages, latest first; the page is marked read. isnormal: the
     * comment replied to is still there; isvalid: the circle (type 2) or activity (type 4) is still there, or for a
     * "followed you" message (type 0 without comment) whether the user follows the sender back.
     */
    static Object messages(StandInServer.Req req) {
        String uid = req.str("userid");
        List<JSONObject> rows = FindApi.latest(db.rows("messages", m -> m.getString("touserid").equals(uid) && m.getIntValue("box") == req.num("type")));
        StandInServer.Reply reply = Api.list(rows, req);
        reply.data.replaceAll(o -> {
            JSONObject m = (JSONObject) o, from = Api.user(m.getString("userid"));
            m.put("isread", 1);
            JSONObject out = Api.pick(m, "type commentsid userid content createdate");
            int type = m.getIntValue("type");
            String link = m.getString("commentsid");
            JSONObject target = type == 2 ? db.find("guilds", "id", link) : type == 4 ? db.find("activities", "id", link) : null;
            out.put("isnormal", db.find("comments", "id", link) == null ? 0 : 1);
            out.put("isvalid", target != null || type == 0 && follows(uid, m.getString("userid")) ? 1 : 0);
            if (from != null) {
                out.putAll(Api.pick(from, "username nickname head"));
                out.put("mobilephone", from.getString("phone"));
            } else {
                out.put("username", target != null ? target.getString("title") : "系统消息");
            }
            return out;
        });
        return reply;
    }

    static boolean follows(String uid, String other) {
        return !db.rows("follows", f -> f.getString("userid").equals(uid) && f.getString("otherid").equals(other)).isEmpty();
    }

    /** Clears the user's messages of one box (type 0 user, 1 system). */
    static Object deleteMessages(StandInServer.Req req) {
        if (Api.user(req.str("userid")) == null) return new StandInServer.Reply().fail(0, "用户不存在");
        db.table("messages").removeIf(o -> ((JSONObject) o).getString("touserid").equals(req.str("userid"))
                && ((JSONObject) o).getIntValue("box") == req.num("type"));
        return new StandInServer.Reply();
    }

    /** The users the user follows; star is the number of each one's followers. */
    static Object followed(StandInServer.Req req) {
        List<JSONObject> rows = mine("follows", req.str("userid"));
        rows.replaceAll(f -> {
            JSONObject u = Api.user(f.getString("otherid")), out = Api.pick(u, "username nickname head");
            out.put("id", u.get("userid"));
            out.put("mobilephone", u.getString("phone"));
            out.put("star", db.rows("follows", g -> g.getString("otherid").equals(u.getString("userid"))).size());
            return out;
        });
        return Api.list(rows, req);
    }

    static JSONObject byToken(StandInServer.Req req) {
        return req.str("token").isEmpty() ? null : db.find("users", "token", req.str("token"));
    }

    /** Passport: sets the nickname or the gender (1 male, 2 female) of the token's user. */
    static Object resetInfo(StandInServer.Req req) {
        JSONObject u = byToken(req);
        if (u == null) return refuse("请重新登录");
        if (req.params.containsKey("nickname")) {
            if (req.str("nickname").trim().isEmpty()) return refuse("昵称不能为空");
            u.put("nickname", req.str("nickname"));
        } else {
            if (req.num("gender") != 1 && req.num("gender") != 2) return refuse("性别不正确");
            u.put("gender", req.num("gender"));
        }
        return new StandInServer.Reply();
    }

    /** App server: the nickname; the first one completes the nickname task. */
    static Object editNickname(StandInServer.Req req) {
        JSONObject u = Api.user(req.str("userid"));
        if (u == null || req.str("nickname").trim().isEmpty()) return new StandInServer.Reply().fail(0, "设置失败");
        u.put("nickname", req.str("nickname"));
        StandInServer.Reply reply = new StandInServer.Reply();
        reply.recordcount = Api.act(req.str("userid"), "nickname", 0);
        return reply;
    }

    static Object editGender(StandInServer.Req req) {
        JSONObject u = Api.user(req.str("userid"));
        if (u == null || req.num("gender") != 1 && req.num("gender") != 2) return new StandInServer.Reply().fail(0, "设置失败");
        u.put("gender", req.num("gender"));
        return new StandInServer.Reply();
    }

    /** Passport: binds the phone with the SMS code last sent to it (type 2), when the user has none and no one else has it. */
    static Object bindPhone(StandInServer.Req req) {
        JSONObject u = byToken(req);
        String phone = req.str("phone");
        if (u == null) return refuse("请重新登录");
        if (!AccountApi.isEmpty(u.getString("phone"))) return refuse("已绑定手机");
        if (phone.isEmpty() || db.find("users", "phone", phone) != null) return refuse("该手机号已被绑定");
        if (req.str("phonecode").isEmpty() || !req.str("phonecode").equals(db.phoneCodes.get(phone))) return refuse("验证码错误");
        db.phoneCodes.remove(phone);
        u.put("phone", phone);
        return new StandInServer.Reply();
    }

    /** App server: records the phone the passport bound; the first binding completes the phone task. */
    static Object bindMobilePhone(StandInServer.Req req) {
        JSONObject u = Api.user(req.str("userid"));
        if (u == null || !req.str("mobilephone").equals(u.getString("phone"))) return new StandInServer.Reply().fail(0, "手机未绑定");
        StandInServer.Reply reply = new StandInServer.Reply();
        reply.recordcount = Api.act(req.str("userid"), "bindphone", 0);
        return reply;
    }

    /** Passport: the new avatar (Base64 of the picture) is served at the user's avatar URLs. */
    static Object resetHead(StandInServer.Req req) throws Exception {
        JSONObject u = byToken(req);
        if (u == null) return refuse("请重新登录");
        byte[] pic = Base64.getMimeDecoder().decode(req.str("pic"));
        if (pic.length == 0 || ImageIO.read(new ByteArrayInputStream(pic)) == null) return refuse("图片格式不正确");
        for (String size : new String[]{"small", "medium"}) db.putFile("avatar/" + u.getString("userid") + "_" + size + ".jpg", pic);
        return new StandInServer.Reply();
    }

    static Object editHead(StandInServer.Req req) {
        JSONObject u = Api.user(req.str("userid"));
        if (u == null || req.str("head").isEmpty()) return new StandInServer.Reply().fail(0, "设置失败");
        u.put("head", req.str("head"));
        return new StandInServer.Reply();
    }

    static Object editCover(StandInServer.Req req) {
        JSONObject u = Api.user(req.str("userid"));
        if (u == null || req.str("coverimg").isEmpty()) return new StandInServer.Reply().fail(0, "设置失败");
        u.put("coverimg", req.str("coverimg"));
        return new StandInServer.Reply();
    }
}
