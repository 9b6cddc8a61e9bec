// Stand-in for the backend's people endpoints (invites, packets, ranking, levels, VIP, trades, follows, shops).
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * People: invitations, new-user packets, referrals, ranking, levels, VIP, the contacts market, follows,
 * feeds, shop pinning and punishments (endpoints.md §2.1 follow/followaction, §2.3 yz_user:index, yz_user:trade,
 * yz_base:index ac=group, yz_base:wxpay ac=packet).
 * User extras kept in User.ext: "fromTime" (when the inviter was linked), "fromBuy"/"buyTime" (bought in the market),
 * "flag.share|browse|task|extract|master|power" ("1" = packet paid), "rank"/"rankUrl" (rank flag),
 * "topTime" (shop pinned, read by AccountApi), "crime.*" (last punishment). The newcomer steps browse/task/extract
 * count the user's credit log rows of a paid ad view, a task reward and a withdrawal (notes of MoneyApi and TaskApi).
 */
public class PeopleApi implements Handler {
    /** Newcomer packet rewards in yuan, by step. */
    static final String[][] PACKETS = {{"share", "0.5"}, {"browse", "0.5"}, {"task", "1"}, {"extract", "0.5"}, {"master", "1.5"}, {"power", "1"}};
    /** Credit log notes that count as a newcomer step done. */
    static final String[][] STEP_NOTES = {{"browse", "浏览广告|"}, {"task", "任务赏金"}, {"extract", "申请提现|"}};
    /** Ranking rewards in yuan by place; later places get the last one. */
    static final int[] RANK_REWARD = {50, 30, 20, 10};
    static final int VIP_PRICE = 30, VIP_OLD_PRICE = 50, SVIP_PRICE = 300, TRADE_PRICE = 2, TRADE_POWER = 10, TOP_PRICE = 10;

    /** uid follows followuid since dateline. */
    static class Follow {
        String uid, followuid, dateline = State.now();
    }

    /** A task pushed to followers. */
    static class Feed {
        String feedid, uid, dateline = State.now();
        JSONObject task;
    }

    /** A counted ranking place: reward in yuan, payout "1" counted, "2" paid. */
    static class RankRow {
        String price, payout = "1";
    }

    final List<Follow> follows = Collections.synchronizedList(new ArrayList<Follow>());
    final List<Feed> feeds = Collections.synchronizedList(new ArrayList<Feed>());
    /** month ("yyyyMM") → uid → counted place */
    final Map<String, Map<String, RankRow>> ranks = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, RankRow>>());

    @Override
    public void init(State state) {
        state.spaceFields.put("follower", (req, u) -> String.valueOf(fans(u.uid).size()));
        state.spaceFields.put("following", (req, u) -> String.valueOf(following(u.uid).size()));
        state.spaceFields.put("newfollower", (req, u) -> req.user() != null && follows(req.user().uid, u.uid) ? "1" : "0");
    }

    @Override
    public Object handle(Request req) throws Exception {
        String id = req.p("id");
        if (req.path.equals("/api/mobile/index.php")) {
            if (req.p("module").equals("follow")) {
                return follow(req);
            } else if (req.p("module").equals("followaction")) {
                return followAction(req);
            }
        } else if (req.path.equals("/plugin.php")) {
            if (id.equals("yz_base:index") && req.p("ac").equals("group")) {
                return group(req);
            } else if (id.equals("yz_base:wxpay") && req.p("ac").equals("packet")) {
                return packet(req, "task");
            } else if (id.equals("yz_user:trade")) {
                switch (req.p("ac")) {
                    case "list": return tradeList(req);
                    case "price": return tradePrice(req);
                    case "buy": return tradeBuy(req);
                }
            } else if (id.equals("yz_user:index")) {
                switch (req.p("ac")) {
                    case "share": return req.p("m").equals("count") ? shareCount(req) : share(req);
                    case "new": return newUser(req);
                    case "code": return code(req);
                    case "flag": return req.p("m").equals("rank") ? rankFlag(req) : packet(req, req.p("m"));
                    case "from": return req.p("m").equals("rank") ? rank(req) : from(req);
                    case "rankShare": return rankShare(req);
                    case "info": return vipInfo(req);
                    case "buy": return vipBuy(req);
                    case "top": return top(req);
                    case "crime": return req.p("mode").equals("add") ? crime(req) : null;
                }
            }
        }
        return null;
    }

    // ---- invitations and referrals ----

    /** Users whose inviter is uid (level 1), their invitees (2), and theirs (3). */
    static List<User> invitees(State state, String uid, int level) {
        List<String> up = Collections.singletonList(uid);
        List<User> found = new ArrayList<>();
        for (int l = 1; l <= level; l++) {
            found = new ArrayList<>();
            synchronized (state.users) {
                for (User u : state.users.values()) {
                    if (up.contains(u.fromUid)) {
                        found.add(u);
                    }
                }
            }
            up = new ArrayList<>();
            for (User u : found) {
                up.add(u.uid);
            }
        }
        return found;
    }

    static JSONObject userInfo(State state, User u) {
        JSONObject o = new JSONObject(true);
        o.put("uid", u.uid);
        o.put("username", u.username);
        o.put("nickName", u.field1.isEmpty() ? u.username : u.field1);
        o.put("unionid", u.unionid);
        o.put("sex", "0");
        o.put("isVip", u.avatarstatus);
        o.put("price", "0");
        o.put("shareCount", String.valueOf(invitees(state, u.uid, 1).size()));
        o.put("dateline", u.regdate);
        o.put("shopTime", u.regdate);
        o.put("buyTime", u.ext.getOrDefault("buyTime", "0"));
        o.put("fromUser", u.fromUid);
        o.put("fromUid1", u.fromUid);
        o.put("fromBuy", u.ext.getOrDefault("fromBuy", "0"));
        o.put("mobile", "");
        o.put("qq", "");
        o.put("flag", flag(u));
        return o;
    }

    static JSONObject flag(User u) {
        JSONObject f = new JSONObject(true);
        for (String[] p : PACKETS) {
            f.put(p[0], u.ext.getOrDefault("flag." + p[0], "0"));
        }
        f.put("rank", u.ext.getOrDefault("rank", ""));
        f.put("url", u.ext.getOrDefault("rankUrl", ""));
        f.put("vipLevel", u.avatarstatus);
        return f;
    }

    /** ac=share: the invite page of the viewer. */
    private Object share(Request req) {
        User u = req.user();
        JSONObject o = new JSONObject(true);
        String uid = u == null ? "0" : u.uid;
        o.put("uid", uid);
        o.put("rule", "1. 好友通过你的邀请链接或邀请码注册，即成为你的一级人脉；<br>2. 好友完成任务，你可获得推广奖励；<br>3. 每月推广排行前列可获得额外奖励。");
        o.put("lock", new ArrayList<>());
        List<String> model = new ArrayList<>();
        model.add("我在用联系人赚做悬赏任务，简单好做，提现秒到，新人还送红包！点击链接注册：");
        model.add("动动手指就能赚零花钱，邀请码" + code(uid) + "，注册地址：");
        model.add("靠谱的悬赏任务平台，一起来赚钱：");
        o.put("model", model);
        o.put("url", "http://www.appsite.example/plugin.php?id=yz_base:download&fromuid=" + uid);
        o.put("down", "http://www.appsite.example/plugin.php?id=yz_base:download&code=" + code(uid));
        return o;
    }

    static String code(String uid) {
        return String.format("%06d", Integer.parseInt(uid));
    }

    /** ac=share m=count: this month's invite rewards (yuan) and the number of direct invitees. */
    private Object shareCount(Request req) {
        User u = req.user();
        double reward = 0;
        if (u != null) {
            String month = month(0);
            synchronized (req.state.creditLogs) {
                for (State.CreditLog l : req.state.creditLogs) {
                    if (l.uid.equals(u.uid) && l.note.startsWith("推广") && monthOf(l.dateline).equals(month)) {
                        reward += Double.parseDouble(l.delta) / cashRate(req.state);
                    }
                }
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("rewardCount", String.format("%.2f", reward));
        o.put("userCount", u == null ? "0" : String.valueOf(invitees(req.state, u.uid, 1).size()));
        return o;
    }

    /** ac=from m=1..4: my referrals by level, 4 = bought in the market; uid is honoured for admins. */
    private Object from(Request req) {
        User u = req.user();
        JSONObject o = new JSONObject(true);
        o.put("uid", u == null ? "0" : u.uid);
        List<Object> rows = new ArrayList<>();
        if (u != null) {
            String uid = u.groupid.equals("1") && !req.p("uid").isEmpty() ? req.p("uid") : u.uid;
            List<User> list;
            if (req.p("m").equals("4")) {
                list = new ArrayList<>();
                synchronized (req.state.users) {
                    for (User b : req.state.users.values()) {
                        if (uid.equals(b.ext.get("fromBuy"))) {
                            list.add(b);
                        }
                    }
                }
            } else {
                list = invitees(req.state, uid, Math.max(1, Math.min(3, req.n("m"))));
            }
            for (User b : list) {
                rows.add(userInfo(req.state, b));
            }
        }
        o.put("from", Handler.page(rows, req, 20));
        return o;
    }

    /** ac=code: link the inviter whose invite code (zero-padded uid) was entered. */
    private Object code(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        if (!u.fromUid.equals("0")) {
            return Handler.msg("failed", "你已关联过邀请码");
        }
        User inviter = req.p("code").trim().matches("\\d{1,9}") ? req.state.users.get(String.valueOf(Integer.parseInt(req.p("code").trim()))) : null;
        if (inviter == null || inviter == u) {
            return Handler.msg("failed", "邀请码无效");
        }
        for (User up = inviter; !up.fromUid.equals("0"); up = req.state.users.get(up.fromUid)) {
            if (up.fromUid.equals(u.uid)) {
                return Handler.msg("failed", "不能关联自己邀请的人");
            }
        }
        u.fromUid = inviter.uid;
        u.ext.put("fromTime", State.now());
        return Handler.msg("success", "关联成功，推荐人：" + inviter.uid);
    }

    // ---- new-user packets ----

    /** ac=new: the newcomer packet state (UserFlagData). */
    private Object newUser(Request req) {
        User u = req.user();
        JSONObject o = new JSONObject(true);
        o.put("code", u != null && u.fromUid.equals("0"));
        o.put("master", u == null ? "0" : u.fromUid);
        o.put("downUrl", "http://www.appsite.example/plugin.php?id=yz_base:download&code=" + code(u == null ? "0" : u.uid));
        o.put("weChat", "0");
        for (String[] c : STEP_NOTES) {
            o.put(c[0] + "Count", u == null ? "0" : String.valueOf(count(req.state, u, c[1])));
        }
        o.put("masterCount", u == null ? "0" : String.valueOf(invitees(req.state, u.uid, 1).size()));
        o.put("powerCount", u == null ? "0" : String.valueOf((int) u.credit("extcredits4")));
        o.put("flag", u == null ? new JSONObject() : flag(u));
        JSONObject reward = new JSONObject(true);
        for (String[] p : PACKETS) {
            reward.put(p[0], p[1]);
        }
        o.put("reward", reward);
        return o;
    }

    /** ac=flag m=step (and yz_base:wxpay ac=packet for the task step): pay a newcomer packet once, when its step is done. */
    private Object packet(Request req, String step) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        String reward = null;
        for (String[] p : PACKETS) {
            if (p[0].equals(step)) {
                reward = p[1];
            }
        }
        if (reward == null) {
            return Handler.msg("failed", "未知的红包");
        }
        if ("1".equals(u.ext.get("flag." + step))) {
            return Handler.msg("failed", "该红包已领取");
        }
        boolean done;
        switch (step) {
            case "master": done = !invitees(req.state, u.uid, 1).isEmpty(); break;
            case "power": done = u.credit("extcredits4") >= 500; break;
            case "share": done = true; break;
            default:
                done = false;
                for (String[] c : STEP_NOTES) {
                    done |= c[0].equals(step) && count(req.state, u, c[1]) > 0;
                }
        }
        if (!done) {
            return Handler.msg("notComplete", "请先完成这一步");
        }
        u.ext.put("flag." + step, "1");
        u.addCredit("extcredits2", Double.parseDouble(reward) * cashRate(req.state), "新人红包");
        return Handler.msg("success", "红包" + reward + "元已发放到余额");
    }

    /** The user's credit log rows whose note starts with the prefix. */
    static int count(State state, User u, String prefix) {
        int n = 0;
        synchronized (state.creditLogs) {
            for (State.CreditLog l : state.creditLogs) {
                n += l.uid.equals(u.uid) && l.note.startsWith(prefix) ? 1 : 0;
            }
        }
        return n;
    }

    // ---- ranking ----

    /** ac=from m=rank: promoters of this or last month by number of new invitees; admins may recount (action=count). */
    private Object rank(Request req) {
        User u = req.user();
        String month = month(req.p("month").equals("last") ? -1 : 0);
        Map<String, Integer> counts = new LinkedHashMap<>();
        synchronized (req.state.users) {
            for (User b : req.state.users.values()) {
                if (!b.fromUid.equals("0") && monthOf(b.ext.getOrDefault("fromTime", "0")).equals(month)) {
                    counts.merge(b.fromUid, 1, Integer::sum);
                }
            }
        }
        List<Map.Entry<String, Integer>> order = new ArrayList<>(counts.entrySet());
        order.sort((a, b) -> b.getValue() - a.getValue());
        if (req.p("action").equals("count") && u != null && u.groupid.equals("1")) {
            Map<String, RankRow> rows = ranks.computeIfAbsent(month, k -> new LinkedHashMap<>());
            for (int i = 0; i < order.size(); i++) {
                RankRow r = rows.computeIfAbsent(order.get(i).getKey(), k -> new RankRow());
                if (!r.payout.equals("2")) {
                    r.price = String.valueOf(RANK_REWARD[Math.min(i, RANK_REWARD.length - 1)]);
                }
            }
        }
        Map<String, RankRow> counted = ranks.getOrDefault(month, new LinkedHashMap<String, RankRow>());
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> e : order) {
            User b = req.state.users.get(e.getKey());
            JSONObject o = userInfo(req.state, b);
            o.put("shareCount", String.valueOf(e.getValue()));
            RankRow r = counted.get(b.uid);
            o.put("price", r == null ? "0" : r.price);
            o.put("sex", r == null ? "0" : r.payout);
            rows.add(o);
        }
        JSONObject o = new JSONObject(true);
        o.put("uid", u == null ? "0" : u.uid);
        o.put("from", Handler.page(rows, req, 20));
        return o;
    }

    /** ac=flag m=rank: my ranking slogan and link. */
    private Object rankFlag(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        u.ext.put("rank", req.p("rank").trim());
        u.ext.put("rankUrl", req.p("url").trim());
        return Handler.msg("success", "设置成功");
    }

    /** ac=rankShare (admin): pay last month's counted ranking rewards into the balances. */
    private Object rankShare(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        if (!u.groupid.equals("1")) {
            return Handler.msg("failed", "只有管理员可以发放奖励");
        }
        Map<String, RankRow> rows = ranks.get(month(-1));
        int paid = 0;
        if (rows != null) {
            for (Map.Entry<String, RankRow> e : rows.entrySet()) {
                if (e.getValue().payout.equals("1")) {
                    e.getValue().payout = "2";
                    req.state.users.get(e.getKey()).addCredit("extcredits2", Double.parseDouble(e.getValue().price) * cashRate(req.state), "推广排行奖励");
                    paid++;
                }
            }
        }
        return paid == 0 ? Handler.msg("failed", "没有待发放的奖励，请先统计") : Handler.msg("success", "已发放" + paid + "人");
    }

    // ---- levels and VIP ----

    /** yz_base:index ac=group: the 算力 levels (UserGroupData). */
    private Object group(Request req) {
        User u = req.user();
        List<Object> groups = new ArrayList<>();
        List<String> detail = new ArrayList<>();
        for (Object g : req.state.seed.getJSONArray("groups")) {
            JSONObject s = (JSONObject) g;
            if (s.getString("type").equals("member")) {
                JSONObject o = new JSONObject(true);
                o.putAll(s);
                o.put("groupid", s.getIntValue("groupid"));
                groups.add(o);
                detail.add(s.getString("groupid").equals("15") ? "开通VIP会员，享受全部特权" : "算力达到" + s.getString("creditshigher") + "，可做更高悬赏的任务");
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("myGroup", u == null ? 7 : Integer.parseInt(u.groupid));
        o.put("isVip", u == null || u.avatarstatus.equals("0") ? 0 : 1);
        o.put("vipPrice", String.valueOf(VIP_PRICE));
        o.put("myGroupTitle", u == null ? "游客" : AccountApi.group(req.state, u).getString("grouptitle"));
        o.put("detailUrl", "portal.php?mod=view&aid=15");
        o.put("detail", detail);
        o.put("group", groups);
        return o;
    }

    /** ac=info: VIP state and the three levels (SVIP year, VIP month, member). */
    private Object vipInfo(Request req) {
        User u = req.user();
        JSONObject o = new JSONObject(true);
        o.put("isVip", u == null || u.avatarstatus.equals("0") ? "0" : "1");
        o.put("vipTime", u == null ? "0" : u.vipTime);
        o.put("oldPrice", String.valueOf(VIP_OLD_PRICE));
        o.put("vipPrice", String.valueOf(VIP_PRICE));
        o.put("vipPrices", String.valueOf(SVIP_PRICE));
        JSONObject flag = new JSONObject();
        flag.put("vipLevel", u == null ? "0" : u.avatarstatus);
        o.put("flag", flag);
        List<Object> levels = new ArrayList<>();
        levels.add(level("年费SVIP", "365", "5", "5", "0", "0", "0.2"));
        levels.add(level("月费VIP", "30", "8", "8", "1", "1", "0.1"));
        levels.add(level("普通会员", "0", "10", "10", "2", "2", "0"));
        o.put("vipLevel", levels);
        return o;
    }

    private static JSONObject level(String title, String day, String post, String top, String recharge, String extract, String reward) {
        JSONObject o = new JSONObject(true);
        o.put("title", title);
        o.put("day", day);
        o.put("taxPost", post);
        o.put("taxTop", top);
        o.put("taxRecharge", recharge);
        o.put("taxExtract", extract);
        o.put("taxReward", reward);
        return o;
    }

    /** ac=buy mode=vip|svip: paid from coins or the balance, only when not VIP. */
    private Object vipBuy(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        if (!u.avatarstatus.equals("0") && Long.parseLong(u.vipTime) > System.currentTimeMillis() / 1000) {
            return Handler.msg("failed", "VIP到期后才能再次购买！");
        }
        boolean svip = req.p("mode").equals("svip");
        double price = (svip ? SVIP_PRICE : VIP_PRICE) * cashRate(req.state);
        // recharged coins first, else the balance
        String field = u.credit("extcredits1") >= price ? "extcredits1" : "extcredits2";
        if (u.credit(field) < price) {
            return Handler.msg("credit", "余额不足，请先充值");
        }
        u.addCredit(field, -price, svip ? "开通年费SVIP" : "开通月费VIP");
        u.avatarstatus = svip ? "2" : "1";
        u.vipTime = String.valueOf(System.currentTimeMillis() / 1000 + (svip ? 365 : 30) * 86400L);
        return Handler.msg("success", "开通成功");
    }

    // ---- contacts market ----

    /** A user on sale: has no inviter, is not an admin and not banned. */
    static boolean onSale(User b) {
        return b.fromUid.equals("0") && !b.groupid.equals("1") && !AccountApi.isBanned(b);
    }

    private Object tradeList(Request req) {
        User u = req.user();
        List<Object> rows = new ArrayList<>();
        synchronized (req.state.users) {
            for (User b : req.state.users.values()) {
                if (onSale(b) && (u == null || !b.uid.equals(u.uid))) {
                    JSONObject row = userInfo(req.state, b);
                    row.put("price", String.valueOf(TRADE_PRICE)); // what tradeBuy charges
                    rows.add(row);
                }
            }
        }
        return Handler.page(rows, req, 10);
    }

    private Object tradePrice(Request req) {
        JSONObject o = new JSONObject(true);
        String price = String.valueOf(TRADE_PRICE);
        o.put("allMoney", price);
        o.put("payCoin", "coin");
        o.put("payCoinName", "金币");
        o.put("payCoinNum", price);
        o.put("payCash", "cash");
        o.put("payCashName", "余额");
        o.put("payCashNum", price);
        return o;
    }

    /** ac=buy: the buyer needs 算力 and pays from coins or the balance; the contact becomes the buyer's referral. */
    private Object tradeBuy(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        User b = req.state.users.get(req.p("tradeUid"));
        if (b == null || b == u || !onSale(b)) {
            return Handler.msg("failed", "该人脉已被购买");
        }
        if (u.credit("extcredits4") < TRADE_POWER) {
            return Handler.msg("power", "算力达到" + TRADE_POWER + "才能购买人脉，请先提升算力");
        }
        String field = req.p("coinType").equals("coin") ? "extcredits1" : req.p("coinType").equals("cash") ? "extcredits2" : null;
        if (field == null) {
            return Handler.msg("failed", "请选择支付方式");
        }
        double price = TRADE_PRICE * cashRate(req.state);
        if (u.credit(field) < price) {
            return Handler.msg("credit", "余额不足，请先充值");
        }
        u.addCredit(field, -price, "购买人脉" + b.uid);
        b.fromUid = u.uid;
        b.ext.put("fromTime", State.now());
        b.ext.put("fromBuy", u.uid);
        b.ext.put("buyTime", State.now());
        return Handler.msg("success", "购买成功");
    }

    // ---- shop: pin, punish ----

    /** ac=top: pin my own shop on the home list, 10 yuan in coins or the diamond equivalent. */
    private Object top(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        if (!req.p("shopId").equals(u.uid)) {
            return Handler.msg("failed", "只能置顶自己的店铺");
        }
        boolean diamond = req.p("coinType").equals("diamond");
        String field = diamond ? "extcredits3" : "extcredits1";
        double price = diamond ? req.state.seed.getJSONObject("common").getIntValue("diamondPer") * TOP_PRICE / 100 * 10000 : TOP_PRICE * cashRate(req.state);
        if (u.credit(field) < price) {
            return Handler.msg("credit", diamond ? "钻石不足" : "金币不足");
        }
        u.addCredit(field, -price, "店铺置顶");
        u.ext.put("topTime", State.now());
        return Handler.msg("success", "置顶成功");
    }

    /** ac=crime mode=add (admin): 6 frozen for good, 5 no access, 4 no posting, 0 lift. */
    private Object crime(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        User b = req.state.users.get(req.p("uid"));
        if (!u.groupid.equals("1")) {
            return Handler.msg("failed", "没有权限");
        }
        String action = req.p("action");
        if (b == null || b.groupid.equals("1") || !action.matches("[0456]")) {
            return Handler.msg("failed", "操作对象无效");
        }
        if (req.p("reason").trim().isEmpty()) {
            return Handler.msg("failed", "原因不能为空");
        }
        if (action.equals("0")) {
            b.groupid = b.ext.getOrDefault("crime.groupid", b.groupid.matches("[456]") ? "10" : b.groupid);
            b.status = "0";
        } else {
            if (!b.groupid.matches("[456]")) {
                b.ext.put("crime.groupid", b.groupid);
            }
            b.groupid = action;
            b.status = action.equals("6") ? "-1" : "0";
        }
        b.ext.put("crime.action", action);
        b.ext.put("crime.reason", req.p("reason").trim());
        b.ext.put("crime.dateline", State.now());
        b.ext.put("crime.cid", req.state.nextId("cid"));
        return Handler.msg("success", action.equals("0") ? "已解除处罚" : "处理成功");
    }

    // ---- follows and feeds ----

    boolean follows(String uid, String followuid) {
        synchronized (follows) {
            for (Follow f : follows) {
                if (f.uid.equals(uid) && f.followuid.equals(followuid)) {
                    return true;
                }
            }
        }
        return false;
    }

    List<Follow> fans(String uid) {
        List<Follow> rows = new ArrayList<>();
        synchronized (follows) {
            for (Follow f : follows) {
                if (f.followuid.equals(uid)) {
                    rows.add(0, f);
                }
            }
        }
        return rows;
    }

    List<Follow> following(String uid) {
        List<Follow> rows = new ArrayList<>();
        synchronized (follows) {
            for (Follow f : follows) {
                if (f.uid.equals(uid)) {
                    rows.add(0, f);
                }
            }
        }
        return rows;
    }

    /** module=follow: fans (do=follower), followed users (do=following), a shop's pushed tasks (uid) or my feed with the users I follow. */
    private Object follow(Request req) {
        User u = req.user();
        String uid = req.p("uid");
        List<Object> users = new ArrayList<>();
        List<Object> tasks = new ArrayList<>();
        if (req.p("do").equals("follower") || req.p("do").equals("following")) {
            boolean fans = req.p("do").equals("follower");
            for (Follow f : fans ? fans(uid) : following(uid)) {
                users.add(followRow(req.state, f, fans));
            }
            users = Handler.page(users, req, 20);
        } else {
            List<String> from = new ArrayList<>();
            if (!uid.isEmpty()) {
                from.add(uid);
            } else if (u != null) {
                for (Follow f : following(u.uid)) {
                    from.add(f.followuid);
                    users.add(followRow(req.state, f, false));
                }
            }
            synchronized (feeds) {
                for (Feed f : feeds) {
                    if (from.contains(f.uid)) {
                        tasks.add(0, feedRow(req.state, f));
                    }
                }
            }
            tasks = Handler.page(tasks, req, 20);
        }
        JSONObject p = AccountApi.discuz(req);
        p.put("Version", "5");
        p.getJSONObject("Variables").put("followTask", tasks);
        p.getJSONObject("Variables").put("followUser", users);
        return p;
    }

    /** A follow edge as a FollowBean row; the other user is the fan (fans) or the followed one. */
    private JSONObject followRow(State state, Follow f, boolean fans) {
        User other = state.users.get(fans ? f.uid : f.followuid);
        JSONObject o = new JSONObject(true);
        o.put("uid", f.uid);
        o.put("followuid", f.followuid);
        o.put("dateline", date(f.dateline));
        o.put("mutual", follows(f.followuid, f.uid) ? "1" : "0");
        o.put("viper", other == null ? "0" : other.avatarstatus);
        o.put("status", "0");
        return o;
    }

    /** A feed item as a task row (§1.7 Task) with its feedid; the app shows its dateline as is. */
    private static JSONObject feedRow(State state, Feed f) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"lid", "status", "num", "pass", "failed", "classId", "viper", "topTime", "packet", "browse",
                "rewardPower", "deposit", "report", "auditCount", "ingCount", "isRepeat", "repeatClass", "submitLimit", "auditLimit",
                "auditTime", "fuid"}) {
            o.put(k, "0");
        }
        o.put("status", "4");
        for (String k : new String[]{"title", "text", "type", "className", "classIcon", "reason", "reasonPicture", "collect", "reward"}) {
            o.put(k, "");
        }
        o.putAll(f.task);
        User poster = state.users.get(f.uid);
        o.put("uid", f.uid);
        o.put("username", poster == null ? "" : poster.username);
        o.put("dateline", date(f.dateline));
        o.put("feedid", f.feedid);
        return o;
    }

    /** module=followaction: op=add|del (fuid), op=delete (feedid), op=newthread (push a task to my followers). */
    private Object followAction(Request req) {
        User u = req.user();
        JSONObject p = AccountApi.discuz(req);
        p.put("Version", "5");
        if (u == null) {
            p.put("Message", Handler.msg("to_login", "请先登录后再操作"));
            return p;
        }
        String fuid = req.p("fuid");
        switch (req.p("op")) {
            case "add":
                if (!req.state.users.containsKey(fuid) || fuid.equals(u.uid)) {
                    p.put("Message", Handler.msg("follow_not_follow_self", "不能关注自己或不存在的用户"));
                } else if (follows(u.uid, fuid)) {
                    p.put("Message", Handler.msg("follow_followed_ta", "你已经关注了TA"));
                } else {
                    Follow f = new Follow();
                    f.uid = u.uid;
                    f.followuid = fuid;
                    follows.add(f);
                    p.put("Message", Handler.msg("follow_add_succeed", "关注成功"));
                }
                return p;
            case "del":
                synchronized (follows) {
                    follows.removeIf(f -> f.uid.equals(u.uid) && f.followuid.equals(fuid));
                }
                p.put("Message", Handler.msg("follow_cancel_succeed", "取消关注成功"));
                return p;
            case "delete":
                boolean done = false;
                synchronized (feeds) {
                    done = feeds.removeIf(f -> f.feedid.equals(req.p("feedid")) && (f.uid.equals(u.uid) || u.groupid.equals("1")));
                }
                p.put("Message", done ? Handler.msg("do_success", "删除成功") : Handler.msg("no_privilege", "没有权限删除"));
                return p;
            case "newthread":
                JSONObject task;
                try {
                    task = JSON.parseObject(req.p("message"));
                } catch (RuntimeException e) {
                    task = null;
                }
                if (task == null || task.getString("tid") == null) {
                    p.put("Message", Handler.msg("post_newthread_failed", "推送内容无效"));
                    return p;
                }
                Feed f = new Feed();
                f.feedid = req.state.nextId("feedid");
                f.uid = u.uid;
                f.task = new JSONObject(true);
                for (Map.Entry<String, Object> e : task.entrySet()) {
                    f.task.put(e.getKey(), String.valueOf(e.getValue()));
                }
                if (!req.p("subject").isEmpty() && !f.task.containsKey("title")) {
                    f.task.put("title", req.p("subject"));
                }
                feeds.add(f);
                p.put("Message", Handler.msg("post_newthread_succeed", "推送成功"));
                return p;
        }
        return null;
    }

    // ---- helpers ----

    static double cashRate(State state) {
        return state.seed.getJSONObject("common").getDoubleValue("cashRate");
    }

    /** "yyyyMM" of this month plus delta months. */
    static String month(int delta) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.MONTH, delta);
        return new SimpleDateFormat("yyyyMM").format(c.getTime());
    }

    static String monthOf(String unixSeconds) {
        return new SimpleDateFormat("yyyyMM").format(new Date(Long.parseLong(unixSeconds) * 1000));
    }

    static String date(String unixSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(unixSeconds) * 1000));
    }
}
