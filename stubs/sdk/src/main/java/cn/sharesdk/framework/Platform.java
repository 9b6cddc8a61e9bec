// Stand-in for ShareSDK's Platform. No share app or WeChat is reached: share(sp) answers
// onComplete with an empty map; showUser answers onComplete with a test WeChat identity
// (nickname, sex, headimgurl, openid, unionid; openid/unionid/nickname may be set with the system
// properties wechat.openid, wechat.unionid, wechat.nickname). Answers come on the main thread
// through the listener that was set. The client counts as installed.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private static final Set<String> AUTHORIZED = new HashSet<>();

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isClientValid() {
        return true;
    }

    public boolean isAuthValid() {
        synchronized (AUTHORIZED) {
            return AUTHORIZED.contains(name);
        }
    }

    public void removeAccount(boolean removeCookie) {
        synchronized (AUTHORIZED) {
            AUTHORIZED.remove(name);
        }
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        answer(ACTION_SHARE, new HashMap<String, Object>());
    }

    public void showUser(String account) {
        HashMap<String, Object> res = new HashMap<>();
        res.put("nickname", System.getProperty("wechat.nickname", "微信用户"));
        res.put("sex", "1");
        res.put("headimgurl", "");
        res.put("openid", System.getProperty("wechat.openid", "test-openid"));
        res.put("unionid", System.getProperty("wechat.unionid", "test-unionid"));
        synchronized (AUTHORIZED) {
            AUTHORIZED.add(name);
        }
        answer(ACTION_USER_INFOR, res);
    }

    private void answer(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, action, res);
            }
        });
    }

    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            values.put("siteUrl", siteUrl);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }
    }
}
