package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Chat area: warning PMs (api/mobile module=mypm, home.php mod=space do=pm subop=view) and group red
 * packets (plugin.php id=yz_clock:packet mode=group: post, open; logs of group packets). Other packets
 * are MoneyApi's: this handler answers only for mode=group and for pids it created.
 */
public class ChatApi implements Handler {
    private final List<Pm> pms = new ArrayList<>();
    private final Map<String, Packet> packets = new LinkedHashMap<>();
    private final Random random = new Random();
    private State state;

    static class Pm {
        String from;
        String to;
        String message;
        String dateline = State.now();
        boolean unread = true;
    }

    static class Packet {
        String pid;
        User from;
        String teamId;
        String money;
        int num;
        /** cents not yet opened */
        long rest;
        final List<Map<String, String>> log = new ArrayList<>();
    }

    @Override
    public void init(State state) {
        this.state = state;
        if (state.seed.getJSONArray("pms") != null) {
            for (JSONObject p : state.seed.getJSONArray("pms").toJavaList(JSONObject.class)) {
                pm(p.getString("from"), p.getString("to"), p.getString("message"));
            }
        }
    }

    /** A private message (e.g. a warning sent to an admin by the system on behalf of a user). */
    public synchronized void pm(String from, String to, String message) {
        Pm pm = new Pm();
        pm.from = from;
        pm.to = to;
        pm.message = message;
        pms.add(pm);
    }

    @Override
    public synchronized Object handle(Request req) throws Exception {
        if (req.path.endsWith("/api/mobile/index.php") && "mypm".equals(req.p("module"))) {
            return mypm(req);
        }
        if (req.path.endsWith("/home.php") && "pm".equals(req.p("do")) && "view".equals(req.p("subop"))) {
            return pmView(req);
        }
        if (req.path.endsWith("/plugin.php") && "yz_clock:packet".equals(req.p("id"))) {
            switch (req.p("ac")) {
                case "post":
                    return "group".equals(req.p("mode")) ? post(req) : null;
                case "open":
                    return "group".equals(req.p("mode")) ? open(req) : null;
                case "logs":
                    return packets.containsKey(req.p("pid")) ? logs(req, packets.get(req.p("pid"))) : null;
                default:
                    return null;
            }
        }
        return null;
    }

    /* ------------------------------------------------------------ PMs */

    /** One row per correspondent, newest first: touid, isnew, last message, vdateline. */
    private Object mypm(Request req) {
        JSONObject p = AccountApi.discuz(req);
        JSONObject v = p.getJSONObject("Variables");
        User me = req.user();
        Map<String, Map<String, String>> rows = new LinkedHashMap<>();
        for (int i = pms.size() - 1; me != null && i >= 0; i--) {
            Pm pm = pms.get(i);
            String other = pm.to.equals(me.uid) ? pm.from : pm.from.equals(me.uid) ? pm.to : null;
            if (other == null) {
                continue;
            }
            if (!rows.containsKey(other)) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("touid", other);
                row.put("isnew", "0");
                row.put("message", pm.message);
                row.put("vdateline", date(pm.dateline));
                rows.put(other, row);
            }
            if (pm.unread && pm.to.equals(me.uid)) {
                rows.get(other).put("isnew", "1");
            }
        }
        int unread = 0;
        for (Map<String, String> row : rows.values()) {
            unread += "1".equals(row.get("isnew")) ? 1 : 0;
        }
        v.put("list", Handler.page(new ArrayList<>(rows.values()), req, 20));
        v.put("count", String.valueOf(unread));
        return p;
    }

    /** The conversation as a page; reading it marks the messages from touid read. */
    private Object pmView(Request req) {
        req.contentType = "text/html; charset=utf-8";
        User me = req.user();
        if (me == null) {
            return "<html><body>请先登录</body></html>";
        }
        String other = req.p("touid");
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>消息内容</title></head><body>");
        for (Pm pm : pms) {
            if (pm.to.equals(me.uid) && pm.from.equals(other) || pm.from.equals(me.uid) && pm.to.equals(other)) {
                if (pm.to.equals(me.uid)) {
                    pm.unread = false;
                }
                html.append("<p>UID ").append(pm.from).append(" ").append(date(pm.dateline)).append("<br>")
                        .append(pm.message.replace("<", "&lt;")).append("</p>");
            }
        }
        return html.append("</body></html>").toString();
    }

    /* ------------------------------------------------------------ group red packets */

    private Object post(Request req) {
        User me = req.user();
        if (me == null) {
            return Handler.msg("login", "请先登录");
        }
        if (!req.p("formhash").equals(req.formhash())) {
            return Handler.msg("failed", "请求来路不明");
        }
        int money = req.n("money");
        int num = req.n("num");
        if (money < 1 || num < 1 || num > 100) {
            return Handler.msg("failed", "红包金额最少1元，数量1到100个");
        }
        if ((long) money * 100 < num) {
            return Handler.msg("failed", "每个红包最少0.01元");
        }
        if (!nim().isMember(req.p("taskId"), "yz" + me.uid)) {
            return Handler.msg("failed", "你不在该群内");
        }
        long cents = (long) money * cashRate();
        if (me.credit("extcredits2") < cents) {
            return Handler.msg("money", "余额不足，请先充值");
        }
        me.addCredit("extcredits2", -cents, "群发红包");
        Packet p = new Packet();
        p.pid = req.state.nextId("packet");
        p.from = me;
        p.teamId = req.p("taskId");
        p.money = String.valueOf(money);
        p.num = num;
        p.rest = (long) money * 100;
        packets.put(p.pid, p);
        return Handler.msg("success", p.pid);
    }

    private Object open(Request req) {
        User me = req.user();
        if (me == null) {
            return Handler.msg("login", "请先登录");
        }
        Packet p = packets.get(req.p("pid"));
        if (p == null) {
            return Handler.msg("failed", "红包不存在");
        }
        if (!nim().isMember(p.teamId, "yz" + me.uid)) {
            return Handler.msg("failed", "你不在该群内");
        }
        for (Map<String, String> row : p.log) {
            if (row.get("uid").equals(me.uid)) {
                return Handler.msg("robbed", "你已经领过这个红包了");
            }
        }
        int left = p.num - p.log.size();
        if (left <= 0) {
            return Handler.msg("robbed", "手慢了，红包已领完");
        }
        long share = left == 1 ? p.rest : 1 + (long) (random.nextDouble() * (p.rest * 2 / left - 1));
        share = Math.min(share, p.rest - (left - 1));
        p.rest -= share;
        me.addCredit("extcredits2", share * cashRate() / 100.0, "领取群红包");
        Map<String, String> row = new LinkedHashMap<>();
        row.put("uid", me.uid);
        row.put("username", me.username);
        row.put("income", String.format("%.2f", share / 100.0));
        row.put("opentime", State.now());
        row.put("lucky", "0");
        p.log.add(row);
        if (p.log.size() == p.num) {
            Map<String, String> best = Collections.max(p.log, (a, b) -> Double.compare(Double.parseDouble(a.get("income")), Double.parseDouble(b.get("income"))));
            best.put("lucky", "1");
        }
        return Handler.msg("success", "领到" + row.get("income") + "元");
    }

    private Object logs(Request req, Packet p) {
        User me = req.user();
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("uid", p.from.uid);
        r.put("username", p.from.username);
        r.put("money", p.money);
        String mine = "0";
        for (Map<String, String> row : p.log) {
            if (me != null && row.get("uid").equals(me.uid)) {
                mine = row.get("income");
            }
        }
        r.put("myIncome", mine);
        r.put("surplusNum", String.valueOf(p.num - p.log.size()));
        r.put("robbedNum", String.valueOf(p.log.size()));
        r.put("coinCashName", "元");
        r.put("mode", "group");
        r.put("log", Handler.page(p.log, req, 20));
        return r;
    }

    /* ------------------------------------------------------------ helpers */

    private NimApi nim() {
        return state.part(NimApi.Link.class).api;
    }

    private int cashRate() {
        int rate = state.seed.getJSONObject("common").getIntValue("cashRate");
        return rate > 0 ? rate : 100;
    }

    private static String date(String unixSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(unixSeconds) * 1000));
    }
}
