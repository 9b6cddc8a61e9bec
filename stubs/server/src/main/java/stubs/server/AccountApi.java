// Stand-in for the backend's start, login, register, profile, SMS, WeChat and ban endpoints.
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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
                case "service":
                    return service(req);
            }
        } else if (req.path.equals("/plugin.php") && req.p("id").equals("yz_user:index")) {
            switch (req.p("ac")) {
                case "nopass":
                    return nopass(req);
                case "bind":
                    return bind(req);
                case "profile":
                    return saveProfile(req);
                case "crime":
                    // the admin's punishment (POST mode=add) is PeopleApi's; it keeps the last one in ext "crime.*"
                    return req.p("mode").equals("add") ? null : crimeStatus(req);
            }
        } else if (req.path.equals("/plugin.php") && req.p("id").equals("yz_base:avatar")) {
            return req.p("ac").equals("update") ? updateAvatar(req) : avatarImage(req);
        } else if (req.path.equals("/plugin.php") && req.p("id").equals("yz_sms:api")) {
            return sms(req);
        } else if (req.path.equals("/api/mobile/index.php")) {
            switch (req.p("module")) {
                case "login":
                    return login(req);
                case "register":
                    return register(req);
                case "profile":
                    return profile(req);
                case "seccodehtml":
                    return seccodeHtml(req);
                case "forummisc":
                    if (req.p("action").equals("showdarkroom")) {
                        return darkRoom(req);
                    }
            }
        }
        return null;
    }

    /** The account area's state (state.part(AccountApi.Store.class)). */
    public static class Store {
        /** Register captchas: idhash → code (shown by seccodehtml, checked by register). */
        final Map<String, String> captchas = new ConcurrentHashMap<>();
        /** SMS codes: phone → {type, code} of the last send. */
        final Map<String, String[]> smsCodes = new ConcurrentHashMap<>();

        /** The SMS code last sent to a phone ("" when none): what the user reads on the phone. */
        public String smsCode(String phone) {
            String[] c = smsCodes.get(phone);
            return c == null ? "" : c[1];
        }

        /** The captcha of a register form (by its idhash), "" when none: what the user reads in the image. */
        public String captcha(String idhash) {
            String c = captchas.get(idhash);
            return c == null ? "" : c;
        }
    }

    private static Store store(Request req) {
        return req.state.part(Store.class);
    }

    /**
     * yz_base:index ac=common: CommonData (§1.7); uid/imToken/newUserFlag follow the login. A banned user gets the
     * forum's message page (not JSON), on which the app checks the profile for user_banned; so does every caller while
     * seed.json's account.maintenance holds a text (the profile's error then), or account.closed (the task plugin
     * closed: the profile has no error, so the start opens this page as 访问异常).
     */
    private Object common(Request req) {
        User u = req.user();
        String text = accountText(req.state, "maintenance");
        if (text.isEmpty()) {
            text = accountText(req.state, "closed");
        }
        if (!text.isEmpty() || u != null && isBanned(u)) {
            req.contentType = "text/html; charset=utf-8";
            return "<html><body><div id=\"messagetext\"><p>" + (text.isEmpty() ? "抱歉，您的帐号已被禁止访问" : text)
                    + "</p></div></body></html>";
        }
        JSONObject c = new JSONObject(true);
        c.putAll(req.state.seed.getJSONObject("common"));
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

    /** A text of seed.json's account entry: "maintenance" or "closed" ("" = none). */
    private static String accountText(State state, String key) {
        return state.seed.getJSONObject("account").getString(key);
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
        String down = accountText(req.state, "maintenance");
        if (!down.isEmpty()) {
            p.put("error", down);
        } else if (viewer != null && isBanned(viewer)) {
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

    /** yz_base:index ac=regbefore: the register form's field names, the captcha switch (seed account.seccode), formhash of this client. */
    private Object regbefore(Request req) {
        Map<String, Object> r = new LinkedHashMap<>();
        String seccode = req.state.seed.getJSONObject("account").getString("seccode");
        r.put("seccode", seccode);
        if (seccode.equals("1")) {
            store(req).captchas.put("S" + req.formhash(), String.valueOf(1000 + new java.security.SecureRandom().nextInt(9000)));
        }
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
        if (req.state.seed.getJSONObject("account").getString("seccode").equals("1")
                && (store(req).captcha(req.p("seccodehash")).isEmpty() || !store(req).captcha(req.p("seccodehash")).equals(req.p("seccodeverify").trim()))) {
            error = "submit_seccode_invalid|验证码填写错误";
        } else if (name.length() < 3) {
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
        store(req).captchas.remove(req.p("seccodehash"));
        p.put("Message", Handler.msg("register_succeed", "感谢您注册，" + name));
        return p;
    }

    /** module=seccodehtml: the captcha page the register form shows in a WebView (the code of this client's form). */
    private Object seccodeHtml(Request req) {
        req.contentType = "text/html; charset=utf-8";
        return "<html><body style=\"margin:0;font:bold 24px monospace;letter-spacing:4px\">"
                + store(req).captcha("S" + req.formhash()) + "</body></html>";
    }

    /** yz_base:index ac=service: the support desk (seed service) and the viewer's referrer as master. */
    private Object service(Request req) {
        JSONObject r = new JSONObject(true);
        r.putAll(req.state.seed.getJSONObject("service"));
        User u = req.user();
        User master = u == null ? null : req.state.users.get(u.fromUid);
        if (master != null) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("uid", master.uid);
            m.put("mobile", master.mobile);
            m.put("qq", master.ext.getOrDefault("qq", ""));
            r.put("master", m);
        }
        return r;
    }

    /** The profile envelope of a fresh login or bind: Version carries the status, Charset its text. */
    private JSONObject status(Request req, String version, String text) {
        JSONObject p = discuz(req);
        p.put("Version", version);
        p.put("Charset", text);
        if (req.user() != null) {
            List<Object> space = new ArrayList<>();
            space.add(space(req, req.user()));
            p.getJSONObject("Variables").put("space", space);
        }
        return p;
    }

    private static User byUnionid(State state, String unionid) {
        synchronized (state.users) {
            for (User u : state.users.values()) {
                if (!unionid.isEmpty() && u.unionid.equals(unionid)) {
                    return u;
                }
            }
        }
        return null;
    }

    /** yz_user:index ac=nopass: WeChat login of the account bound to unionid. */
    private Object nopass(Request req) {
        User u = byUnionid(req.state, req.p("unionid"));
        if (u == null) {
            return status(req, "failure", "该微信还没有绑定账号，请先用账号密码登录，再绑定微信！");
        }
        if (isBanned(u)) {
            return status(req, "crime", u.uid);
        }
        req.login(u);
        return status(req, "4", "UTF-8");
    }

    /** yz_user:index ac=bind: binds the WeChat identity to the logged-in account. */
    private Object bind(Request req) throws Exception {
        User me = req.user();
        if (me == null) {
            return status(req, "login", "请先登录账号！");
        }
        User other = byUnionid(req.state, req.p("unionid"));
        if (req.p("unionid").isEmpty() || req.p("openid").isEmpty()) {
            return status(req, "failure", "微信授权信息不完整，请重试！");
        }
        if (other != null && other != me) {
            return status(req, "failure", "该微信已绑定其他账号（" + other.username + "），不能重复绑定！");
        }
        me.unionid = req.p("unionid");
        me.openid = req.p("openid");
        me.field3 = me.openid;
        // the app URL-encodes the nickname before the form does
        me.field1 = java.net.URLDecoder.decode(req.p("nickname"), "UTF-8");
        if (!req.p("headimgurl").isEmpty()) {
            me.field2 = req.p("headimgurl");
        }
        return status(req, "4", "UTF-8");
    }

    /** yz_user:index ac=profile: Alipay account (mode=alipay) or ID card (mode=card), with the real name. */
    private Object saveProfile(Request req) {
        User me = req.user();
        if (me == null) {
            return Handler.code("login", "请先登录账号！");
        }
        String name = req.p("realname").trim();
        String mode = req.p("mode");
        String number = (mode.equals("card") ? req.p("idcard") : req.p("alipay")).trim();
        if (!mode.equals("alipay") && !mode.equals("card")) {
            return Handler.code("failed", "参数错误！");
        }
        if (name.isEmpty() || number.isEmpty()) {
            return Handler.code("failed", "请填写完整的资料！");
        }
        if (!me.idcard.isEmpty() && !name.equals(me.realname)) {
            return Handler.code("failed", "已实名认证，真实姓名不可更改！");
        }
        if (mode.equals("card")) {
            if (!me.idcard.isEmpty()) {
                return Handler.code("failed", "已实名认证，不可更改！");
            }
            if (!number.matches("\\d{17}[\\dXx]")) {
                return Handler.code("failed", "身份证号码格式错误！");
            }
            me.idcard = number.toUpperCase();
        } else {
            me.alipay = number;
        }
        me.realname = name;
        return Handler.code("success", "保存成功！");
    }

    /** yz_base:avatar ac=update: the uploaded picture (a path under the www root, or a URL) becomes the avatar. */
    private Object updateAvatar(Request req) {
        User me = req.user();
        if (me == null) {
            return Handler.code("login", "请先登录账号！");
        }
        String avatar = req.p("avatar").trim();
        if (avatar.isEmpty()) {
            return Handler.code("failed", "请选择头像图片！");
        }
        me.field2 = avatar.startsWith("http") ? avatar : "http://www.appsite.example/" + avatar;
        return Handler.code("success", me.field2);
    }

    /** yz_base:avatar (GET): the member's uploaded picture, else the placeholder. */
    private Object avatarImage(Request req) throws Exception {
        User u = req.state.users.get(req.p("uid"));
        byte[] own = u == null ? null : req.state.files.get(u.field2.replaceAll("^https?://[^/]+", ""));
        return HomeApi.file(req, own == null ? State.PLACEHOLDER : own);
    }

    /** yz_sms:api module=send|bind|password. */
    private Object sms(Request req) {
        Map<String, String> r = new LinkedHashMap<>();
        String phone = req.p("phone").trim();
        String error = null;
        User me = req.user();
        User owner = null;
        synchronized (req.state.users) {
            for (User u : req.state.users.values()) {
                if (!phone.isEmpty() && u.mobile.equals(phone)) {
                    owner = u;
                }
            }
        }
        String type = req.p("module").equals("send") ? req.p("type") : req.p("module").equals("bind") ? "1" : "2";
        String[] sent = store(req).smsCodes.get(phone);
        if (!phone.matches("1\\d{10}")) {
            error = "手机号码格式错误！";
        } else if (type.equals("1") && me == null) {
            error = "请先登录账号！";
        } else if (type.equals("1") && owner != null) {
            error = "该手机号已绑定其他账号！";
        } else if (type.equals("2") && owner == null) {
            error = "该手机号没有绑定账号！";
        } else if (!type.equals("1") && !type.equals("2")) {
            error = "参数错误！";
        } else if (!req.p("module").equals("send")
                && (sent == null || !sent[0].equals(type) || !sent[1].equals(req.p("code").trim()))) {
            error = "短信验证码错误！";
        } else if (req.p("module").equals("password") && req.p("password").length() < 6) {
            error = "新密码长度不能少于6位！";
        }
        if (error != null) {
            r.put("code", "0");
            r.put("msg_zh", error);
            return r;
        }
        r.put("code", "1");
        switch (req.p("module")) {
            case "send":
                store(req).smsCodes.put(phone, new String[]{type, String.valueOf(100000 + new java.security.SecureRandom().nextInt(900000))});
                r.put("msg_zh", "验证码已发送，请注意查收！");
                break;
            case "bind":
                store(req).smsCodes.remove(phone);
                me.mobile = phone;
                r.put("msg_zh", "手机号绑定成功！");
                break;
            case "password":
                store(req).smsCodes.remove(phone);
                owner.password = req.p("password");
                r.put("msg_zh", "密码修改成功，请重新登录！");
                break;
            default:
                r.put("code", "0");
                r.put("msg_zh", "参数错误！");
        }
        return r;
    }

    /** yz_user:index ac=crime (GET uid): normal; lock (frozen for good); or ["support uid","IM token"] to appeal in chat. */
    private Object crimeStatus(Request req) {
        User u = req.state.users.get(req.p("uid"));
        if (u == null || (!isBanned(u) && !u.groupid.equals("4"))) {
            return Handler.msg("normal", "");
        }
        String reason = u.ext.getOrDefault("crime.reason", "");
        String text = "您的账号 <font color='#ff5941'>" + u.username + "</font> 已被处罚：" + group(req.state, u).getString("grouptitle")
                + "<br>原因：" + (reason.isEmpty() ? "重大违规" : reason);
        if (u.groupid.equals("6")) {
            return Handler.msg("lock", text + "<br>该账号已永久冻结，不能申诉。");
        }
        if (u.imToken.isEmpty()) {
            u.imToken = State.token(32);
        }
        String support = req.state.seed.getJSONObject("service").getJSONObject("contact").getString("complaint").split(",")[0];
        return Handler.msg(com.alibaba.fastjson.JSON.toJSONString(new String[]{support, u.imToken}), text + "<br>点击确定，联系客服申诉。");
    }

    /** module=forummisc action=showdarkroom: 20 punished accounts per page, newest first, older than cid (0 = from the newest). */
    private Object darkRoom(Request req) {
        int before = req.n("cid");
        List<Map<String, String>> rows = new ArrayList<>();
        synchronized (req.state.users) {
            for (User u : req.state.users.values()) {
                int cid = Integer.parseInt(u.ext.getOrDefault("crime.cid", "0"));
                if (u.groupid.matches("[456]") && cid > 0 && (before <= 0 || cid < before)) {
                    Map<String, String> c = new LinkedHashMap<>();
                    c.put("cid", String.valueOf(cid));
                    c.put("username", u.username);
                    c.put("action", group(req.state, u).getString("grouptitle"));
                    c.put("groupexpiry", "永久");
                    c.put("reason", u.ext.getOrDefault("crime.reason", ""));
                    rows.add(c);
                }
            }
        }
        rows.sort((x, y) -> Integer.parseInt(y.get("cid")) - Integer.parseInt(x.get("cid")));
        JSONObject p = discuz(req);
        p.getJSONObject("Variables").put("crimelist", rows.subList(0, Math.min(20, rows.size())));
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
