// Stand-in for the backend's home endpoints (hot tasks, daily 算力, report count), its web pages and stored files.
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The main screen's tabs (endpoints.md): the hot tasks of yz_base ac=common, yz_user:index ac=power (daily 算力)
 * and yz_task:manage ac=reportCount; portal.php mod=view (seed articles); uploaded files at their paths and the
 * placeholder for static/ pictures. Pinning a shop (yz_user:index ac=top) is PeopleApi's, the admin's warnings
 * (module=mypm filter=newpm) ChatApi's.
 */
public class HomeApi implements Handler {

    /** Hot tasks on the home grid: the running tasks with the most passes. */
    static final int HOT_TASKS = 4;
    /** 算力 given once a day after a reward video. */
    static final int DAILY_POWER = 1;

    @Override
    public void init(State state) {
        state.commonFields.put("task", req -> hotTasks(req));
    }

    @Override
    public Object handle(Request req) throws Exception {
        byte[] file = req.state.files.get(req.path);
        if (file != null || req.path.startsWith("/static/")) {
            return file(req, file == null ? State.PLACEHOLDER : file);
        }
        if (req.path.equals("/portal.php") && req.p("mod").equals("view")) {
            return article(req);
        }
        if (req.path.equals("/plugin.php")) {
            if (req.p("id").equals("yz_user:index")) {
                if (req.p("ac").equals("power")) {
                    return power(req);
                }
            } else if (req.p("id").equals("yz_task:manage") && req.p("ac").equals("reportCount")) {
                return reportCount(req);
            }
        }
        return null;
    }

    /** A file as the reply, typed by what its bytes show. */
    static byte[] file(Request req, byte[] data) throws IOException {
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
        req.contentType = type == null ? "application/octet-stream" : type;
        return data;
    }

    /** portal.php mod=view: an article of seed "articles" (rules, help, slides) as a plain page. */
    private Object article(Request req) {
        JSONObject a = req.state.seed.getJSONObject("articles").getJSONObject(req.p("aid"));
        if (a == null) {
            req.status = 404;
            return Handler.html(req, "文章不存在", "");
        }
        return Handler.html(req, a.getString("title"), "<p>" + a.getString("text") + "</p>");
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
}
