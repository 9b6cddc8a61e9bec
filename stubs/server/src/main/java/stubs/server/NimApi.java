// Stand-in for the IM service behind the NIM stand-in (yz_base:apiim and the /nim calls).
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The IM side: plugin.php?id=yz_base:apiim (token, allow, black, group) and the /nim/... API that the
 * NIM client stand-in (stubs/sdk, com.netease.nimlib.sdk.NimCore) calls. Accounts are "yz"+uid and
 * log in with User.imToken. Replies of /nim: {"code":200,...}; other codes are NIM's failure codes
 * (302 bad login, 802 no right, 803 no such team, 808 application sent, 809 already a member,
 * 812 team muted, 7101 blocked by the receiver).
 */
public class NimApi implements Handler {
    /** The official team created at start (ServiceData.contact.publicNumber). */
    public static final String OFFICIAL_TEAM = "1000";

    private final List<Msg> msgs = new ArrayList<>();
    private final Map<String, Team> teams = new LinkedHashMap<>();
    private final List<SysMsg> sysMsgs = new ArrayList<>();
    /** account → session key → unread count */
    private final Map<String, Map<String, Integer>> unread = new HashMap<>();
    /** reader account + "|" + other account → time read up to (P2P) */
    private final Map<String, Long> readTimes = new HashMap<>();
    /** uid → uids blocked by that user */
    private final Map<String, Set<String>> black = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileNames = new HashMap<>();
    private long seq;
    private long sysSeq;
    private int nextTeam = 1001;

    static class Msg {
        long id;
        String type;
        String sessionType;
        String from;
        String to;
        String content;
        Object ext;
        Object attach;
        long time;
    }

    static class Team {
        String id;
        String name;
        String intro;
        String icon = "";
        String creator;
        long createTime = System.currentTimeMillis();
        String verifyType = "Apply";
        boolean allMute;
        boolean removed;
        final Map<String, String[]> members = new LinkedHashMap<>();
    }

    static class SysMsg {
        long id;
        String to;
        String type;
        String from;
        String targetId;
        String content;
        long time = System.currentTimeMillis();
        String status = "init";
        boolean unread = true;
    }

    @Override
    public void init(State state) {
        users = state.users;
        Team t = new Team();
        t.id = OFFICIAL_TEAM;
        t.name = "官方交流群";
        t.intro = "官方客服交流群";
        t.creator = "yz1";
        t.verifyType = "Free";
        t.members.put("yz1", new String[]{"Owner", String.valueOf(t.createTime)});
        teams.put(t.id, t);
    }

    @Override
    public Object handle(Request req) throws Exception {
        if (req.path.startsWith("/nim/")) {
            synchronized (this) {
                return nim(req, req.path.substring(5));
            }
        }
        if (req.path.endsWith("/plugin.php") && "yz_base:apiim".equals(req.p("id"))) {
            synchronized (this) {
                return apiim(req);
            }
        }
        return null;
    }

    /* ------------------------------------------------------------ plugin.php?id=yz_base:apiim */

    private Object apiim(Request req) {
        User me = req.user();
        switch (req.p("ac")) {
            case "token":
                if (me == null) {
                    return Handler.msg("login", "请先登录");
                }
                if (me.imToken.isEmpty()) {
                    me.imToken = State.token(32);
                }
                return Handler.msg("success", me.imToken);
            case "allow":
                return allow(req, me);
            case "black":
                return black(req, me);
            case "group":
                return group(req, me);
            default:
                return Handler.msg("failed", "未知操作");
        }
    }

    private Object allow(Request req, User me) {
        String uid = me != null ? me.uid : req.p("uid");
        User from = req.state.users.get(uid);
        if (from == null) {
            return Handler.msg("login", "请先登录");
        }
        String toUid = uid(req.p("toUid"));
        User to = req.state.users.get(toUid);
        if (to == null) {
            return Handler.msg("failed", "该用户不存在");
        }
        if (blocked(toUid, uid)) {
            return Handler.msg("failed", "对方已将你拉入黑名单");
        }
        if (banned(from) && !"1".equals(to.groupid)) {
            return Handler.msg("failed", "账号已被封禁，只能联系官方客服");
        }
        return Handler.msg("success", "");
    }

    private static boolean banned(User u) {
        return "4".equals(u.groupid) || "5".equals(u.groupid) || "6".equals(u.groupid) || "-1".equals(u.status);
    }

    private Object black(Request req, User me) {
        String other = uid(req.p("blackUid"));
        if ("list".equals(req.p("m"))) {
            List<Map<String, Object>> rows = new ArrayList<>();
            if (me != null && req.state.users.containsKey(other)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("touid", "yz" + other);
                row.put("tousername", req.state.users.get(other).username);
                row.put("isnew", blocked(me.uid, other) ? "0" : "1");
                row.put("message", "");
                row.put("vdateline", "");
                rows.add(row);
            }
            return rows;
        }
        if (me == null) {
            return Handler.msg("login", "请先登录");
        }
        if (!req.state.users.containsKey(other) || other.equals(me.uid)) {
            return Handler.msg("failed", "该用户不存在");
        }
        Set<String> set = black.computeIfAbsent(me.uid, k -> new HashSet<>());
        if ("1".equals(req.p("value"))) {
            set.add(other);
            return Handler.msg("success", "已拉入黑名单");
        }
        set.remove(other);
        return Handler.msg("success", "已移出黑名单");
    }

    private boolean blocked(String owner, String uid) {
        Set<String> set = black.get(owner);
        return set != null && set.contains(uid);
    }

    private Object group(Request req, User me) {
        if (me == null) {
            return Handler.msg("login", "请先登录");
        }
        String acc = "yz" + me.uid;
        String m = req.p("m");
        if ("create".equals(m)) {
            if (req.p("tname").trim().isEmpty()) {
                return Handler.msg("failed", "群名称不能为空");
            }
            Team t = new Team();
            t.id = String.valueOf(nextTeam++);
            t.name = req.p("tname");
            t.intro = req.p("intro");
            t.creator = acc;
            t.members.put(acc, new String[]{"Owner", String.valueOf(t.createTime)});
            teams.put(t.id, t);
            return Handler.msg("success", "群聊创建成功");
        }
        Team t = teams.get(req.p("tid"));
        if (t == null || t.removed) {
            return Handler.msg("failed", "群聊不存在");
        }
        switch (m) {
            case "kick": {
                String target = req.p("accid");
                if (!manages(t, acc) || !"Normal".equals(role(t, target))) {
                    return Handler.msg("failed", "没有权限");
                }
                t.members.remove(target);
                notice(t, acc, "KickMember", Collections.singletonList(target), null);
                return Handler.msg("success", "已踢出该成员");
            }
            case "remove":
            case "removeByAdmin":
                if ("remove".equals(m) ? !acc.equals(t.creator) : !"1".equals(me.groupid)) {
                    return Handler.msg("failed", "没有权限");
                }
                notice(t, acc, "DismissTeam", Collections.<String>emptyList(), null);
                t.removed = true;
                unread.values().forEach(u -> u.remove("team:" + t.id));
                return Handler.msg("success", "群聊已解散");
            default:
                return Handler.msg("failed", "未知操作");
        }
    }

    /* ------------------------------------------------------------ /nim/... */

    private Object nim(Request req, String op) {
        String me = req.p("accid");
        User u = me.startsWith("yz") ? req.state.users.get(me.substring(2)) : null;
        if (u == null || u.imToken.isEmpty() || !u.imToken.equals(req.p("token"))) {
            return reply(302);
        }
        Map<String, Object> r = reply(200);
        switch (op) {
            case "login":
            case "sync":
                return sync(req, me, r);
            case "send":
                return send(req, me, u, r);
            case "upload": {
                String id = String.valueOf(files.size() + 1);
                files.put(id, Base64.getDecoder().decode(req.p("data")));
                fileNames.put(id, id + "_" + req.p("name"));
                r.put("url", "/nim/file?id=" + id);
                return r;
            }
            case "file": {
                String url = req.p("url");
                String id = url.substring(url.indexOf("id=") + 3);
                if (!files.containsKey(id)) {
                    return reply(404);
                }
                r.put("name", fileNames.get(id));
                r.put("data", Base64.getEncoder().encodeToString(files.get(id)));
                return r;
            }
            case "history":
                return history(req, me, r);
            case "receipt":
                if ("p2p".equals(req.p("sessionType"))) {
                    readTimes.merge(me + "|" + req.p("session"), Long.parseLong(req.p("time")), Math::max);
                }
                unreadOf(me).remove(key(req.p("sessionType"), req.p("session")));
                return r;
            case "clearUnread":
                if (req.p("session").isEmpty()) {
                    unreadOf(me).clear();
                } else {
                    unreadOf(me).remove("p2p:" + req.p("session"));
                    unreadOf(me).remove("team:" + req.p("session"));
                }
                return r;
            case "recent":
                r.put("list", recent(req, me));
                return r;
            case "sys/list": {
                List<Object> list = new ArrayList<>();
                for (int i = sysMsgs.size() - 1; i >= 0; i--) {
                    SysMsg s = sysMsgs.get(i);
                    if (s.to.equals(me)) {
                        Map<String, Object> v = new LinkedHashMap<>();
                        v.put("id", s.id);
                        v.put("type", s.type);
                        v.put("from", s.from);
                        v.put("targetId", s.targetId);
                        v.put("content", s.content);
                        v.put("time", s.time);
                        v.put("status", s.status);
                        v.put("unread", s.unread);
                        list.add(v);
                    }
                }
                int from = Math.min(list.size(), req.n("offset"));
                r.put("list", list.subList(from, Math.min(list.size(), from + Math.max(1, req.n("limit")))));
                return r;
            }
            case "sys/read":
            case "sys/status":
                for (SysMsg s : sysMsgs) {
                    if (s.to.equals(me) && String.valueOf(s.id).equals(req.p("id"))) {
                        s.unread = false;
                        if (!req.p("status").isEmpty()) {
                            s.status = req.p("status");
                        }
                    }
                }
                return r;
            case "sys/clear":
                sysMsgs.removeIf(s -> s.to.equals(me));
                return r;
            default:
                return op.startsWith("team/") ? team(req, me, op.substring(5), r) : reply(404);
        }
    }

    private Map<String, Object> sync(Request req, String me, Map<String, Object> r) {
        long after = Long.parseLong(req.p("after").isEmpty() ? "-1" : req.p("after"));
        String chatting = req.p("chatting");
        List<Object> list = new ArrayList<>();
        if (after >= 0) {
            for (Msg m : msgs) {
                if (m.id > after && !m.from.equals(me) && sees(me, m)) {
                    list.add(view(m, me));
                }
            }
        }
        if (!chatting.isEmpty()) {
            unreadOf(me).remove("p2p:" + chatting);
            unreadOf(me).remove("team:" + chatting);
        }
        Map<String, Long> receipts = new HashMap<>();
        for (Map.Entry<String, Long> e : readTimes.entrySet()) {
            String[] k = e.getKey().split("\\|");
            if (k[1].equals(me)) {
                receipts.put(k[0], e.getValue());
            }
        }
        int total = 0;
        for (int n : unreadOf(me).values()) {
            total += n;
        }
        int sys = 0;
        for (SysMsg s : sysMsgs) {
            if (s.to.equals(me) && s.unread) {
                sys++;
            }
        }
        r.put("seq", seq);
        r.put("msgs", list);
        r.put("receipts", receipts);
        r.put("unread", total);
        r.put("sysUnread", sys);
        return r;
    }

    private Object send(Request req, String me, User u, Map<String, Object> r) {
        String to = req.p("to");
        boolean team = "team".equals(req.p("sessionType"));
        if (team) {
            Team t = teams.get(to);
            if (t == null || t.removed || !t.members.containsKey(me)) {
                return reply(802);
            }
            if (t.allMute && "Normal".equals(role(t, me))) {
                return reply(812);
            }
        } else {
            if (!to.startsWith("yz") || !req.state.users.containsKey(to.substring(2))) {
                return reply(404);
            }
            if (blocked(to.substring(2), u.uid)) {
                return reply(7101);
            }
        }
        Msg m = new Msg();
        m.type = req.p("type");
        m.sessionType = team ? "team" : "p2p";
        m.from = me;
        m.to = to;
        m.content = req.p("content");
        m.ext = req.p("ext").isEmpty() ? null : JSON.parseObject(req.p("ext"));
        m.attach = req.p("attach").isEmpty() ? null : JSON.parseObject(req.p("attach"));
        add(m);
        r.put("msg", view(m, me));
        return r;
    }

    private void add(Msg m) {
        m.id = ++seq;
        m.time = Math.max(System.currentTimeMillis(), msgs.isEmpty() ? 0 : msgs.get(msgs.size() - 1).time + 1);
        msgs.add(m);
        List<String> readers = new ArrayList<>();
        if ("team".equals(m.sessionType)) {
            readers.addAll(teams.get(m.to).members.keySet());
        } else {
            readers.add(m.to);
        }
        for (String a : readers) {
            if (!a.equals(m.from)) {
                unreadOf(a).merge(key(m.sessionType, "team".equals(m.sessionType) ? m.to : m.from), 1, Integer::sum);
            }
        }
    }

    /** A team notice message from the acting account. */
    private void notice(Team t, String from, String type, List<String> targets, Map<String, String> fields) {
        Msg m = new Msg();
        m.type = "notification";
        m.sessionType = "team";
        m.from = from;
        m.to = t.id;
        m.content = "";
        JSONObject a = new JSONObject();
        a.put("ntype", type);
        a.put("targets", targets);
        if (fields != null) {
            a.put("fields", fields);
        }
        m.attach = a;
        add(m);
    }

    private boolean sees(String me, Msg m) {
        if ("team".equals(m.sessionType)) {
            Team t = teams.get(m.to);
            return t.members.containsKey(me);
        }
        return m.to.equals(me) || m.from.equals(me);
    }

    private Map<String, Object> view(Msg m, String me) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("id", m.id);
        v.put("sessionType", m.sessionType);
        v.put("sessionId", "team".equals(m.sessionType) ? m.to : (m.from.equals(me) ? m.to : m.from));
        v.put("type", m.type);
        v.put("from", m.from);
        v.put("fromNick", nick(m.from));
        v.put("content", m.content);
        v.put("time", m.time);
        if (m.ext != null) {
            v.put("ext", m.ext);
        }
        if (m.attach != null) {
            v.put("attach", m.attach);
        }
        Long read = readTimes.get(m.to + "|" + m.from);
        v.put("read", "p2p".equals(m.sessionType) && read != null && read >= m.time);
        return v;
    }

    private String nick(String account) {
        User u = users.get(account.startsWith("yz") ? account.substring(2) : account);
        return u == null ? "" : (u.field1.isEmpty() ? u.username : u.field1);
    }

    private Map<String, User> users = Collections.emptyMap();

    private Object history(Request req, String me, Map<String, Object> r) {
        boolean team = "team".equals(req.p("sessionType"));
        String session = req.p("session");
        long before = Long.parseLong(req.p("before"));
        long after = req.p("after").isEmpty() ? 0 : Long.parseLong(req.p("after"));
        int limit = Math.max(1, req.n("limit"));
        List<Object> list = new ArrayList<>();
        for (int i = msgs.size() - 1; i >= 0 && list.size() < limit; i--) {
            Msg m = msgs.get(i);
            if (m.time >= before || m.time < after) {
                continue;
            }
            boolean mine = team ? "team".equals(m.sessionType) && m.to.equals(session)
                    : "p2p".equals(m.sessionType) && (m.from.equals(me) && m.to.equals(session) || m.from.equals(session) && m.to.equals(me));
            if (mine) {
                list.add(view(m, me));
            }
        }
        r.put("msgs", list);
        return r;
    }

    private List<Object> recent(Request req, String me) {
        Map<String, Msg> last = new LinkedHashMap<>();
        for (Msg m : msgs) {
            if (!sees(me, m) || "team".equals(m.sessionType) && !teams.get(m.to).members.containsKey(me)) {
                continue;
            }
            String k = key(m.sessionType, "team".equals(m.sessionType) ? m.to : (m.from.equals(me) ? m.to : m.from));
            last.remove(k);
            last.put(k, m);
        }
        List<Object> list = new ArrayList<>();
        List<Map.Entry<String, Msg>> entries = new ArrayList<>(last.entrySet());
        Collections.reverse(entries);
        for (Map.Entry<String, Msg> e : entries) {
            Map<String, Object> v = view(e.getValue(), me);
            v.put("contactId", v.get("sessionId"));
            Integer n = unreadOf(me).get(e.getKey());
            v.put("unread", n == null ? 0 : n);
            list.add(v);
        }
        return list;
    }

    /* ------------------------------------------------------------ teams */

    private Object team(Request req, String me, String op, Map<String, Object> r) {
        if ("list".equals(op)) {
            List<Object> list = new ArrayList<>();
            for (Team t : teams.values()) {
                if (!t.removed && t.members.containsKey(me)) {
                    list.add(view(t, me));
                }
            }
            r.put("list", list);
            return r;
        }
        Team t = teams.get(req.p("tid"));
        if (t == null || t.removed) {
            return reply(803);
        }
        String account = req.p("account");
        switch (op) {
            case "get":
                r.put("team", view(t, me));
                return r;
            case "members":
                r.put("list", members(t));
                return r;
            case "apply":
                if (t.members.containsKey(me)) {
                    return reply(809);
                }
                if ("Free".equals(t.verifyType)) {
                    join(t, me, "PassTeamApply");
                    r.put("team", view(t, me));
                    return r;
                }
                for (Map.Entry<String, String[]> e : t.members.entrySet()) {
                    if (!"Normal".equals(e.getValue()[0]) && !pending(e.getKey(), me, t.id)) {
                        SysMsg s = new SysMsg();
                        s.id = ++sysSeq;
                        s.to = e.getKey();
                        s.type = "ApplyJoinTeam";
                        s.from = me;
                        s.targetId = t.id;
                        s.content = req.p("postscript");
                        sysMsgs.add(s);
                    }
                }
                return reply(808);
            case "pass":
            case "accept":
                if (t.members.containsKey("pass".equals(op) ? account : me)) {
                    return reply(809);
                }
                if ("pass".equals(op) && !manages(t, me)) {
                    return reply(802);
                }
                join(t, "pass".equals(op) ? account : me, "pass".equals(op) ? "PassTeamApply" : "AcceptInvite");
                return r;
            case "reject":
                if (t.members.containsKey(account)) {
                    return reply(809);
                }
                return manages(t, me) ? r : reply(802);
            case "decline":
            case "notify":
                return r;
            case "quit":
                if (!t.members.containsKey(me) || me.equals(t.creator)) {
                    return reply(802);
                }
                t.members.remove(me);
                notice(t, me, "LeaveTeam", Collections.singletonList(me), null);
                return r;
            case "kick":
                if (!manages(t, me) || !"Normal".equals(role(t, account))) {
                    return reply(802);
                }
                t.members.remove(account);
                notice(t, me, "KickMember", Collections.singletonList(account), null);
                return r;
            case "addManagers":
            case "removeManagers": {
                if (!me.equals(t.creator)) {
                    return reply(802);
                }
                boolean add = "addManagers".equals(op);
                List<String> changed = new ArrayList<>();
                for (String a : Arrays.asList(req.p("accounts").split(","))) {
                    if (t.members.containsKey(a) && !a.equals(t.creator)) {
                        t.members.get(a)[0] = add ? "Manager" : "Normal";
                        changed.add(a);
                    }
                }
                notice(t, me, add ? "AddTeamManager" : "RemoveTeamManager", changed, null);
                r.put("list", members(t));
                return r;
            }
            case "update": {
                if (!manages(t, me)) {
                    return reply(802);
                }
                Map<String, String> fields = new LinkedHashMap<>();
                for (String f : new String[]{"Name", "Introduce", "VerifyType", "AllMute", "Icon"}) {
                    String v = req.params.get(f);
                    if (v == null) {
                        continue;
                    }
                    fields.put(f, v);
                    switch (f) {
                        case "Name": t.name = v; break;
                        case "Introduce": t.intro = v; break;
                        case "VerifyType": t.verifyType = v; break;
                        case "AllMute": t.allMute = !"Cancel".equals(v); break;
                        default: t.icon = v; break;
                    }
                }
                notice(t, me, "UpdateTeam", Collections.<String>emptyList(), fields);
                return r;
            }
            default:
                return reply(404);
        }
    }

    private boolean pending(String to, String from, String tid) {
        for (SysMsg s : sysMsgs) {
            if (s.to.equals(to) && s.from.equals(from) && s.targetId.equals(tid) && "init".equals(s.status)) {
                return true;
            }
        }
        return false;
    }

    private void join(Team t, String account, String notice) {
        t.members.put(account, new String[]{"Normal", String.valueOf(System.currentTimeMillis())});
        notice(t, account, notice, Collections.singletonList(account), null);
    }

    private static String role(Team t, String account) {
        String[] m = t.members.get(account);
        return m == null ? "" : m[0];
    }

    private static boolean manages(Team t, String account) {
        String role = role(t, account);
        return "Owner".equals(role) || "Manager".equals(role);
    }

    private static List<Object> members(Team t) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String[]> e : t.members.entrySet()) {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("tid", t.id);
            v.put("account", e.getKey());
            v.put("type", e.getValue()[0]);
            v.put("joinTime", Long.parseLong(e.getValue()[1]));
            list.add(v);
        }
        return list;
    }

    private static Map<String, Object> view(Team t, String me) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("id", t.id);
        v.put("name", t.name);
        v.put("intro", t.intro);
        v.put("icon", t.icon);
        v.put("creator", t.creator);
        v.put("createTime", t.createTime);
        v.put("memberCount", t.members.size());
        v.put("memberLimit", 200);
        v.put("verifyType", t.verifyType);
        v.put("allMute", t.allMute);
        v.put("myTeam", t.members.containsKey(me));
        return v;
    }

    /* ------------------------------------------------------------ helpers */

    private Map<String, Integer> unreadOf(String account) {
        return unread.computeIfAbsent(account, k -> new HashMap<>());
    }

    private static String key(String sessionType, String session) {
        return ("team".equals(sessionType) ? "team:" : "p2p:") + session;
    }

    /** "yz3" or "3" → "3". */
    private static String uid(String s) {
        return s.startsWith("yz") ? s.substring(2) : s;
    }

    private static Map<String, Object> reply(int code) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        return r;
    }
}
