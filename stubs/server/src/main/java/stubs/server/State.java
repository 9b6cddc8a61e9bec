// Stand-in for everything the backend stand-in holds in memory, starting from seed.json.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/** Everything the stand-in holds, in memory, starting from seed.json. */
public class State {
    /** The Discuz cookie prefix. */
    public static final String COOKIEPRE = "tels_2132_";

    /** seed.json as read (areas take their own seed entries from it). */
    public final JSONObject seed;
    /** uid → user */
    public final Map<String, User> users = Collections.synchronizedMap(new LinkedHashMap<String, User>());
    /** auth cookie value → login */
    public final Map<String, Session> sessions = Collections.synchronizedMap(new HashMap<String, Session>());
    public final List<CreditLog> creditLogs = Collections.synchronizedList(new ArrayList<CreditLog>());
    /** Every uploaded file, by the path it is served at (e.g. "/data/attachment/task/3/1.jpg"). */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
    /** The one plain picture for missing art (seed static/ pictures, no avatar): a grey square. */
    static final byte[] PLACEHOLDER = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mM4QyJgGNUwqmH4agAAWfdkH0+lDlAAAAAASUVORK5CYII=");
    /** Fields other areas add to or override in yz_base ac=common (key → value for this request). */
    public final Map<String, Function<Request, Object>> commonFields = new LinkedHashMap<>();
    /** Fields other areas add to or override in a profile's space[0] (key → value for this request and user). */
    public final Map<String, BiFunction<Request, User, Object>> spaceFields = new LinkedHashMap<>();

    private final Map<String, Integer> ids = new HashMap<>();
    private final Map<Class<?>, Object> parts = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    State() {
        seed = JSON.parseObject(read("seed.json"));
        for (User u : seed.getJSONArray("users").toJavaList(User.class)) {
            addUser(u);
            ids.put("uid", Math.max(ids.containsKey("uid") ? ids.get("uid") : 0, Integer.parseInt(u.uid)));
        }
    }

    /** A login: who and the formhash issued with it. */
    public static class Session {
        public final String uid;
        public final String formhash;

        Session(String uid, String formhash) {
            this.uid = uid;
            this.formhash = formhash;
        }
    }

    /** One credit change (every User.addCredit adds one). */
    public static class CreditLog {
        public final String id;
        public final String uid;
        public final String field;
        /** the change, e.g. "-500" */
        public final String delta;
        /** the value after the change */
        public final String balance;
        public final String note;
        public final String dateline = now();

        CreditLog(String id, String uid, String field, String delta, String balance, String note) {
            this.id = id;
            this.uid = uid;
            this.field = field;
            this.delta = delta;
            this.balance = balance;
            this.note = note;
        }
    }

    public void addUser(User u) {
        u.state = this;
        users.put(u.uid, u);
    }

    public User userByName(String name) {
        synchronized (users) {
            for (User u : users.values()) {
                if (u.username.equals(name)) {
                    return u;
                }
            }
        }
        return null;
    }

    /** The next id of a kind ("uid", "tid", "lid", ...), counting from 1 (uids go on after the seed users). */
    public synchronized String nextId(String kind) {
        int id = (ids.containsKey(kind) ? ids.get(kind) : 0) + 1;
        ids.put(kind, id);
        return String.valueOf(id);
    }

    /** The id that nextId(kind) gives next, without taking it. */
    public synchronized String peekId(String kind) {
        return String.valueOf((ids.containsKey(kind) ? ids.get(kind) : 0) + 1);
    }

    /** The one instance of an area's own state class, created on first use. */
    public synchronized <T> T part(Class<T> c) {
        Object p = parts.get(c);
        if (p == null) {
            try {
                p = c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            parts.put(c, p);
        }
        return c.cast(p);
    }

    /** Unix seconds as text. */
    public static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Lower-case hex MD5. */
    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A random hex token of the given length (at most 32). */
    public static String token(int length) {
        return String.format("%032x", new BigInteger(128, RANDOM)).substring(0, length);
    }

    static String read(String resource) {
        try (InputStream in = State.class.getResourceAsStream(resource)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
