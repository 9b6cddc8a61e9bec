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

import stubs.server.State;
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
        Map<String, String> form = new HashMap<>();
        form.put("money", String.valueOf(yuan));
        String pre = call("http://m.service.example/plugin.php?id=yz_base:alirecharge&ac=pre&mobile=2", form);
        String order = JSON.parseObject(pre).getString("result_code").replaceAll(".*out_trade_no=CZ(\\d+).*", "$1");
        login("admin", "admin123");
        form.clear();
        form.put("orderID", order);
        assertTrue(call("http://m.service.example/plugin.php?id=yz_bank:index&ac=czgm&mobile=2", form).contains("success"));
        login(name, password);
    }

    /** A POST the way the app sends it; the reply body. */
    String call(String url, Map<String, String> form) {
        final String[] body = new String[1];
        ApiUtils.post(url, form, new ApiUtils.onDisposeListener() {
            public void onBefore(String u) {
            }

            public void onSuccess(String result) {
                body[0] = result;
            }

            public void onFailure(int code) {
                body[0] = "failure " + code;
            }
        });
        settle();
        return body[0];
    }

    /** A task of the user that passed the admin's audit: running, 10 places at 1 yuan, one collectPic step. */
    TaskStore.Task running(String name, String title) {
        TaskStore.Task t = new TaskStore.Task();
        t.uid = user(name).uid;
        t.username = name;
        t.type = "转发分享";
        t.classId = "4";
        t.className = "朋友圈转发";
        t.classIcon = "static/app/class4.png";
        t.title = title;
        t.text = "转发到朋友圈并截图";
        t.reward = "1";
        t.num = "10";
        t.status = "4";
        TaskStore.Step s = new TaskStore.Step();
        s.stepType = "collectPic";
        s.title = "上传截图";
        t.step.add(s);
        return store().add(server.state, t);
    }

    /** A worker's entry in the task, as TaskApi join (+ collect for status 4) leaves it. */
    TaskStore.Log entry(TaskStore.Task t, String worker, String status) {
        TaskStore.Log l = new TaskStore.Log();
        l.tid = t.tid;
        l.uid = user(worker).uid;
        l.fuid = t.uid;
        l.status = status;
        TaskStore.Step s = t.step.get(0).copy();
        s.collectPic = "data/attachment/task/shot.png";
        l.step.add(s);
        t.num = TaskStore.plus(t.num, -1);
        t.ingCount = TaskStore.plus(t.ingCount, 1);
        if ("4".equals(status)) {
            l.submitTime = State.now();
            t.auditCount = TaskStore.plus(t.auditCount, 1);
        }
        return store().addLog(server.state, l);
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
