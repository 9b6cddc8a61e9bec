/*
 * Exercises the member's basic-profile screen: payment account with real name, ID card, avatar and
 * phone binding. Each test logs in as user 2 and opens the profile. Rows open an edit dialog that
 * the fill helper completes and confirms, or start another activity whose result is fed back by
 * hand. Checks read toasts, screen text and the user 2 record in the stub server.
 */
package com.telsalia.contacts.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.telsalia.contacts.AppTestBase;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.SelectImageActivity;
import com.telsalia.contacts.activity.SmsVerifyActivity;
import com.telsalia.contacts.activity.UserProfileActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AccountApi;
import stubs.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ACC-7 profile (Alipay, ID card, avatar) and ACC-8 phone binding, from 基本资料. */
public class ProfileTest extends AppTestBase {

    /**
     * Logging in first means the profile opens as user 2 rather than hitting the guest gate.
     */
    private UserProfileActivity profile() {
        login("alice", "alice123");
        return start(UserProfileActivity.class, null);
    }

    /** Opens a row's dialog, fills it and confirms. */
    private Dialog fill(UserProfileActivity a, int row, String name, String number) {
        // The row click shows a dialog, and the latest shown dialog is the one that row opened.
        a.findViewById(row).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // A null name leaves the name field as it is, which is needed when the field is disabled
        // for a verified user.
        if (name != null) {
            ((EditText) d.findViewById(R.id.dialogName)).setText(name);
        }
        ((EditText) d.findViewById(R.id.dialogNumber)).setText(number);
        d.findViewById(R.id.positive).performClick();
        settle();
        return d;
    }

    @Test
    public void memberSavesAlipayAndAvatar() {
        UserProfileActivity a = profile();
        fill(a, R.id.payBox, "王丽", "alice@alipay.example");
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(screenText(a).contains("alice@alipay.example"));
        User alice = server.state.users.get("2");
        // The name typed into the dialog is saved as user 2's realname.
        assertEquals("王丽", alice.realname);

        a.findViewById(R.id.avatarBox).performClick();
        Intent pick = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), pick.getComponent().getClassName());
        // The result stands in for the image picker returning an uploaded path under "imageOss".
        Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imageOss", "data/attachment/avatar/2.png"));
        settle();
        assertEquals("头像更新成功！", ShadowToast.getTextOfLatestToast());
        // The server stores the relative path prefixed with the site address as user 2's field2.
        assertEquals("http://www.appsite.example/data/attachment/avatar/2.png", alice.field2);
    }

    @Test
    public void malformedIdCardIsRefused() {
        UserProfileActivity a = profile();
        // "1234" is far shorter than an ID card number, so the save is refused and idcard stays an
        // empty string.
        fill(a, R.id.cardBox, "王丽", "1234");
        assertEquals("身份证号码格式错误！", ShadowToast.getTextOfLatestToast());
        assertEquals("", server.state.users.get("2").idcard);
    }

    @Test
    public void verifiedNameStaysWhenTheAlipayAccountChanges() {
        User alice = server.state.users.get("2");
        // A stored name and ID card mark the account as verified, which disables the dialog's name
        // field.
        alice.realname = "王丽";
        alice.idcard = "11010519900307123X";
        UserProfileActivity a = profile();
        Dialog d = fill(a, R.id.payBox, null, "wangli@alipay.example");
        assertFalse(d.findViewById(R.id.dialogName).isEnabled());
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("王丽", alice.realname);
        assertEquals("wangli@alipay.example", alice.alipay);
    }

    @Test
    public void memberBindsAPhoneBySmsCode() {
        UserProfileActivity a = profile();
        a.findViewById(R.id.mobileBox).performClick();
        // peekNextStartedActivity leaves the intent queued, so next can still open it, and the
        // peeked intent is kept to deliver the SMS screen's result back.
        Intent bind = Shadows.shadowOf(a).peekNextStartedActivity();
        SmsVerifyActivity sms = next(a, SmsVerifyActivity.class);
        LoginTest.type(sms, R.id.mobile, "13900000002");
        sms.findViewById(R.id.sendCode).performClick();
        settle();
        // The code comes from the stub account store that issued it for this number.
        LoginTest.type(sms, R.id.code, server.state.part(AccountApi.Store.class).smsCode("13900000002"));
        sms.findViewById(R.id.positive).performClick();
        settle();
        assertEquals("手机号绑定成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(sms.isFinishing());
        assertEquals("13900000002", server.state.users.get("2").mobile);
        // The SMS screen's result code and intent are handed to the profile as the answer to its
        // earlier start, which updates the mobile row.
        Shadows.shadowOf(a).receiveResult(bind, Shadows.shadowOf(sms).getResultCode(), Shadows.shadowOf(sms).getResultIntent());
        assertEquals("13900000002", ((TextView) a.findViewById(R.id.mobile)).getText().toString());
    }
}
