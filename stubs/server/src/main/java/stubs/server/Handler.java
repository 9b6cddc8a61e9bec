// Stand-in for one area of the backend stand-in: answers the requests that are its own.
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One area's endpoints. StubServer asks each handler in turn; the first non-null reply is sent.
 */
public interface Handler {

    /** The reply (a String or byte[] is sent as is, any other object as JSON), or null when the request is not ours. */
    Object handle(Request req) throws Exception;

    /** Called once after the handler is created; register extra reply fields in {@link State} here. */
    default void init(State state) {
    }

    /** The Msg envelope (bean.MessageBean). */
    static Map<String, Object> msg(String messageval, String messagestr) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("messageval", messageval);
        m.put("messagestr", messagestr);
        return m;
    }

    /** The Code envelope (bean.MsgBean). */
    static Map<String, Object> code(String code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        return m;
    }

    /** A plain HTML page with its title as heading (the web pages the app opens). */
    static String html(Request req, String title, String body) {
        req.contentType = "text/html; charset=utf-8";
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    /** One page of rows (page from the "page" parameter, 1 when empty); [] past the end. */
    static <T> List<T> page(List<T> rows, Request req, int size) {
        int page = Math.max(1, req.n("page"));
        int from = Math.min(rows.size(), (page - 1) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }
}
