package com.telsalia.contacts.people;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsalia.contacts.AppTestBase;
import com.telsalia.contacts.base.ApiUtils;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Helpers of the people tests: taps, the latest dialog and toast, and an invite link made by the app's own call. */
public abstract class PeopleTestBase extends AppTestBase {

    protected void click(View view) {
        view.performClick();
        settle();
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(id);
    }

    /** The child of a pager or list that shows the given text. */
    protected View child(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (shows(parent.getChildAt(i), text)) {
                return parent.getChildAt(i);
            }
        }
        throw new AssertionError("no child shows " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The invitee logs in and links the inviter's code as UserPacketActivity posts it. */
    protected String link(String invitee, String password, String code) {
        login(invitee, password);
        return post("https://m.demo.example/plugin.php?id=yz_user:index&ac=code&mobile=2", Collections.singletonMap("code", code));
    }

    /** The user gets coins the app's way: a recharge order (BankRechargeActivity), topped up by an admin by hand (MON-7). */
    protected void coins(String username, String password, int yuan) {
        login(username, password);
        Map<String, String> order = new HashMap<>();
        order.put("bank_type", "alipay");
        order.put("addfundamount", String.valueOf(yuan * 100));
        order.put("addfundssubmit", "true");
        order.put("handlekey", "true");
        order.put("formhash", app().getUserProfile().getVariables().getFormhash());
        String page = post("http://m.app-host.example/home.php?mod=spacecp&ac=credit&op=buy&mobile=2", order);
        login("admin", "admin123");
        post("http://m.app-host.example/plugin.php?id=yz_bank:index&ac=czgm&mobile=2", Collections.singletonMap("orderID", page.substring(page.indexOf("orderid=CZ") + 10, page.length() - 1)));
        login(username, password);
    }

    /** A form POST as the app sends it; the reply body. */
    protected String post(String url, Map<String, String> form) {
        final String[] body = new String[1];
        ApiUtils.post(url, form, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}
            @Override
            public void onSuccess(String result) {
                body[0] = result;
            }
            @Override
            public void onFailure(int code) {}
        });
        settle();
        return body[0];
    }
}
