// Stand-in for the backend's forum (Discuz forum modules and the tip plugin).
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The forum (endpoints.md §2.1): forumindex, forumdisplay, viewthread, newthread, sendreply, forummisc
 * (report a post), topicadmin (delete a thread), forumupload; yz_base:index ac=attach (my unused images);
 * yz_task:index ac=rewardList / ac=reward (tips on a thread); forum.php mod=viewthread (the thread as a web page). Boards and first threads come from seed "forums".
 */
public class ForumApi implements Handler {

    static final int PAGE = 10;
    /** % of a tip given back to the tipper as 算力 */
    static final int REWARD_RATE = 10;

    public static class Forum {
        public String fid = "0";
        public String name = "";
        public String description = "";
        public String cat = "";
    }

    public static class Thread {
        public String tid = "0";
        public String fid = "0";
        public String authorid = "0";
        public String author = "";
        public String subject = "";
        public String dateline = State.now();
        public String lastpost = State.now();
        public String views = "0";
        public String replies = "0";
        public String recommend = "0";
    }

    /** A post; first "1" = the thread's opening post. message is BBCode. */
    public static class Post {
        public String pid = "0";
        public String tid = "0";
        public String first = "0";
        public String authorid = "0";
        public String author = "";
        public String message = "";
        public String dateline = State.now();
    }

    /** An uploaded image; tid "0" = not yet used in a post. */
    public static class Attach {
        public String aid = "0";
        public String uid = "0";
        public String tid = "0";
        /** path under /data/attachment/forum/ */
        public String attachment = "";
    }

    /** A tip on a thread, in yuan. */
    public static class Reward {
        public String tid = "0";
        public String uid = "0";
        public String reward = "0";
        public String coinType = "coin";
    }

    public static class Report {
        public String id = "0";
        public String pid = "0";
        public String uid = "0";
        public String message = "";
    }

    /** The forum's state (one per server). */
    public static class Store {
        public final Map<String, Forum> forums = Collections.synchronizedMap(new LinkedHashMap<String, Forum>());
        public final Map<String, Thread> threads = Collections.synchronizedMap(new LinkedHashMap<String, Thread>());
        public final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());
        public final Map<String, Attach> attachments = Collections.synchronizedMap(new LinkedHashMap<String, Attach>());
        public final List<Reward> rewards = Collections.synchronizedList(new ArrayList<Reward>());
        public final List<Report> reports = Collections.synchronizedList(new ArrayList<Report>());

        /** The posts of a thread, oldest first. */
        public List<Post> posts(String tid) {
            List<Post> out = new ArrayList<>();
            synchronized (posts) {
                for (Post p : posts) {
                    if (p.tid.equals(tid)) {
                        out.add(p);
                    }
                }
            }
            return out;
        }

        public Post post(String pid) {
            synchronized (posts) {
                for (Post p : posts) {
                    if (p.pid.equals(pid)) {
                        return p;
                    }
                }
            }
            return null;
        }
    }

    static Store store(State state) {
        return state.part(Store.class);
    }

    @Override
    public void init(State state) {
        Store s = store(state);
        for (Object o : state.seed.getJSONArray("forums")) {
            JSONObject f = (JSONObject) o;
            Forum forum = f.toJavaObject(Forum.class);
            s.forums.put(forum.fid, forum);
            for (Object t : f.getJSONArray("threads")) {
                JSONObject seed = (JSONObject) t;
                String time = String.valueOf(System.currentTimeMillis() / 1000 - seed.getIntValue("hoursAgo") * 3600L);
                Thread thread = newThread(state, forum.fid, state.users.get(seed.getString("authorid")), seed.getString("subject"), seed.getString("message"), time);
                thread.views = seed.getString("views");
                for (Object r : seed.getJSONArray("replies")) {
                    addPost(state, thread, state.users.get(((JSONObject) r).getString("authorid")), ((JSONObject) r).getString("message"), "0", time);
                }
            }
        }
    }

    @Override
    public Object handle(Request req) throws Exception {
        if (req.path.equals("/api/mobile/index.php")) {
            switch (req.p("module")) {
                case "forumindex":
                    return forumIndex(req);
                case "forumdisplay":
                    return forumDisplay(req);
                case "viewthread":
                    return viewThread(req);
                case "newthread":
                    return newThread(req);
                case "sendreply":
                    return sendReply(req);
                case "forummisc":
                    return req.p("reportsubmit").isEmpty() ? null : report(req);
                case "topicadmin":
                    return req.p("action").equals("moderate") ? moderate(req) : null;
                case "forumupload":
                    return upload(req);
            }
        } else if (req.path.equals("/plugin.php")) {
            if (req.p("id").equals("yz_base:index") && req.p("ac").equals("attach")) {
                return req.p("m").equals("delete") ? deleteAttach(req) : attachList(req);
            } else if (req.p("id").equals("yz_task:index") && req.p("ac").equals("rewardList")) {
                return rewardList(req);
            } else if (req.p("id").equals("yz_task:index") && req.p("ac").equals("reward")) {
                return reward(req);
            }
        } else if (req.path.equals("/forum.php") && req.p("mod").equals("viewthread")) {
            return threadPage(req);
        }
        return null;
    }

    // ---- reading ----

    /** forumindex: post counts, the boards by group (seed "cat"), and the most viewed threads. */
    private Object forumIndex(Request req) {
        Store s = store(req.state);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        long today = day.getTimeInMillis() / 1000;
        int todayPosts = 0;
        int yesterdayPosts = 0;
        int posts = 0;
        synchronized (s.posts) {
            for (Post p : s.posts) {
                long t = Long.parseLong(p.dateline);
                posts++;
                if (t >= today) {
                    todayPosts++;
                } else if (t >= today - 86400) {
                    yesterdayPosts++;
                }
            }
        }
        Map<String, JSONObject> cats = new LinkedHashMap<>();
        synchronized (s.forums) {
            for (Forum f : s.forums.values()) {
                JSONObject cat = cats.get(f.cat);
                if (cat == null) {
                    cat = new JSONObject(true);
                    cat.put("name", f.cat);
                    cat.put("forumlist", new JSONArray());
                    cats.put(f.cat, cat);
                }
                JSONObject row = new JSONObject(true);
                row.put("fid", f.fid);
                row.put("name", f.name);
                row.put("description", f.description);
                cat.getJSONArray("forumlist").add(row);
            }
        }
        List<Thread> hot = threads(s, null);
        hot.sort((a, b) -> Integer.parseInt(b.views) - Integer.parseInt(a.views));
        List<JSONObject> threadlist = new ArrayList<>();
        for (Thread t : hot.subList(0, Math.min(5, hot.size()))) {
            JSONObject row = new JSONObject(true);
            row.put("tid", t.tid);
            row.put("subject", t.subject);
            row.put("message", plain(first(s, t.tid).message));
            row.put("author", t.author);
            row.put("authorid", t.authorid);
            row.put("views", t.views);
            row.put("replies", t.replies);
            row.put("price", "0");
            threadlist.add(row);
        }
        JSONObject p = AccountApi.discuz(req);
        JSONObject v = p.getJSONObject("Variables");
        v.put("todayposts", String.valueOf(todayPosts));
        v.put("yesterdayposts", String.valueOf(yesterdayPosts));
        v.put("posts", String.valueOf(posts));
        JSONObject userstats = new JSONObject(true);
        userstats.put("totalmembers", String.valueOf(req.state.users.size()));
        v.put("userstats", userstats);
        v.put("catlist", new ArrayList<>(cats.values()));
        v.put("threadlist", threadlist);
        return p;
    }

    /** forumdisplay: a page of a board's threads, latest activity first, each with its latest replies. */
    private Object forumDisplay(Request req) {
        Store s = store(req.state);
        Forum forum = s.forums.get(req.p("fid"));
        JSONObject p = AccountApi.discuz(req);
        JSONObject v = p.getJSONObject("Variables");
        JSONObject f = new JSONObject(true);
        f.put("fid", req.p("fid"));
        f.put("name", forum == null ? "" : forum.name);
        v.put("forum", f);
        v.put("reward_unit", "元");
        List<JSONObject> rows = new ArrayList<>();
        if (forum == null) {
            p.put("Message", Handler.msg("forum_nonexistence", "抱歉，指定的版块不存在"));
        } else {
            List<Thread> list = threads(s, forum.fid);
            list.sort((a, b) -> Long.compare(Long.parseLong(b.lastpost), Long.parseLong(a.lastpost)));
            for (Thread t : Handler.page(list, req, PAGE)) {
                JSONObject row = new JSONObject(true);
                row.put("tid", t.tid);
                row.put("author", t.author);
                row.put("authorid", t.authorid);
                row.put("subject", t.subject);
                row.put("lastpost", "<span>" + date(t.lastpost) + "</span>");
                row.put("views", t.views);
                row.put("replies", t.replies);
                row.put("recommend", t.recommend);
                row.put("price", 0);
                List<Post> posts = s.posts(t.tid);
                List<JSONObject> reply = new ArrayList<>();
                for (Post r : posts.subList(Math.max(1, posts.size() - 3), posts.size())) {
                    JSONObject m = new JSONObject(true);
                    m.put("message", html(s, r.message));
                    reply.add(m);
                }
                row.put("reply", reply);
                rows.add(row);
            }
        }
        v.put("forum_threadlist", rows);
        return p;
    }

    /** viewthread: the thread and a page of its posts (the opening post on page 1); counts a view. */
    private Object viewThread(Request req) {
        Store s = store(req.state);
        Thread t = s.threads.get(req.p("tid"));
        JSONObject p = AccountApi.discuz(req);
        JSONObject v = p.getJSONObject("Variables");
        JSONObject thread = new JSONObject(true);
        List<JSONObject> rows = new ArrayList<>();
        if (t == null) {
            p.put("Message", Handler.msg("thread_nonexistence", "抱歉，指定的主题不存在或已被删除"));
            for (String k : new String[]{"tid", "authorid", "subject", "views", "replies"}) {
                thread.put(k, "");
            }
            v.put("fid", "");
        } else {
            if (req.n("page") <= 1) {
                t.views = String.valueOf(Integer.parseInt(t.views) + 1);
            }
            thread.put("tid", t.tid);
            thread.put("authorid", t.authorid);
            thread.put("subject", t.subject);
            thread.put("views", t.views);
            thread.put("replies", t.replies);
            v.put("fid", t.fid);
            for (Post post : Handler.page(s.posts(t.tid), req, PAGE)) {
                JSONObject row = new JSONObject(true);
                row.put("pid", post.pid);
                row.put("tid", post.tid);
                row.put("first", post.first);
                row.put("author", post.author);
                row.put("authorid", post.authorid);
                row.put("dateline", "<span>" + date(post.dateline) + "</span>");
                row.put("message", html(s, post.message));
                rows.add(row);
            }
        }
        v.put("thread", thread);
        v.put("postlist", rows);
        return p;
    }

    // ---- writing ----

    /** newthread: login, formhash, subject and message; binds the picked images (attachnew[aid]). */
    private Object newThread(Request req) {
        User u = req.user();
        Forum forum = store(req.state).forums.get(req.p("fid"));
        String refused = refusePost(req, u);
        if (refused == null && forum == null) {
            refused = "forum_nonexistence|抱歉，指定的版块不存在";
        } else if (refused == null && (req.p("subject").trim().isEmpty() || req.p("message").trim().isEmpty())) {
            refused = "post_sm_isnull|抱歉，您尚未输入标题或内容";
        }
        if (refused != null) {
            return message(req, refused);
        }
        Thread t = newThread(req.state, forum.fid, u, req.p("subject").trim(), req.p("message"), State.now());
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            String aid = e.getKey().replaceAll("^attachnew\\[(\\d+)]\\[description]$", "$1");
            Attach a = store(req.state).attachments.get(aid);
            if (!aid.equals(e.getKey()) && a != null && a.uid.equals(u.uid) && a.tid.equals("0")) {
                a.tid = t.tid;
            }
        }
        JSONObject p = message(req, "post_newthread_succeed|非常感谢，您的主题已发布");
        p.getJSONObject("Variables").put("tid", t.tid);
        return p;
    }

    /** sendreply: login, formhash, an existing thread of the board fid and a message (a quoted reply keeps the quote). */
    private Object sendReply(Request req) {
        User u = req.user();
        Thread t = store(req.state).threads.get(req.p("tid"));
        String refused = refusePost(req, u);
        if (refused == null && (t == null || !t.fid.equals(req.p("fid")))) {
            refused = "thread_nonexistence|抱歉，指定的主题不存在或已被删除";
        } else if (refused == null && req.p("message").trim().isEmpty()) {
            refused = "post_sm_isnull|抱歉，您尚未输入标题或内容";
        }
        if (refused != null) {
            return message(req, refused);
        }
        String quote = req.p("noticetrimstr");
        Post post = addPost(req.state, t, u, (quote.isEmpty() ? "" : quote + "\n") + req.p("message"), "0", State.now());
        JSONObject p = message(req, "post_reply_succeed|非常感谢，您的回复已经发布");
        p.getJSONObject("Variables").put("pid", post.pid);
        return p;
    }

    /** The shared checks of a post: logged in, allowed to post (not banned from posting), formhash. */
    private static String refusePost(Request req, User u) {
        if (u == null) {
            return "to_login|请先登录后再发帖";
        }
        if (u.groupid.equals("4") || AccountApi.isBanned(u)) {
            return "post_forum_newthread_nopermission|抱歉，您现在无权发帖";
        }
        if (!req.p("formhash").equals(req.formhash())) {
            return "submit_invalid|抱歉，您的请求来路不正确或表单验证串不符，无法提交";
        }
        return null;
    }

    /** forummisc reportsubmit: a reason is required, once per member and post. */
    private Object report(Request req) {
        User u = req.user();
        Store s = store(req.state);
        Post post = s.post(req.p("rid"));
        if (u == null) {
            return message(req, "to_login|请先登录");
        }
        if (post == null) {
            return message(req, "report_invalid|抱歉，举报的帖子不存在");
        }
        if (req.p("message").trim().isEmpty()) {
            return message(req, "report_reason_isnull|请填写举报理由");
        }
        synchronized (s.reports) {
            for (Report r : s.reports) {
                if (r.pid.equals(post.pid) && r.uid.equals(u.uid)) {
                    return message(req, "report_received|您已经举报过该帖子，请等待处理");
                }
            }
        }
        Report r = new Report();
        r.id = req.state.nextId("forumreport");
        r.pid = post.pid;
        r.uid = u.uid;
        r.message = req.p("message").trim();
        s.reports.add(r);
        return message(req, "report_succeed|举报成功，我们会尽快处理");
    }

    /** topicadmin moderate, operations[]=delete: an admin or the thread's author deletes it with its posts. */
    private Object moderate(Request req) {
        User u = req.user();
        Store s = store(req.state);
        Thread t = s.threads.get(req.p("moderate[]"));
        if (u == null) {
            return message(req, "to_login|请先登录");
        }
        if (t == null || !req.p("operations[]").equals("delete")) {
            return message(req, "admin_moderate_invalid|抱歉，您没有选择要操作的主题");
        }
        if (!u.groupid.equals("1") && !u.uid.equals(t.authorid)) {
            return message(req, "admin_nopermission|抱歉，您没有权限进行此操作");
        }
        if (!req.p("formhash").equals(req.formhash())) {
            return message(req, "submit_invalid|抱歉，您的请求来路不正确或表单验证串不符，无法提交");
        }
        s.threads.remove(t.tid);
        synchronized (s.posts) {
            s.posts.removeIf(p -> p.tid.equals(t.tid));
        }
        return message(req, "admin_succeed|操作成功");
    }

    // ---- images ----

    /** The upload hash handed to the image picker. */
    static String uploadHash(User u) {
        return State.md5("forumupload" + u.uid).substring(0, 16);
    }

    /** forumupload: stores the picked image (Filedata) for the member; answers Discuz's "DISCUZUPLOAD|0|aid|1|0". */
    private Object upload(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        if (!req.p("hash").equals(uploadHash(u))) {
            return Handler.msg("failed", "上传校验失败，请重新进入发帖页");
        }
        if (!req.files.containsKey("Filedata")) {
            return Handler.msg("failed", "请选择图片");
        }
        Attach a = new Attach();
        a.aid = req.state.nextId("attach");
        a.uid = u.uid;
        // Any Filedata is stored under a .jpg name here, with no check of its type or size, while
        // Discuz checks an upload against the allowed extensions and size limits before keeping
        // it.
        a.attachment = new SimpleDateFormat("yyyyMM", Locale.CHINA).format(new Date()) + "/" + State.md5(a.aid + u.uid).substring(0, 16) + ".jpg";
        store(req.state).attachments.put(a.aid, a);
        req.state.files.put("/data/attachment/forum/" + a.attachment, req.files.get("Filedata"));
        req.contentType = "text/plain; charset=utf-8";
        return "DISCUZUPLOAD|0|" + a.aid + "|1|0";
    }

    /** yz_base:index ac=attach: the upload hash and my images not yet used in a post, newest first. */
    private Object attachList(Request req) {
        User u = req.user();
        List<JSONObject> list = new ArrayList<>();
        if (u != null) {
            synchronized (store(req.state).attachments) {
                for (Attach a : store(req.state).attachments.values()) {
                    if (a.uid.equals(u.uid) && a.tid.equals("0")) {
                        JSONObject row = new JSONObject(true);
                        row.put("aid", a.aid);
                        row.put("attachment", a.attachment);
                        list.add(0, row);
                    }
                }
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("hash", u == null ? "" : uploadHash(u));
        r.put("list", list);
        return r;
    }

    /** ac=attach m=delete: removes one of my unused images. */
    private Object deleteAttach(Request req) {
        User u = req.user();
        Attach a = store(req.state).attachments.get(req.p("aid"));
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        if (a == null || !a.uid.equals(u.uid) || !a.tid.equals("0")) {
            return Handler.msg("failed", "图片不存在或已使用");
        }
        store(req.state).attachments.remove(a.aid);
        return Handler.msg("success", "删除成功");
    }

    // ---- tips ----

    /** yz_task:index ac=rewardList: the thread's tips, each linking the tipper's latest running task (or shop). */
    private Object rewardList(Request req) {
        JSONObject titles = req.state.seed.getJSONObject("extcredits");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("rate", String.valueOf(REWARD_RATE));
        r.put("coinName", titles.getJSONObject("1").getString("title"));
        r.put("cashName", titles.getJSONObject("2").getString("title"));
        List<JSONObject> list = new ArrayList<>();
        synchronized (store(req.state).rewards) {
            for (Reward w : store(req.state).rewards) {
                if (w.tid.equals(req.p("tid"))) {
                    List<TaskStore.Task> tasks = req.state.part(TaskStore.class).tasks(t -> t.uid.equals(w.uid) && "4".equals(t.status));
                    JSONObject row = new JSONObject(true);
                    row.put("uid", w.uid);
                    row.put("reward", w.reward);
                    row.put("unionTaskId", tasks.isEmpty() ? "0" : tasks.get(0).tid);
                    row.put("unionTaskTitle", tasks.isEmpty() ? "进店看看" : tasks.get(0).title);
                    list.add(0, row);
                }
            }
        }
        r.put("list", list);
        return r;
    }

    /** yz_task:index ac=reward: moves the tip (coin = extcredits1, cash = extcredits2) from the tipper to the author. */
    private Object reward(Request req) {
        User u = req.user();
        if (u == null) {
            return Handler.msg("login", "请先登录");
        }
        Thread t = store(req.state).threads.get(req.p("tid"));
        if (t == null) {
            return Handler.msg("failed", "线报不存在或已被删除");
        }
        if (t.authorid.equals(u.uid)) {
            return Handler.msg("failed", "不能打赏自己的线报");
        }
        double yuan;
        try {
            yuan = Double.parseDouble(req.p("reward"));
        } catch (NumberFormatException e) {
            yuan = 0;
        }
        if (yuan < 0.1) {
            return Handler.msg("failed", "打赏金额最少0.1元");
        }
        String field = req.p("coinType").equals("cash") ? "extcredits2" : "extcredits1";
        double units = Math.round(yuan * req.state.seed.getJSONObject("common").getIntValue("cashRate"));
        if (u.credit(field) < units) {
            return Handler.msg("credit", "余额不足，请先充值");
        }
        User author = req.state.users.get(t.authorid);
        u.addCredit(field, -units, "打赏线报 " + t.tid);
        if (author != null) {
            author.addCredit(field, units, "线报获得打赏 " + t.tid);
        }
        u.addCredit("extcredits4", yuan * REWARD_RATE / 100, "打赏奖励算力");
        Reward w = new Reward();
        w.tid = t.tid;
        w.uid = u.uid;
        w.reward = User.format(yuan);
        w.coinType = req.p("coinType");
        store(req.state).rewards.add(w);
        return Handler.msg("success", "打赏成功");
    }

    // ---- helpers ----

    private static Thread newThread(State state, String fid, User author, String subject, String message, String time) {
        Thread t = new Thread();
        t.tid = state.nextId("thread");
        t.fid = fid;
        t.authorid = author.uid;
        t.author = author.username;
        t.subject = subject;
        t.dateline = time;
        t.lastpost = time;
        store(state).threads.put(t.tid, t);
        addPost(state, t, author, message, "1", time);
        return t;
    }

    private static Post addPost(State state, Thread t, User author, String message, String first, String time) {
        Post p = new Post();
        p.pid = state.nextId("post");
        p.tid = t.tid;
        p.first = first;
        p.authorid = author.uid;
        p.author = author.username;
        p.message = message;
        p.dateline = time;
        store(state).posts.add(p);
        if (first.equals("0")) {
            t.replies = String.valueOf(Integer.parseInt(t.replies) + 1);
            t.lastpost = time;
        }
        return p;
    }

    private static List<Thread> threads(Store s, String fid) {
        List<Thread> out = new ArrayList<>();
        synchronized (s.threads) {
            for (Thread t : s.threads.values()) {
                if (fid == null || t.fid.equals(fid)) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    private static Post first(Store s, String tid) {
        for (Post p : s.posts(tid)) {
            if (p.first.equals("1")) {
                return p;
            }
        }
        return new Post();
    }

    /** forum.php mod=viewthread: the thread's subject and posts as a plain page. */
    private Object threadPage(Request req) {
        Store s = store(req.state);
        Thread t = s.threads.get(req.p("tid"));
        if (t == null) {
            req.status = 404;
            return Handler.html(req, "帖子不存在", "");
        }
        StringBuilder body = new StringBuilder();
        for (Post p : s.posts(t.tid)) {
            body.append("<p><b>").append(html(s, p.author)).append("</b> ").append(date(p.dateline)).append("<br />").append(html(s, p.message)).append("</p>");
        }
        return Handler.html(req, html(s, t.subject), body.toString());
    }

    /** The Discuz envelope with Message "messageval|messagestr". */
    private static JSONObject message(Request req, String message) {
        JSONObject p = AccountApi.discuz(req);
        int bar = message.indexOf('|');
        p.put("Message", Handler.msg(message.substring(0, bar), message.substring(bar + 1)));
        return p;
    }

    private static String date(String unix) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(unix) * 1000));
    }

    /** BBCode → the HTML the app shows: images, links, quotes, line breaks. */
    static String html(Store s, String bbcode) {
        String h = bbcode.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        Matcher m = Pattern.compile("\\[attachimg](\\d+)\\[/attachimg]").matcher(h);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Attach a = s.attachments.get(m.group(1));
            m.appendReplacement(sb, a == null ? "" : "<img src=\"http://m.appsite.example/data/attachment/forum/" + a.attachment + "\" />");
        }
        h = m.appendTail(sb).toString();
        // Only the attachimg, url, quote and color tags are handled, so other BBCode such as [b]
        // stays in the output as literal text here, while Discuz turns those tags into HTML
        // markup.
        h = h.replaceAll("\\[url=([^\\]]+)](.*?)\\[/url]", "<a href=\"$1\">$2</a>");
        h = h.replaceAll("\\[quote](.*?)\\[/quote]", "<blockquote>$1</blockquote>");
        h = h.replaceAll("\\[/?color[^\\]]*]", "");
        return h.replace("\n", "<br />");
    }

    /** BBCode as plain text (hot thread excerpts). */
    static String plain(String bbcode) {
        return bbcode.replaceAll("\\[attachimg]\\d+\\[/attachimg]", "[图片]").replaceAll("\\[/?[a-z]+(=[^\\]]*)?]", "");
    }
}
