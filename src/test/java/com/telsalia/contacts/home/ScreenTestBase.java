package com.telsalia.contacts.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.AppTestBase;
import com.telsalia.contacts.base.ApiUtils;


import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import stubs.server.MoneyApi;

import static org.junit.Assert.assertTrue;

/** Finding and tapping what a screen shows by its text (the home and forum tests). */
public abstract class ScreenTestBase extends AppTestBase {


    /** Runs the main looper 20 ms of clock at a time (frames included) until no request is in flight. */

    /** A call to the stand-in as another member or the admin makes it in the app (its own login); the reply body. */
    protected String call(String user, String pass, String path, String form) throws Exception {
        return call(user, pass, path, form, "application/x-www-form-urlencoded");
    }

    private String call(String user, String pass, String path, String form, String type) throws Exception {
        String cookies = "";
        for (String[] c : new String[][]{{"/api/mobile/index.php?module=login&loginsubmit=yes", "username=" + user + "&password=" + pass}, {path, form}}) {
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + c[0]).openConnection();
            http.setRequestProperty("Cookie", cookies);
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", c[0].equals(path) ? type : "application/x-www-form-urlencoded");
            http.getOutputStream().write(c[1].getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, List<String>> h : http.getHeaderFields().entrySet()) {
                for (String set : "Set-Cookie".equalsIgnoreCase(h.getKey()) ? h.getValue() : new ArrayList<String>()) {
                    cookies += set.substring(0, set.indexOf(';')) + "; ";
                }
            }
            try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
                form = in.useDelimiter("\\A").hasNext() ? in.next() : "";
            }
        }
        return form;
    }

    /** The upload SelectImageActivity makes in mode "forum" (multipart: hash, Filedata); the reply body. */
    protected String upload(String user, String pass, String hash) throws Exception {
        String b = "----picked";
        return call(user, pass, "/api/mobile/index.php?version=3&module=forumupload&mobile=2", "--" + b + "\r\nContent-Disposition: form-data; name=\"hash\"\r\n\r\n" + hash
                + "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"a.jpg\"\r\nContent-Type: image/jpeg\r\n\r\njpeg\r\n--" + b + "--\r\n",
                "multipart/form-data; boundary=" + b);
    }

    /** A member orders a recharge (left unpaid) and the admin confirms it by hand (人工补单): 金币. */
    protected void topUp(String user, String pass, int yuan) throws Exception {
        call(user, pass, "/plugin.php?id=yz_base:alirecharge&ac=pre", "money=" + yuan);
        List<MoneyApi.Recharge> orders = server.state.part(MoneyApi.Money.class).recharges;
        call("admin", "admin123", "/plugin.php?id=yz_bank:index&ac=czgm", "orderID=" + orders.get(orders.size() - 1).id);
    }

    /** Task 1 (关注公众号领红包), running: alice pays for it and the admin passes it. */
    protected void runningTask() throws Exception {
        topUp("alice", "alice123", 5);
        call("alice", "alice123", "/plugin.php?id=yz_task:index&ac=post", "title=关注公众号领红包&reward=1&num=2&deposit=0&taskType=粉丝关注"
                + "&stepCount=1&stepType0=collectPic&stepName0=截图&title0=上传关注截图");
        call("admin", "admin123", "/plugin.php?id=yz_task:admin&ac=audit", "tid=1&mode=pass");
    }

    /** A member gets 30 yuan of 余额 from a red packet the admin sends, and buys a month of VIP. */
    protected void buyVip(String user, String pass) throws Exception {
        topUp("admin", "admin123", 30);
        String pid = JSON.parseObject(call("admin", "admin123", "/plugin.php?id=yz_clock:packet&ac=post", "mode=group&money=30&num=1")).getString("messagestr");
        call(user, pass, "/plugin.php?id=yz_clock:packet&ac=open", "pid=" + pid);
        call(user, pass, "/plugin.php?id=yz_user:index&ac=buy", "mode=vip");
    }

    /** The visible view showing exactly this text, or null. */
    protected static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Lays the screen out (lists make their rows only in a layout pass) and returns its text. */
    protected static String shown(Activity a) {
        View decor = a.getWindow().getDecorView();
        for (int i = 0; i < 2; i++) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 4000);
        }
        return screenText(a);
    }

    /** Clicks the nearest clickable view showing the text. */
    protected void tap(Activity a, String text) {
        shown(a);
        View v = find(a.getWindow().getDecorView(), text);
        assertTrue("no " + text + " on screen", v != null);
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
        settle();
    }
}
