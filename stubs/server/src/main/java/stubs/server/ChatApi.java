// Stand-in for the backend's admin warning messages (Discuz private messages).
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat area: warning PMs (api/mobile module=mypm, home.php mod=space do=pm subop=view). The IM side is
 * NimApi's; group red packets (yz_clock:packet mode=group) are MoneyApi's, with the other packets.
 */
public class ChatApi implements Handler {
    private final List<Pm> pms = new ArrayList<>();

    static class Pm {
        String from;
        String to;
        String message;
        String dateline = State.now();
        boolean unread = true;
    }

    @Override
    public void init(State state) {
        if (state.seed.getJSONArray("pms") != null) {
            for (JSONObject p : state.seed.getJSONArray("pms").toJavaList(JSONObject.class)) {
                pm(p.getString("from"), p.getString("to"), p.getString("message"));
            }
        }
    }

    /** A private message (e.g. a warning sent to an admin by the system on behalf of a user). */
    private synchronized void pm(String from, String to, String message) {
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

    private static String date(String unixSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(unixSeconds) * 1000));
    }
}
