// Stand-in for the backend's money endpoints (bank orders, recharges, ledger, browse ads, clock-in, red packets, coins, miner).
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The money area (endpoints.md §2.5-§2.7 and the recharge calls of §2.2/§2.3): wallet (bank orders, recharges,
 * credit logs), paid browsing, clock-in, red packets, the diamond market and the miner.
 * Credits: extcredits1 金币 (recharged money), extcredits2 余额 (earned money), both in 1/cashRate yuan;
 * extcredits3 钻石; extcredits4 算力. Every change goes through User.addCredit with a note "title|text",
 * which the ledger (ac=credit) shows as the row's title and text.
 */
public class MoneyApi implements Handler {
    static final int CASH_RATE = 100;
    /** Tax on a task's red packet, percent (yz_task:index ac=count [5]). */
    static final int PACKET_TAX = 10;
    static final String[] CREDIT_NAMES = {"", "金币", "余额", "钻石", "算力"};

    /** Everything the area holds: {@code state.part(MoneyApi.Money.class)}. */
    public static class Money {
        public final List<Order> orders = Collections.synchronizedList(new ArrayList<Order>());
        public final List<Recharge> recharges = Collections.synchronizedList(new ArrayList<Recharge>());
        public final List<Ad> ads = Collections.synchronizedList(new ArrayList<Ad>());
        public final List<Clock> clocks = Collections.synchronizedList(new ArrayList<Clock>());
        public final List<Packet> packets = Collections.synchronizedList(new ArrayList<Packet>());
        public final List<Trade> trades = Collections.synchronizedList(new ArrayList<Trade>());
        public final List<Map<String, String>> minerLogs = Collections.synchronizedList(new ArrayList<Map<String, String>>());
        /** diamond deals: price, num, dateline */
        public final List<Map<String, String>> deals = Collections.synchronizedList(new ArrayList<Map<String, String>>());
        /** seconds added to the clock of this area (clock-in windows, miner cycles) */
        public long offset;
        /** the platform's own money (yuan) left for the daily GM packets; -1 until seed.json's money entry is read */
        public double gmFund = -1;

        public long now() {
            return System.currentTimeMillis() / 1000 + offset;
        }
    }

    /** A withdrawal: status "5" submitted, "4" approved, "2" paid (to confirm), "3" not received, "1" confirmed, "0" done. */
    public static class Order {
        public String oid, uid, username, money, platform, platformNumber, field, charge, status = "5", reason = "";
        public long txtime, deadline;
    }

    /** A recharge order: status "1" waiting for payment, "2" paid, "3" fixed by hand. */
    public static class Recharge {
        public String id, uid, money, channel, status = "1";
        public long dateline;
    }

    /** A paid-browse ad; endtime "0" running, "1" paused, else the time it ended. */
    public static class Ad {
        public String aid, uid, appid = "1", tid = "0", title, text, url, pic, price, num, coinType, endtime = "0", dateline;
        public final Map<String, String> viewers = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    }

    /** One clock-in entry: status "0" paid, "1" signed, "2" signed and paid out, "3" failed. */
    public static class Clock {
        public String id, uid, day, money, status = "0", income = "0", display = "0";
        public long paid;
    }

    /** A red packet (mode complete, share, group, GM, chain). */
    public static class Packet {
        public String pid, uid, username, mode, taskId = "0", taskTitle = "", money, num, left, dateline;
        public final List<Map<String, String>> opens = Collections.synchronizedList(new ArrayList<Map<String, String>>());
        /** chain rounds: the uids that paid to join */
        public final List<String> players = Collections.synchronizedList(new ArrayList<String>());
    }

    /** A diamond order: type "1" buy, "2" sale; price in yuan per 10,000 diamonds; endtime "1"/"2" open, else closed. */
    public static class Trade {
        public String tid, uid, username, type, price, applynum, neednum, endtime;
        public long dateline;
    }

    @Override
    public Object handle(Request req) throws Exception {
        Money m = req.state.part(Money.class);
        synchronized (m) {
            if (m.gmFund < 0) {
                seed(req, m);
            }
            if (req.path.equals("/home.php") && req.p("mod").equals("spacecp") && req.p("ac").equals("credit")
                    && req.p("op").equals("buy")) {
                return rechargePage(req, m);
            }
            if (!req.path.equals("/plugin.php")) {
                return null;
            }
            String ac = req.p("ac");
            switch (req.p("id")) {
                case "yz_bank:index":
                    return bank(req, m, ac);
                case "yz_user:trade":
                    return ac.equals("task") ? credit(req, m, "task") : null;
                case "yz_base:wechat":
                case "yz_base:alirecharge":
                    return ac.equals("pre") ? rechargePre(req, m) : null;
                case "yz_base:wxpay":
                case "yz_base:alipay":
                    return ac.equals("pay") ? Handler.msg("success", "") : null;
                case "yz_api:browse":
                    return ac.equals("post") ? adPost(req, m) : ac.equals("check") ? adCheck(req, m) : null;
                case "yz_browse:index":
                    return browse(req, m, ac);
                case "yz_api:clock":
                    return ac.equals("join") ? clockJoin(req, m) : null;
                case "yz_clock:index":
                    return clock(req, m, ac);
                case "yz_clock:packet":
                    return packet(req, m, ac);
                case "yz_coin:index":
                    return coin(req, m, ac);
                case "yz_miner:index":
                    return miner(req, m, ac);
            }
            return null;
        }
    }

    /** seed.json money: the fund of the daily GM packets and the admin's video ads (appid 3), each with its budget. */
    private static void seed(Request req, Money m) {
        JSONObject s = req.state.seed.getJSONObject("money");
        m.gmFund = num(s.getJSONObject("gmPacket").getString("fund"));
        for (JSONObject v : s.getJSONArray("videoAds").toJavaList(JSONObject.class)) {
            Ad a = new Ad();
            a.aid = req.state.nextId("ad");
            a.uid = "1";
            a.appid = "3";
            a.title = v.getString("title");
            a.text = v.getString("text");
            a.url = "";
            a.pic = "";
            a.price = v.getString("price");
            a.num = v.getString("num");
            a.coinType = "1";
            a.dateline = String.valueOf(m.now());
            m.ads.add(a);
        }
    }

    // ---- wallet ---------------------------------------------------------------------------------------------

    private Object bank(Request req, Money m, String ac) {
        User u = req.user();
        switch (ac) {
            case "var":
                return bankVar();
            case "credit":
                return credit(req, m, req.p("mode"));
            case "czLog":
                return credit(req, m, "recharge");
            case "txing":
                return u == null ? Handler.msg("login", "请先登录") : extract(req, m, u);
            case "order":
                return orders(req, m, u);
            case "audit":
                return audit(req, m, u);
            case "txno":
            case "platform":
                return u == null ? Handler.msg("login", "请先登录") : orderChange(req, m, u, ac);
            case "czgm":
                return manualRecharge(req, m, u);
        }
        return null;
    }

    static JSONObject bankVar() {
        JSONObject v = new JSONObject(true);
        String[][] kv = {{"plugin_name", "钱包"}, {"recharge_least", "1"}, {"recharge_tax", "10"}, {"extract_least", "1"},
                {"extract_tax", "5"}, {"extract_fast", "0"}, {"extract_password", "0"}, {"day_times", "3"}, {"day_order", "0"},
                {"limit_pay", "24"}, {"limit_confirm", "24"}, {"limit_repay", "24"}, {"unlock_day", "0"},
                {"coinRate", "10000"}, {"aliPayType", "1"}, {"radio_wechat_extract", "1"}, {"radio_wechat_recharge", "1"}};
        for (String[] p : kv) {
            v.put(p[0], p[1]);
        }
        return v;
    }

    /** yz_bank:index ac=txing: checks amount, bound account, the day's count and the balance (tax included). */
    private Object extract(Request req, Money m, User u) {
        String field = req.p("credit").equals("1") ? "extcredits1" : "extcredits2";
        String platform = req.p("platform").equals("weChat") ? "weChat" : "aliPay";
        int money = req.n("money");
        if (money < Integer.parseInt(bankVar().getString("extract_least"))) {
            return Handler.msg("failed", "最少提现" + bankVar().getString("extract_least") + "元");
        }
        String account = platform.equals("weChat") ? u.field3 : u.alipay;
        if (account.isEmpty()) {
            return Handler.msg(platform.equals("weChat") ? "openid" : "alipay", platform.equals("weChat") ? "请先绑定微信号！" : "请先绑定支付宝！");
        }
        int today = 0;
        for (Order o : m.orders) {
            if (o.uid.equals(u.uid) && day(o.txtime).equals(day(m.now()))) {
                today++;
            }
        }
        if (today >= Integer.parseInt(bankVar().getString("day_times"))) {
            return Handler.msg("power", "今日提现次数已用完，提升算力等级可增加次数");
        }
        int tax = field.equals("extcredits2") ? (u.avatarstatus.equals("0") ? 5 : 0)
                : u.avatarstatus.equals("0") ? 10 : u.avatarstatus.equals("2") ? 3 : 5;
        double charge = money * CASH_RATE * 100.0 / (100 - tax);
        if (u.credit(field) < charge - 0.005) {
            return Handler.msg("money", "可提" + CREDIT_NAMES[field.charAt(10) - '0'] + "不足");
        }
        Order o = new Order();
        o.oid = req.state.nextId("bankOrder");
        o.uid = u.uid;
        o.username = u.username;
        o.money = String.valueOf(money);
        o.platform = platform;
        o.platformNumber = account;
        o.field = field;
        o.charge = User.format(charge);
        o.txtime = m.now();
        m.orders.add(o);
        u.addCredit(field, -charge, "申请提现|流水号:YZ" + o.oid);
        return Handler.msg("success", "提现申请成功");
    }

    /** ac=order: mode=admin (admins only, optional uid) or mode=mine; newest first. */
    private Object orders(Request req, Money m, User u) {
        boolean admin = req.p("mode").equals("admin");
        List<Map<String, Object>> rows = new ArrayList<>();
        int pending = 0;
        if (u != null && (!admin || u.groupid.equals("1"))) {
            for (int i = m.orders.size() - 1; i >= 0; i--) {
                Order o = m.orders.get(i);
                if (admin ? req.p("uid").isEmpty() || o.uid.equals(req.p("uid")) : o.uid.equals(u.uid)) {
                    rows.add(order(m, o));
                    pending += o.status.equals("5") ? 1 : 0;
                }
            }
        }
        JSONObject r = new JSONObject(true);
        r.put("count", String.valueOf(pending));
        r.put("order", Handler.page(rows, req, 10));
        return r;
    }

    private static Map<String, Object> order(Money m, Order o) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("oid", o.oid);
        r.put("uid", o.uid);
        r.put("username", o.username);
        r.put("money", o.money);
        r.put("platform", o.platform);
        r.put("platformNumber", o.platformNumber);
        r.put("txtime", o.txtime);
        r.put("tempTime", Math.max(0, o.deadline - m.now()));
        r.put("status", o.status);
        r.put("reason", o.reason);
        return r;
    }

    /** ac=audit (admin): pass = approved and paid out at once (the stand-in's payout), fail = blocked, funds kept. */
    private Object audit(Request req, Money m, User u) {
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        if (!u.groupid.equals("1")) {
            return Handler.msg("failed", "没有审核权限！");
        }
        Order o = findOrder(m, req.p("oid"));
        if (o == null || !o.status.equals("5")) {
            return Handler.msg("failed", "订单不存在或已审核");
        }
        if (req.p("m").equals("pass")) {
            o.status = "2";
            o.deadline = m.now() + 24 * 3600;
            return Handler.msg("success", "审核通过，已支付");
        } else if (req.p("m").equals("fail")) {
            o.status = "0";
            o.reason = "forbidden";
            return Handler.msg("success", "已拒绝提现");
        }
        return Handler.msg("failed", "参数错误");
    }

    /** ac=txno (paid but not received: ask to pay again) and ac=platform (change the payout account type). */
    private Object orderChange(Request req, Money m, User u, String ac) {
        Order o = findOrder(m, req.p("oid"));
        if (o == null || !o.uid.equals(u.uid)) {
            return Handler.msg("failed", "订单不存在");
        }
        if (ac.equals("txno")) {
            if (!o.status.equals("2")) {
                return Handler.msg("failed", "当前状态不能申请重新支付");
            }
            o.status = "3";
            o.deadline = m.now() + 24 * 3600;
            if (!req.p("platform").isEmpty()) {
                o.platform = req.p("platform").equals("weChat") ? "weChat" : "aliPay";
            }
            return Handler.msg("success", "已申请重新支付");
        }
        String platform = req.p("platform").equals("weChat") ? "weChat" : "aliPay";
        String account = platform.equals("weChat") ? u.field3 : u.alipay;
        if (o.status.equals("0")) {
            return Handler.msg("failed", "订单已完成");
        }
        if (account.isEmpty()) {
            return Handler.msg("failed", platform.equals("weChat") ? "请先绑定微信号！" : "请先绑定支付宝！");
        }
        o.platform = platform;
        o.platformNumber = account;
        return Handler.msg("success", "收款方式已修改");
    }

    private static Order findOrder(Money m, String oid) {
        for (Order o : m.orders) {
            if (o.oid.equals(oid)) {
                return o;
            }
        }
        return null;
    }

    /** yz_base:wechat / yz_base:alirecharge ac=pre: a recharge order waiting for payment. */
    private Object rechargePre(Request req, Money m) {
        boolean wechat = req.p("id").equals("yz_base:wechat");
        JSONObject r = new JSONObject(true);
        User u = req.user();
        if (u == null) {
            r.put("return_code", "login");
            r.put("return_msg", "请先登录");
            return r;
        }
        if (req.n("money") < 1) {
            r.put("return_code", "FAIL");
            r.put("return_msg", "充值金额错误");
            return r;
        }
        Recharge c = newRecharge(req, m, u, req.n("money"), wechat ? "微信" : "支付宝");
        r.put("return_msg", "OK");
        if (wechat) {
            r.put("return_code", "SUCCESS");
            r.put("result_code", "SUCCESS");
            r.put("appid", "WECHAT_APP_ID_PLACEHOLDER");
            r.put("partnerid", "1000000000");
            r.put("prepayid", "wx" + c.id);
            r.put("noncestr", State.token(16));
            r.put("timestamp", String.valueOf(m.now()));
            // The sign here is only the md5 of the order id, whereas WeChat Pay signs the sorted
            // payment fields together with the merchant key.
            r.put("sign", State.md5(c.id));
        } else {
            r.put("return_code", "success");
            // Alipay's app payment takes a signed order string carrying fields such as app_id and
            // biz_content; this one holds only the order number, amount and subject, with no
            // signature.
            r.put("result_code", "out_trade_no=CZ" + c.id + "&total_amount=" + c.money + "&subject=充值");
        }
        return r;
    }

    /** home.php spacecp credit buy: a recharge order (addfundamount in 1/cashRate yuan) and its payment page. */
    private Object rechargePage(Request req, Money m) {
        User u = req.user();
        if (u == null || req.n("addfundamount") < CASH_RATE) {
            return "\"http://www.app-host.example/member.php?mod=logging&action=login\"";
        }
        Recharge c = newRecharge(req, m, u, req.n("addfundamount") / CASH_RATE, "网页支付宝");
        return "\"http://www.app-host.example/home.php?mod=spacecp&ac=credit&op=pay&orderid=CZ" + c.id + "\"";
    }

    private static Recharge newRecharge(Request req, Money m, User u, int yuan, String channel) {
        Recharge c = new Recharge();
        c.id = req.state.nextId("recharge");
        c.uid = u.uid;
        c.money = String.valueOf(yuan);
        c.channel = channel;
        c.dateline = m.now();
        m.recharges.add(c);
        return c;
    }

    /** ac=czgm (admin): a waiting recharge is marked fixed by hand and its money credited as 金币. */
    private Object manualRecharge(Request req, Money m, User u) {
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        if (!u.groupid.equals("1")) {
            return Handler.msg("failed", "没有补单权限！");
        }
        for (Recharge c : m.recharges) {
            if (c.id.equals(req.p("orderID"))) {
                if (!c.status.equals("1")) {
                    return Handler.msg("failed", "该订单已经到账");
                }
                c.status = "3";
                req.state.users.get(c.uid).addCredit("extcredits1", Double.parseDouble(c.money) * CASH_RATE,
                        "人工补单|充值订单:CZ" + c.id);
                return Handler.msg("success", "补单成功");
            }
        }
        return Handler.msg("failed", "订单不存在");
    }

    /** The ledger: credit logs (mode credit/diamond/browse/reward/task/...) or recharge orders (mode recharge). */
    private Object credit(Request req, Money m, String mode) {
        User u = req.user();
        JSONObject r = new JSONObject(true);
        List<Map<String, Object>> rows = new ArrayList<>();
        r.put("uid", u == null ? "0" : u.uid);
        if (u != null) {
            String who = u.uid;
            if (!req.p("uid").isEmpty()) {
                // another's ledger: an admin's view, the caller's referral, or a member on sale in the contacts market;
                // anyone else's answers no rows
                User other = req.state.users.get(req.p("uid"));
                who = other != null && (other == u || u.groupid.equals("1") || other.fromUid.equals(u.uid) || PeopleApi.onSale(other)) ? other.uid : "";
            }
            if (mode.equals("recharge")) {
                boolean all = u.groupid.equals("1") && req.p("uid").isEmpty();
                for (int i = m.recharges.size() - 1; i >= 0; i--) {
                    Recharge c = m.recharges.get(i);
                    if (all || c.uid.equals(who)) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("status", c.status);
                        row.put("title", c.channel + "充值");
                        row.put("text", "订单号:CZ" + c.id + "（UID:" + c.uid + "）");
                        row.put("credit", c.money);
                        row.put("coinName", "元");
                        row.put("dateline", c.dateline);
                        row.put("other", c.id);
                        rows.add(row);
                    }
                }
            } else {
                synchronized (req.state.creditLogs) {
                    for (int i = req.state.creditLogs.size() - 1; i >= 0; i--) {
                        State.CreditLog l = req.state.creditLogs.get(i);
                        String title = l.note.contains("|") ? l.note.substring(0, l.note.indexOf('|')) : l.note;
                        boolean money = l.field.equals("extcredits1") || l.field.equals("extcredits2");
                        boolean show;
                        switch (mode) {
                            case "diamond": show = l.field.equals("extcredits3"); break;
                            case "browse": show = title.startsWith("浏览"); break;
                            case "reward": show = title.contains("推广") || title.contains("提成"); break;
                            case "task": show = title.contains("任务") || title.contains("悬赏"); break;
                            case "credit": show = money; break;
                            default: show = true; break;
                        }
                        if (l.uid.equals(who) && show) {
                            Map<String, Object> row = new LinkedHashMap<>();
                            row.put("title", title);
                            row.put("text", l.note.contains("|") ? l.note.substring(l.note.indexOf('|') + 1) : "");
                            row.put("credit", money ? User.format(Double.parseDouble(l.delta) / CASH_RATE) : l.delta);
                            row.put("coinName", CREDIT_NAMES[l.field.charAt(10) - '0']);
                            row.put("dateline", Long.parseLong(l.dateline));
                            row.put("other", "");
                            rows.add(row);
                        }
                    }
                }
            }
        }
        r.put("log", Handler.page(rows, req, 15));
        return r;
    }

    // ---- paid browsing --------------------------------------------------------------------------------------

    /**
     * yz_api:browse ac=post: charges price × num (coinType 1 金币, 2 钻石) and creates the ad. A task's exposure pack
     * (management centre, tid and no price) costs 10 元 for its views, as the centre's dialog quotes.
     */
    private Object adPost(Request req, Money m) {
        User u = req.user();
        if (u == null) {
            return Handler.code("login", "请先登录");
        }
        int num = req.n("num");
        double price = req.p("price").isEmpty() && !req.p("tid").isEmpty() && num > 0 ? 10.0 / num : num(req.p("price"));
        if (req.p("title").trim().isEmpty() || price <= 0 || num <= 0) {
            return Handler.code("failed", "请填写标题、单价和数量");
        }
        boolean diamond = req.p("coinType").equals("2");
        String field = diamond ? "extcredits3" : "extcredits1";
        double cost = diamond ? price * num * diamondPer(req) / 100 * 10000 : price * num * CASH_RATE;
        if (u.credit(field) < cost - 0.005) {
            return Handler.code("money", CREDIT_NAMES[diamond ? 3 : 1] + "不足，请先充值！");
        }
        Ad a = new Ad();
        a.aid = req.state.nextId("ad");
        a.uid = u.uid;
        a.title = req.p("title");
        a.text = req.p("text");
        a.url = req.p("url");
        a.pic = req.p("pic");
        a.price = User.format(price);
        a.num = String.valueOf(num);
        a.coinType = diamond ? "2" : "1";
        a.tid = req.p("tid").isEmpty() ? "0" : req.p("tid");
        a.dateline = String.valueOf(m.now());
        m.ads.add(a);
        u.addCredit(field, -cost, "发布浏览广告|广告ID:" + a.aid);
        setTaskField(req.state, a.tid, "browse", a.aid);
        return Handler.code("success", "发布成功");
    }

    /** yz_api:browse ac=check: pays the viewer once per ad. */
    private Object adCheck(Request req, Money m) {
        User u = req.user();
        if (u == null) {
            return Handler.code("login", "请先登录");
        }
        Ad a = findAd(m, req.p("aid"));
        if (a == null || !a.endtime.equals("0") || num(a.num) <= 0) {
            return Handler.code("failed", "该广告已经结束");
        }
        if (a.viewers.containsKey(u.uid)) {
            return Handler.code("failed", "您已经浏览过了");
        }
        a.viewers.put(u.uid, String.valueOf(m.now()));
        a.num = String.valueOf((int) num(a.num) - 1);
        if (a.num.equals("0")) {
            a.endtime = String.valueOf(m.now());
        }
        u.addCredit("extcredits2", num(a.price) * CASH_RATE, "浏览广告|广告ID:" + a.aid);
        return Handler.code("success", "浏览成功，获得" + a.price + "元");
    }

    private Object browse(Request req, Money m, String ac) {
        User u = req.user();
        if (ac.equals("list")) {
            String viewer = u != null ? u.uid : req.p("uid");
            List<Map<String, Object>> rows = new ArrayList<>();
            if (Arrays.asList("1", "3").contains(req.p("appid"))) {
                for (int i = m.ads.size() - 1; i >= 0; i--) {
                    Ad a = m.ads.get(i);
                    if (!a.appid.equals(req.p("appid"))) {
                        continue;
                    }
                    boolean mine = req.p("mode").equals("mine");
                    if (mine ? u != null && a.uid.equals(u.uid) : a.endtime.equals("0")) {
                        rows.add(ad(a, a.viewers.containsKey(viewer) ? "1" : a.endtime.length() < 2 && num(a.num) > 0 ? "0" : "2"));
                    }
                }
            }
            JSONObject r = new JSONObject(true);
            r.put("data", Handler.page(rows, req, 10));
            return r;
        }
        Ad a = findAd(m, req.p("aid"));
        if (ac.equals("logs")) {
            JSONObject r = new JSONObject(true);
            List<Map<String, Object>> rows = new ArrayList<>();
            if (a == null) {
                r.put("code", "failed");
                r.put("msg", "广告不存在");
            } else {
                r.put("code", "success");
                r.put("msg", "");
                synchronized (a.viewers) {
                    for (Map.Entry<String, String> v : a.viewers.entrySet()) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("uid", v.getKey());
                        row.put("dateline", v.getValue());
                        row.put("appid", "1");
                        rows.add(0, row);
                    }
                }
            }
            r.put("data", Handler.page(rows, req, 10));
            return r;
        }
        if (!Arrays.asList("delete", "stop", "edit").contains(ac)) {
            return null;
        }
        if (u == null) {
            return Handler.code("login", "请先登录");
        }
        if (a == null) {
            return Handler.code("failed", "广告不存在");
        }
        switch (ac) {
            case "delete":
                if (!u.groupid.equals("1")) {
                    return Handler.code("failed", "没有删除权限！");
                }
                m.ads.remove(a);
                double left = num(a.price) * num(a.num);
                if (left > 0 && a.endtime.length() < 2) {
                    req.state.users.get(a.uid).addCredit(a.coinType.equals("2") ? "extcredits3" : "extcredits1",
                            a.coinType.equals("2") ? left * diamondPer(req) / 100 * 10000 : left * CASH_RATE, "浏览广告退回|广告ID:" + a.aid);
                }
                return Handler.code("success", "删除成功");
            case "stop":
                if (!a.uid.equals(u.uid) || a.endtime.length() > 1) {
                    return Handler.code("failed", "不能操作该广告");
                }
                a.endtime = a.endtime.equals("0") ? "1" : "0";
                return Handler.code("success", a.endtime.equals("1") ? "已暂停" : "已恢复");
            default:
                if (!a.uid.equals(u.uid)) {
                    return Handler.code("failed", "不能修改该广告");
                }
                if (req.p("title").trim().isEmpty()) {
                    return Handler.code("failed", "标题不能为空");
                }
                a.title = req.p("title");
                a.text = req.p("text");
                a.url = req.p("url");
                if (!req.p("pic").isEmpty()) {
                    a.pic = req.p("pic");
                }
                return Handler.code("success", "修改成功");
        }
    }

    private static Map<String, Object> ad(Ad a, String already) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("aid", a.aid);
        r.put("tid", a.tid);
        r.put("uid", a.uid);
        r.put("appid", a.appid);
        r.put("title", a.title);
        r.put("text", a.text);
        r.put("url", a.url);
        r.put("pic", a.pic);
        r.put("price", a.price);
        r.put("num", a.num);
        r.put("already", already);
        r.put("dateline", a.dateline);
        r.put("endtime", a.endtime);
        return r;
    }

    private static Ad findAd(Money m, String aid) {
        for (Ad a : m.ads) {
            if (a.aid.equals(aid)) {
                return a;
            }
        }
        return null;
    }

    // ---- clock-in -------------------------------------------------------------------------------------------

    static final String START = "06:00", END = "08:00", CLOCK_MONEY = "1";

    /** Unix seconds of hh:mm on the day of t. */
    static long at(long t, String hhmm) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t * 1000);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.substring(0, 2)));
        c.set(Calendar.MINUTE, Integer.parseInt(hhmm.substring(3)));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** Unix seconds of hh:mm on the day yyyyMMdd. */
    public static long dayAt(String day, String hhmm) {
        try {
            return at(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(day).getTime() / 1000, hhmm);
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    static String day(long t) {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(t * 1000));
    }

    /** Ends every round whose window is over: signers split the pool (into 余额), the others fail. */
    private static void settle(Request req, Money m) {
        long now = m.now();
        Map<String, List<Clock>> rounds = new LinkedHashMap<>();
        for (Clock c : m.clocks) {
            if (!rounds.containsKey(c.day)) {
                rounds.put(c.day, new ArrayList<Clock>());
            }
            rounds.get(c.day).add(c);
        }
        for (List<Clock> round : rounds.values()) {
            if (now <= dayAt(round.get(0).day, END)) {
                continue;
            }
            double pool = 0;
            int signed = 0;
            for (Clock c : round) {
                pool += num(c.money);
                signed += c.status.equals("1") ? 1 : 0;
            }
            for (Clock c : round) {
                if (c.status.equals("1")) {
                    c.status = "2";
                    c.display = "1";
                    c.income = User.format(pool / signed);
                    req.state.users.get(c.uid).addCredit("extcredits2", pool / signed * CASH_RATE, "早起打卡|瓜分奖金");
                } else if (c.status.equals("0")) {
                    c.status = "3";
                    c.display = "1";
                }
            }
        }
    }

    /** The round a join made now takes part in: today's before its window opens, else tomorrow's. */
    private static String joinDay(Money m) {
        long now = m.now();
        return now < at(now, START) ? day(now) : day(now + 24 * 3600);
    }

    private static double pool(Money m, String day, List<String> uids) {
        double sum = 0;
        for (Clock c : m.clocks) {
            if (c.day.equals(day)) {
                sum += num(c.money);
                if (uids != null && uids.size() < 10) {
                    uids.add(c.uid);
                }
            }
        }
        return sum;
    }

    private Object clock(Request req, Money m, String ac) {
        settle(req, m);
        User u = req.user();
        long now = m.now();
        String today = day(now);
        JSONObject r = new JSONObject(true);
        switch (ac) {
            case "data": {
                JSONObject d = new JSONObject(true);
                String shown = now > at(now, END) ? day(now + 24 * 3600) : today;
                List<String> avatars = new ArrayList<>();
                d.put("todayStartTime", at(now, START));
                d.put("todayEndTime", at(now, END));
                d.put("startTime", START);
                d.put("endTime", END);
                d.put("moneyCount", User.format(pool(m, shown, avatars)));
                int success = 0, failure = 0, users = 0;
                Clock mine = null;
                for (Clock c : m.clocks) {
                    users += c.day.equals(shown) ? 1 : 0;
                    success += c.day.equals(today) && (c.status.equals("1") || c.status.equals("2")) ? 1 : 0;
                    failure += c.day.equals(today) && c.status.equals("3") ? 1 : 0;
                    if (u != null && c.uid.equals(u.uid)) {
                        mine = c;
                    }
                }
                d.put("userCount", String.valueOf(users));
                d.put("avatar", avatars);
                d.put("alreadySuccess", String.valueOf(success));
                d.put("alreadyFailure", String.valueOf(failure));
                if (mine != null) {
                    Map<String, Object> my = clockRow(mine);
                    my.put("alreadyJoin", "1");
                    my.put("countDown", String.valueOf(Math.max(0, dayAt(mine.day, START) - now)));
                    my.put("alreadyMoney", User.format(pool(m, mine.day, null)));
                    d.put("myClock", my);
                }
                d.put("clockMoney", CLOCK_MONEY);
                d.put("rule", Arrays.asList("1，支付" + CLOCK_MONEY + "元参与次日的早起打卡挑战，双倍挑战支付双倍。",
                        "2，次日" + START + "~" + END + "打卡成功，瓜分全部挑战金。", "3，未按时打卡，挑战金归打卡成功的人。"));
                d.put("coinName", CREDIT_NAMES[1]);
                d.put("cashName", CREDIT_NAMES[2]);
                r.put("code", "success");
                r.put("msg", "");
                r.put("data", d);
                return r;
            }
            case "sign": {
                if (u == null) {
                    return Handler.code("login", "请先登录");
                }
                for (Clock c : m.clocks) {
                    if (c.uid.equals(u.uid) && c.day.equals(today)) {
                        if (now < at(now, START)) {
                            return Handler.code("failed", "打卡时间未到");
                        }
                        if (now > at(now, END) || c.status.equals("3")) {
                            return Handler.code("failed", "打卡时间已过");
                        }
                        if (!c.status.equals("0")) {
                            return Handler.code("failed", "今日已经打卡");
                        }
                        c.status = "1";
                        c.display = "1";
                        return Handler.code("success", "打卡成功");
                    }
                }
                return Handler.code("failed", "你没有参与今日的打卡挑战");
            }
            case "hide":
                for (Clock c : m.clocks) {
                    if (c.id.equals(req.p("cid")) && u != null && c.uid.equals(u.uid)) {
                        c.display = "0";
                    }
                }
                return Handler.code("success", "");
            case "logs": {
                if (u == null) {
                    return Handler.code("login", "请先登录");
                }
                double invest = 0, income = 0;
                int count = 0;
                List<Map<String, Object>> logs = new ArrayList<>();
                for (Clock c : m.clocks) {
                    if (c.uid.equals(u.uid)) {
                        invest += num(c.money);
                        income += num(c.income);
                        count += c.status.equals("1") || c.status.equals("2") ? 1 : 0;
                        logs.add(0, clockRow(c));
                    }
                }
                JSONObject d = new JSONObject(true);
                d.put("investCount", User.format(invest));
                d.put("incomeCount", User.format(income));
                d.put("clockCount", String.valueOf(count));
                d.put("endTime", END);
                d.put("clockLogs", logs);
                r.put("code", "success");
                r.put("msg", "");
                r.put("data", d);
                return r;
            }
        }
        return null;
    }

    private static Map<String, Object> clockRow(Clock c) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", c.id);
        r.put("uid", c.uid);
        r.put("status", c.status);
        r.put("display", c.display);
        r.put("income", c.income);
        r.put("money", c.money);
        r.put("clocktime", String.valueOf(c.paid));
        return r;
    }

    /** yz_api:clock ac=join: pays clockMoney (× 2 for a double challenge) from 金币 (coinType 1) or 余额 (2). */
    private Object clockJoin(Request req, Money m) {
        settle(req, m);
        User u = req.user();
        if (u == null) {
            return Handler.code("login", "请先登录");
        }
        String target = joinDay(m);
        for (Clock c : m.clocks) {
            if (c.uid.equals(u.uid) && c.day.compareTo(target) >= 0) {
                return Handler.code("failed", "你已经参与了这一轮挑战");
            }
        }
        double yuan = num(CLOCK_MONEY) * (req.p("doubleClock").equals("1") ? 2 : 1);
        String field = req.p("coinType").equals("2") ? "extcredits2" : "extcredits1";
        if (u.credit(field) < yuan * CASH_RATE) {
            return Handler.code("money", CREDIT_NAMES[field.charAt(10) - '0'] + "不足，请先充值！");
        }
        Clock c = new Clock();
        c.id = req.state.nextId("clock");
        c.uid = u.uid;
        c.day = target;
        c.money = User.format(yuan);
        c.paid = m.now();
        m.clocks.add(c);
        u.addCredit(field, -yuan * CASH_RATE, "早起打卡|支付挑战金");
        return Handler.code("success", "支付成功，请记得准时打卡！");
    }

    // ---- red packets ----------------------------------------------------------------------------------------

    private Object packet(Request req, Money m, String ac) {
        User u = req.user();
        Packet p = null;
        for (Packet x : m.packets) {
            if (x.pid.equals(req.p("pid"))) {
                p = x;
            }
        }
        switch (ac) {
            case "list":
                return packetList(req, m, u);
            case "logs":
                return packetLogs(req, p, u);
            case "post":
                return packetPost(req, m, u);
            case "join":
                return packetJoin(req, m, u);
            case "status":
            case "open":
                if (u == null) {
                    return Handler.msg("login", "请先登录");
                }
                if (p == null) {
                    return Handler.msg("failed", "红包不存在");
                }
                Object refusal = openable(req, p, u);
                if (refusal != null || ac.equals("status")) {
                    return refusal != null ? refusal : Handler.msg("success", "");
                }
                int left = Integer.parseInt(p.num) - p.opens.size();
                double rest = num(p.left);
                double luck = p.mode.equals("GM") ? 1 + passedToday(req.state, u.uid) : 0.5 + Math.random();
                double share = left <= 1 ? rest : Math.max(0.01, Math.floor(rest / left * luck * 100) / 100);
                share = Math.min(share, rest - 0.01 * (left - 1));
                p.left = User.format(rest - share);
                Map<String, String> open = new LinkedHashMap<>();
                open.put("uid", u.uid);
                open.put("username", u.username);
                open.put("income", User.format(share));
                open.put("opentime", String.valueOf(m.now()));
                open.put("lucky", "0");
                p.opens.add(open);
                u.addCredit("extcredits2", share * CASH_RATE, "红包|红包ID:" + p.pid);
                return Handler.msg("success", "恭喜，抢到" + User.format(share) + "元");
        }
        return null;
    }

    /** Why the user may not open the packet (Msg), or null. */
    private static Object openable(Request req, Packet p, User u) {
        for (Map<String, String> o : p.opens) {
            if (o.get("uid").equals(u.uid)) {
                return Handler.msg("robbed", "您已经领取过这个红包了");
            }
        }
        if (p.opens.size() >= Integer.parseInt(p.num)) {
            return Handler.msg("robbed", "红包已经派完了");
        }
        if (p.mode.equals("chain") && !p.players.contains(u.uid)) {
            return Handler.msg("failed", "请先支付加入游戏");
        }
        if (p.mode.equals("chain") && p.players.size() < CHAIN_SEATS) {
            return Handler.msg("failed", "还差" + (CHAIN_SEATS - p.players.size()) + "人，人满后开抢");
        }
        if (p.mode.equals("complete") && !taskPassed(req.state, p.taskId, u.uid)) {
            return Handler.msg("notComplete", "完成该悬赏并审核通过后才能领取");
        }
        return null;
    }

    /**
     * The hall: 悬赏红包 (complete) lists task packets and the daily GM packets; 分享红包 (share) lists share packets,
     * and while none of them is left to grab it hosts the chain game (chainMode "1"), its rounds newest first: the
     * caller's round shows as finish 1, the others as done (finish 2).
     */
    private Object packetList(Request req, Money m, User u) {
        JSONObject r = new JSONObject(true);
        String mode = req.p("mode");
        List<Map<String, Object>> rows = new ArrayList<>();
        boolean chain = mode.equals("share");
        for (Packet p : m.packets) {
            chain &= !p.mode.equals("share") || p.opens.size() >= Integer.parseInt(p.num);
        }
        Packet focus = chain ? chainFocus(req, m, u) : null;
        if (mode.equals("complete")) {
            gmPacket(req, m);
        }
        for (int i = m.packets.size() - 1; i >= 0; i--) {
            Packet p = m.packets.get(i);
            boolean opened = false;
            for (Map<String, String> o : p.opens) {
                opened |= u != null && o.get("uid").equals(u.uid);
            }
            boolean show = mode.equals("mine") ? u != null && (req.p("type").equals("post") ? p.uid.equals(u.uid) : opened)
                    : chain ? p.mode.equals("chain") : p.mode.equals(mode) || mode.equals("complete") && p.mode.equals("GM");
            if (show) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("pid", p.pid);
                row.put("uid", p.uid);
                row.put("username", p.username);
                row.put("mode", p.mode);
                row.put("taskId", p.taskId);
                row.put("taskTitle", p.taskTitle);
                row.put("money", p.money);
                row.put("num", p.num);
                row.put("dateline", p.dateline);
                row.put("finish", chain ? (p == focus ? 1 : 2) : p.opens.size() >= Integer.parseInt(p.num) ? 2 : 0);
                rows.add(row);
            }
        }
        r.put("uid", u == null ? "0" : u.uid);
        r.put("chainMode", chain ? "1" : "0");
        r.put("alreadyJoin", focus != null && u != null && focus.players.contains(u.uid) ? "1" : "0");
        r.put("isOpen", "0");
        r.put("androidDownUrl", "http://www.redpacket.example/plugin.php?id=yz_base:download");
        r.put("iosDownUrl", "");
        r.put("payCoin", "1");
        r.put("payCash", "2");
        r.put("payCoinName", CREDIT_NAMES[1]);
        r.put("payCashName", CREDIT_NAMES[2]);
        r.put("payCoinNum", u == null ? "0" : User.format(u.credit("extcredits1") / CASH_RATE));
        r.put("payCashNum", u == null ? "0" : User.format(u.credit("extcredits2") / CASH_RATE));
        r.put("packageMoney", CHAIN_FEE);
        r.put("extract", CASH_RATE);
        r.put("list", Handler.page(rows, req, 10));
        return r;
    }

    private Object packetLogs(Request req, Packet p, User u) {
        JSONObject r = new JSONObject(true);
        List<Map<String, String>> log = new ArrayList<>();
        String mine = "0";
        if (p != null) {
            double best = 0;
            for (Map<String, String> o : p.opens) {
                best = Math.max(best, num(o.get("income")));
            }
            boolean luckyGiven = false;
            for (Map<String, String> o : p.opens) {
                Map<String, String> row = new LinkedHashMap<>(o);
                boolean lucky = !luckyGiven && p.opens.size() >= Integer.parseInt(p.num) && num(o.get("income")) == best;
                luckyGiven |= lucky;
                row.put("lucky", lucky ? "1" : "0");
                log.add(0, row);
                if (u != null && o.get("uid").equals(u.uid)) {
                    mine = o.get("income");
                }
            }
        }
        r.put("uid", p == null ? "0" : p.uid);
        r.put("username", p == null ? "" : p.username);
        r.put("money", p == null ? "0" : p.money);
        r.put("myIncome", mine);
        r.put("surplusNum", p == null ? "0" : String.valueOf(Integer.parseInt(p.num) - p.opens.size()));
        r.put("robbedNum", p == null ? "0" : String.valueOf(p.opens.size()));
        r.put("coinCashName", CREDIT_NAMES[2]);
        r.put("mode", p == null ? "" : p.mode);
        r.put("log", Handler.page(log, req, 15));
        return r;
    }

    /**
     * yz_clock:packet ac=post: money (yuan) in num shares, paid from 金币 first, then 余额; a task's packet also pays the
     * tax (PACKET_TAX % of the money, at least 1 元). messagestr = pid for a group packet, else a message.
     */
    private Object packetPost(Request req, Money m, User u) {
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        double money = num(req.p("money"));
        int num = req.n("num");
        if (num < 1 || money < num * 0.01) {
            return Handler.msg("failed", "红包金额或个数错误");
        }
        boolean group = req.p("mode").equals("group");
        double cost = money + (group ? 0 : Math.max(1, money * PACKET_TAX / 100));
        String field = u.credit("extcredits1") >= cost * CASH_RATE ? "extcredits1" : "extcredits2";
        if (u.credit(field) < cost * CASH_RATE) {
            return Handler.msg("money", "余额不足，请先充值");
        }
        Packet p = newPacket(req, m, u, req.p("mode").isEmpty() ? "complete" : req.p("mode"), money, num);
        p.taskId = req.p("taskId").isEmpty() ? "0" : req.p("taskId");
        p.taskTitle = req.p("taskTitle");
        u.addCredit(field, -cost * CASH_RATE, "发红包|红包ID:" + p.pid);
        if (p.mode.equals("complete")) {
            setTaskField(req.state, p.taskId, "packet", p.pid);
        }
        return Handler.msg("success", group ? p.pid : "红包发布成功，支付 " + User.format(cost) + " 元");
    }

    private static Packet newPacket(Request req, Money m, User from, String mode, double money, int num) {
        Packet p = new Packet();
        p.pid = req.state.nextId("packet");
        p.uid = from.uid;
        p.username = from.username;
        p.mode = mode;
        p.money = User.format(money);
        p.left = p.money;
        p.num = String.valueOf(num);
        p.dateline = String.valueOf(m.now());
        m.packets.add(p);
        return p;
    }

    /** Today's GM packet, sent by the admin once a day from the platform's fund (seed money.gmPacket) while it lasts. */
    private static void gmPacket(Request req, Money m) {
        for (Packet p : m.packets) {
            if (p.mode.equals("GM") && day(Long.parseLong(p.dateline)).equals(day(m.now()))) {
                return;
            }
        }
        JSONObject g = req.state.seed.getJSONObject("money").getJSONObject("gmPacket");
        double money = Math.min(num(g.getString("money")), m.gmFund);
        if (money >= 0.01 * g.getIntValue("num")) {
            m.gmFund -= money;
            newPacket(req, m, req.state.users.get("1"), "GM", money, g.getIntValue("num"));
        }
    }

    /**
     * The chain game: each player pays CHAIN_FEE yuan into a round (a packet the platform's admin hosts, holding only
     * those fees); once CHAIN_SEATS players have paid, the next round opens and the players of the full one each open
     * a random share of its pool, the best share being 手气最佳.
     */
    static final int CHAIN_FEE = 1, CHAIN_SEATS = 3;

    /** The round open for joining (a new one when the last is full). */
    private static Packet chainRound(Request req, Money m) {
        Packet last = null;
        for (Packet p : m.packets) {
            last = p.mode.equals("chain") ? p : last;
        }
        return last != null && last.players.size() < CHAIN_SEATS ? last : newPacket(req, m, req.state.users.get("1"), "chain", 0, CHAIN_SEATS);
    }

    /** The caller's round: the first full one where he still has a share to open, else the round open for joining. */
    private static Packet chainFocus(Request req, Money m, User u) {
        for (Packet p : m.packets) {
            if (u != null && p.mode.equals("chain") && openable(req, p, u) == null) {
                return p;
            }
        }
        return chainRound(req, m);
    }

    /** ac=join: pays the fee (coinType 1 金币, 2 余额) into the round open for joining. */
    private Object packetJoin(Request req, Money m, User u) {
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        Packet p = chainRound(req, m);
        if (p.players.contains(u.uid)) {
            return Handler.msg("failed", "您已经加入本轮游戏，人满后开抢");
        }
        String field = req.p("coinType").equals("2") ? "extcredits2" : "extcredits1";
        if (u.credit(field) < CHAIN_FEE * CASH_RATE) {
            return Handler.msg("money", CREDIT_NAMES[field.charAt(10) - '0'] + "不足，请先充值");
        }
        u.addCredit(field, -CHAIN_FEE * CASH_RATE, "红包接龙|加入游戏 红包ID:" + p.pid);
        p.players.add(u.uid);
        p.money = User.format(num(p.money) + CHAIN_FEE);
        p.left = p.money;
        int wait = CHAIN_SEATS - p.players.size();
        return Handler.msg("success", wait > 0 ? "加入成功，还差" + wait + "人开抢" : "加入成功，人满开抢！");
    }

    // ---- diamond market -------------------------------------------------------------------------------------

    private Object coin(Request req, Money m, String ac) {
        User u = req.user();
        if (ac.equals("trade")) {
            return market(req, m, u);
        }
        if (!Arrays.asList("buy", "sale", "cancel").contains(ac)) {
            return null;
        }
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        if (ac.equals("cancel")) {
            for (Trade t : m.trades) {
                if (t.tid.equals(req.p("tid")) && t.uid.equals(u.uid) && t.endtime.length() == 1) {
                    refund(u, t);
                    t.endtime = String.valueOf(m.now());
                    return Handler.msg("success", "撤销成功");
                }
            }
            return Handler.msg("failed", "委托不存在或已成交");
        }
        double price = num(req.p("price"));
        int qty = req.n("num");
        if (price <= 0 || qty <= 0) {
            return Handler.msg("failed", "请输入正确的价格和数量");
        }
        boolean buy = ac.equals("buy");
        double cost = price * qty / 10000 * CASH_RATE;
        if (buy ? u.credit("extcredits1") < cost - 0.005 : u.credit("extcredits3") < qty) {
            return Handler.msg("money", buy ? "金币不足，请先充值！" : "钻石不足！");
        }
        Trade t = new Trade();
        t.tid = req.state.nextId("trade");
        t.uid = u.uid;
        t.username = u.username;
        t.type = buy ? "1" : "2";
        t.price = User.format(price);
        t.applynum = String.valueOf(qty);
        t.neednum = t.applynum;
        t.endtime = t.type;
        t.dateline = m.now();
        u.addCredit(buy ? "extcredits1" : "extcredits3", buy ? -cost : -qty, "钻石交易|" + (buy ? "买入" : "卖出") + "委托 " + qty + " 钻石");
        m.trades.add(t);
        match(req, m, t);
        return Handler.msg("success", t.endtime.length() == 1 ? "委托成功" : "交易成功");
    }

    /** Deals the new order against the other side (best price first) at the resting order's price. */
    private static void match(Request req, Money m, Trade t) {
        boolean buy = t.type.equals("1");
        while (Integer.parseInt(t.neednum) > 0) {
            Trade best = null;
            for (Trade o : m.trades) {
                if (o.endtime.equals(buy ? "2" : "1") && !o.uid.equals(t.uid)
                        && (buy ? num(o.price) <= num(t.price) : num(o.price) >= num(t.price))
                        && (best == null || (buy ? num(o.price) < num(best.price) : num(o.price) > num(best.price)))) {
                    best = o;
                }
            }
            if (best == null) {
                return;
            }
            int qty = Math.min(Integer.parseInt(t.neednum), Integer.parseInt(best.neednum));
            double price = num(best.price);
            Trade buyer = buy ? t : best, seller = buy ? best : t;
            User b = req.state.users.get(buyer.uid), s = req.state.users.get(seller.uid);
            b.addCredit("extcredits3", qty, "钻石交易|买入成交 " + qty + " 钻石");
            double back = (num(buyer.price) - price) * qty / 10000 * CASH_RATE;
            if (back > 0) {
                b.addCredit("extcredits1", back, "钻石交易|买入差价退回");
            }
            s.addCredit("extcredits1", price * qty / 10000 * CASH_RATE, "钻石交易|卖出成交 " + qty + " 钻石");
            for (Trade x : new Trade[]{t, best}) {
                x.neednum = String.valueOf(Integer.parseInt(x.neednum) - qty);
                if (x.neednum.equals("0")) {
                    x.endtime = String.valueOf(m.now());
                }
            }
            Map<String, String> deal = new LinkedHashMap<>();
            deal.put("price", User.format(price));
            deal.put("num", String.valueOf(qty));
            deal.put("dateline", String.valueOf(m.now()));
            m.deals.add(deal);
        }
    }

    private static void refund(User u, Trade t) {
        int left = Integer.parseInt(t.neednum);
        if (t.type.equals("1")) {
            u.addCredit("extcredits1", num(t.price) * left / 10000 * CASH_RATE, "钻石交易|撤销买入退回");
        } else {
            u.addCredit("extcredits3", left, "钻石交易|撤销卖出退回");
        }
    }

    private Object market(Request req, Money m, User u) {
        JSONObject r = new JSONObject(true);
        String current = "1";
        double high = 0, low = 0;
        int dayNum = 0;
        for (Map<String, String> d : m.deals) {
            current = d.get("price");
            if (day(Long.parseLong(d.get("dateline"))).equals(day(m.now()))) {
                high = Math.max(high, num(current));
                low = low == 0 ? num(current) : Math.min(low, num(current));
                dayNum += Integer.parseInt(d.get("num"));
            }
        }
        r.put("uid", u == null ? "0" : u.uid);
        r.put("currentPrice", current);
        r.put("highPrice", high == 0 ? current : User.format(high));
        r.put("lowPrice", low == 0 ? current : User.format(low));
        r.put("dayNum", String.valueOf(dayNum));
        r.put("ipoCoinName", CREDIT_NAMES[3]);
        r.put("ipoCoinNum", u == null ? "0" : User.format(u.credit("extcredits3")));
        r.put("payCoinName", CREDIT_NAMES[1]);
        r.put("payCoinNum", u == null ? "0" : User.format(u.credit("extcredits1") / CASH_RATE));
        r.put("buy", book(m, "1"));
        r.put("sale", book(m, "2"));
        List<Map<String, Object>> logs = new ArrayList<>();
        for (int i = m.trades.size() - 1; i >= 0; i--) {
            Trade t = m.trades.get(i);
            if (u != null && t.uid.equals(u.uid)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("tid", t.tid);
                row.put("uid", t.uid);
                row.put("username", t.username);
                row.put("type", t.type);
                row.put("price", t.price);
                row.put("applynum", t.applynum);
                row.put("neednum", t.neednum);
                row.put("endtime", t.endtime);
                row.put("dateline", t.dateline);
                logs.add(row);
            }
        }
        r.put("logs", Handler.page(logs, req, 10));
        return r;
    }

    /** The open orders of one side, summed per price: buys highest first, sales lowest first, five rows. */
    private static List<Map<String, String>> book(Money m, String type) {
        Map<Double, Integer> sums = new java.util.TreeMap<>(type.equals("1") ? Collections.<Double>reverseOrder() : null);
        for (Trade t : m.trades) {
            if (t.endtime.equals(type)) {
                Integer n = sums.get(num(t.price));
                sums.put(num(t.price), (n == null ? 0 : n) + Integer.parseInt(t.neednum));
            }
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map.Entry<Double, Integer> e : sums.entrySet()) {
            if (rows.size() < 5) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("price", User.format(e.getKey()));
                row.put("neednum", String.valueOf(e.getValue()));
                rows.add(row);
            }
        }
        return rows;
    }

    // ---- miner ----------------------------------------------------------------------------------------------

    static final int CYCLE = 4, BASE_OUTPUT = 100, MINER_PRICE = 100, BUY_LEAST = 10;

    private Object miner(Request req, Money m, String ac) {
        User u = req.user();
        if (u != null && !u.ext.containsKey("miner.since")) {
            u.ext.put("miner.since", String.valueOf(m.now()));
        }
        long elapsed = u == null ? 0 : m.now() - Long.parseLong(u.ext.get("miner.since"));
        boolean ready = elapsed >= CYCLE * 3600;
        int plus = u == null ? 0 : (int) u.credit("extcredits4") / 10;
        switch (ac) {
            case "log": {
                JSONObject r = new JSONObject(true);
                r.put("uid", u == null ? "0" : u.uid);
                r.put("minerName", CREDIT_NAMES[4]);
                r.put("minerCount", u == null ? 0 : u.credit("extcredits4"));
                r.put("minerFormat", u == null ? "0" : User.format(u.credit("extcredits4")));
                r.put("incomeName", CREDIT_NAMES[3]);
                r.put("incomeNum", u == null ? "0" : String.valueOf((long) u.credit("extcredits3")));
                r.put("outputNum", ready ? String.valueOf(BASE_OUTPUT) : "0");
                r.put("outputPlus", ready ? String.valueOf(plus) : "0");
                r.put("outputCash", "0");
                r.put("outputCoin", "0");
                int online = 0;
                synchronized (req.state.users) {
                    for (User x : req.state.users.values()) {
                        online += x.ext.containsKey("miner.since") ? 1 : 0;
                    }
                }
                r.put("online", String.valueOf(online));
                r.put("cashName", CREDIT_NAMES[1]);
                r.put("coinName", CREDIT_NAMES[3]);
                r.put("addTips", "每" + CYCLE + "小时产出" + BASE_OUTPUT + "钻石；每10" + CREDIT_NAMES[4] + "加成1钻石。<br>做任务、好评、购买都可以增加" + CREDIT_NAMES[4] + "。");
                r.put("buyLeast", String.valueOf(BUY_LEAST));
                r.put("buyTips", BUY_LEAST + "起售，使用" + CREDIT_NAMES[1] + "支付");
                r.put("minerPrice", String.valueOf(MINER_PRICE));
                r.put("cycle", CYCLE);
                r.put("timer", ready ? 0 : CYCLE * 3600 - elapsed);
                r.put("help", "portal.php?mod=view&aid=16");
                List<Map<String, String>> log = new ArrayList<>();
                for (int i = m.minerLogs.size() - 1; i >= 0; i--) {
                    log.add(m.minerLogs.get(i));
                }
                r.put("log", u == null ? new ArrayList<>() : Handler.page(log, req, 10));
                return r;
            }
            case "get": {
                if (u == null) {
                    return Handler.msg("login", "请先登录");
                }
                if (!ready) {
                    return Handler.msg("failed", "还没有产生收益");
                }
                // after the reward video (doubleAction) the base output counts twice, as the miner screen adds it up
                boolean twice = req.p("doubleAction").equals("true");
                int amount = BASE_OUTPUT * (twice ? 2 : 1) + plus;
                u.addCredit("extcredits3", amount, "挖矿收益|领取 " + amount + " " + CREDIT_NAMES[3]);
                u.ext.put("miner.since", String.valueOf(m.now()));
                Map<String, String> row = new LinkedHashMap<>();
                row.put("lid", req.state.nextId("minerLog"));
                row.put("uid", u.uid);
                row.put("username", u.username);
                row.put("robber", "");
                row.put("type", "1");
                row.put("num", String.valueOf(amount));
                row.put("title", u.username + " 领取了 " + amount + " " + CREDIT_NAMES[3]);
                row.put("dateline", new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(m.now() * 1000)));
                m.minerLogs.add(row);
                return Handler.msg("success", "领取成功，获得" + amount + CREDIT_NAMES[3]);
            }
            case "buy": {
                if (u == null) {
                    return Handler.msg("login", "请先登录");
                }
                int n = req.n("num");
                if (n < BUY_LEAST) {
                    return Handler.msg("failed", "最少购买" + BUY_LEAST + CREDIT_NAMES[4]);
                }
                double cost = (double) n / MINER_PRICE * CASH_RATE;
                if (u.credit("extcredits1") < cost - 0.005) {
                    return Handler.msg("money", CREDIT_NAMES[1] + "不足，请先充值！");
                }
                u.addCredit("extcredits1", -cost, "购买算力|" + n + " " + CREDIT_NAMES[4]);
                u.addCredit("extcredits4", n, "购买算力|" + n + " " + CREDIT_NAMES[4]);
                return Handler.msg("success", "购买成功，增加" + n + CREDIT_NAMES[4]);
            }
        }
        return null;
    }

    // ---- helpers --------------------------------------------------------------------------------------------

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int diamondPer(Request req) {
        return req.state.seed.getJSONObject("common").getIntValue("diamondPer");
    }

    /** The tasks' store (TaskStore of the tasks area), read by name so that this area builds without it. */
    private static Map<?, ?> taskMap(State state, String name) {
        try {
            Object store = state.part(Class.forName("stubs.server.TaskStore"));
            return (Map<?, ?>) store.getClass().getField(name).get(store);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return Collections.emptyMap();
        }
    }

    private static String field(Object o, String name) {
        try {
            Field f = o.getClass().getField(name);
            return String.valueOf(f.get(o));
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    /** True when the user has a passed log (status "1") on the task. */
    static boolean taskPassed(State state, String tid, String uid) {
        synchronized (taskMap(state, "logs")) {
            for (Object log : taskMap(state, "logs").values()) {
                if (field(log, "tid").equals(tid) && field(log, "uid").equals(uid) && field(log, "status").equals("1")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** How many of the user's task entries were passed today (the GM packet gives more for each). */
    private static int passedToday(State state, String uid) {
        int n = 0;
        synchronized (taskMap(state, "logs")) {
            for (Object log : taskMap(state, "logs").values()) {
                n += field(log, "uid").equals(uid) && field(log, "status").equals("1")
                        && day(Long.parseLong(field(log, "auditTime"))).equals(day(Long.parseLong(State.now()))) ? 1 : 0;
            }
        }
        return n;
    }

    /** Links a packet or browse ad to the task it was posted for (task.packet / task.browse). */
    private static void setTaskField(State state, String tid, String name, String value) {
        Object task = taskMap(state, "tasks").get(tid);
        if (task != null) {
            try {
                task.getClass().getField(name).set(task, value);
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }
}
