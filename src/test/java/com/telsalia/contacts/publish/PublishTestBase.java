package com.telsalia.contacts.publish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.AppTestBase;
import com.telsalia.contacts.base.ApiUtils;

import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.AccountApi;
import stubs.server.TaskStore;
import stubs.server.User;

import static org.junit.Assert.assertTrue;

/** What the publish tests share: the server's tasks, a funded balance and clicks that settle. */
abstract class PublishTestBase extends AppTestBase {

    TaskStore store() {
        return server.state.part(TaskStore.class);
    }

    User user(String name) {
        return server.state.userByName(name);
    }

    /** 余额 (earned money) in yuan. */
    double balance(String name) {
        return user(name).credit("extcredits2") / 100;
    }

    /** 金币 + 余额 in yuan: what the user can pay with. */
    double money(String name) {
        return (user(name).credit("extcredits1") + user(name).credit("extcredits2")) / 100;
    }

    /** The logged-in user recharges (an Alipay order) and the admin confirms it by hand (MON-2, MON-7); then logs in again. */
    void fund(String name, String password, int yuan) {
        String pre = call("http://m.service.example/plugin.php?id=yz_base:alirecharge&ac=pre&mobile=2", form("money", String.valueOf(yuan)));
        String order = JSON.parseObject(pre).getString("result_code").replaceAll(".*out_trade_no=CZ(\\d+).*", "$1");
        login("admin", "admin123");
        assertTrue(call("http://m.service.example/plugin.php?id=yz_bank:index&ac=czgm&mobile=2", form("orderID", order)).contains("success"));
        login(name, password);
    }

    static final String API = "http://m.taskhub.example/plugin.php?mobile=2&id=";

    static Map<String, String> form(String... kv) {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            form.put(kv[i], kv[i + 1]);
        }
        return form;
    }

    /** A POST the way the app sends it (a GET when form is null); the reply body. */
    String call(String url, Map<String, String> form) {
        final String[] body = new String[1];
        ApiUtils.onDisposeListener l = new ApiUtils.onDisposeListener() {
            public void onBefore(String u) {
            }

            public void onSuccess(String result) {
                body[0] = result;
            }

            public void onFailure(int code) {
                body[0] = "failure " + code;
            }
        };
        if (form == null) {
            ApiUtils.get(url, null, l);
        } else {
            ApiUtils.post(url, form, l);
        }
        settle();
        return body[0];
    }

    /**
     * The seed user posts a task as PostTaskStepActivity does (PUB-2), paid from a recharge made for it:
     * 10 places at 1 yuan (+10% service fee of class 4) plus the deposit per place, one collectPic step. It waits for audit.
     */
    TaskStore.Task posted(String name, String title, int deposit) {
        login(name, name + "123");
        fund(name, name + "123", 11 + 10 * deposit);
        assertTrue(call(API + "yz_task:index&ac=post", form("taskType", "转发分享", "classId", "4", "className", "朋友圈转发",
                "classIcon", "static/app/class4.png", "title", title, "text", "转发到朋友圈并截图", "reward", "1", "num", "10",
                "deposit", String.valueOf(deposit), "stepCount", "1", "stepType0", "collectPic", "stepName0", "截图",
                "title0", "上传截图")).contains("success"));
        return store().tasks(x -> x.title.equals(title)).get(0);
    }

    /** The admin's audit call (ADM-1): mode pass, or fail with a reason; then the publisher is logged in again. */
    void adminAudit(TaskStore.Task t, String mode, String reason) {
        login("admin", "admin123");
        assertTrue(call(API + "yz_task:admin&ac=audit&tid=" + t.tid, form("mode", mode, "reason", reason)).contains("success"));
        login(t.username, t.username + "123");
    }

    /** A task the user posted and the admin passed: running; the publisher is logged in. */
    TaskStore.Task running(String name, String title, int deposit) {
        TaskStore.Task t = posted(name, title, deposit);
        adminAudit(t, "pass", "");
        return t;
    }

    TaskStore.Task running(String name, String title) {
        return running(name, title, 0);
    }

    /**
     * A worker's entry through his own calls (TaskViewActivity): he binds a phone by SMS (first time), joins and submits
     * a screenshot he uploads (status "4"); for "1" / "3" the publisher then passes / fails it (TaskAudit's call). The publisher is
     * logged in after.
     */
    TaskStore.Log entry(TaskStore.Task t, String worker, String status) {
        login(worker, worker + "123");
        String phone = "1380000000" + user(worker).uid;
        if (user(worker).mobile.isEmpty()) {
            call(API + "yz_sms:api&module=send", form("type", "1", "phone", phone));
            call(API + "yz_sms:api&module=bind", form("phone", phone, "code", server.state.part(AccountApi.Store.class).smsCode(phone)));
        }
        call(API + "yz_task:index&ac=join&tid=" + t.tid, null);
        TaskStore.Log l = store().openLog(t.tid, user(worker).uid);
        assertTrue(call(API + "yz_task:index&ac=collect&tid=" + t.tid, form("lid", l.lid, "stepCount", "1", "step0", "0",
                "stepType0", "collectPic", "collectPic0", upload(png(android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888))))).contains("success"));
        login(t.username, t.username + "123");
        if (!"4".equals(status)) {
            call(API + "yz_task:manage&ac=audit&lid=" + l.lid, form("mode", "1".equals(status) ? "TYPE_PASS" : "TYPE_FAIL", "reason", "截图不对"));
        }
        return l;
    }

    void click(View v) {
        v.performClick();
        settle();
    }

    void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a view of the dialog shown last. */
    void clickInDialog(int id) {
        click(dialog().findViewById(id));
    }

    Intent nextIntent(Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }
}
