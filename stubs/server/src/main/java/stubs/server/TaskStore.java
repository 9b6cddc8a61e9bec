// Stand-in for the backend's task data: tasks, steps, entries, reports and refresh plans.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tasks of the stand-in: tasks with their steps, logs (one member's entry and submission) and reports
 * (endpoints.md §1.7 Task, §1.8 status codes). Shared by PublishApi, TaskApi and AdminApi:
 * {@code req.state.part(TaskStore.class)}.
 */
public class TaskStore {

    /** One step of a task; on a log it also carries the worker's collectPic / collectInfo. */
    public static class Step {
        public String step = "0";
        /** setUrl | copyData | setPic | setCode | collectPic | collectInfo */
        public String stepType = "";
        public String stepName = "";
        public String title = "";
        public String url = "";
        public String data = "";
        public String pic = "";
        public String collectPic = "";
        public String collectInfo = "";

        public Step copy() {
            return JSON.parseObject(JSON.toJSONString(this), Step.class);
        }
    }

    /** A posted task. num = places left; status "2" audit / "4" running / "3" paused / "1" closing / "0" ended. */
    public static class Task {
        public String tid = "0";
        /** publisher */
        public String uid = "0";
        public String username = "";
        public String title = "";
        public String text = "";
        public String type = "";
        public String classId = "0";
        public String className = "";
        public String classIcon = "";
        public String num = "0";
        public String pass = "0";
        public String failed = "0";
        public String view = "0";
        /** yuan, as text */
        public String reward = "0";
        public String rewardPower = "0";
        public String deposit = "0";
        public String service = "0";
        public String status = "2";
        public String auditCount = "0";
        public String ingCount = "0";
        public String auditLimit = "24";
        public String submitLimit = "1";
        public String dateline = State.now();
        public String topTime = "0";
        public String isRepeat = "0";
        public String isRefresh = "0";
        /** "0" or a browse-ad aid */
        public String browse = "0";
        /** "0" or a packet pid */
        public String packet = "0";
        public String feedid = "0";
        public String reason = "";
        public String reasonPicture = "";
        public String collect = "";
        /** withdrawal-order tasks (充值提现): weChat | aliPay */
        public String platform = "";
        public String pic = "";
        public List<Step> step = new ArrayList<>();

        public double rewardYuan() {
            return d(reward);
        }
    }

    /** One member's entry in a task. status: "5" joined, "4" submitted, "1" passed, "3" failed, "0" failed for good, "2" timed out. */
    public static class Log {
        public String lid = "0";
        public String tid = "0";
        /** the worker */
        public String uid = "0";
        /** the publisher */
        public String fuid = "0";
        public String status = "5";
        public String dateline = State.now();
        public String submitTime = "0";
        public String auditTime = "0";
        public String reason = "";
        public String reasonPicture = "";
        /** "1" = reported */
        public String report = "0";
        /** the task's steps with the worker's collectPic / collectInfo */
        public List<Step> step = new ArrayList<>();
    }

    /** A report on a failed log. service: "0"/"1" open, "2" publisher won, "3" member won, "4" invalid. */
    public static class Report {
        public String rid = "0";
        public String logid = "0";
        public String taskId = "0";
        public String taskUid = "0";
        public String title = "";
        public String reporter = "0";
        public String beReported = "0";
        public String dateline = State.now();
        public String reportContent = "";
        public String reportPicture = "";
        public String pleaContent = "";
        public String pleaPicture = "";
        public String service = "0";
        public String reason = "";
    }

    /** An auto-refresh plan of a task (yz_task:manage ac=refresh). */
    public static class Refresh {
        public String tid = "0";
        /** "0" running, else paused */
        public String status = "0";
        public String refreshCount = "0";
        public String startTime = "0";
        public String endTime = "0";
        /** minutes */
        public String intervalTime = "0";
        public String isRepeat = "0";
        /** the task area's time up to which the plan's marks are done */
        public long ranTo;
    }

    public final Map<String, Task> tasks = Collections.synchronizedMap(new LinkedHashMap<String, Task>());
    public final Map<String, Log> logs = Collections.synchronizedMap(new LinkedHashMap<String, Log>());
    public final Map<String, Report> reports = Collections.synchronizedMap(new LinkedHashMap<String, Report>());
    /** tid → plan */
    public final Map<String, Refresh> refresh = Collections.synchronizedMap(new LinkedHashMap<String, Refresh>());

    /** seconds added to the clock of this area (refresh plans) */
    public long offset;

    public long now() {
        return System.currentTimeMillis() / 1000 + offset;
    }

    /**
     * Runs the refresh plans as the backend does: each interval mark of a running plan's window (isRepeat "1": the same
     * hours on the following days) passed since it last ran moves the task's dateline to that mark, while the owner has
     * refreshes left; each costs one of them.
     */
    public void runRefresh(State state) {
        long now = now();
        synchronized (refresh) {
            for (Refresh r : refresh.values()) {
                Task t = task(r.tid);
                User u = t == null ? null : state.users.get(t.uid);
                long start = n(r.startTime), end = n(r.endTime), step = n(r.intervalTime) * 60L;
                for (long day = 0; u != null && "0".equals(r.status) && step > 0 && start + day <= now
                        && (day == 0 || "1".equals(r.isRepeat)); day += 86400) {
                    for (long mark = start + day; mark <= end + day && mark <= now; mark += step) {
                        if (mark > r.ranTo && n(u.ext.get("refreshAccount")) > 0) {
                            t.dateline = String.valueOf(mark);
                            r.refreshCount = plus(r.refreshCount, 1);
                            u.ext.put("refreshAccount", plus(u.ext.get("refreshAccount"), -1));
                        }
                    }
                }
                r.ranTo = now;
            }
        }
    }

    public Task task(String tid) {
        return tid == null ? null : tasks.get(tid);
    }

    public Log log(String lid) {
        return lid == null ? null : logs.get(lid);
    }

    /** Stores a posted task under a new tid, with the 算力 its reward needs (seed rewardPower: bands from the lowest reward up). */
    public Task add(State state, Task t) {
        t.tid = state.nextId("tid");
        for (Object o : state.seed.getJSONArray("rewardPower")) {
            if (t.rewardYuan() >= d(((JSONObject) o).getString("reward"))) {
                t.rewardPower = ((JSONObject) o).getString("power");
            }
        }
        tasks.put(t.tid, t);
        return t;
    }

    public Log addLog(State state, Log l) {
        l.lid = state.nextId("lid");
        logs.put(l.lid, l);
        return l;
    }

    public Report addReport(State state, Report r) {
        r.rid = state.nextId("rid");
        reports.put(r.rid, r);
        return r;
    }

    /** Tasks in insertion order, newest first, matching the filter. */
    public List<Task> tasks(java.util.function.Predicate<Task> filter) {
        List<Task> out = new ArrayList<>();
        synchronized (tasks) {
            for (Task t : tasks.values()) {
                if (filter.test(t)) {
                    out.add(0, t);
                }
            }
        }
        return out;
    }

    public List<Log> logs(java.util.function.Predicate<Log> filter) {
        List<Log> out = new ArrayList<>();
        synchronized (logs) {
            for (Log l : logs.values()) {
                if (filter.test(l)) {
                    out.add(0, l);
                }
            }
        }
        return out;
    }

    /** The open log (5, 4 or 3) of a member in a task, or null. */
    public Log openLog(String tid, String uid) {
        for (Log l : logs(l -> l.tid.equals(tid) && l.uid.equals(uid))) {
            if ("5".equals(l.status) || "4".equals(l.status) || "3".equals(l.status)) {
                return l;
            }
        }
        return null;
    }

    /** A task as a Task-shaped reply row (every string present; lid "0", allowSubmit false). */
    public JSONObject row(State state, Task t) {
        JSONObject o = (JSONObject) JSON.toJSON(t);
        User u = state.users.get(t.uid);
        o.put("username", u == null ? t.username : u.username);
        o.put("viper", u == null ? "0" : u.avatarstatus);
        o.put("sviper", "0");
        o.put("lid", "0");
        o.put("fuid", t.uid);
        o.put("rewardForUser", t.reward);
        o.put("rewardLimit", "0.1");
        o.put("money", t.reward);
        o.put("repeatClass", "0");
        o.put("report", "0");
        o.put("auditTime", "0");
        o.put("submitTime", "0");
        o.put("taskTypeNumber", "0");
        o.put("allowSubmit", Boolean.FALSE);
        o.put("comment", new ArrayList<Object>());
        return o;
    }

    /** A log as a Task-shaped reply row: the task's fields with the log's own over them (uid = worker, fuid = publisher). */
    public JSONObject row(State state, Log l) {
        Task t = task(l.tid);
        JSONObject o = t == null ? row(state, new Task()) : row(state, t);
        o.putAll((JSONObject) JSON.toJSON(l));
        User w = state.users.get(l.uid);
        o.put("username", w == null ? "" : w.username);
        return o;
    }

    public static int n(String s) {
        try {
            return (int) Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static double d(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Adds delta to a counter field held as text. */
    public static String plus(String s, int delta) {
        return String.valueOf(n(s) + delta);
    }

    /** Yuan → balance units (extcredits2 is in 1/cashRate yuan, cashRate 100). */
    public static double cash(double yuan) {
        return Math.round(yuan * 100);
    }
}
