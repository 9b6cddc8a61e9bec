/*
 * Sends every request through one lazily built OkHttp client that keeps cookies in CookieStore and
 * rewrites each URL through mapUrl. get and post build the request, and dispose calls onBefore,
 * then routes the answer to onSuccess for a 2xx JSON body or to onFailure with a code. onRequest
 * takes a caller-built request and passes any 2xx body to OnCallBack. send counts each queued call
 * in pending, and deliver lowers that count once the callback has run on the main thread, so each
 * request is counted once.
 */
package com.telsalia.contacts.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's only HTTP client: one OkHttpClient whose cookie jar is CookieStore. Every callback
 * runs on the main thread, because the callers touch views in them.
 *
 * get/post report onFailure codes: -1 (NET_ERROR) when the request failed on the way,
 * -2 (JSON_ERROR) when the body is not JSON, else the HTTP status of a non-2xx answer.
 *
 * When the system property api.base is set (e.g. http://127.0.0.1:8080), every request goes to
 * that scheme, host and port, keeping its path and query.
 */
public class ApiUtils {

    /** The codes of ApiError.NET_ERROR and ApiError.JSON_ERROR. */
    private static final int NET_ERROR = -1;
    private static final int JSON_ERROR = -2;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Raised by send and lowered by deliver after the main-thread callback, so it stays above zero
     * until the listener has run, even if the listener throws.
     */
    private static final AtomicInteger pending = new AtomicInteger();
    /**
     * Built on first use by getClient under its lock and never replaced afterwards.
     */
    private static OkHttpClient client;

    public interface onDisposeListener {
        void onBefore(String url);

        void onSuccess(String body);

        default void onFailure(int code) {
        }

        /**
         * The form ApiUtils calls; by default it hands over to onFailure(int).
         */
        default void onFailure(int code, Exception e) {
            onFailure(code);
        }
    }

    public interface OnCallBack {
        void onSuccess(Call call, String body) throws IOException;

        void onError(Call call, IOException e);
    }

    /** The one client (MyApplication hands it to Picasso too). */
    static synchronized OkHttpClient getClient() {
        // synchronized keeps two threads from each building a client on first use.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            // Cookies are written to and read from the store on every response and
                            // request.
                            CookieStore.getInstance(MyApplication.appContext).saveFromResponse(url, cookies);
                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            return CookieStore.getInstance(MyApplication.appContext).loadForRequest(url);
                        }
                    })
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // The mapping runs per request, so setting api.base later changes the
                            // requests that follow.
                            return chain.proceed(request.newBuilder().url(mapUrl(request.url())).build());
                        }
                    })
                    .build();
        }
        return client;
    }

    /**
     * The URL as sent: with api.base set, its scheme, host and port replace the URL's.
     */
    static HttpUrl mapUrl(HttpUrl url) {
        String base = System.getProperty("api.base");
        // A base that does not parse is ignored, and the URL goes out unchanged.
        HttpUrl baseUrl = base == null || base.isEmpty() ? null : HttpUrl.parse(base);
        if (baseUrl == null) return url;
        // The port is the base's own, or its scheme's default when the base names none. With a
        // base on port 8080, a request for /plugin.php?x=1 goes to that host on 8080 with the same
        // path and query.
        return url.newBuilder().scheme(baseUrl.scheme()).host(baseUrl.host()).port(baseUrl.port()).build();
    }

    /**
     * Requests sent whose callback has not yet run on the main thread (tests wait on it).
     */
    public static int pending() {
        return pending.get();
    }

    public static void get(String url, Map<String, String> params, onDisposeListener listener) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // A URL that does not parse fails at once on the caller's thread, after onBefore, without
        // counting in pending or posting to the main thread.
        if (httpUrl == null) {
            listener.onBefore(url);
            listener.onFailure(NET_ERROR, new IOException("bad url: " + url));
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values go out as empty parameters, not as the text "null".
                builder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        dispose(new Request.Builder().url(builder.build()).build(), url, listener);
    }

    public static void post(String url, Map<String, String> params, onDisposeListener listener) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Same null rule as get, applied to form fields.
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            listener.onBefore(url);
            listener.onFailure(NET_ERROR, new IOException("bad url: " + url));
            return;
        }
        dispose(new Request.Builder().url(httpUrl).post(form.build()).build(), url, listener);
    }

    private static void dispose(Request request, String url, final onDisposeListener listener) {
        // onBefore runs synchronously on the caller's thread, before the request is queued.
        listener.onBefore(url);
        send(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(listener, NET_ERROR, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String body;
                try {
                    // A missing body counts as "", which then fails the JSON check.
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    deliverFailure(listener, NET_ERROR, e);
                    return;
                } finally {
                    // The response is closed before the status is checked; closing only releases
                    // the body, so the code stays readable.
                    response.close();
                }
                if (!response.isSuccessful()) {
                    // The HTTP status, e.g. 404, becomes the failure code ahead of any JSON check.
                    deliverFailure(listener, response.code(), new IOException("HTTP " + response.code()));
                } else if (!isJson(body)) {
                    deliverFailure(listener, JSON_ERROR, new IOException("not JSON"));
                } else {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(body);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs the caller-built request; the body is handed over unchecked. A failure on the way or a
     * non-2xx answer goes to onError.
     */
    public static void onRequest(Request request, final OnCallBack callBack) {
        send(request, new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                final String body;
                final int code = response.code();
                try {
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    // Goes through this callback's own onFailure, so the error reaches onError on
                    // the main thread and pending is lowered once.
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                // The same 2xx rule as isSuccessful, tested on the code saved before closing.
                if (code < 200 || code > 299) {
                    onFailure(call, new IOException("HTTP " + code));
                    return;
                }
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callBack.onSuccess(call, body);
                        } catch (IOException e) {
                            callBack.onError(call, e);
                        }
                    }
                });
            }
        });
    }

    private static void send(Request request, final Callback callback) {
        pending.incrementAndGet();
        try {
            // enqueue returns at once, and OkHttp calls back on its own threads, which is why
            // deliver moves every result to the main thread.
            getClient().newCall(request).enqueue(callback);
        } catch (RuntimeException e) {
            // A synchronous failure is reported through the same callback, with a null Call, so
            // pending still drops and the caller still hears of it.
            callback.onFailure(null, new IOException(e));
        }
    }

    private static boolean isJson(String body) {
        // Blank bodies are not JSON; anything else must parse with fastjson.
        if (body == null || body.trim().isEmpty()) return false;
        try {
            JSON.parse(body);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void deliverFailure(final onDisposeListener listener, final int code, final Exception e) {
        // Logged on the background thread, before the listener is posted.
        Log.d("ApiUtils", "request failed: code=" + code + " " + e);
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(code, e);
            }
        });
    }

    private static void deliver(final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    // In finally, so a listener that throws still lowers the count.
                    pending.decrementAndGet();
                }
            }
        });
    }
}
