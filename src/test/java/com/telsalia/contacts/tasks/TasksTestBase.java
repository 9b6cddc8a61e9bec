package com.telsalia.contacts.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalia.contacts.AppTestBase;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.SelectImageActivity;
import com.telsalia.contacts.activity.main.MainActivity;
import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.CookieStore;


import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertTrue;

import stubs.server.AccountApi;
import stubs.server.TaskStore;

/** Helpers of the tasks/admin tests: taps, dialogs, toasts, the main tabs, and tasks posted through the app's calls. */
@org.robolectric.annotation.Config(qualifiers = "w411dp-h1600dp")
public abstract class TasksTestBase extends AppTestBase {



    protected TaskStore store() {
        return server.state.part(TaskStore.class);
    }

    /** The user recharges (the Alipay stand-in leaves the order unpaid) and the admin confirms it by hand (MON-7); then the user again. */
    protected void fund(String name, String password, int yuan) {
        login(name, password);
        Map<String, String> form = new HashMap<>();
        form.put("money", String.valueOf(yuan));
        String pre = post(API + "yz_base:alirecharge&ac=pre", form);
        login("admin", "admin123");
        form.clear();
        form.put("orderID", JSON.parseObject(pre).getString("result_code").replaceAll(".*out_trade_no=CZ(\\d+).*", "$1"));
        assertTrue(post(API + "yz_bank:index&ac=czgm", form).contains("success"));
        login(name, password);
    }

    /**
     * A task alice posts (PUB-2) on a new project after funding reward × num and the type's 10% service fee (no deposit),
     * waiting for the admin's audit; one step per given type (collect steps take the member's proof).
     */
    protected TaskStore.Task posted(String title, String type, String reward, int num, String... stepTypes) {
        fund("alice", "alice123", (int) Math.ceil(Double.parseDouble(reward) * num * 1.1));
        Map<String, String> form = new HashMap<>();
        form.put("title", title);
        form.put("text", title + "，按步骤完成");
        form.put("taskType", type);
        form.put("classId", "0");
        form.put("className", type + "项目");
        form.put("classIcon", "static/app/class1.png");
        form.put("reward", reward);
        form.put("num", String.valueOf(num));
        form.put("deposit", "0");
        form.put("stepCount", String.valueOf(stepTypes.length));
        for (int i = 0; i < stepTypes.length; i++) {
            form.put("stepType" + i, stepTypes[i]);
            form.put("stepName" + i, stepTypes[i]);
            form.put("title" + i, "第" + (i + 1) + "步：" + stepTypes[i]);
            form.put("url" + i, "http://www.example.com/app");
            if (stepTypes[i].equals("setCode")) {
                form.put("pic" + i, upload(qr("http://www.example.com/app")));
            }
        }
        assertTrue(post(API + "yz_task:index&ac=post", form).contains("success"));
        return store().tasks(t -> true).get(0); // the newest
    }

    /** A task alice posted and the admin passed (ADM-1): running; then no one is logged in. */
    protected TaskStore.Task running(String title, String type, String reward, int num, String... stepTypes) {
        TaskStore.Task t = posted(title, type, reward, num, stepTypes);
        login("admin", "admin123");
        Map<String, String> form = new HashMap<>();
        form.put("mode", "pass");
        assertTrue(post(API + "yz_task:admin&ac=audit&tid=" + t.tid, form).contains("success"));
        CookieStore.getInstance(app()).getCookieStore().removeAll();
        app().clearUserProfile();
        return t;
    }

    /** The logged-in member binds a phone by SMS (ACC): a code is sent, read on the phone and entered. */
    protected void bindPhone(String phone) {
        Map<String, String> form = new HashMap<>();
        form.put("type", "1");
        form.put("phone", phone);
        post(API + "yz_sms:api&module=send", form);
        form.put("code", server.state.part(AccountApi.Store.class).smsCode(phone));
        assertTrue(post(API + "yz_sms:api&module=bind", form).contains("\"code\":\"1\""));
    }

    /** The main screen on the given tab. */
    protected MainActivity main(int tab) {
        MainActivity main = start(MainActivity.class, null);
        click(main, tab);
        return main;
    }

    protected void click(View view) {
        view.performClick();
        settle();
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Taps a list row as the user does. */
    protected void row(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        settle();
    }

    /** The text a view shows, one line per visible TextView. */
    protected static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(text(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    /** The visible view showing exactly this text (taps go to it or its clickable parent). */
    protected static View find(View root, String label) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(label)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), label);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    protected void tap(View root, String label) {
        View v = find(root, label);
        assertTrue("no " + label + " in\n" + text(root), v != null);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        click(v);
    }

    protected View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(id);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A call as the app sends it (form POST); the reply body. */
    protected String post(String url, Map<String, String> form) {
        final String[] body = new String[1];
        ApiUtils.post(url, form, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}
            @Override
            public void onSuccess(String result) {
                body[0] = result;
            }
        });
        settle();
        return body[0];
    }

    /** A GET as the app sends it; the reply body. */
    protected String get(String url) {
        final String[] body = new String[1];
        ApiUtils.get(url, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}
            @Override
            public void onSuccess(String result) {
                body[0] = result;
            }
        });
        settle();
        return body[0];
    }

    protected static final String API = "http://m.taskhub.example/plugin.php?mobile=2&id=";

    /** The logged-in member signs up for a task (TaskView's call); the new lid. */
    protected String join(TaskStore.Task t) {
        get(API + "yz_task:index&ac=join&tid=" + t.tid);
        return store().openLog(t.tid, app().getUserProfile().getVariables().getMember_uid()).lid;
    }

    /** The logged-in member submits a text for every collect step (TaskView's call). */
    protected void submit(TaskStore.Task t, String lid) {
        Map<String, String> form = new java.util.HashMap<>();
        int k = 0;
        for (TaskStore.Step s : t.step) {
            if (s.stepType.startsWith("collect")) {
                form.put(s.stepType + k, s.stepType.equals("collectPic") ? "data/attachment/task/shot.jpg" : "已完成");
                form.put("step" + k, s.step);
                form.put("stepType" + k, s.stepType);
                k++;
            }
        }
        form.put("stepCount", String.valueOf(k));
        form.put("lid", lid);
        post(API + "yz_task:index&ac=collect&tid=" + t.tid, form);
    }

    /** Bob's entry in the task, submitted and then audited by alice (TYPE_PASS or TYPE_FAIL with a reason); its lid. */
    protected String auditedEntry(TaskStore.Task t, String mode, String reason) {
        login("bob", "bob123");
        bindPhone("13800000003");
        String lid = join(t);
        submit(t, lid);
        login("alice", "alice123");
        audit(lid, mode, reason);
        return lid;
    }

    /** The publisher audits an entry (TaskAudit's call): TYPE_PASS or TYPE_FAIL with a reason. */
    protected void audit(String lid, String mode, String reason) {
        Map<String, String> form = new java.util.HashMap<>();
        form.put("mode", mode);
        form.put("reason", reason);
        post(API + "yz_task:manage&ac=audit&lid=" + lid, form);
    }

    /** A small picture the user picks in the gallery (a content: Uri, as the picker answers). */
    protected android.net.Uri picture() {
        android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/" + System.nanoTime());
        Shadows.shadowOf(app().getContentResolver()).registerInputStream(uri,
                new java.io.ByteArrayInputStream(png(android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888))));
        return uri;
    }

    /** A QR code of the text that the user made as a picture (black on white). */
    protected static byte[] qr(String text) {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888);
        try {
            com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    b.setPixel(x, y, m.get(x, y) ? android.graphics.Color.BLACK : android.graphics.Color.WHITE);
                }
            }
        } catch (com.google.zxing.WriterException e) {
            throw new AssertionError(e);
        }
        return png(b);
    }

    /**
     * The screen just asked SelectImageActivity for a picture: the user picks one in the gallery, it is
     * uploaded, and the result goes back to the screen.
     */
    protected void pickPicture(Activity from) throws java.io.IOException {
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = Shadows.shadowOf(from).getNextStartedActivityForResult();
        assertTrue("no picture asked", ask != null && ask.intent.getComponent().getClassName().equals(SelectImageActivity.class.getName()));
        Shadows.shadowOf(from).getNextStartedActivity();
        SelectImageActivity select = start(SelectImageActivity.class, ask.intent);
        click(select, R.id.selectGallery);
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = Shadows.shadowOf(select).getNextStartedActivityForResult();
        Shadows.shadowOf(select).receiveResult(gallery.intent, Activity.RESULT_OK, new android.content.Intent().setData(picture()));
        settle();
        assertTrue("picture not uploaded: " + toast(), select.isFinishing());
        Shadows.shadowOf(from).receiveResult(ask.intent, Shadows.shadowOf(select).getResultCode(), Shadows.shadowOf(select).getResultIntent());
        settle();
    }

    static final int EARN = R.id.tabEarn;
}
