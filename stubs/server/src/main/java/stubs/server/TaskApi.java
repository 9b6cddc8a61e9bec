// Stand-in for the backend's task endpoints (task hall, search, view, join, submit, comments, history).
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.TaskStore.Log;
import stubs.server.TaskStore.Report;
import stubs.server.TaskStore.Step;
import stubs.server.TaskStore.Task;

/**
 * Finding and doing tasks (endpoints.md §2.4): yz_task:index list/search/view/join/collect/cancel/auto/attach,
 * yz_task:comment, yz_task:history, yz_api:task comment, yz_task:manage mine/report/plea/reportList (the member's
 * modes), and the daily tasks of module=task (§2.1). The admin variants are AdminApi's.
 */
public class TaskApi implements Handler {

    /** What this area keeps besides the tasks: comments, viewing history, uploads, daily tasks. */
    public static class Extra {
        public final List<Map<String, String>> comments = Collections.synchronizedList(new ArrayList<Map<String, String>>());
        /** uid → tid → viewed at (latest first when listed) */
        public final Map<String, Map<String, String>> history = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
        public final List<Map<String, String>> uploads = Collections.synchronizedList(new ArrayList<Map<String, String>>());
        /** uid + ":" + daily task id → "doing" | "done" + ":" + day */
        public final Map<String, String> daily = Collections.synchronizedMap(new LinkedHashMap<String, String>());
        /** project classes (seed taskClasses plus those an admin added on audit) */
        public final List<JSONObject> classes = Collections.synchronizedList(new ArrayList<JSONObject>());
    }

    static final int PAGE = 20;

    @Override
    public void init(State state) {
        Extra x = state.part(Extra.class);
        JSONArray seed = state.seed.getJSONArray("taskClasses");
        if (seed != null && x.classes.isEmpty()) {
            for (int i = 0; i < seed.size(); i++) {
                x.classes.add(seed.getJSONObject(i));
            }
        }
    }

    @Override
    public Object handle(Request req) throws Exception {
        store(req).runRefresh(req.state);
        if (req.path.equals("/api/mobile/index.php")) {
            return req.p("module").equals("task") ? daily(req) : null;
        }
        if (!req.path.equals("/plugin.php")) {
            return null;
        }
        switch (req.p("id")) {
            case "yz_task:index":
                switch (req.p("ac")) {
                    case "list":
                        return req.p("taskOrder").equals("audit") ? null : list(req);
                    case "search":
                        return search(req);
                    case "view":
                        return view(req);
                    case "join":
                        return join(req);
                    case "collect":
                        return collect(req);
                    case "cancel":
                        return cancel(req);
                    case "auto":
                        auto(req.state);
                        return Handler.msg("success", "");
                    case "attach":
                        return attach(req);
                }
                return null;
            case "yz_task:comment":
                return req.p("ac").equals("data") ? commentData(req) : null;
            case "yz_task:history":
                return history(req);
            case "yz_api:task":
                return req.p("ac").equals("comment") ? comment(req) : null;
            case "yz_task:manage":
                switch (req.p("ac")) {
                    case "mine":
                        return mine(req);
                    case "report":
                        return report(req);
                    case "plea":
                        return plea(req);
                    case "reportList":
                        return reportList(req);
                }
                return null;
        }
        return null;
    }

    static TaskStore store(Request req) {
        return req.state.part(TaskStore.class);
    }

    /** The user: the login, else (union hosts) the uid parameter. */
    static User who(Request req) {
        User u = req.user();
        return u != null ? u : req.state.users.get(req.p("uid"));
    }

    static boolean running(Task t) {
        return "4".equals(t.status);
    }

    static boolean topped(Task t) {
        return TaskStore.n(t.topTime) > TaskStore.n(State.now());
    }

    /** A list row for the viewer: allowSubmit when the viewer holds an open log in the task. */
    static JSONObject row(Request req, Task t, User u) {
        JSONObject o = store(req).row(req.state, t);
        o.put("allowSubmit", u != null && store(req).openLog(t.tid, u.uid) != null);
        return o;
    }

    static List<JSONObject> rows(Request req, List<Task> tasks) {
        User u = req.user();
        List<JSONObject> out = new ArrayList<>();
        for (Task t : Handler.page(tasks, req, PAGE)) {
            out.add(row(req, t, u));
        }
        return out;
    }

    /** ac=list: the running tasks of a hall tab (taskOrder) and type filter (taskType). */
    private Object list(Request req) {
        auto(req.state);
        final String order = req.p("taskOrder");
        // the hall's filter names share tasks 简单转发
        final String type = req.p("taskType").equals("简单转发") ? "转发分享" : req.p("taskType");
        final List<String> simple = Arrays.asList("转发分享", "粉丝关注", "投票采集");
        List<Task> tasks = store(req).tasks(t -> {
            if (!running(t) || (!type.isEmpty() && !type.equals(t.type))) {
                return false;
            }
            boolean bank = "充值提现".equals(t.type);
            switch (order) {
                case "bank":
                    return bank;
                case "top":
                    return !bank && topped(t);
                case "simple":
                    return !bank && TaskStore.n(t.rewardPower) == 0 && simple.contains(t.type);
                case "flow":
                    return "推广引流".equals(t.type);
                case "power":
                    return !bank && TaskStore.n(t.rewardPower) > 0;
                default:
                    return !bank && !"推广引流".equals(t.type);
            }
        });
        Comparator<Task> newest = (a, b) -> Integer.compare(TaskStore.n(b.dateline), TaskStore.n(a.dateline));
        switch (order) {
            case "reward":
                tasks.sort((a, b) -> Double.compare(b.rewardYuan(), a.rewardYuan()));
                break;
            case "power":
                tasks.sort((a, b) -> Integer.compare(TaskStore.n(b.rewardPower), TaskStore.n(a.rewardPower)));
                break;
            case "new":
                tasks.sort(newest);
                break;
            default:
                tasks.sort(newest);
                tasks.sort((a, b) -> Boolean.compare(topped(b), topped(a)));
        }
        return rows(req, tasks);
    }

    /** The type's first seed class: the prices of a project new to that type. */
    static JSONObject seedClass(State state, String type) {
        for (Object o : state.seed.getJSONArray("taskClasses")) {
            if (((JSONObject) o).getString("type").equals(type)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** ac=search: project classes (byClassType), tasks by id/keyword/publisher/class, or a random open task. */
    private Object search(Request req) {
        final String text = req.p("text").trim();
        final User u = req.user();
        final boolean admin = u != null && "1".equals(u.groupid);
        switch (req.p("m")) {
            case "byClassType": {
                List<JSONObject> out = new ArrayList<>();
                synchronized (req.state.part(Extra.class).classes) {
                    for (JSONObject c : req.state.part(Extra.class).classes) {
                        if ((req.p("taskType").isEmpty() || req.p("taskType").equals(c.getString("type")))
                                && c.getString("className").contains(text)) {
                            out.add(c);
                        }
                    }
                }
                JSONObject priced = seedClass(req.state, req.p("taskType"));
                if (out.isEmpty() && !text.isEmpty() && priced != null) {
                    // no match: a new project by the typed name, priced as the type's first seed class
                    JSONObject n = new JSONObject(true);
                    n.putAll(priced);
                    n.put("classId", "0");
                    n.put("className", text);
                    n.put("collect", "未收录");
                    out.add(n);
                }
                return Handler.page(out, req, PAGE);
            }
            case "autoTask": {
                List<Task> open = store(req).tasks(t -> running(t) && TaskStore.n(t.num) > 0
                        && !"充值提现".equals(t.type) && (u == null || (!t.uid.equals(u.uid)
                        && store(req).logs(l -> l.tid.equals(t.tid) && l.uid.equals(u.uid)).isEmpty())));
                if (open.isEmpty()) {
                    return Handler.msg("none", "暂时没有适合你的任务，稍后再来！");
                }
                return Handler.msg("success", open.get((int) (Math.random() * open.size())).tid);
            }
            case "byTaskId":
                return rows(req, store(req).tasks(t -> (admin || running(t))
                        && (req.p("fuzzySearch").equals("like") ? t.tid.contains(text) : t.tid.equals(text))));
            case "byDeposit":
                return admin ? rows(req, store(req).tasks(t -> TaskStore.d(t.deposit) > 0))
                        : new ArrayList<>();
            case "byKeyword":
                return rows(req, store(req).tasks(t -> running(t) && !text.isEmpty()
                        && (t.title.contains(text) || t.text.contains(text))));
            case "byUid":
                return rows(req, store(req).tasks(t -> running(t) && t.uid.equals(text)));
            case "byClass":
                return rows(req, store(req).tasks(t -> running(t) && !text.isEmpty() && t.className.equals(text)));
        }
        return new ArrayList<>();
    }

    /** ac=view: one task; with the viewer's open log (or the log named by lid) its status, steps and lid. */
    private Object view(Request req) {
        TaskStore s = store(req);
        Task t = s.task(req.p("tid"));
        if (t == null) {
            return new JSONObject();
        }
        User u = req.user();
        t.view = TaskStore.plus(t.view, 1);
        Log l = null;
        if (!req.p("lid").isEmpty()) {
            Log named = s.log(req.p("lid"));
            if (named != null && named.tid.equals(t.tid) && u != null
                    && (named.uid.equals(u.uid) || named.fuid.equals(u.uid) || "1".equals(u.groupid))) {
                l = named;
            }
        } else if (u != null) {
            l = s.openLog(t.tid, u.uid);
            if (l == null) {
                List<Log> mine = s.logs(x -> x.tid.equals(t.tid) && x.uid.equals(u.uid));
                l = mine.isEmpty() ? null : mine.get(0);
            }
        }
        JSONObject o;
        if (l != null) {
            o = s.row(req.state, l);
            o.put("uid", t.uid);
            o.put("fuid", t.uid);
            User p = req.state.users.get(t.uid);
            o.put("username", p == null ? "" : p.username);
            o.put("allowSubmit", u != null && l.uid.equals(u.uid)
                    && ("5".equals(l.status) || "4".equals(l.status) || "3".equals(l.status)));
            o.put("num", t.num);
            if (u != null && "1".equals(u.groupid) && !req.p("lid").isEmpty()) {
                // the admin's report view: the task's own state (status + reason) decides the take-down button
                o.put("service", t.status);
                o.put("reason", t.reason);
            }
        } else {
            o = row(req, t, u);
        }
        if (u != null && !"0".equals(t.classId) && !u.uid.equals(t.uid)) {
            boolean before = !s.logs(x -> x.uid.equals(u.uid) && !x.tid.equals(t.tid)
                    && s.task(x.tid) != null && t.classId.equals(s.task(x.tid).classId)).isEmpty();
            o.put("repeatClass", before && (l == null) ? t.classId : "0");
        }
        return o;
    }

    /** ac=join: sign up; checks running, places, own task, failed logs, power, open-log limit and repeats. */
    private Object join(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        TaskStore s = store(req);
        Task t = s.task(req.p("tid"));
        if (t == null || !running(t)) {
            return Handler.msg("offline", "任务已下线或未上线！");
        }
        synchronized (s) {
            if (t.uid.equals(u.uid)) {
                return Handler.msg("self", "不能参与自己发布的任务！");
            }
            if (s.openLog(t.tid, u.uid) != null) {
                return Handler.msg("joined", "你已经报名了此任务！");
            }
            if (!s.logs(l -> l.uid.equals(u.uid) && "3".equals(l.status)).isEmpty()) {
                return Handler.msg("failed", "你有失败中的任务，请先处理！");
            }
            if (u.credit("extcredits4") < TaskStore.n(t.rewardPower)) {
                return Handler.msg("power", t.rewardPower);
            }
            if (TaskStore.n(t.num) <= 0) {
                return Handler.msg("full", "悬赏名额已满！");
            }
            if (s.logs(l -> l.uid.equals(u.uid) && "5".equals(l.status)).size() >= 5) {
                return Handler.msg("limit", "同时报名的任务不能超过5个，请先提交！");
            }
            if ("0".equals(t.isRepeat) && !s.logs(l -> l.tid.equals(t.tid) && l.uid.equals(u.uid)
                    && "1".equals(l.status)).isEmpty()) {
                return Handler.msg("repeat", "此任务不能重复参与！");
            }
            Log l = new Log();
            l.tid = t.tid;
            l.uid = u.uid;
            l.fuid = t.uid;
            l.status = "5";
            for (Step st : t.step) {
                l.step.add(st.copy());
            }
            s.addLog(req.state, l);
            t.num = TaskStore.plus(t.num, -1);
            t.ingCount = TaskStore.plus(t.ingCount, 1);
            return Handler.msg("success", l.lid);
        }
    }

    /** ac=collect: the worker's proof, one value per collect step of the task; the log goes to audit. */
    private Object collect(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        TaskStore s = store(req);
        Task t = s.task(req.p("tid"));
        Log l = s.log(req.p("lid"));
        if (t == null || l == null || !l.tid.equals(t.tid) || !l.uid.equals(u.uid)) {
            return Handler.msg("error", "任务记录不存在！");
        }
        if (u.mobile.isEmpty()) {
            return Handler.msg("profile", "请先绑定手机号码！");
        }
        for (Report r : s.reports.values()) {
            if (r.logid.equals(l.lid) && r.beReported.equals(u.uid) && ("0".equals(r.service) || "1".equals(r.service))) {
                return Handler.msg("failed", "该任务已被举报，请提交证据辩诉！");
            }
        }
        if ("3".equals(l.status)) {
            if (TaskStore.n(State.now()) - TaskStore.n(l.auditTime) > 24 * 3600) {
                return Handler.msg("timeout", "已超过24小时，不能再复审！");
            }
        } else if (!"5".equals(l.status)) {
            return Handler.msg("status", "4".equals(l.status) ? "已经提交，请耐心等待审核！" : "当前状态不能提交！");
        }
        Map<Integer, String[]> given = new LinkedHashMap<>();
        for (int k = 0; k < req.n("stepCount"); k++) {
            String type = req.p("stepType" + k);
            given.put(req.n("step" + k), new String[]{type, req.p(type + k)});
        }
        for (int i = 0; i < l.step.size(); i++) {
            Step st = l.step.get(i);
            if (st.stepType.equals("collectPic") || st.stepType.equals("collectInfo")) {
                String[] v = given.get(i);
                if (v == null || !v[0].equals(st.stepType) || v[1].trim().isEmpty()) {
                    return Handler.msg("empty", "第" + (i + 1) + "步需要提交" + (st.stepType.equals("collectPic") ? "截图" : "信息"));
                }
            }
        }
        for (Map.Entry<Integer, String[]> e : given.entrySet()) {
            Step st = l.step.get(e.getKey());
            if (st.stepType.equals("collectPic")) {
                st.collectPic = e.getValue()[1];
            } else {
                st.collectInfo = e.getValue()[1];
            }
        }
        l.status = "4";
        l.submitTime = State.now();
        t.auditCount = TaskStore.plus(t.auditCount, 1);
        return Handler.msg("success", "提交成功，请等待商家审核！");
    }

    /** ac=cancel: give up a sign-up (5), a failed entry (3) or delete a timed-out record (2). */
    private Object cancel(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        TaskStore s = store(req);
        Log l = s.log(req.p("lid"));
        if (l == null || !l.uid.equals(u.uid)) {
            return Handler.msg("error", "任务记录不存在！");
        }
        Task t = s.task(l.tid);
        switch (l.status) {
            case "5":
                s.logs.remove(l.lid);
                if (t != null) {
                    t.num = TaskStore.plus(t.num, 1);
                    t.ingCount = TaskStore.plus(t.ingCount, -1);
                }
                return Handler.msg("success", "已取消报名！");
            case "3":
                l.status = "0";
                if (t != null) {
                    t.ingCount = TaskStore.plus(t.ingCount, -1);
                }
                for (Report r : s.reports.values()) {
                    if (r.logid.equals(l.lid) && ("0".equals(r.service) || "1".equals(r.service))) {
                        r.service = "2";
                    }
                }
                return Handler.msg("success", "已放弃任务！");
            case "2":
                s.logs.remove(l.lid);
                return Handler.msg("success", "记录已删除！");
        }
        return Handler.msg("status", "当前状态不能取消！");
    }

    /** The timers: a sign-up past submitLimit times out; a submission past auditLimit passes and is paid. */
    static void auto(State state) {
        TaskStore s = state.part(TaskStore.class);
        long now = TaskStore.n(State.now());
        for (Log l : s.logs(x -> "5".equals(x.status) || "4".equals(x.status))) {
            Task t = s.task(l.tid);
            if (t == null) {
                continue;
            }
            if ("5".equals(l.status) && now - TaskStore.n(l.dateline) > TaskStore.n(t.submitLimit) * 3600L) {
                l.status = "2";
                t.num = TaskStore.plus(t.num, 1);
                t.ingCount = TaskStore.plus(t.ingCount, -1);
            } else if ("4".equals(l.status) && now - TaskStore.n(l.submitTime) > TaskStore.n(t.auditLimit) * 3600L) {
                l.status = "1";
                l.auditTime = "0";
                t.pass = TaskStore.plus(t.pass, 1);
                t.auditCount = TaskStore.plus(t.auditCount, -1);
                t.ingCount = TaskStore.plus(t.ingCount, -1);
                User w = state.users.get(l.uid);
                if (w != null) {
                    w.addCredit("extcredits2", TaskStore.cash(t.rewardYuan()), "任务赏金（超时自动通过）tid=" + t.tid);
                }
            }
        }
    }

    /** ac=attach: with a file, stores an upload and answers its path; without, lists my earlier uploads. */
    private Object attach(Request req) {
        User u = req.user();
        Extra x = req.state.part(Extra.class);
        if (!req.files.isEmpty()) {
            if (u == null) {
                return Handler.msg("login", "请先登录");
            }
            byte[] data = req.files.values().iterator().next();
            if (data.length == 0) {
                return Handler.msg("empty", "图片为空！");
            }
            Map<String, String> a = new LinkedHashMap<>();
            a.put("aid", req.state.nextId("attach"));
            a.put("uid", u.uid);
            a.put("attachment", "data/attachment/task/" + u.uid + "/" + a.get("aid") + ".jpg");
            a.put("flag", "0");
            x.uploads.add(a);
            req.state.files.put("/" + a.get("attachment"), data);
            return Handler.msg("success", a.get("attachment"));
        }
        List<Map<String, String>> list = new ArrayList<>();
        if (u != null) {
            synchronized (x.uploads) {
                for (Map<String, String> a : x.uploads) {
                    if (a.get("uid").equals(u.uid)) {
                        list.add(0, a);
                    }
                }
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("hash", req.formhash());
        o.put("list", list);
        return o;
    }

    /** yz_task:comment ac=data: a log's rating (lid), a task's comments + browse timer (tid), or a shop's comments (uid). */
    private Object commentData(Request req) {
        Extra x = req.state.part(Extra.class);
        if (!req.p("lid").isEmpty()) {
            for (Map<String, String> c : new ArrayList<>(x.comments)) {
                if (c.get("lid").equals(req.p("lid"))) {
                    return Handler.code(c.get("commentValue"), c.get("commentContent"));
                }
            }
            return Handler.code("failure", "");
        }
        List<Map<String, String>> data = new ArrayList<>();
        String tid = req.p("tid");
        for (Map<String, String> c : new ArrayList<>(x.comments)) {
            if (tid.isEmpty() ? c.get("taskUid").equals(req.p("uid")) : c.get("tid").equals(tid)) {
                data.add(0, c);
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("code", "success");
        String aid = req.p("aid").isEmpty() ? "0" : req.p("aid");
        Task t = store(req).task(tid);
        User u = who(req);
        if (t == null || u == null || u.uid.equals(t.uid) || !aid.equals(t.browse)) {
            aid = "0";
        }
        String price = "0".equals(aid) ? "0" : browsePrice(req.state, aid);
        o.put("msg", JSON.toJSONString(Arrays.asList("0".equals(price) ? "0" : aid, price)));
        o.put("data", tid.isEmpty() ? Handler.page(data, req, PAGE) : data);
        return o;
    }

    /** The price of a running browse ad, from the money area's state (MoneyApi.Money.ads: aid, price, endtime); "0" when none. */
    static String browsePrice(State state, String aid) {
        try {
            Object money = state.part(Class.forName("stubs.server.MoneyApi$Money"));
            for (Object ad : new ArrayList<>((List<?>) money.getClass().getField("ads").get(money))) {
                if (aid.equals(ad.getClass().getField("aid").get(ad)) && "0".equals(ad.getClass().getField("endtime").get(ad))) {
                    return String.valueOf(ad.getClass().getField("price").get(ad));
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "0";
        }
        return "0";
    }

    /** yz_api:task ac=comment: rate the publisher of a finished log once; power +1 / 0 / -2. */
    private Object comment(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.code("login", "请先登录");
        }
        Log l = store(req).log(req.p("lid"));
        if (l == null || !l.uid.equals(u.uid)) {
            return Handler.code("error", "任务记录不存在！");
        }
        if (!"1".equals(l.status) && !"0".equals(l.status)) {
            return Handler.code("status", "任务审核后才能评价！");
        }
        String value = req.p("commentValue");
        if (!Arrays.asList("1", "2", "3").contains(value)) {
            return Handler.code("value", "请选择评价类型！");
        }
        Extra x = req.state.part(Extra.class);
        synchronized (x.comments) {
            for (Map<String, String> c : x.comments) {
                if (c.get("lid").equals(l.lid)) {
                    return Handler.code("already", "已经评价过了！");
                }
            }
            Map<String, String> c = new LinkedHashMap<>();
            c.put("uid", u.uid);
            c.put("taskUid", l.fuid);
            c.put("tid", l.tid);
            c.put("lid", l.lid);
            c.put("dateline", State.now());
            c.put("commentValue", value);
            c.put("commentContent", req.p("commentContent"));
            x.comments.add(c);
        }
        User p = req.state.users.get(l.fuid);
        if (p != null && !"2".equals(value)) {
            p.addCredit("extcredits4", "3".equals(value) ? 1 : -2, "3".equals(value) ? "好评" : "差评");
        }
        return Handler.code("success", "评价成功！");
    }

    /** yz_task:history: ac=add records a viewed task; ac=list answers the viewer's tasks, latest first. */
    private Object history(Request req) {
        User u = who(req);
        Extra x = req.state.part(Extra.class);
        if (req.p("ac").equals("add")) {
            if (u != null && store(req).task(req.p("tid")) != null) {
                Map<String, String> mine = x.history.computeIfAbsent(u.uid, k -> Collections.synchronizedMap(new LinkedHashMap<String, String>()));
                mine.remove(req.p("tid"));
                mine.put(req.p("tid"), State.now());
            }
            return Handler.msg("success", "");
        }
        List<JSONObject> out = new ArrayList<>();
        Map<String, String> mine = u == null ? null : x.history.get(u.uid);
        if (mine != null) {
            for (Map.Entry<String, String> e : new ArrayList<>(mine.entrySet())) {
                Task t = store(req).task(e.getKey());
                if (t != null) {
                    JSONObject o = row(req, t, u);
                    o.put("dateline", e.getValue());
                    out.add(0, o);
                }
            }
        }
        return Handler.page(out, req, PAGE);
    }

    /** yz_task:manage ac=mine: my entries by tab (SUBMIT 5+3, WAIT 4, PASS 1, FAIL 0+2). */
    private Object mine(Request req) {
        final User u = req.user();
        if (u == null) {
            return new ArrayList<>();
        }
        auto(req.state);
        final List<String> statuses;
        switch (req.p("mode")) {
            case "WAIT":
                statuses = Arrays.asList("4");
                break;
            case "PASS":
                statuses = Arrays.asList("1");
                break;
            case "FAIL":
                statuses = Arrays.asList("0", "2");
                break;
            default:
                statuses = Arrays.asList("5", "3");
        }
        TaskStore s = store(req);
        List<JSONObject> out = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (Log l : Handler.page(s.logs(l -> l.uid.equals(u.uid) && statuses.contains(l.status)), req, PAGE)) {
            JSONObject o = s.row(req.state, l);
            o.put("auditTime", "0".equals(l.auditTime) ? "0" : f.format(new Date(TaskStore.n(l.auditTime) * 1000L)));
            out.add(o);
        }
        return out;
    }

    /** yz_task:manage ac=report: a worker or publisher reports the other party of a log, with text and a picture. */
    private Object report(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        TaskStore s = store(req);
        Log l = s.log(req.p("lid"));
        if (l == null || !(l.uid.equals(u.uid) || l.fuid.equals(u.uid))) {
            return Handler.msg("error", "任务记录不存在！");
        }
        String other = l.uid.equals(u.uid) ? l.fuid : l.uid;
        if (!req.p("toUid").isEmpty() && !req.p("toUid").equals(other)) {
            return Handler.msg("error", "举报对象不正确！");
        }
        if (req.p("reportContent").trim().isEmpty()) {
            return Handler.msg("empty", "请填写举报内容！");
        }
        if ("1".equals(l.report)) {
            return Handler.msg("already", "已经举报过了！");
        }
        Task t = s.task(l.tid);
        Report r = new Report();
        r.logid = l.lid;
        r.taskId = l.tid;
        r.taskUid = l.fuid;
        r.title = t == null ? "" : t.title;
        r.reporter = u.uid;
        r.beReported = other;
        r.reportContent = req.p("reportContent");
        r.reportPicture = req.p("reportPicture");
        r.reason = l.reason;
        s.addReport(req.state, r);
        l.report = "1";
        return Handler.msg("success", "举报成功，请等待平台评判！");
    }

    /** yz_task:manage ac=plea: the reported party answers an open report once. */
    private Object plea(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        Report r = store(req).reports.get(req.p("rid"));
        if (r == null || !r.beReported.equals(u.uid)) {
            return Handler.msg("error", "举报记录不存在！");
        }
        if (!"0".equals(r.service) || !r.pleaContent.isEmpty()) {
            return Handler.msg("judged", "已经评判或辩诉过了，不能再辩诉！");
        }
        if (req.p("pleaContent").trim().isEmpty()) {
            return Handler.msg("empty", "请填写辩诉内容！");
        }
        r.pleaContent = req.p("pleaContent");
        r.pleaPicture = req.p("pleaPicture");
        r.service = "1";
        return Handler.msg("success", "辩诉已提交，请等待平台评判！");
    }

    /** yz_task:manage ac=reportList, the member's tabs (BeReported / Reporter); the admin's modes are AdminApi's. */
    private Object reportList(Request req) {
        final String mode = req.p("mode");
        if (!mode.equals("BeReported") && !mode.equals("Reporter")) {
            return null;
        }
        final User u = req.user();
        if (u == null) {
            return new ArrayList<>();
        }
        List<Report> out = new ArrayList<>();
        synchronized (store(req).reports) {
            for (Report r : store(req).reports.values()) {
                if ((mode.equals("BeReported") ? r.beReported : r.reporter).equals(u.uid)) {
                    out.add(0, r);
                }
            }
        }
        return Handler.page(out, req, PAGE);
    }

    /** module=task (daily tasks): list by item (new/doing/done), do=apply / do=draw with id. */
    private Object daily(Request req) {
        User u = req.user();
        JSONObject o = new JSONObject(true);
        JSONObject vars = new JSONObject(true);
        o.put("Variables", vars);
        List<JSONObject> list = new ArrayList<>();
        vars.put("tasklist", list);
        if (u == null) {
            o.put("Message", Handler.msg("to_login", "请先登录"));
            return o;
        }
        Extra x = req.state.part(Extra.class);
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        JSONArray all = req.state.seed.getJSONArray("dailyTasks");
        if (all == null) {
            all = new JSONArray();
        }
        String act = req.p("do");
        for (int i = 0; i < all.size(); i++) {
            JSONObject d = all.getJSONObject(i);
            String key = u.uid + ":" + d.getString("taskid");
            String state = x.daily.get(key);
            String item = state != null && state.endsWith(":" + day) ? state.substring(0, state.indexOf(':')) : "new";
            int csc = progress(req.state, u, d);
            if (d.getString("taskid").equals(req.p("id"))) {
                if (act.equals("apply")) {
                    if (!item.equals("new")) {
                        o.put("Message", Handler.msg("task_applied_already", "任务已经领取过了！"));
                    } else {
                        x.daily.put(key, "doing:" + day);
                        o.put("Message", Handler.msg("task_applied", "任务领取成功，完成后领取奖励！"));
                    }
                } else if (act.equals("draw")) {
                    if (!item.equals("doing")) {
                        o.put("Message", Handler.msg("task_nodoing", "请先领取任务！"));
                    } else if (csc < 100) {
                        o.put("Message", Handler.msg("task_doing", "任务还未完成（" + csc + "%），完成后再来领取！"));
                    } else {
                        x.daily.put(key, "done:" + day);
                        u.addCredit("extcredits2", TaskStore.cash(TaskStore.d(d.getString("bonus"))), "每日任务奖励：" + d.getString("name"));
                        o.put("Message", Handler.msg("task_completed", "恭喜完成任务，奖励已发放！"));
                    }
                }
            }
        }
        String want = req.p("item").isEmpty() ? "doing" : req.p("item");
        for (int i = 0; act.isEmpty() && i < all.size(); i++) {
            JSONObject d = all.getJSONObject(i);
            String state = x.daily.get(u.uid + ":" + d.getString("taskid"));
            String item = state != null && state.endsWith(":" + day) ? state.substring(0, state.indexOf(':')) : "new";
            if (item.equals(want)) {
                JSONObject row = new JSONObject(true);
                row.put("taskid", d.getString("taskid"));
                row.put("name", d.getString("name"));
                row.put("bonus", d.getString("bonus"));
                row.put("csc", String.valueOf(progress(req.state, u, d)));
                list.add(row);
            }
        }
        return o;
    }

    /** Today's progress (percent) of a daily task: "pass" counts my entries passed today, "view" the tasks I viewed today. */
    static int progress(State state, User u, JSONObject d) {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        int done = 0;
        if ("pass".equals(d.getString("need"))) {
            for (Log l : state.part(TaskStore.class).logs(l -> l.uid.equals(u.uid) && "1".equals(l.status))) {
                long at = TaskStore.n("0".equals(l.auditTime) ? l.submitTime : l.auditTime) * 1000L;
                done += f.format(new Date(at)).equals(today) ? 1 : 0;
            }
        } else {
            Map<String, String> mine = state.part(Extra.class).history.get(u.uid);
            for (String at : mine == null ? new ArrayList<String>() : new ArrayList<>(mine.values())) {
                done += f.format(new Date(TaskStore.n(at) * 1000L)).equals(today) ? 1 : 0;
            }
        }
        return Math.min(100, done * 100 / Math.max(1, d.getIntValue("count")));
    }
}
