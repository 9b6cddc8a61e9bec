// Stand-in for the backend's admin review endpoints (task audit queue, disputes).
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubs.server.TaskStore.Log;
import stubs.server.TaskStore.Report;
import stubs.server.TaskStore.Task;

/**
 * Admin review (endpoints.md §2.4): the audit queue (yz_task:index ac=list taskOrder=audit), yz_task:admin
 * audit/win/invalid and the admin's report lists (yz_task:manage ac=reportList mode=all/byUid/byRid).
 * Only groupid "1" may act.
 */
public class AdminApi implements Handler {

    @Override
    public Object handle(Request req) throws Exception {
        if (!req.path.equals("/plugin.php")) {
            return null;
        }
        String id = req.p("id");
        String ac = req.p("ac");
        if (id.equals("yz_task:index") && ac.equals("list") && req.p("taskOrder").equals("audit")) {
            return queue(req);
        }
        if (id.equals("yz_task:manage") && ac.equals("reportList")) {
            return reports(req);
        }
        if (!id.equals("yz_task:admin")) {
            return null;
        }
        switch (ac) {
            case "audit":
                return audit(req);
            case "win":
            case "invalid":
                return verdict(req, ac.equals("win") ? "2" : "4");
        }
        return null;
    }

    static boolean admin(User u) {
        return u != null && "1".equals(u.groupid);
    }

    /** The tasks waiting for audit (status 2, no reason), oldest first: fast = VIP publishers, even/odd by tid, all. */
    private Object queue(Request req) {
        JSONObject o = new JSONObject(true);
        List<JSONObject> rows = new ArrayList<>();
        o.put("count", "0");
        o.put("taskList", rows);
        User u = req.user();
        if (!admin(u)) {
            return o;
        }
        final String mode = req.p("mode");
        TaskStore s = req.state.part(TaskStore.class);
        List<Task> waiting = s.tasks(t -> "2".equals(t.status) && t.reason.isEmpty());
        List<Task> picked = new ArrayList<>();
        for (Task t : waiting) {
            User p = req.state.users.get(t.uid);
            boolean vip = p != null && !"0".equals(p.avatarstatus);
            int tid = TaskStore.n(t.tid);
            if (mode.equals("fast") ? vip : mode.equals("even") ? tid % 2 == 0 : !mode.equals("odd") || tid % 2 == 1) {
                picked.add(0, t);
            }
        }
        o.put("count", String.valueOf(picked.size()));
        for (Task t : Handler.page(picked, req, TaskApi.PAGE)) {
            rows.add(s.row(req.state, t));
        }
        return o;
    }

    /** yz_task:admin ac=audit (tid): pass (optionally record the project class), fail with a reason, close (freeze + refund). */
    private Object audit(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        if (!admin(u)) {
            return Handler.msg("admin", "没有管理权限！");
        }
        TaskStore s = req.state.part(TaskStore.class);
        Task t = s.task(req.p("tid"));
        if (t == null) {
            return Handler.msg("error", "任务不存在！");
        }
        String reason = req.p("reason").trim();
        switch (req.p("mode")) {
            case "pass":
                if (!"2".equals(t.status) || !t.reason.isEmpty()) {
                    return Handler.msg("status", "任务不在待审核状态！");
                }
                t.status = "4";
                t.dateline = State.now();
                if (req.p("addClass").equals("true") && "0".equals(t.classId)) {
                    TaskApi.Extra x = req.state.part(TaskApi.Extra.class);
                    JSONObject c = new JSONObject(true);
                    JSONObject priced = TaskApi.seedClass(req.state, t.type);
                    if (priced != null) {
                        c.putAll(priced); // priced as the new-project row
                    }
                    t.classId = String.valueOf(100 + x.classes.size());
                    c.put("classId", t.classId);
                    c.put("className", t.className);
                    c.put("classIcon", t.classIcon);
                    c.put("type", t.type);
                    c.put("reward", t.reward);
                    c.put("collect", "已收录");
                    x.classes.add(c);
                }
                return Handler.msg("success", "审核通过，任务已上线！");
            case "fail":
                if (reason.isEmpty()) {
                    return Handler.msg("empty", "理由不能为空！");
                }
                t.status = "2";
                t.reason = reason;
                return Handler.msg("success", "已打回，理由已告知发布者！");
            case "close":
                if (reason.isEmpty()) {
                    return Handler.msg("empty", "理由不能为空！");
                }
                if ("0".equals(t.status)) {
                    return Handler.msg("status", "任务已经结束了！");
                }
                // as the publisher's cancel: the places left come back with their deposits, as 金币
                double back = TaskStore.n(t.num) * (t.rewardYuan() + TaskStore.d(t.deposit));
                PublishApi.credit(req.state, t.uid, "extcredits1", back, "任务下架退款|任务ID:" + t.tid);
                t.num = "0";
                t.status = "0";
                t.reason = reason;
                return Handler.msg("success", "任务已下架冻结！");
        }
        return Handler.msg("mode", "未知的操作！");
    }

    /** yz_task:admin ac=win (merchant wins: the entry fails for good) / ac=invalid (report invalid), by lid. */
    private Object verdict(Request req, String service) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        if (!admin(u)) {
            return Handler.msg("admin", "没有管理权限！");
        }
        TaskStore s = req.state.part(TaskStore.class);
        Report open = null;
        synchronized (s.reports) {
            for (Report r : s.reports.values()) {
                if (r.logid.equals(req.p("lid")) && ("0".equals(r.service) || "1".equals(r.service))) {
                    open = r;
                }
            }
        }
        if (open == null) {
            return Handler.msg("error", "没有待评判的举报！");
        }
        open.service = service;
        Log l = s.log(open.logid);
        if ("2".equals(service) && l != null && "3".equals(l.status)) {
            l.status = "0";
            Task t = s.task(l.tid);
            if (t != null) {
                t.ingCount = TaskStore.plus(t.ingCount, -1);
            }
        }
        return Handler.msg("success", "2".equals(service) ? "已判商家胜诉！" : "已判举报无效！");
    }

    /** yz_task:manage ac=reportList for the admin: all, byUid (who = either party), byRid (who = rid). */
    private Object reports(Request req) {
        final String mode = req.p("mode");
        final String who = req.p("who");
        List<Report> out = new ArrayList<>();
        if (!admin(req.user()) || !(mode.equals("all") || mode.equals("byUid") || mode.equals("byRid"))) {
            return out;
        }
        TaskStore s = req.state.part(TaskStore.class);
        synchronized (s.reports) {
            for (Report r : s.reports.values()) {
                if (mode.equals("all") || (mode.equals("byRid") ? r.rid.equals(who)
                        : r.reporter.equals(who) || r.beReported.equals(who))) {
                    out.add(0, r);
                }
            }
        }
        return Handler.page(out, req, TaskApi.PAGE);
    }
}
