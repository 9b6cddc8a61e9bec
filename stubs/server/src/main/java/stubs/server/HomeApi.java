package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The main screen's tabs (endpoints.md): the hot tasks of yz_base ac=common, yz_user:index ac=top (pin my shop)
 * and ac=power (daily 算力), yz_task:manage ac=reportCount, and module=mypm filter=newpm (the admin's unread
 * warnings). Warnings are private messages kept here ({@link Pms}); ForumApi sends one to every admin per report.
 */
public class HomeApi implements Handler {

    /** Hot tasks on the home grid: the running tasks with the most passes. */
    static final int HOT_TASKS = 4;
    /** 算力 given once a day after a reward video. */
    static final int DAILY_POWER = 1;
    /** Pinning a shop costs 10 yuan. */
    static final int TOP_YUAN = 10;

    /** A private message. isnew "1" = unread. */
    public static class Pm {
        public String pmid = "0";
        public String msgfromid = "0";
        public String touid = "0";
        public String message = "";
        public String dateline = State.now();
        public String isnew = "1";
    }

    /** Private messages, oldest first. */
    public static class Pms {
        public final List<Pm> list = Collections.synchronizedList(new ArrayList<Pm>());
    }

    /** Sends a private message (e.g. a warning to an admin). */
    public static Pm sendPm(State state, String from, String to, String message) {
        Pm pm = new Pm();
        pm.pmid = state.nextId("pmid");
        pm.msgfromid = from;
        pm.touid = to;
        pm.message = message;
        state.part(Pms.class).list.add(pm);
        return pm;
    }

    @Override
    public void init(State state) {
        state.commonFields.put("task", req -> hotTasks(req));
    }

    @Override
    public Object handle(Request req) throws Exception {
        if (req.path.equals("/plugin.php")) {
            if (req.p("id").equals("yz_user:index")) {
                switch (req.p("ac")) {
                    case "top":
                        return top(req);
                    case "power":
                        return power(req);
                }
            } else if (req.p("id").equals("yz_task:manage") && req.p("ac").equals("reportCount")) {
                return reportCount(req);
            }
        } else if (req.path.equals("/api/mobile/index.php") && req.p("module").equals("mypm")
                && req.p("filter").equals("newpm")) {
            return newPm(req);
        }
        return null;
    }

    /** ac=common task[]: running tasks with places left, most passed first. */
    private static List<JSONObject> hotTasks(Request req) {
        TaskStore store = req.state.part(TaskStore.class);
        List<TaskStore.Task> tasks = store.tasks(t -> "4".equals(t.status) && TaskStore.n(t.num) > 0);
        tasks.sort((a, b) -> TaskStore.n(b.pass) - TaskStore.n(a.pass));
        List<JSONObject> rows = new ArrayList<>();
        for (TaskStore.Task t : tasks.subList(0, Math.min(HOT_TASKS, tasks.size()))) {
            rows.add(store.row(req.state, t));
        }
        return rows;
    }

    /** yz_user:index ac=top: pins the caller's own shop first on the home list, for 10 yuan of coin or diamonds. */
    private Object top(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        if (!req.p("shopId").equals(u.uid)) {
            return Handler.msg("failed", "只能置顶自己的店铺");
        }
        JSONObject common = req.state.seed.getJSONObject("common");
        String field;
        double price;
        if (req.p("coinType").equals("coin")) {
            field = "extcredits1";
            price = TOP_YUAN * common.getIntValue("cashRate");
        } else if (req.p("coinType").equals("diamond")) {
            field = "extcredits3";
            price = common.getIntValue("diamondPer") * TOP_YUAN / 100 * 10000;
        } else {
            return Handler.msg("failed", "支付方式错误");
        }
        if (u.credit(field) < price) {
            return Handler.msg("credit", field.equals("extcredits1") ? "金币不足，请先充值" : "钻石不足");
        }
        u.addCredit(field, -price, "店铺置顶");
        u.ext.put("topTime", State.now());
        return Handler.msg("success", "置顶成功");
    }

    /** yz_user:index ac=power: 算力 once a day after a reward video; the token is md5(uid + salt + yyyyMMdd). */
    private Object power(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.code("login", "请先登录");
        }
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        if (!req.p("token").equals(State.md5(u.uid + "POWER_TOKEN_SALT" + day))) {
            return Handler.code("failed", "校验失败，请重试");
        }
        if (day.equals(u.ext.get("powerDay"))) {
            return Handler.code("limit", "今天已经领取过了，明天再来吧！");
        }
        u.ext.put("powerDay", day);
        u.addCredit("extcredits4", DAILY_POWER, "看视频领算力");
        return Handler.code("success", "领取成功，算力+" + DAILY_POWER);
    }

    /** yz_task:manage ac=reportCount: open reports (service 0/1) the caller made or is named in. */
    private Object reportCount(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        int count = 0;
        TaskStore store = req.state.part(TaskStore.class);
        synchronized (store.reports) {
            for (TaskStore.Report r : store.reports.values()) {
                boolean open = r.service.equals("0") || r.service.equals("1");
                if (open && (r.reporter.equals(u.uid) || r.beReported.equals(u.uid))) {
                    count++;
                }
            }
        }
        return Handler.msg("success", String.valueOf(count));
    }

    /** module=mypm filter=newpm: the caller's unread messages (count) in the Discuz envelope. */
    private Object newPm(Request req) {
        JSONObject p = AccountApi.discuz(req);
        User u = req.user();
        List<Pm> unread = new ArrayList<>();
        if (u != null) {
            synchronized (req.state.part(Pms.class).list) {
                for (Pm pm : req.state.part(Pms.class).list) {
                    if (pm.touid.equals(u.uid) && pm.isnew.equals("1")) {
                        unread.add(0, pm);
                    }
                }
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (Pm pm : unread) {
            JSONObject row = new JSONObject(true);
            row.put("touid", pm.msgfromid);
            row.put("isnew", pm.isnew);
            row.put("message", pm.message);
            row.put("vdateline", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(pm.dateline) * 1000)));
            rows.add(row);
        }
        p.getJSONObject("Variables").put("list", rows);
        p.getJSONObject("Variables").put("count", String.valueOf(unread.size()));
        return p;
    }
}
