// Stand-in server (see StandInServer): gift bags, sign-in, tasks, achievements, the malls, orders, balance.
package server;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static server.Api.db;

class WelfareApi {

    static void register(StandInServer s) {
        s.route("/giftbag/giftbaglist", WelfareApi::giftBagList);
        s.route("/giftbag/giftbaginfo", WelfareApi::giftBagInfo);
        s.route("/giftbag/getgiftbagcode", WelfareApi::getGiftBagCode);
        s.route("/giftbag/giftcodelist", WelfareApi::giftCodeList);
        s.route("/account/issign", WelfareApi::isSign);
        s.route("/reward/signlist", req -> Api.list(db.rows("signrewards", r -> true), req));
        s.route("/reward/sign", WelfareApi::sign);
        s.route("/reward/tasklist", WelfareApi::taskList);
        s.route("/reward/steplist", WelfareApi::stepList);
        s.route("/reward/stepreward", WelfareApi::stepReward);
        s.route("/mall/producttypelist", req -> Api.list(db.rows("producttypes", t -> t.getFloatValue("typemoney") > 0), req));
        s.route("/mall/productlist", WelfareApi::productList);
        s.route("/mall/realproductlist", WelfareApi::productList);
        s.route("/mall/realproductinfo", WelfareApi::productInfo);
        s.route("/mall/exchangegoods", req -> exchange(req, 2));
        s.route("/mall/exchangereal", req -> exchange(req, 1));
        s.route("/mall/useraddress", WelfareApi::userAddress);
        s.route("/mall/editaddress", WelfareApi::editAddress);
        s.route("/mall/orderlist", WelfareApi::orderList);
        s.route("/account/gettradeitems", WelfareApi::tradeItems);
        s.route("/account/gettradelist", WelfareApi::tradeList);
    }

    /** The claims of the bag, all or the user's only. */
    static List<JSONObject> claims(Object bagid, String userid) {
        return db.rows("giftclaims", c -> c.getString("giftbagid").equals(String.valueOf(bagid)) && (userid == null || c.getString("userid").equals(userid)));
    }

    static boolean open(JSONObject g) {
        return Api.minutesFromNow(g.getString("getbegindate")) <= 0 && Api.minutesFromNow(g.getString("getenddate")) > 0;
    }

    /** A bag for the user: counts of its codes, its game's logo, status 0 claimable, 1 claimed, 2 sold out or outside its claim days. */
    static JSONObject bag(JSONObject g, String userid, String keys) {
        JSONObject out = Api.pick(g, keys), game = db.find("games", "id", g.get("gameid"));
        int total = g.getString("codes").split(";").length, left = total - claims(g.get("id"), null).size();
        out.put("gamelogo", game == null ? "" : game.getString("logo"));
        out.put("giftbagcount", total);
        out.put("remaincount", left);
        out.put("status", !claims(g.get("id"), userid).isEmpty() ? 1 : left > 0 && open(g) ? 0 : 2);
        return out;
    }

    static String days(JSONObject g, String kind) {
        return g.getString(kind + "begindate").substring(0, 10) + " 至 " + g.getString(kind + "enddate").substring(0, 10);
    }

    /** gifttype 1 free, 2 fumi (circle) bags, 0 all; gameid: the bags of one game. */
    static Object giftBagList(StandInServer.Req req) {
        List<JSONObject> bags = FindApi.latest(db.rows("giftbags", g -> (req.num("gifttype") == 0 || g.getIntValue("gifttype") == req.num("gifttype"))
                && (req.num("gameid") == 0 || g.getIntValue("gameid") == req.num("gameid"))));
        bags.replaceAll(g -> {
            JSONObject out = bag(g, req.str("userid"), "id gameid title content giftbalance");
            out.put("viewstate", Api.isNew(g.getString("createdate")) ? 1 : 0);
            return out;
        });
        return Api.list(bags, req);
    }

    static Object giftBagInfo(StandInServer.Req req) {
        JSONObject g = db.find("giftbags", "id", req.str("id"));
        if (g == null) return new StandInServer.Reply();
        JSONObject out = bag(g, req.str("userid"), "id gameid gifttype title giftbalance content usemethod getbegindate getenddate exchangebegindate exchangeenddate");
        out.put("getdate", days(g, "get"));
        out.put("exchangedate", days(g, "exchange"));
        return new StandInServer.Reply().data(out);
    }

    /** Hands the user the next free code of the bag; a fumi bag needs a circle and costs its price (recordcount). */
    static Object getGiftBagCode(StandInServer.Req req) {
        StandInServer.Reply reply = new StandInServer.Reply();
        String uid = req.str("userid");
        JSONObject u = Api.user(uid), g = db.find("giftbags", "id", req.str("giftbagid"));
        if (u == null || g == null || !open(g)) return reply.fail(-1, "领取失败");
        if (AccountApi.banned(u, 0)) return reply.fail(-999, "该账号已被封");
        if (AccountApi.bannedDevice(u.getString("device")) != null) return reply.fail(-997, "该设备已被封");
        if (!claims(g.get("id"), uid).isEmpty()) return reply.fail(-4, "已经领取过该礼包");
        Set<String> taken = claims(g.get("id"), null).stream().map(c -> c.getString("activecode")).collect(Collectors.toSet());
        String code = null;
        for (String c : g.getString("codes").split(";")) if (code == null && !taken.contains(c)) code = c;
        if (code == null) return reply.fail(-2, "礼包已被领完");
        if (g.getIntValue("gifttype") == 2 && db.find("members", "userid", uid) == null) return reply.fail(-3, "加入圈子才能领取福米礼包");
        int price = g.getIntValue("giftbalance");
        if (Api.fumi(uid) < price) return reply.fail(0, "福米余额不足");
        JSONObject claim = new JSONObject();
        claim.put("giftbagid", g.get("id"));
        claim.put("userid", u.get("userid"));
        claim.put("activecode", code);
        claim.put("createdate", State.now());
        db.table("giftclaims").add(claim);
        if (price > 0) Api.grant(uid, -price, "兑换礼包");
        reply.recordcount = price;
        return reply.data(code);
    }

    static Object giftCodeList(StandInServer.Req req) {
        List<JSONObject> codes = FindApi.latest(db.rows("giftclaims", c -> c.getString("userid").equals(req.str("userid"))));
        codes.replaceAll(c -> {
            JSONObject g = db.find("giftbags", "id", c.get("giftbagid")), game = db.find("games", "id", g.get("gameid"));
            JSONObject out = Api.pick(g, "id gameid title content exchangebegindate exchangeenddate");
            out.put("gamelogo", game == null ? "" : game.getString("logo"));
            out.put("activecode", c.get("activecode"));
            out.put("validitydate", "有效期：" + days(g, "exchange"));
            return out;
        });
        return Api.list(codes, req);
    }

    /** Days signed one after another up to today, or up to yesterday when not yet signed today. */
    static int streak(String uid) {
        Set<String> days = db.rows("actions", a -> a.getString("userid").equals(uid) && a.getString("action").equals("sign")).stream()
                .map(a -> a.getString("createdate").substring(0, 10)).collect(Collectors.toSet());
        LocalDate day = LocalDate.parse(State.now().substring(0, 10));
        if (!days.contains(day.toString())) day = day.minusDays(1);
        int n = 0;
        while (days.contains(day.minusDays(n).toString())) n++;
        return n;
    }

    static Object isSign(StandInServer.Req req) {
        String uid = req.str("userid");
        if (Api.user(uid) == null) return new StandInServer.Reply();
        JSONObject out = new JSONObject();
        out.put("days", streak(uid));
        out.put("issign", Api.count(uid, "sign", true));
        return new StandInServer.Reply().data(out);
    }

    /** Once a day: the reward of the streak's day (the last day's beyond it), and that day's bonus when the streak just reached it. */
    static Object sign(StandInServer.Req req) {
        StandInServer.Reply reply = new StandInServer.Reply();
        String uid = req.str("userid");
        JSONObject out = new JSONObject();
        out.put("issuccess", 0);
        if (Api.user(uid) == null || Api.count(uid, "sign", true) > 0) return reply.fail(0, "今天已经签到过了").data(out);
        Api.act(uid, "sign", 0);
        int days = streak(uid);
        List<JSONObject> rewards = db.rows("signrewards", r -> r.getIntValue("signdays") <= days);
        JSONObject day = rewards.get(rewards.size() - 1);
        int money = day.getIntValue("money"), bonus = day.getIntValue("signdays") == days ? day.getIntValue("bonus") : 0;
        Api.grant(uid, money, "签到");
        if (bonus > 0) Api.grant(uid, bonus, "连续签到" + days + "天");
        out.put("issuccess", 1);
        out.put("days", days);
        out.put("rewardmoney", money);
        out.put("signinrewardmoney", bonus);
        reply.recordcount = money + bonus;
        return reply.data(out);
    }

    /** type 1 daily tasks (done today), 2 newbie tasks (done ever); state 1 done. */
    static Object taskList(StandInServer.Req req) {
        StandInServer.Reply reply = new StandInServer.Reply();
        for (JSONObject t : db.rows("tasks", t -> t.getIntValue("type") == req.num("type"))) {
            JSONObject out = Api.pick(t, "id note money");
            out.put("state", Api.count(req.str("userid"), t.getString("action"), t.getIntValue("type") == 1) >= t.getIntValue("times") ? 1 : 0);
            reply.data(out);
        }
        return reply;
    }

    /** The levels of the achievement the user has claimed. */
    static int claimed(String uid, JSONObject step) {
        return db.rows("stepclaims", c -> c.getString("userid").equals(uid) && c.getString("type").equals(step.getString("type")))
                .stream().mapToInt(c -> c.getIntValue("levels")).max().orElse(0);
    }

    static int level(JSONObject step, String key, int index) {
        String[] values = step.getString(key).split(";");
        return Integer.parseInt(values[Math.min(index, values.length - 1)]);
    }

    /** Each achievement with the user's progress toward its next level; isreceive 1 when that level is reached and not claimed. */
    static Object stepList(StandInServer.Req req) {
        String uid = req.str("userid");
        List<JSONObject> steps = db.rows("steps", a -> true);
        steps.replaceAll(a -> {
            int levels = claimed(uid, a), counts = Api.count(uid, a.getString("action"), false);
            JSONObject out = Api.pick(a, "type name note");
            out.put("counts", counts);
            out.put("times", level(a, "times", levels));
            out.put("money", level(a, "money", levels));
            out.put("levels", levels);
            out.put("isreceive", levels < a.getString("times").split(";").length && counts >= level(a, "times", levels) ? 1 : 0);
            return out;
        });
        return Api.list(steps, req);
    }

    /** Claims the next level of the achievement type when the user's own count reaches it; recordcount: the fumi granted. */
    static Object stepReward(StandInServer.Req req) {
        StandInServer.Reply reply = new StandInServer.Reply();
        String uid = req.str("userid");
        JSONObject a = Api.user(uid) == null ? null : db.find("steps", "type", req.str("type"));
        int levels = a == null ? 0 : claimed(uid, a);
        if (a == null || levels >= a.getString("times").split(";").length || Api.count(uid, a.getString("action"), false) < level(a, "times", levels)) {
            return reply.fail(0, "未达成，不能领取");
        }
        JSONObject claim = new JSONObject();
        claim.put("userid", Integer.valueOf(uid));
        claim.put("type", a.get("type"));
        claim.put("levels", levels + 1);
        db.table("stepclaims").add(claim);
        reply.recordcount = Api.grant(uid, level(a, "money", levels), "成就奖励：" + a.getString("name")).getIntValue("money");
        return reply;
    }

    static int stock(JSONObject p) {
        return p.getIntValue("total") - db.rows("orders", o -> o.getString("productid").equals(p.getString("id"))).size();
    }

    static JSONObject address(String uid) {
        return db.find("addresses", "userid", uid);
    }

    /** type 2 partner currency, 1 goods (the real product list); viewstate 1 when new. */
    static Object productList(StandInServer.Req req) {
        int type = req.path.toLowerCase().contains("real") ? 1 : req.num("type");
        List<JSONObject> products = FindApi.latest(db.rows("products", p -> p.getIntValue("type") == type));
        products.replaceAll(p -> {
            JSONObject out = Api.pick(p, "id type name bnftmoney gamemoney picurl");
            out.put("viewstate", Api.isNew(p.getString("createdate")) ? 1 : 0);
            return out;
        });
        return Api.list(products, req);
    }

    /** A product of goods with its stock; addressstate 1 when the user has saved an address. */
    static Object productInfo(StandInServer.Req req) {
        JSONObject p = db.find("products", "id", req.str("id"));
        if (p == null || p.getIntValue("type") != 1) return new StandInServer.Reply();
        JSONObject out = Api.pick(p, "id name bnftmoney note picurl total");
        out.put("stock", stock(p));
        out.put("addressstate", address(req.str("userid")) == null ? 0 : 1);
        return new StandInServer.Reply().data(out);
    }

    /** Pays the product (type 2 partner currency, 1 goods) in fumi and makes the order, waiting to be sent (state 0). */
    static Object exchange(StandInServer.Req req, int type) {
        StandInServer.Reply reply = new StandInServer.Reply();
        String uid = req.str("userid");
        JSONObject u = Api.user(uid), p = db.find("products", "id", req.str("productid")), address = address(uid);
        if (u == null || p == null || p.getIntValue("type") != type || type == 1 && address == null) return reply.fail(-99, "商品暂时无法兑换");
        if (type == 1 && stock(p) <= 0) return reply.fail(-9, "库存不足");
        int price = p.getIntValue("bnftmoney");
        if (Api.fumi(uid) < price) return reply.fail(0, "余额不足");
        Api.grant(uid, -price, "兑换" + p.getString("name"));
        JSONObject o = new JSONObject();
        o.put("serialid", State.now().substring(0, 10).replace("-", "") + String.format("%04d", db.table("orders").size() + 1));
        o.put("userid", u.get("userid"));
        o.put("productid", p.get("id"));
        o.put("bnftmoney", price);
        o.put("mobilephone", type == 1 ? address.getString("tel") : u.getString("phone"));
        o.put("state", 0);
        o.put("viewstate", 1);
        o.put("createdate", State.now());
        db.insert("orders", o);
        reply.recordcount = price;
        return reply;
    }

    static Object userAddress(StandInServer.Req req) {
        JSONObject a = address(req.str("userid"));
        return a == null ? new StandInServer.Reply() : new StandInServer.Reply().data(Api.pick(a, "receivename tel province city area detailaddress zipcode"));
    }

    static Object editAddress(StandInServer.Req req) {
        StandInServer.Reply reply = new StandInServer.Reply();
        JSONObject u = Api.user(req.str("userid")), a = address(req.str("userid"));
        for (String key : "receivename tel province city area detailaddress".split(" ")) {
            if (u == null || req.str(key).trim().isEmpty()) {
                return Api.refuse("收货信息不完整");
            }
        }
        if (a == null) {
            a = new JSONObject();
            a.put("userid", u.get("userid"));
            db.table("addresses").add(a);
        }
        for (String key : "receivename tel province city area detailaddress zipcode".split(" ")) a.put(key, req.str(key).trim());
        return reply;
    }

    /** The user's orders in one state (0 waiting, 1 sent), latest first; the page shown is no longer new. */
    static Object orderList(StandInServer.Req req) {
        StandInServer.Reply reply = Api.list(FindApi.latest(db.rows("orders", o -> o.getString("userid").equals(req.str("userid"))
                && o.getIntValue("state") == req.num("state"))), req);
        reply.data.replaceAll(row -> {
            JSONObject o = (JSONObject) row, p = db.find("products", "id", o.get("productid"));
            JSONObject out = Api.pick(o, "id serialid bnftmoney mobilephone createdate state viewstate");
            out.put("name", p.getString("name"));
            out.put("picurl", p.getString("picurl"));
            out.put("gamemoney", p.getIntValue("gamemoney"));
            o.put("viewstate", 0);
            return out;
        });
        return reply;
    }

    static List<JSONObject> trades(String uid) {
        return db.rows("trades", t -> t.getString("userid").equals(uid));
    }

    /** The balance and the sums gained and spent, ever and today. */
    static Object tradeItems(StandInServer.Req req) {
        String uid = req.str("userid");
        if (Api.user(uid) == null) return new StandInServer.Reply();
        int[] sums = new int[4];
        for (JSONObject t : trades(uid)) {
            int money = t.getIntValue("money"), out = money < 0 ? 1 : 0;
            sums[out] += Math.abs(money);
            if (Api.isToday(t.getString("createdate"))) sums[2 + out] += Math.abs(money);
        }
        JSONObject e = new JSONObject();
        e.put("total", Api.fumi(uid));
        e.put("intotal", sums[0]);
        e.put("outtotal", sums[1]);
        e.put("intoday", sums[2]);
        e.put("outtoday", sums[3]);
        return new StandInServer.Reply().data(e);
    }

    /** The user's ledger, latest first; an invite's line names the friend who came (signtime set). */
    static Object tradeList(StandInServer.Req req) {
        List<JSONObject> lines = FindApi.latest(trades(req.str("userid")));
        lines.replaceAll(t -> {
            JSONObject out = Api.pick(t, "money note createdate signtime"), friend = t.containsKey("inviteeid") ? Api.user(t.getString("inviteeid")) : null;
            if (friend != null) {
                out.put("nickname", friend.getString("nickname"));
                out.put("username", friend.getString("username"));
                out.put("mobilephone", String.valueOf(friend.getString("phone")).replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            }
            return out;
        });
        return Api.list(lines, req);
    }
}
