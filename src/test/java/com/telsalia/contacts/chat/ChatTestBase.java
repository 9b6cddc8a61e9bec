/*
 * Shared helpers for chat tests, built on AppTestBase and its stub server. chatLogin fetches a
 * chat token through the app's API and logs the chat client in. post sends an app form and returns
 * the reply body, and nimAs posts straight to the stub's /nim endpoint as any user id. The
 * remaining helpers lay out lists so rows exist, click dialog buttons and read toasts. Replies
 * arrive asynchronously, so the helpers rely on settle and waitFor from the base class.
 */
package com.telsalia.contacts.chat;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.telsalia.contacts.AppTestBase;
import com.telsalia.contacts.R;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.IMUtils;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stubs.server.User;

/** Chat tests: the app's login, then the chat login the way the 我的 page does it (ac=token, then IMUtils.login). */
abstract class ChatTestBase extends AppTestBase {

    protected void chatLogin(String username, String password) throws Exception {
        // login returns the parsed login reply, and its member uid becomes the account passed to
        // IMUtils.login.
        final String uid = login(username, password).getVariables().getMember_uid();
        // A one-element array lets the callback hand the token out; it stays null on failure,
        // since onFailure does nothing.
        final String[] token = new String[1];
        ApiUtils.get("http://m.app.example/plugin.php?id=yz_base:apiim&ac=token&mobile=2", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}
            @Override
            public void onSuccess(String result) {
                token[0] = com.alibaba.fastjson.JSON.parseObject(result).getString("messagestr");
            }
            @Override
            public void onFailure(int code) {}
        });
        // settle runs the queued request, so token[0] is filled before IMUtils.login reads it.
        settle();
        IMUtils.login(uid, token[0], null);
        // The chat login completes asynchronously, so the wait ends only when the client reports
        // LOGINED.
        waitFor(() -> NIMClient.getStatus() == StatusCode.LOGINED);
    }

    /** What another member's own chat client sends to the /nim API (that member is not the one on screen). */
    protected JSONObject nimAs(String uid, String op, String... params) throws Exception {
        User u = server.state.users.get(uid);
        // A user with an empty token gets "token" plus the uid, stored on the server's user record
        // so later calls and the stub agree. An unknown uid fails here with a null user.
        if (u.imToken.isEmpty()) {
            u.imToken = "token" + uid;
        }
        // Accounts are the uid with a yz prefix: uid 3 sends accid=yz3.
        StringBuilder body = new StringBuilder("accid=yz" + uid + "&token=" + u.imToken);
        // Params are read as name/value pairs, and an odd trailing name is dropped because the
        // loop needs i + 1 in range. Only values are URL-encoded, so names must be plain.
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // Talks to the stub server on localhost directly, not through the app's networking.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/nim/" + op).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // HttpURLConnection.getInputStream throws on an error status, so a failing reply ends the
        // test with an exception rather than a JSON object.
        try (InputStream in = c.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) {
                bytes.write(b);
            }
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** A form POST the way the app's screens send it; the reply body. */
    protected String post(String url, String... form) {
        // LinkedHashMap keeps the fields in the given order; a repeated name keeps its last value.
        java.util.Map<String, String> params = new java.util.LinkedHashMap<>();
        for (int i = 0; i + 1 < form.length; i += 2) {
            params.put(form[i], form[i + 1]);
        }
        final String[] body = new String[1];
        ApiUtils.post(url, params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String u) {}
            @Override
            public void onSuccess(String result) {
                body[0] = result;
            }
            @Override
            public void onFailure(int code) {}
        });
        // settle lets the queued request finish. On failure body[0] stays null and null is
        // returned.
        settle();
        return body[0];
    }

    protected void waitForText(Activity activity, String text) throws Exception {
        waitFor(() -> screenText(activity).contains(text));
    }

    protected static void clickMenu(Activity activity) {
        activity.findViewById(R.id.textMenu).performClick();
    }

    /** Clicks a row of a list (laid out first so that its rows exist). */
    protected static void clickRow(ListView list, int position) {
        // ListView creates child rows only after measure and layout. getChildAt counts laid-out
        // rows, so a position past what fits in 1080 by 1920 gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The item id passed is always 0, whatever the adapter holds.
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    protected static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Returns null if the position lies past the rows laid out.
        return list.getChildAt(position);
    }

    protected static void confirm() {
        // Uses the newest dialog, so the confirmation must be the last one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positive).performClick();
    }

    protected static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString();
    }

    protected static String toast() {
        // Null until a toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }
}
