/*
 * Drives the support-desk screen through Robolectric against the shared stub server state. A
 * logged-in member sees a staff number. The answer button opens the shop screen for uid 1, and the
 * referrer button opens a dialog whose app button opens the referrer's shop. A guest who taps the
 * group button gets a login prompt and is sent to the login screen.
 */
package com.telsalia.contacts.account;

import android.content.Intent;

import com.telsalia.contacts.AppTestBase;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.ContactActivity;
import com.telsalia.contacts.activity.UserLoginActivity;
import com.telsalia.contacts.activity.UserShopActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ACC-10: the support desk. */
public class ContactTest extends AppTestBase {

    @Test
    public void memberReachesStaffAndReferrer() {
        // Setting user 3's fromUid to "2" gives the logged-in account a referrer, which the dialog
        // below must show as UID 2.
        server.state.users.get("3").fromUid = "2";
        login("bob", "bob123");
        ContactActivity a = start(ContactActivity.class, null);
        assertTrue(screenText(a).contains("工号: 000001"));
        a.findViewById(R.id.answerBtn).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call reads only the
        // intent started by the dialog's button.
        Intent shop = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(UserShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("uid"));

        a.findViewById(R.id.masterBtn).performClick();
        android.app.Dialog master = ShadowDialog.getLatestDialog();
        assertEquals("UID：2", ((android.widget.TextView) master.findViewById(R.id.username)).getText().toString());
        master.findViewById(R.id.appBtn).performClick();
        assertEquals("2", Shadows.shadowOf(a).getNextStartedActivity().getStringExtra("uid"));
    }

    @Test
    public void guestIsAskedToLogInForTheQQGroup() {
        // There is no login call here, so the screen runs as a guest.
        ContactActivity a = start(ContactActivity.class, null);
        a.findViewById(R.id.groupBtn).performClick();
        assertEquals("请先登录账号！", ShadowToast.getTextOfLatestToast());
        assertEquals(UserLoginActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
