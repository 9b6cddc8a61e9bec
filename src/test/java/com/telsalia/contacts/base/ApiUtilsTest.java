/*
 * Tests ApiUtils against a local HttpServer that sets a login cookie, returns HTML, answers 503 or
 * echoes the request's Cookie header and URI. Before each test "api.base" points at that server,
 * and afterwards it is put back. Replies are awaited by idling the main looper until ApiUtils
 * reports nothing pending. The tests check the failure codes, that each callback runs on the main
 * thread, and that the saved cookie jar is sent to a different host name and read back by a new
 * SiteCookies.
 */
package com.telsalia.contacts.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * ApiUtils against a small in-test server: failure codes, main-thread delivery, and the login
 * cookie reaching every host the code names once api.base maps them to one server.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiUtilsTest {

    /**
     * There is one server for the whole class, started before the first test and stopped after the
     * last.
     */
    private static HttpServer server;
    /**
     * Holds the caller's "api.base", so each test can restore it when it ends.
     */
    private String savedBase;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ApiUtilsTest::handle);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        if (path.equals("/login")) {
            // Only /login sets a cookie, with Path=/ so it applies to every path.
            exchange.getResponseHeaders().add("Set-Cookie", "auth=u2; Path=/");
            body = "{\"login\":\"ok\"}";
        } else if (path.equals("/html")) {
            body = "<html>busy</html>";
        } else if (path.equals("/busy")) {
            status = 503;
            body = "{}";
        } else {
            // Any other path echoes the Cookie header, or an empty string when there is none, plus
            // the raw URI, so callers can see what was sent.
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            body = "{\"cookie\":\"" + (cookie == null ? "" : cookie) + "\",\"uri\":\"" + exchange.getRequestURI() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length is the UTF-8 byte count, which is what the response body writes.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Before
    public void pointAtServer() {
        savedBase = System.getProperty("api.base");
        System.setProperty("api.base", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void restoreBase() {
        // If no base was set before, the property is cleared rather than left pointing at this
        // server.
        if (savedBase == null) System.clearProperty("api.base");
        else System.setProperty("api.base", savedBase);
    }

    /** Idles the main looper until every ApiUtils reply has been delivered. */
    static void awaitReplies() throws InterruptedException {
        // This waits for at most 10 s. Each pass runs the callbacks queued on the main looper,
        // then returns once ApiUtils.pending() is zero, or sleeps 5 ms and tries again.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (ApiUtils.pending() == 0) return;
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no reply");
    }

    /** Records "ok:body" or the failure code, and whether it came on the main thread. */
    private static ApiUtils.onDisposeListener recorder(final List<String> results) {
        return new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String body) {
                // Each entry starts with whether the callback ran on the main looper, so a
                // delivery off the main thread shows up as "false".
                results.add((Looper.myLooper() == Looper.getMainLooper()) + " ok");
            }

            @Override
            public void onFailure(int code) {
                results.add((Looper.myLooper() == Looper.getMainLooper()) + " " + code);
            }
        };
    }

    @Test
    public void failuresAreCodedAndEveryReplyComesOnTheMainThread() throws Exception {
        List<String> results = new ArrayList<>();
        // Each call is awaited before the next, so the results list follows call order. An HTML
        // body is expected to give -2, the 503 reply gives 503, the JSON echo gives ok and an
        // unreachable port gives -1.
        ApiUtils.get("http://m.app.example/html", null, recorder(results));
        awaitReplies();
        ApiUtils.post("https://m.taskhub.example/busy", null, recorder(results));
        awaitReplies();
        ApiUtils.get("http://www.site.example/json", null, recorder(results));
        awaitReplies();
        // A socket is opened and closed to get a port that nothing listens on, so the last request
        // fails to connect.
        ServerSocket socket = new ServerSocket(0);
        int deadPort = socket.getLocalPort();
        socket.close();
        System.setProperty("api.base", "http://127.0.0.1:" + deadPort);
        ApiUtils.get("http://m.app.example/json", null, recorder(results));
        awaitReplies();

        List<String> expected = new ArrayList<>();
        expected.add("true -2");
        expected.add("true 503");
        expected.add("true ok");
        expected.add("true -1");
        assertEquals(expected, results);
    }

    @Test
    public void loginCookieReachesEveryHostAndOutlivesTheStart() throws Exception {
        // The login reply sets auth=u2, which the client keeps in its cookie jar. The recorded
        // results are not needed here.
        ApiUtils.get("https://m.appsite.example/login", null, recorder(new ArrayList<String>()));
        awaitReplies();

        final String[] echo = new String[1];
        // This host differs from the login host, yet the echo must show the cookie, and the path
        // and query must reach the server unchanged.
        Request request = new Request.Builder().url("http://union.taskhub.example/plugin.php?id=yz_task:index&ac=view").build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onSuccess(Call call, String body) {
                echo[0] = body;
            }

            @Override
            public void onError(Call call, IOException e) {
                echo[0] = "error";
            }
        });
        awaitReplies();
        assertTrue(echo[0], echo[0].contains("\"cookie\":\"auth=u2\""));
        assertTrue(echo[0], echo[0].contains("/plugin.php?id=yz_task:index&ac=view"));

        // a later start reads the jar back from the preferences
        CookieStore.SiteCookies later = new CookieStore.SiteCookies(RuntimeEnvironment.getApplication());
        assertEquals("u2", later.getCookies("m.app.example").get(0).value());

        // Emptying the shared jar stops the cookie from reaching later tests, and a fresh
        // SiteCookies confirms that nothing is left.
        CookieStore.getInstance(RuntimeEnvironment.getApplication()).getCookieStore().removeAll();
        assertFalse(new CookieStore.SiteCookies(RuntimeEnvironment.getApplication()).getCookies("x").iterator().hasNext());
    }
}
