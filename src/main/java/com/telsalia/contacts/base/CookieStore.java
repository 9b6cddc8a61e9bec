package com.telsalia.contacts.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The cookie jar of ApiUtils. The code spreads one site over many host names (and with api.base
 * set they all go to one server), so this is one jar for the whole site: a cookie received from any
 * host is sent to every host. The jar is kept in SharedPreferences, so a later start finds the
 * forum login (Discuz saltkey/auth cookies).
 */
public class CookieStore implements CookieJar {

    private static CookieStore instance;
    private final Context appContext;
    private final SiteCookies cookieStore;

    private CookieStore(Context appContext) {
        this.appContext = appContext;
        cookieStore = new SiteCookies(appContext);
    }

    /**
     * The singleton of the running Application (a new Application, as in each test, reads the
     * jar afresh from its preferences).
     */
    public static synchronized CookieStore getInstance(Context context) {
        Context appContext = context == null ? null : context.getApplicationContext();
        if (instance == null || (appContext != null && appContext != instance.appContext)) {
            instance = new CookieStore(appContext);
        }
        return instance;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.add(cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.getCookies(url.host());
    }

    /**
     * Called right after a reply that set the login cookies: they are already in the jar for
     * every host; write the jar out now.
     */
    public void setCookieStore(HttpUrl url) {
        cookieStore.save(true);
    }

    public SiteCookies getCookieStore() {
        return cookieStore;
    }

    /**
     * The persistent store: cookies by name, site-wide.
     */
    public static class SiteCookies {
        private static final String PREFS = "cookie_store";
        private final Map<String, Cookie> cookies = new LinkedHashMap<>();
        private final SharedPreferences prefs;

        SiteCookies(Context context) {
            prefs = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (prefs == null) return;
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                String[] parts = String.valueOf(entry.getValue()).split("\t", -1);
                if (parts.length < 3) continue;
                Cookie cookie = new Cookie.Builder().name(entry.getKey()).value(parts[0])
                        .expiresAt(Long.parseLong(parts[1])).domain(parts[2]).path("/").build();
                cookies.put(cookie.name(), cookie);
            }
        }

        synchronized void add(List<Cookie> received) {
            for (Cookie cookie : received) {
                if (cookie == null) continue;
                // a cookie sent already expired (or emptied) is the server deleting it
                if (cookie.expiresAt() < System.currentTimeMillis() || cookie.value().isEmpty()) {
                    cookies.remove(cookie.name());
                } else {
                    cookies.put(cookie.name(), cookie);
                }
            }
            save(false);
        }

        /**
         * Every live cookie of the site, whatever the host.
         */
        public synchronized List<Cookie> getCookies(String host) {
            List<Cookie> list = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (Cookie cookie : new ArrayList<>(cookies.values())) {
                if (cookie.expiresAt() < now) cookies.remove(cookie.name());
                else list.add(cookie);
            }
            return list;
        }

        public synchronized boolean removeAll() {
            cookies.clear();
            save(true);
            return true;
        }

        synchronized void save(boolean now) {
            if (prefs == null) return;
            SharedPreferences.Editor editor = prefs.edit().clear();
            for (Cookie cookie : cookies.values()) {
                editor.putString(cookie.name(), cookie.value() + "\t" + cookie.expiresAt() + "\t" + cookie.domain());
            }
            if (now) editor.commit();
            else editor.apply();
        }
    }
}
