// Stand-in for the backend's publishing endpoints (post, manage, audit, refresh packs).
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.TaskStore.Log;
import stubs.server.TaskStore.Refresh;
import stubs.server.TaskStore.Step;
import stubs.server.TaskStore.Task;

/**
 * Posting and managing tasks (endpoints.md §2.4 yz_task:index ac=post/count, yz_task:manage ac=manage/pause/close/
 * addNum/addReward/addDeposit/top/edit/log/audit/refresh/export; yz_bank:index ac=var mode=task and ac=refresh).
 * yz_task:admin ac=deposit: compensation from a guarantee deposit, and the admin's close with the refund of the rest.
 * Payments come from 金币 (extcredits1, recharged money) first, then 余额 (extcredits2, earned money), both in fen
 * (cashRate 100), as MoneyApi does; refunds go back as 金币, rewards and compensation are paid as 余额; diamonds are
 * extcredits3. Ledger notes are "title|text".
 */
public class PublishApi implements Handler {
    /** Fee on a withdrawal-order task, percent. */
    static final int ORDER_TAX = 10;
    /** Re-audit fee of an edit, yuan. */
    static final double EDIT_FEE = 0.5;
    /** Pin price, yuan (VIP 80%, SVIP 50%); in diamonds diamondPer × price / 100 ten-thousands. */
    static final int TOP_PRICE = 10;
    /** How long a paid pin keeps a task on top (a later pin still comes first). */
    static final long TOP_SECONDS = 24 * 3600;
    /** Refresh packs: refreshes, price in yuan. */
    static final int[][] PLANS = {{10, 1}, {50, 4}, {100, 7}, {500, 30}};

    /** lid → compensation paid to that entry from the task's deposit, yuan. */
    public static class DepositPaid {
        public final Map<String, Double> byLog = java.util.Collections.synchronizedMap(new LinkedHashMap<String, Double>());

        double of(String lid) {
            Double d = byLog.get(lid);
            return d == null ? 0 : d;
        }
    }

    @Override
    public Object handle(Request req) throws Exception {
        if (!req.path.equals("/plugin.php")) {
            return null;
        }
        String id = req.p("id"), ac = req.p("ac");
        if (id.equals("yz_task:index")) {
            if (ac.equals("post")) {
                return "充值提现".equals(req.p("taskType")) ? postOrder(req) : post(req);
            } else if (ac.equals("count")) {
                return count(req);
            }
        } else if (id.equals("yz_bank:index")) {
            if (ac.equals("var") && req.p("mode").equals("task")) {
                return orderVar();
            } else if (ac.equals("refresh")) {
                return buyRefresh(req);
            }
        } else if (id.equals("yz_task:admin") && ac.equals("deposit")) {
            return deposit(req);
        } else if (id.equals("yz_task:manage")) {
            switch (ac) {
                case "manage": return manage(req);
                case "pause": return pause(req);
                case "close": return close(req);
                case "addNum": case "addReward": case "addDeposit": return add(req, ac);
                case "top": return top(req);
                case "edit": return edit(req);
                case "log": return log(req);
                case "audit": return audit(req);
                case "refresh": return refresh(req);
                case "export": return export(req);
            }
        }
        return null;
    }

    private static TaskStore store(Request req) {
        return req.state.part(TaskStore.class);
    }

    /** The caller's own task named by tid, or null. */
    private static Task own(Request req) {
        Task t = store(req).task(req.p("tid"));
        return t != null && req.user() != null && t.uid.equals(req.user().uid) ? t : null;
    }

    /** Debits yuan from 金币, then 余额; false when both together are short. */
    static boolean pay(User u, double yuan, String note) {
        double fen = TaskStore.cash(yuan), coin = Math.max(0, u.credit("extcredits1"));
        if (coin + u.credit("extcredits2") < fen) {
            return false;
        }
        if (Math.min(coin, fen) > 0) {
            u.addCredit("extcredits1", -Math.min(coin, fen), note);
        }
        if (fen > coin) {
            u.addCredit("extcredits2", -(fen - coin), note);
        }
        return true;
    }

    /** Credits yuan to a user: "extcredits1" for refunds, "extcredits2" for earnings. */
    static void credit(State state, String uid, String field, double yuan, String note) {
        User u = state.users.get(uid);
        if (u != null && yuan > 0) {
            u.addCredit(field, TaskStore.cash(yuan), note);
        }
    }

    /** Steps from the form: stepType{i}, stepName{i}, title{i}, url{i} / data{i} / pic{i}; null if one is malformed. */
    private static List<Step> steps(Request req, List<Step> old) {
        List<Step> steps = new ArrayList<>();
        int n = req.n("stepCount");
        for (int i = 0; i < n; i++) {
            Step s = new Step();
            s.step = String.valueOf(i);
            s.stepType = req.p("stepType" + i);
            s.stepName = req.p("stepName" + i);
            s.title = req.p("title" + i);
            s.url = req.p("url" + i);
            s.data = req.p("data" + i);
            s.pic = req.p("pic" + i);
            if (s.pic.isEmpty() && old != null && i < old.size() && old.get(i).stepType.equals(s.stepType)) {
                s.pic = old.get(i).pic; // edit: pic only for a changed picture
            }
            if (!s.stepType.matches("setUrl|copyData|setPic|setCode|collectPic|collectInfo") || s.title.isEmpty()) {
                return null;
            }
            steps.add(s);
        }
        return steps;
    }

    private static boolean hasCollect(List<Step> steps) {
        for (Step s : steps) {
            if (s.stepType.startsWith("collect")) {
                return true;
            }
        }
        return false;
    }

    /** The project class the task names (seed taskClasses and those the admin added), for its fee rates. */
    private static JSONObject taskClass(State state, String classId) {
        List<JSONObject> classes = state.part(TaskApi.Extra.class).classes;
        synchronized (classes) {
            for (JSONObject c : classes) {
                if (c.getString("classId").equals(classId)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Service fee percent for this user: the class's service / viper / sviper rate, by VIP level; a new project is
     * priced as its row, by the type's seed class.
     */
    private static double feeRate(State state, User u, String classId, String type) {
        JSONObject c = taskClass(state, classId);
        if (c == null) {
            c = TaskApi.seedClass(state, type);
        }
        if (c == null) {
            return 0;
        }
        String key = "1".equals(u.avatarstatus) ? "viper" : "2".equals(u.avatarstatus) ? "sviper" : "service";
        return TaskStore.d(c.getString(key));
    }

    /** yz_task:index ac=post: a task waiting for admin audit, paid from the balance (reward × num + fee + deposit × num). */
    private Object post(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        List<Step> steps = steps(req, null);
        double reward = TaskStore.d(req.p("reward")), deposit = TaskStore.d(req.p("deposit"));
        int num = req.n("num");
        if (req.p("title").trim().isEmpty() || reward <= 0 || num <= 0 || deposit < 0) {
            return Handler.msg("failed", "任务信息不完整");
        }
        if (steps == null || steps.isEmpty() || !hasCollect(steps)) {
            return Handler.msg("failed", "必须收集一张截图！");
        }
        double total = reward * num * (100 + feeRate(req.state, u, req.p("classId"), req.p("taskType"))) / 100 + deposit * num;
        if (!pay(u, total, "悬赏任务|任务ID:" + req.state.peekId("tid") + "审核中")) {
            return Handler.msg("credit", "余额不足，发布需要 " + User.format(total) + " 元");
        }
        Task t = new Task();
        t.uid = u.uid;
        t.username = u.username;
        t.type = req.p("taskType");
        t.classId = req.p("classId").isEmpty() ? "0" : req.p("classId");
        t.className = req.p("className");
        t.classIcon = req.p("classIcon");
        t.title = req.p("title");
        t.text = req.p("text");
        t.isRepeat = "1".equals(req.p("isRepeat")) ? "1" : "0";
        t.auditLimit = String.valueOf(Math.max(1, req.n("auditLimit")));
        t.submitLimit = String.valueOf(Math.max(1, req.n("submitLimit")));
        t.reward = User.format(reward);
        t.num = String.valueOf(num);
        t.deposit = User.format(deposit);
        t.step = steps;
        store(req).add(req.state, t);
        return Handler.msg("success", "发布成功，等待审核！");
    }

    /** yz_bank:index ac=var mode=task: the withdrawal-order parameters (activity.bank.BankVarData). */
    private static Object orderVar() {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("plugin_name", "发布悬赏提现任务，接单者完成充值提现后由你审核付款");
        v.put("extract_tax", String.valueOf(ORDER_TAX));
        v.put("extract_least", "1");
        return v;
    }

    /** yz_task:index ac=post taskType=充值提现 (Code envelope): reward × num + tax. */
    private Object postOrder(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.code("login", "请先登录");
        }
        double reward = TaskStore.d(req.p("reward"));
        int num = req.n("num");
        if (!req.p("platform").matches("weChat|aliPay") || reward < 1 || num <= 0) {
            return Handler.code("failed", "提现信息不完整");
        }
        double total = reward * num * (100 + ORDER_TAX) / 100;
        if (!pay(u, total, "悬赏提现|任务ID:" + req.state.peekId("tid") + "审核中")) {
            return Handler.code("money", "余额不足，需要 " + User.format(total) + " 元");
        }
        Task t = new Task();
        t.uid = u.uid;
        t.username = u.username;
        t.type = "充值提现";
        t.title = ("weChat".equals(req.p("platform")) ? "微信" : "支付宝") + "提现 " + User.format(reward) + " 元";
        t.platform = req.p("platform");
        t.pic = req.p("pic");
        t.isRepeat = "1".equals(req.p("isRepeat")) ? "1" : "0";
        t.auditLimit = String.valueOf(Math.max(1, req.n("auditLimit")));
        t.submitLimit = String.valueOf(Math.max(1, req.n("submitLimit")));
        t.reward = User.format(reward);
        t.num = String.valueOf(num);
        Step s = new Step();
        s.stepType = "collectPic";
        s.title = "上传充值提现截图";
        t.step.add(s);
        store(req).add(req.state, t);
        return Handler.code("success", "发布成功，等待审核！");
    }

    /** yz_task:index ac=count: ["success", "", reports, WeChat share URL, share URL, packet tax %]. */
    private Object count(Request req) {
        TaskStore st = store(req);
        String tid = req.p("tid");
        int reports = 0;
        synchronized (st.reports) {
            for (TaskStore.Report r : st.reports.values()) {
                if (r.taskId.equals(tid)) {
                    reports++;
                }
            }
        }
        List<String> c = new ArrayList<>();
        c.add(st.task(tid) == null ? "failed" : "success");
        c.add("");
        c.add(String.valueOf(reports));
        c.add("http://m.telsalia.com/plugin.php?id=yz_base:download&taskid=" + tid);
        c.add("http://m.telsalia.com/plugin.php?id=yz_base:download");
        c.add(String.valueOf(MoneyApi.PACKET_TAX));
        return c;
    }

    /** A row for the publisher's screens, which count num as the places offered (left + passed + in progress). */
    private static JSONObject manageRow(Request req, Task t) {
        JSONObject o = store(req).row(req.state, t);
        if (!t.status.equals("0") && !t.status.equals("1")) {
            o.put("num", String.valueOf(TaskStore.n(t.num) + TaskStore.n(t.pass) + TaskStore.n(t.ingCount)));
        }
        o.put("isRefresh", store(req).refresh.containsKey(t.tid) ? "1" : "0");
        return o;
    }

    /** yz_task:manage ac=manage mode=ING|PAUSE|AUDIT|END: the caller's tasks. */
    private Object manage(Request req) {
        User u = req.user();
        List<JSONObject> rows = new ArrayList<>();
        if (u == null) {
            return rows;
        }
        String statuses;
        switch (req.p("mode")) {
            case "PAUSE": statuses = "3"; break;
            case "AUDIT": statuses = "2"; break;
            case "END": statuses = "0"; break;
            default: statuses = "4|1";
        }
        final String s = statuses;
        for (Task t : store(req).tasks(t -> t.uid.equals(u.uid) && t.status.matches(s))) {
            rows.add(manageRow(req, t));
        }
        return Handler.page(rows, req, 20);
    }

    /** yz_task:manage ac=pause radio=SWITCH_PAUSE|SWITCH_START. */
    private Object pause(Request req) {
        if (req.user() == null) {
            return Handler.msg("login", "请先登录");
        }
        Task t = own(req);
        if (t == null) {
            return Handler.msg("failed", "任务不存在");
        }
        boolean toPause = req.p("radio").equals("SWITCH_PAUSE");
        if (!t.status.equals(toPause ? "4" : "3")) {
            return Handler.msg("failed", toPause ? "只能暂停进行中的任务" : "只能开启已暂停的任务");
        }
        t.status = toPause ? "3" : "4";
        return Handler.msg("success", toPause ? "任务已暂停" : "任务已开启");
    }

    /** yz_task:manage ac=close: refund the places left; "1" while entries or a deposit are open, else "0". */
    private Object close(Request req) {
        if (req.user() == null) {
            return Handler.msg("login", "请先登录");
        }
        Task t = own(req);
        if (t == null || t.status.equals("0")) {
            return Handler.msg("failed", "任务不存在或已结束");
        }
        if (t.status.equals("1")) {
            return Handler.msg("failed", "担保到期后，客服才有权限为你退保审核！");
        }
        double back = t.rewardYuan() * TaskStore.n(t.num) + TaskStore.d(t.deposit) * TaskStore.n(t.num);
        credit(req.state, t.uid, "extcredits1", back, "取消任务退款|任务ID:" + t.tid);
        t.num = "0";
        t.status = TaskStore.n(t.ingCount) > 0 || TaskStore.d(t.deposit) > 0 ? "1" : "0";
        return Handler.msg("success", "任务已取消，退还 " + User.format(back) + " 元");
    }

    /** yz_task:manage ac=addNum / addReward / addDeposit. */
    private Object add(Request req, String ac) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        Task t = own(req);
        if (t == null || t.status.matches("0|1")) {
            return Handler.msg("failed", "任务不存在或已结束");
        }
        int left = TaskStore.n(t.num);
        switch (ac) {
            case "addNum": {
                int n = req.n("num");
                if (n < 5) {
                    return Handler.msg("failed", "增加数量5个起");
                }
                double cost = n * (t.rewardYuan() + TaskStore.d(t.deposit));
                if (!pay(u, cost, "增加任务数量|任务ID:" + t.tid)) {
                    return Handler.msg("credit", "余额不足，需要 " + User.format(cost) + " 元");
                }
                t.num = String.valueOf(left + n);
                return Handler.msg("success", "成功增加 " + n + " 个名额");
            }
            case "addReward": {
                double inc = TaskStore.d(req.p("reward"));
                if (inc < 0.2) {
                    return Handler.msg("failed", "增加单价0.2元起");
                }
                double cost = inc * left;
                if (!pay(u, cost, "增加任务赏金|任务ID:" + t.tid)) {
                    return Handler.msg("credit", "余额不足，需要 " + User.format(cost) + " 元");
                }
                t.reward = User.format(t.rewardYuan() + inc);
                return Handler.msg("success", "赏金已增加到 " + t.reward + " 元");
            }
            default: {
                int d = req.n("deposit");
                if (TaskStore.d(t.deposit) > 0) {
                    return Handler.msg("failed", "已交纳保证金");
                }
                if (d < 10) {
                    return Handler.msg("failed", "保证金，每个任务10元起！");
                }
                double cost = (double) d * (left + TaskStore.n(t.pass) + TaskStore.n(t.ingCount)); // every place offered
                if (!pay(u, cost, "交纳保证金|任务ID:" + t.tid)) {
                    return Handler.msg("credit", "余额不足，需要 " + User.format(cost) + " 元");
                }
                t.deposit = String.valueOf(d);
                return Handler.msg("success", "保证金已交纳");
            }
        }
    }

    /** yz_task:manage ac=top coinType=1 (cash) | 2 (diamonds). */
    private Object top(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        Task t = own(req);
        if (t == null || !t.status.equals("4")) {
            return Handler.msg("failed", "只能置顶进行中的任务");
        }
        if (req.p("coinType").equals("2")) {
            int per = req.state.seed.getJSONObject("common").getIntValue("diamondPer");
            double diamonds = per * TOP_PRICE / 100 * 10000.0;
            if (u.credit("extcredits3") < diamonds) {
                return Handler.msg("credit", "钻石不足");
            }
            u.addCredit("extcredits3", -diamonds, "任务置顶|任务ID:" + t.tid);
        } else {
            double price = TOP_PRICE * ("1".equals(u.avatarstatus) ? 0.8 : "2".equals(u.avatarstatus) ? 0.5 : 1);
            if (!pay(u, price, "任务置顶|任务ID:" + t.tid)) {
                return Handler.msg("credit", "余额不足，置顶需要 " + User.format(price) + " 元");
            }
        }
        t.topTime = String.valueOf(TaskStore.n(State.now()) + TOP_SECONDS); // the task lists pin it while this lies ahead
        return Handler.msg("success", "置顶成功");
    }

    /** yz_task:manage ac=edit: a rejected or waiting task, back to admin audit for a fee. */
    private Object edit(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        Task t = own(req);
        if (t == null || !t.status.equals("2")) {
            return Handler.msg("failed", "只能修改待审核或被驳回的任务");
        }
        List<Step> steps = steps(req, t.step);
        if (req.p("title").trim().isEmpty() || steps == null || !hasCollect(steps)) {
            return Handler.msg("failed", "任务信息不完整");
        }
        if (!pay(u, EDIT_FEE, "任务重审费|任务ID:" + t.tid)) {
            return Handler.msg("credit", "余额不足，重审需要 " + User.format(EDIT_FEE) + " 元");
        }
        t.classId = req.p("classId").isEmpty() ? "0" : req.p("classId");
        t.classIcon = req.p("classIcon");
        t.className = req.p("className");
        t.title = req.p("title");
        t.text = req.p("text");
        t.isRepeat = "1".equals(req.p("isRepeat")) ? "1" : "0";
        t.auditLimit = String.valueOf(Math.max(1, req.n("auditLimit")));
        t.submitLimit = String.valueOf(Math.max(1, req.n("submitLimit")));
        t.step = steps;
        t.reason = "";
        t.reasonPicture = "";
        return Handler.msg("success", "修改成功，等待审核！");
    }

    /** yz_task:manage ac=log: mode=audit (submitted entries first), only (tid = a lid), log + type. */
    private Object log(Request req) {
        User u = req.user();
        List<JSONObject> rows = new ArrayList<>();
        if (u == null) {
            return rows;
        }
        TaskStore st = store(req);
        String mode = req.p("mode");
        if (mode.equals("only")) {
            Log l = st.log(req.p("tid"));
            if (l != null && (l.fuid.equals(u.uid) || "1".equals(u.groupid))) {
                rows.add(st.row(req.state, l));
            }
            return rows;
        }
        Task t = st.task(req.p("tid"));
        if (t == null || !(t.uid.equals(u.uid) || "1".equals(u.groupid))) {
            return rows;
        }
        String statuses;
        if (mode.equals("audit")) {
            statuses = "4";
        } else {
            switch (req.p("type")) {
                case "PASS": statuses = "1"; break;
                case "FAIL": statuses = "0|3"; break;
                default: statuses = "5|4";
            }
        }
        final String s = statuses;
        DepositPaid paid = req.state.part(DepositPaid.class);
        for (Log l : st.logs(l -> l.tid.equals(t.tid) && l.status.matches(s))) {
            JSONObject row = st.row(req.state, l);
            row.put("deposit", User.format(Math.max(0, TaskStore.d(t.deposit) - paid.of(l.lid))));
            rows.add(row);
        }
        return mode.equals("audit") ? rows : Handler.page(rows, req, 20);
    }

    /** yz_task:manage ac=audit lid mode=TYPE_PASS|TYPE_FAIL: pass pays the worker the reward. */
    private Object audit(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        TaskStore st = store(req);
        Log l = st.log(req.p("lid"));
        Task t = l == null ? null : st.task(l.tid);
        if (t == null || !(t.uid.equals(u.uid) || "1".equals(u.groupid))) {
            return Handler.msg("failed", "记录不存在");
        }
        if (req.p("mode").equals("TYPE_PASS")) {
            if (!l.status.matches("4|3|0")) {
                return Handler.msg("failed", "该记录不能审核通过");
            }
            if (l.status.equals("4")) {
                t.auditCount = TaskStore.plus(t.auditCount, -1);
            } else {
                t.failed = TaskStore.plus(t.failed, -1);
            }
            if (!l.status.equals("0")) {
                t.ingCount = TaskStore.plus(t.ingCount, -1);
            }
            l.status = "1";
            l.auditTime = State.now();
            t.pass = TaskStore.plus(t.pass, 1);
            User w = req.state.users.get(l.uid);
            if (w != null) {
                w.addCredit("extcredits2", TaskStore.cash(t.rewardYuan()), "任务赏金|任务ID:" + t.tid);
            }
            synchronized (st.reports) {
                for (TaskStore.Report r : st.reports.values()) {
                    if (r.logid.equals(l.lid) && r.service.matches("0|1")) {
                        r.service = "3";
                    }
                }
            }
            return Handler.msg("success", "审核通过，赏金已发放");
        } else if (req.p("mode").equals("TYPE_FAIL")) {
            if (!l.status.equals("4")) {
                return Handler.msg("failed", "该记录不在待审核状态");
            }
            if (req.p("reason").trim().isEmpty()) {
                return Handler.msg("failed", "请填写不通过的原因");
            }
            l.status = "3";
            l.reason = req.p("reason");
            l.reasonPicture = req.p("pic");
            l.auditTime = State.now();
            t.auditCount = TaskStore.plus(t.auditCount, -1);
            t.failed = TaskStore.plus(t.failed, 1);
            return Handler.msg("success", "已驳回");
        }
        return Handler.msg("failed", "参数错误");
    }

    /**
     * yz_task:admin ac=deposit: with uid and money, the publisher (or an admin) pays a passed member compensation from
     * the deposit held for that entry; with tid alone an admin ends the guarantee and returns the rest to the publisher.
     */
    private Object deposit(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        TaskStore st = store(req);
        Task t = st.task(req.p("tid"));
        boolean admin = "1".equals(u.groupid);
        if (t == null || !(admin || t.uid.equals(u.uid)) || TaskStore.d(t.deposit) <= 0) {
            return Handler.msg("failed", "没有可用的保证金");
        }
        DepositPaid paid = req.state.part(DepositPaid.class);
        if (!req.p("uid").isEmpty()) {
            List<Log> passed = st.logs(l -> l.tid.equals(t.tid) && l.uid.equals(req.p("uid")) && l.status.equals("1"));
            int money = req.n("money");
            if (passed.isEmpty() || money < 1) {
                return Handler.msg("failed", "赔付金额不正确");
            }
            Log l = passed.get(0);
            if (money > TaskStore.d(t.deposit) - paid.of(l.lid)) {
                return Handler.msg("failed", "超出担保金额");
            }
            paid.byLog.put(l.lid, paid.of(l.lid) + money);
            credit(req.state, l.uid, "extcredits2", money, "担保赔付|任务ID:" + t.tid);
            return Handler.msg("success", "赔付成功");
        }
        if (!admin) {
            return Handler.msg("failed", "担保到期后，客服才有权限为你退保审核！");
        }
        double rest = 0;
        for (Log l : st.logs(l -> l.tid.equals(t.tid) && l.status.equals("1"))) {
            rest += Math.max(0, TaskStore.d(t.deposit) - paid.of(l.lid));
        }
        credit(req.state, t.uid, "extcredits1", rest, "退还保证金|任务ID:" + t.tid);
        t.deposit = "0";
        if (t.status.equals("1") && TaskStore.n(t.ingCount) == 0) {
            t.status = "0";
        }
        return Handler.msg("success", "已关闭，退还保证金 " + User.format(rest) + " 元");
    }

    /** yz_task:manage ac=refresh m=get|set|del|free. */
    private Object refresh(Request req) {
        User u = req.user();
        TaskStore st = store(req);
        String m = req.p("m");
        if (m.equals("get")) {
            JSONObject o = new JSONObject(true);
            o.put("account", u == null ? "0" : u.ext.getOrDefault("refreshAccount", "0"));
            List<String> plan = new ArrayList<>();
            for (int[] p : PLANS) {
                plan.add(p[0] + "次 / " + p[1] + "元");
            }
            o.put("plan", plan);
            List<Map<String, Object>> rows = new ArrayList<>();
            if (u != null) {
                for (Task t : st.tasks(t -> t.uid.equals(u.uid) && st.refresh.containsKey(t.tid))) {
                    Refresh r = st.refresh.get(t.tid);
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("tid", t.tid);
                    row.put("taskName", t.title);
                    row.put("icon", t.classIcon);
                    row.put("status", r.status);
                    row.put("num", t.num);
                    row.put("browse", t.browse);
                    row.put("refreshCount", r.refreshCount);
                    row.put("startTime", r.startTime);
                    row.put("endTime", r.endTime);
                    row.put("intervalTime", r.intervalTime);
                    row.put("isRepeat", r.isRepeat);
                    rows.add(row);
                }
            }
            o.put("refresh", Handler.page(rows, req, 20));
            return o;
        }
        if (u == null) {
            return Handler.code("login", "请先登录");
        }
        Task t = own(req);
        if (t == null) {
            return Handler.code("failed", "任务不存在");
        }
        switch (m) {
            case "set": {
                long start = TaskStore.n(req.p("startTime")), end = TaskStore.n(req.p("endTime"));
                int interval = req.n("intervalTime");
                if (start <= 0 || end <= start || interval <= 0) {
                    return Handler.code("failed", "请设置正确的刷新时间");
                }
                Refresh r = st.refresh.containsKey(t.tid) ? st.refresh.get(t.tid) : new Refresh();
                r.tid = t.tid;
                r.startTime = String.valueOf(start);
                r.endTime = String.valueOf(end);
                r.intervalTime = String.valueOf(interval);
                r.isRepeat = "1".equals(req.p("isRepeat")) ? "1" : "0";
                r.status = "0";
                r.ranTo = st.now();
                st.refresh.put(t.tid, r);
                return Handler.code("success", "刷新计划已保存");
            }
            case "del":
                return st.refresh.remove(t.tid) == null ? Handler.code("failed", "刷新计划不存在") : Handler.code("success", "已删除");
            case "free": {
                String day = String.valueOf(System.currentTimeMillis() / 86400000L);
                if (day.equals(u.ext.get("freeRefresh." + t.tid))) {
                    return Handler.code("failed", "今天已经免费刷新过了");
                }
                u.ext.put("freeRefresh." + t.tid, day);
                t.dateline = State.now();
                return Handler.code("success", "分享成功，任务已刷新");
            }
        }
        return Handler.code("failed", "参数错误");
    }

    /** yz_bank:index ac=refresh plan=1..4: buy refreshes from the balance; msg is the number bought. */
    private Object buyRefresh(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.code("login", "请先登录");
        }
        int plan = req.n("plan");
        if (plan < 1 || plan > PLANS.length) {
            return Handler.code("failed", "请选择刷新套餐");
        }
        if (!pay(u, PLANS[plan - 1][1], "购买刷新次数|" + PLANS[plan - 1][0] + "次")) {
            return Handler.code("money", "余额不足，请先充值");
        }
        String total = String.valueOf(TaskStore.n(u.ext.getOrDefault("refreshAccount", "0")) + PLANS[plan - 1][0]);
        u.ext.put("refreshAccount", total);
        return Handler.code("success", String.valueOf(PLANS[plan - 1][0]));
    }

    /** yz_task:manage ac=export tid: the task's entries as CSV (opened in the browser). */
    private Object export(Request req) {
        TaskStore st = store(req);
        Task t = st.task(req.p("tid"));
        req.contentType = "text/csv; charset=utf-8";
        StringBuilder csv = new StringBuilder("lid,uid,username,status,dateline,submitTime,auditTime,collect\n");
        if (t != null) {
            for (Log l : st.logs(l -> l.tid.equals(t.tid))) {
                User w = req.state.users.get(l.uid);
                StringBuilder collect = new StringBuilder();
                for (Step s : l.step) {
                    collect.append(s.collectInfo).append(s.collectPic).append(' ');
                }
                csv.append(l.lid).append(',').append(l.uid).append(',').append(w == null ? "" : w.username).append(',')
                        .append(l.status).append(',').append(l.dateline).append(',').append(l.submitTime).append(',')
                        .append(l.auditTime).append(',').append(collect.toString().trim().replace(',', ' ')).append('\n');
            }
        }
        return csv.toString();
    }
}
