// Stand-in for the backend stand-in server: answers every host the app names, in memory (README "Stand-ins").
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in (GUIDE.md "The backend stand-in", endpoints.md): an in-memory HTTP server that
 * answers for every host and routes on the path and the id/ac/module/action values through the handlers.
 */
public class StubServer {
    /** The handlers, asked in this order; a class that does not exist is skipped. */
    static final String[] HANDLERS = {"AccountApi", "HomeApi", "PeopleApi", "TaskApi", "PublishApi",
            "AdminApi", "MoneyApi", "ForumApi", "ChatApi", "NimApi"};
    static final String UNKNOWN = JSON.toJSONString(Handler.msg("unknown", "未实现"));

    public final State state = new State();
    private final List<Handler> handlers = new ArrayList<>();
    private final HttpServer http;

    private StubServer(int port) throws IOException {
        for (String name : HANDLERS) {
            Class<?> c;
            try {
                c = Class.forName("stubs.server." + name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                Handler h = (Handler) c.getDeclaredConstructor().newInstance();
                h.init(state);
                handlers.add(h);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on the port (0 = a free one). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.err.println("stub-server: listening on http://127.0.0.1:" + s.port());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), String.join("; ", h.getValue()));
            }
            Request req = new Request(state, ex.getRequestMethod(), ex.getRequestURI(), headers, readAll(ex.getRequestBody()));
            Object reply = null;
            for (Handler h : handlers) {
                reply = h.handle(req);
                if (reply != null) {
                    break;
                }
            }
            if (reply == null) {
                System.err.println("stub-server: unanswered " + req.method + " " + ex.getRequestURI() + " " + req.params);
                reply = UNKNOWN;
            }
            byte[] body = reply instanceof byte[] ? (byte[]) reply : (reply instanceof String ? (String) reply
                    : JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect)).getBytes(StandardCharsets.UTF_8);
            for (String c : req.setCookies) {
                ex.getResponseHeaders().add("Set-Cookie", c);
            }
            ex.getResponseHeaders().set("Content-Type", req.contentType);
            send(ex, req.status, body);
        } catch (Exception e) {
            System.err.println("stub-server: failed " + ex.getRequestMethod() + " " + ex.getRequestURI());
            e.printStackTrace();
            send(ex, 500, new byte[0]);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
