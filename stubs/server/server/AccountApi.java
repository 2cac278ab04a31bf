// Stand-in server (see StandInServer): version check, sign-in, registration, SMS codes, password reset and ban state.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Random;
import java.util.UUID;

import static server.Api.db;

class AccountApi {

    static void register(StandInServer s) {
        s.route("/account/checkversion", AccountApi::checkVersion);
        s.route("/auth/login", AccountApi::authLogin);
        s.route("/account/getbanstatus", AccountApi::banStatus);
        s.route("/account/login", AccountApi::login);
        s.route("/account/getdevicebanstatus", AccountApi::deviceBanStatus);
        s.route("/misc/sendphonecode", AccountApi::sendPhoneCode);
        s.route("/account/phreg", AccountApi::phoneRegister);
        s.route("/account/reg", AccountApi::register);
        s.route("/account/findpwdbyphone", AccountApi::findPassword);
    }

    /** The current version; status 1 when it is newer than the app's. */
    static Object checkVersion(StandInServer.Req req) {
        JSONObject v = db.table("version").getJSONObject(0);
        JSONObject out = Api.pick(v, "version apkurl note size forced");
        out.put("status", newer(v.getString("version"), req.str("version")) ? 1 : 0);
        return new StandInServer.Reply().data(out);
    }

    /** Whether dotted version a is above b, each part taken as a number: 1.4.10 is above 1.4.5. */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < x.length || i < y.length; i++) {
            long p = i < x.length ? Long.parseLong(x[i]) : 0, q = i < y.length ? Long.parseLong(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    /** Passport sign-in by user name, phone, e-mail or user id (type 0..3) and the MD5 of the password. */
    static Object authLogin(StandInServer.Req req) {
        String[] keys = {"username", "phone", "email", "userid"};
        int type = req.num("type");
        JSONObject u = type < 0 || type >= keys.length || req.str("account").isEmpty() ? null : db.find("users", keys[type], req.str("account"));
        if (u == null || !u.getString("password").equals(req.str("pwd"))) {
            return new StandInServer.Reply().fail(0, "账号或密码错误");
        }
        u.put("token", UUID.randomUUID().toString().replace("-", ""));
        u.put("lastlogindate", State.now());
        return new StandInServer.Reply().data(passport(u));
    }

    /** The passport's whole record of a user, as the app echoes it to /account/login: no field is null. */
    static JSONObject passport(JSONObject u) {
        JSONObject out = Api.pick(u, "userid token accounttype gender");
        for (String key : "username email head phone nickname createdate lastlogindate signature channelid realname cardid birthday zipcode qq sinamicroblog education school sf address qanswer".split(" ")) {
            out.put(key, isEmpty(u.getString(key)) ? "" : u.getString(key));
        }
        out.put("isbindphone", isEmpty(u.getString("phone")) ? 0 : 1);
        out.put("isbindemail", isEmpty(u.getString("email")) ? 0 : 1);
        return out;
    }

    /** status 0 account banned, 3 device banned, 2 muted, 4 muted in the circle guildid, 1 normal; banmins 0 = for good. */
    static Object banStatus(StandInServer.Req req) {
        JSONObject u = Api.user(req.str("userid")), out = new JSONObject();
        out.put("status", 1);
        out.put("banmins", 0);
        out.put("reason", "");
        JSONObject device = u == null ? null : bannedDevice(u.getString("device"));
        JSONObject member = GuildApi.member(req.str("guildid"), req.str("userid"));
        if (u != null && banned(u, 0)) {
            ban(out, 0, u.getString("banuntil"), u.getString("banreason"));
        } else if (device != null) {
            ban(out, 3, null, device.getString("reason"));
        } else if (u != null && banned(u, 2)) {
            ban(out, 2, u.getString("banuntil"), u.getString("banreason"));
        } else if (member != null && member.getIntValue("speakstatus") == 1) {
            ban(out, 4, null, "圈内禁言");
        }
        return new StandInServer.Reply().data(out);
    }

    private static void ban(JSONObject out, int status, String until, String reason) {
        out.put("status", status);
        out.put("banmins", until == null ? 0 : Math.max(1, Api.minutesFromNow(until)));
        out.put("reason", reason);
    }

    /** The user's ban ("ban" 0 account, 2 mute; none when absent) is in force: for good, or until banuntil. */
    static boolean banned(JSONObject u, int kind) {
        String until = u.getString("banuntil");
        return Integer.valueOf(kind).equals(u.getInteger("ban")) && (until == null || Api.minutesFromNow(until) > 0);
    }

    /** status 3 when the device is banned, else 1. */
    static Object deviceBanStatus(StandInServer.Req req) {
        JSONObject device = bannedDevice(req.str("device")), out = new JSONObject();
        out.put("status", device == null ? 1 : 3);
        out.put("banmins", 0);
        out.put("reason", device == null ? "" : device.getString("reason"));
        return new StandInServer.Reply().data(out);
    }

    /** "Sends" an SMS code (printed on the console): type 1 register and 2 bind need a free phone, 4 reset a registered one. */
    static Object sendPhoneCode(StandInServer.Req req) {
        StandInServer.Reply reply = new StandInServer.Reply();
        String phone = req.str("phone");
        boolean used = !phone.isEmpty() && db.find("users", "phone", phone) != null;
        if (phone.isEmpty() || (req.num("type") == 4) != used) {
            return Api.refuse(used ? "该手机号已注册" : "该手机号未注册");
        }
        String code = String.valueOf(100000 + new Random().nextInt(900000));
        db.phoneCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return reply;
    }

    /** True when the code is the one last sent to the phone; a matching code is used up. */
    static boolean useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(db.phoneCodes.get(phone))) return false;
        db.phoneCodes.remove(phone);
        return true;
    }

    static Object phoneRegister(StandInServer.Req req) {
        String phone = req.str("phone");
        if (db.find("users", "phone", phone) != null) return new StandInServer.Reply().fail(0, "该手机号已注册");
        if (!useCode(phone, req.str("phonecode"))) return new StandInServer.Reply().fail(0, "验证码错误");
        return newUser("", phone, req.str("password"));
    }

    static Object register(StandInServer.Req req) {
        String name = req.str("username");
        if (name.isEmpty() || req.str("password").isEmpty()) return new StandInServer.Reply().fail(0, "用户名或密码为空");
        if (db.find("users", "username", name) != null) return new StandInServer.Reply().fail(0, "该用户名已存在");
        return newUser(name, "", req.str("password"));
    }

    /** A new passport user (the password as the MD5 the app sends), signed in with a fresh token. */
    static Object newUser(String name, String phone, String password) {
        int id = 0;
        for (Object o : db.table("users")) id = Math.max(id, ((JSONObject) o).getIntValue("userid"));
        JSONObject u = new JSONObject();
        u.put("userid", ++id);
        u.put("username", name);
        u.put("password", password);
        u.put("phone", phone);
        u.put("email", "");
        u.put("nickname", "");
        u.put("gender", 0);
        u.put("head", "http://user.accounts.example/avatar/" + id + "_medium.jpg");
        u.put("invitecode", "YF" + id);
        u.put("createdate", State.now());
        u.put("lastlogindate", State.now());
        u.put("token", UUID.randomUUID().toString().replace("-", ""));
        db.table("users").add(u);
        Api.avatar(String.valueOf(id));
        return new StandInServer.Reply().data(passport(u));
    }

    /** Sets a new password (MD5) for the phone's user when the SMS code is right. */
    static Object findPassword(StandInServer.Req req) {
        JSONObject u = req.str("phone").isEmpty() ? null : db.find("users", "phone", req.str("phone"));
        if (u == null) return Api.refuse("该手机号未注册");
        if (req.str("pwd").isEmpty() || !useCode(req.str("phone"), req.str("phonecode"))) return Api.refuse("验证码错误");
        u.put("password", req.str("pwd"));
        return new StandInServer.Reply();
    }

    static JSONObject bannedDevice(String device) {
        return isEmpty(device) ? null : db.find("devices", "device", device);
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** App-server sign-in: records the device, credits an invite code, and grants the daily login fumi once a day. */
    static Object login(StandInServer.Req req) {
        StandInServer.Reply reply = new StandInServer.Reply();
        JSONObject u = Api.user(req.str("userid"));
        String device = req.str("device"), userid = req.str("userid");
        if (u == null) return reply.fail(0, "用户不存在");
        if (banned(u, 0)) return reply.fail(-999, "该账号已被封");
        u.put("device", device);
        if (bannedDevice(device) != null) return reply.fail(-997, "该设备已被封");
        JSONObject inviter = req.str("invitecode").isEmpty() ? null : db.find("users", "invitecode", req.str("invitecode"));
        if (inviter != null && !inviter.getString("userid").equals(userid)) {
            if (!db.rows("invites", i -> i.getString("device").equals(device) && i.getString("inviterid").equals(inviter.getString("userid"))).isEmpty()) {
                return reply.fail(-996, "该邀请码已经在这台设备上注册使用过");
            }
            JSONObject invite = new JSONObject();
            invite.put("device", device);
            invite.put("userid", u.get("userid"));
            invite.put("inviterid", inviter.get("userid"));
            invite.put("createdate", State.now());
            db.table("invites").add(invite);
            JSONObject trade = Api.grant(inviter.get("userid"), Api.cfg("invitereward"), "邀请好友");
            trade.put("signtime", State.now());
            trade.put("inviteeid", u.get("userid"));
        }
        u.put("lastlogindate", State.now());
        if (db.rows("trades", t -> t.getString("userid").equals(userid) && "每日登录".equals(t.getString("note")) && Api.isToday(t.getString("createdate"))).isEmpty()) {
            reply.recordcount = Api.grant(u.get("userid"), Api.cfg("loginreward"), "每日登录").getIntValue("money");
        }
        return reply;
    }
}
