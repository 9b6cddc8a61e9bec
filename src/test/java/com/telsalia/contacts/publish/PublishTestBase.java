package com.telsalia.contacts.publish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telsalia.contacts.AppTestBase;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.State;
import stubs.server.TaskStore;
import stubs.server.User;

/** What the publish tests share: the server's tasks, a funded balance and clicks that settle. */
abstract class PublishTestBase extends AppTestBase {

    TaskStore store() {
        return server.state.part(TaskStore.class);
    }

    User user(String name) {
        return server.state.userByName(name);
    }

    /** Balance in yuan. */
    double balance(String name) {
        return user(name).credit("extcredits2") / 100;
    }

    /** Credits the balance the way an admin's 人工补单 of a recharge order does (MON-2/MON-7). */
    void fund(String name, double yuan) {
        user(name).addCredit("extcredits2", yuan * 100, "人工补单");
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
