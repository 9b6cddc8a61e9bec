package com.telsalia.contacts.money;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.telsalia.contacts.AppTestBase;
import com.telsalia.contacts.activity.main.MainActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import stubs.server.MoneyApi;
import stubs.server.User;

/** Server calls made the way another member or the admin makes them in the app, and a few screen helpers. */
abstract class MoneyTestBase extends AppTestBase {

    /** One logged-in client of the stand-in (its own cookies). */
    class Client {
        private String cookies = "";

        Client(String user, String pass) throws Exception {
            call("/api/mobile/index.php?module=login&loginsubmit=yes", "username=" + user + "&password=" + pass);
        }

        String call(String path, String form) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
            c.setRequestProperty("Cookie", cookies);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
                    for (String s : h.getValue()) {
                        cookies += s.substring(0, s.indexOf(';')) + "; ";
                    }
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                for (int b; (b = in.read()) >= 0; ) {
                    body.write(b);
                }
            }
            return body.toString("UTF-8");
        }
    }

    MoneyApi.Money money() {
        return server.state.part(MoneyApi.Money.class);
    }

    User user(String name) {
        return server.state.userByName(name);
    }

    /** A member recharges by Alipay (left unpaid) and the admin confirms the order by hand (人工补单). */
    void topUp(String user, String pass, int yuan) throws Exception {
        new Client(user, pass).call("/plugin.php?id=yz_base:alirecharge&ac=pre", "money=" + yuan);
        List<MoneyApi.Recharge> r = money().recharges;
        new Client("admin", "admin123").call("/plugin.php?id=yz_bank:index&ac=czgm", "orderID=" + r.get(r.size() - 1).id);
    }

    void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    void click(View v) {
        v.performClick();
        settle();
    }

    /** Clicks the row at the adapter position (headers included). */
    void clickRow(ListView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** A view of the activity, list headers included (lays the window out first). */
    <T extends View> T find(Activity a, int id) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root.findViewById(id);
    }

    /** The main screen, on the tab of the given id, with the view of that tab's page clicked. */
    MainActivity mainTab(int tab, int id) {
        MainActivity main = start(MainActivity.class, null);
        click(main, tab);
        find(main, tab);
        click(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab)).getView().findViewById(id));
        return main;
    }

    /** A view of the dialog shown last. */
    <T extends View> T dialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
