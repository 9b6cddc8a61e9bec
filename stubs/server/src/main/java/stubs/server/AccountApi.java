package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * The start and the account (endpoints.md §2.1 login/register/profile, §2.3 yz_base:index init/common/regbefore).
 * The static helpers build the Discuz envelope and the space record for other areas too.
 */
public class AccountApi implements Handler {

    @Override
    public Object handle(Request req) throws Exception {
        if (req.path.equals("/plugin.php") && req.p("id").equals("yz_base:index")) {
            switch (req.p("ac")) {
                case "init":
                    return Handler.msg("success", "");
                case "common":
                    return common(req);
                case "regbefore":
                    return regbefore(req);
            }
        } else if (req.path.equals("/api/mobile/index.php")) {
            switch (req.p("module")) {
                case "login":
                    return login(req);
                case "register":
                    return register(req);
                case "profile":
                    return profile(req);
            }
        }
        return null;
    }

    /** yz_base:index ac=common: CommonData (§1.7); uid/imToken/newUserFlag follow the login. */
    private Object common(Request req) {
        JSONObject c = new JSONObject(true);
        c.putAll(req.state.seed.getJSONObject("common"));
        User u = req.user();
        c.put("uid", u == null ? "0" : u.uid);
        if (u != null && u.imToken.isEmpty()) {
            u.imToken = State.token(32);
        }
        c.put("imToken", u == null ? "" : u.imToken);
        // "1" = a newcomer who has not yet made a first withdrawal (newcomer step "extract")
        c.put("newUserFlag", u == null || "1".equals(u.ext.get("flag.extract")) ? "0" : "1");
        c.put("task", new ArrayList<>());
        c.put("shop", shops(req.state));
        for (Map.Entry<String, Function<Request, Object>> f : req.state.commonFields.entrySet()) {
            c.put(f.getKey(), f.getValue().apply(req));
        }
        return c;
    }

    /** Shops put on the home list (ext "topTime", newest first). */
    private static List<Map<String, Object>> shops(State state) {
        List<User> top = new ArrayList<>();
        synchronized (state.users) {
            for (User u : state.users.values()) {
                if (!u.ext.getOrDefault("topTime", "").isEmpty()) {
                    top.add(u);
                }
            }
        }
        top.sort((a, b) -> Long.compare(Long.parseLong(b.ext.get("topTime")), Long.parseLong(a.ext.get("topTime"))));
        List<Map<String, Object>> shop = new ArrayList<>();
        for (User u : top) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("uid", u.uid);
            s.put("username", u.username);
            s.put("nickName", u.field1);
            s.put("isVip", u.avatarstatus);
            shop.add(s);
        }
        return shop;
    }

    /** module=profile: the viewer's Variables, space[0] = the viewer or the user named by uid. */
    private Object profile(Request req) {
        User viewer = req.user();
        JSONObject p = discuz(req);
        User shown = viewer;
        if (!req.p("uid").isEmpty() && (viewer == null || !req.p("uid").equals(viewer.uid))) {
            shown = req.state.users.get(req.p("uid"));
            if (shown == null) {
                p.put("Message", Handler.msg("space_does_not_exist", "抱歉，您指定的用户空间不存在"));
                return p;
            }
        }
        if (viewer != null && isBanned(viewer)) {
            p.put("error", "user_banned");
        }
        List<Object> space = new ArrayList<>();
        space.add(space(req, shown == null ? guest() : shown));
        p.getJSONObject("Variables").put("space", space);
        return p;
    }

    /** module=login: login_succeed with the new login's Variables, or login_invalid. */
    private Object login(Request req) {
        User u = req.state.userByName(req.p("username"));
        if (u == null || !u.password.equals(req.p("password"))) {
            JSONObject p = discuz(req);
            p.put("Message", Handler.msg("login_invalid", "登录失败，用户名或密码错误"));
            return p;
        }
        req.login(u);
        JSONObject p = discuz(req);
        p.put("Message", Handler.msg("login_succeed", "欢迎您回来，" + group(req.state, u).getString("grouptitle") + " " + u.username));
        return p;
    }

    /** yz_base:index ac=regbefore: the register form's field names, no captcha, formhash of this client. */
    private Object regbefore(Request req) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("seccode", "0");
        r.put("username", "username");
        r.put("password", "password");
        r.put("password2", "password2");
        r.put("email", "email");
        r.put("idhash", "S" + req.formhash());
        r.put("formhash", req.formhash());
        return r;
    }

    /** module=register: creates the user (no auto-login: the app goes back to its login tab). */
    private Object register(Request req) {
        String name = req.p("username").trim();
        String email = req.p("email").trim();
        String error = null;
        if (name.length() < 3) {
            error = "profile_username_tooshort|抱歉，用户名小于 3 个字符";
        } else if (name.length() > 15) {
            error = "profile_username_toolong|抱歉，用户名超过 15 个字符";
        } else if (req.state.userByName(name) != null) {
            error = "profile_username_duplicate|该用户名已被注册";
        } else if (req.p("password").isEmpty()) {
            error = "profile_passwd_illegal|密码空或包含非法字符";
        } else if (!req.p("password").equals(req.p("password2"))) {
            error = "profile_passwd_notmatch|两次输入的密码不一致";
        } else if (!email.matches("[A-Za-z0-9._-]+@[A-Za-z0-9.-]+\\.[A-Za-z]+")) {
            error = "profile_email_illegal|Email 地址无效";
        }
        JSONObject p = discuz(req);
        if (error != null) {
            p.put("Message", Handler.msg(error.substring(0, error.indexOf('|')), error.substring(error.indexOf('|') + 1)));
            return p;
        }
        User u = new User();
        u.uid = req.state.nextId("uid");
        u.username = name;
        u.password = req.p("password");
        u.email = email;
        u.regdate = State.now();
        req.state.addUser(u);
        p.put("Message", Handler.msg("register_succeed", "感谢您注册，" + name));
        return p;
    }

    /** The Discuz envelope with the viewer's Variables (no space; guests have member_uid "0"). */
    public static JSONObject discuz(Request req) {
        User u = req.user();
        JSONObject v = new JSONObject(true);
        v.put("cookiepre", State.COOKIEPRE);
        v.put("auth", req.auth());
        v.put("saltkey", req.saltkey());
        v.put("member_uid", u == null ? "0" : u.uid);
        v.put("member_username", u == null ? "" : u.username);
        v.put("member_avatar", u == null ? "" : avatar(u));
        v.put("groupid", u == null ? "7" : u.groupid);
        v.put("formhash", req.formhash());
        v.put("ismoderator", u != null && u.groupid.equals("1") ? "1" : "0");
        v.put("readaccess", u == null ? "1" : u.groupid.equals("1") ? "200" : "10");
        Map<String, String> notice = new LinkedHashMap<>();
        for (String k : new String[]{"newpush", "newpm", "newprompt", "newmypost"}) {
            notice.put(k, "0");
        }
        v.put("notice", notice);
        v.put("extcredits", req.state.seed.getJSONObject("extcredits"));
        JSONObject p = new JSONObject(true);
        p.put("Version", "4");
        p.put("Charset", "UTF-8");
        p.put("Variables", v);
        return p;
    }

    /** The Space record (§1.7) of a user as the requesting viewer sees it. */
    public static JSONObject space(Request req, User u) {
        JSONObject s = new JSONObject(true);
        s.put("uid", u.uid);
        s.put("username", u.username);
        s.put("groupid", u.groupid);
        s.put("status", u.status);
        s.put("avatarstatus", u.avatarstatus);
        s.put("regdate", u.regdate);
        s.put("email", u.email);
        s.put("credits", u.extcredits4);
        s.put("extcredits1", u.extcredits1);
        s.put("extcredits2", u.extcredits2);
        s.put("extcredits3", u.extcredits3);
        s.put("extcredits4", u.extcredits4);
        s.put("field1", u.field1);
        s.put("field2", u.field2);
        s.put("field3", u.field3);
        s.put("realname", u.realname);
        s.put("idcard", u.idcard);
        s.put("alipay", u.alipay);
        s.put("mobile", u.mobile);
        s.put("follower", "0");
        s.put("following", "0");
        s.put("newfollower", "0");
        s.put("group", group(req.state, u));
        for (Map.Entry<String, BiFunction<Request, User, Object>> f : req.state.spaceFields.entrySet()) {
            s.put(f.getKey(), f.getValue().apply(req, u));
        }
        return s;
    }

    /** The seed group of the user's groupid (grouptitle, creditshigher, creditslower, ...). */
    public static JSONObject group(State state, User u) {
        for (Object g : state.seed.getJSONArray("groups")) {
            if (((JSONObject) g).getString("groupid").equals(u.groupid)) {
                return (JSONObject) g;
            }
        }
        throw new IllegalStateException("no group " + u.groupid);
    }

    /** Banned from access: groups 5 and 6 (crime actions). */
    public static boolean isBanned(User u) {
        return u.groupid.equals("5") || u.groupid.equals("6");
    }

    public static String avatar(User u) {
        return u.field2.isEmpty() ? "http://www.appsite.example/plugin.php?id=yz_base:avatar&size=middle&uid=" + u.uid : u.field2;
    }

    private static User guest() {
        User g = new User();
        g.groupid = "7";
        return g;
    }
}
