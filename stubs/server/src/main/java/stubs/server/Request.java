// Stand-in for one request to the backend stand-in: path, query and form values, session cookies.
package stubs.server;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/** One request: its parameters (query and form merged), cookies and login, and the reply's status and type. */
public class Request {
    public final String method;
    /** e.g. "/plugin.php", "/api/mobile/index.php" */
    public final String path;
    /** query + form; a form value fills a missing or empty query value */
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, String> cookies = new LinkedHashMap<>();
    public final byte[] body;
    /** multipart file parts: field name → bytes (params holds the file name under the same key) */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final State state;
    public int status = 200;
    public String contentType = "application/json; charset=utf-8";

    /** Set-Cookie headers of the reply */
    final List<String> setCookies = new ArrayList<>();
    private final Map<String, String> headers;
    private State.Session session;
    private String auth;
    private final String saltkey;

    Request(State state, String method, URI uri, Map<String, String> headers, byte[] body) {
        this.state = state;
        this.method = method;
        this.path = uri.getRawPath();
        this.headers = headers;
        this.body = body;
        parse(uri.getRawQuery());
        if (header("Content-Type").startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8));
        } else if (header("Content-Type").startsWith("multipart/form-data")) {
            parseMultipart(header("Content-Type").replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
        }
        for (String pair : header("Cookie").split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        auth = cookie("auth");
        session = state.sessions.get(auth);
        String salt = cookie("saltkey");
        if (salt.isEmpty()) {
            salt = State.token(16);
            setCookie(State.COOKIEPRE + "saltkey", salt, 2592000);
        }
        saltkey = salt;
    }

    /** A parameter, "" when absent. */
    public String p(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    /** A parameter as a number, 0 when absent or not a number. */
    public int n(String key) {
        try {
            return Integer.parseInt(p(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A request header, "" when absent. */
    public String header(String name) {
        String v = headers.get(name.toLowerCase());
        return v == null ? "" : v;
    }

    /** One of our Discuz cookies (name without the prefix), "" when absent. */
    public String cookie(String name) {
        String v = cookies.get(State.COOKIEPRE + name);
        return v == null ? "" : v;
    }

    /** The logged-in user, or null. */
    public User user() {
        return session == null ? null : state.users.get(session.uid);
    }

    /** The formhash of this client: the login's, else one tied to its saltkey cookie. */
    public String formhash() {
        if (session != null) {
            return session.formhash;
        }
        return State.md5(saltkey).substring(0, 8);
    }

    /** The auth cookie value of the current login, "" when logged out. */
    public String auth() {
        return session == null ? "" : auth;
    }

    /** The saltkey cookie of this client. */
    public String saltkey() {
        return saltkey;
    }

    /** Logs the user in: a new session and formhash, set as the auth cookie (kept cookietime seconds when sent). */
    public void login(User u) {
        logout();
        auth = State.token(32);
        session = new State.Session(u.uid, State.token(8));
        state.sessions.put(auth, session);
        setCookie(State.COOKIEPRE + "auth", auth, n("cookietime") > 0 ? n("cookietime") : -1);
    }

    public void logout() {
        if (session != null) {
            state.sessions.remove(auth);
            session = null;
            setCookie(State.COOKIEPRE + "auth", "deleted", 0);
        }
    }

    /** Adds a Set-Cookie (Path=/, no Domain); maxAge -1 = session cookie, 0 = delete. */
    public void setCookie(String name, String value, int maxAge) {
        setCookies.add(name + "=" + value + "; Path=/" + (maxAge >= 0 ? "; Max-Age=" + maxAge : ""));
    }

    private void parse(String s) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (p(k).isEmpty()) {
                params.put(k, v);
            }
        }
    }

    private void parseMultipart(String boundary) {
        // ISO-8859-1 keeps one char per byte, so the parts can be cut as text and turned back into bytes.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String head = part.substring(0, end);
            byte[] content = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = new String(head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1")
                    .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            if (head.contains("filename=\"")) {
                files.put(name, content);
                content = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1").getBytes(StandardCharsets.ISO_8859_1);
            }
            if (p(name).isEmpty()) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }
}
