/*
 * Covers the unlock pattern an admin meets after a password login. Each test logs in as admin to
 * reach the pattern screen. Then it draws on the pattern view with synthetic touch events and
 * reads the tips text, the toast and the "lockPattern" entry in "LockPattern_Prefs". Setting a
 * pattern takes two equal drawings. Unlocking takes the saved one. The forgot link clears the
 * saved pattern, the profile and the cookies, and returns to login.
 */
package com.telsalia.contacts.account;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.telsalia.contacts.AppTestBase;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.PatternUnlockActivity;
import com.telsalia.contacts.activity.UserLoginActivity;
import com.telsalia.contacts.base.CookieStore;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** ACC-6: the admin's unlock pattern after a password login. */
public class PatternTest extends AppTestBase {

    /** Draws through the dots (0..8, row by row) with one finger. */
    private void draw(PatternUnlockActivity a, int... dots) {
        // One cell is a third of the view's shorter side, and the 3x3 grid is centred in the view.
        View v = a.findViewById(R.id.patternView);
        float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // The column is dot % 3 and the row is dot / 3, each offset by half a cell to hit the
            // dot's centre. For a 300x300 view the cell is 100, so dot 5 (column 2, row 1) lands
            // at x=250, y=150.
            float x = (v.getWidth() - 3 * cell) / 2 + (dots[i] % 3 + 0.5f) * cell;
            float y = (v.getHeight() - 3 * cell) / 2 + (dots[i] / 3 + 0.5f) * cell;
            // The first dot is a DOWN event and every later dot a MOVE, all with the same
            // timestamp, so the view sees one continuous stroke.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == dots.length - 1) {
                // UP is sent only at the last dot, which ends the stroke where the drawing stops.
                v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        settle();
    }

    private String tips(PatternUnlockActivity a) {
        return ((android.widget.TextView) a.findViewById(R.id.patternTips)).getText().toString();
    }

    /**
     * This helper calls the login screen without a guest gate and uses the admin account, which
     * leads to the pattern screen and not to WeChat binding.
     */
    private PatternUnlockActivity adminLogin() {
        UserLoginActivity login = start(UserLoginActivity.class, null);
        LoginTest.type(login, R.id.username, "admin");
        LoginTest.type(login, R.id.password, "admin123");
        ((CheckBox) login.findViewById(R.id.regRule)).setChecked(true);
        login.findViewById(R.id.loginBtn).performClick();
        settle();
        return next(login, PatternUnlockActivity.class);
    }

    @Test
    public void adminSetsThePatternByDrawingItTwice() {
        PatternUnlockActivity lock = adminLogin();
        assertEquals("请设置图案密码！", tips(lock));
        // The first drawing only asks for a repeat. The second identical drawing saves the dots as
        // the string "0125".
        draw(lock, 0, 1, 2, 5);
        assertEquals("请再次绘制图案！", tips(lock));
        draw(lock, 0, 1, 2, 5);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("欢迎您回来！管理员"));
        assertEquals("0125", lock.getSharedPreferences("LockPattern_Prefs", Context.MODE_PRIVATE).getString("lockPattern", null));
        // A group id of "1" confirms that the admin profile was installed after unlocking.
        assertEquals("1", app().getUserProfile().getVariables().getGroupid());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void onlyTheSavedPatternUnlocks() {
        savedPattern("0125");
        PatternUnlockActivity lock = adminLogin();
        assertEquals("请绘制解锁图案！", tips(lock));
        // Two dots are below the four-dot minimum, so they are refused before any compare.
        draw(lock, 0, 1);
        assertEquals("至少链接4个点，请重试！", tips(lock));
        // This differs from the saved "0125" only in its last dot, which is enough to be refused.
        draw(lock, 0, 1, 2, 4);
        assertEquals("图案密码错误！", tips(lock));
        draw(lock, 0, 1, 2, 5);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("欢迎您回来！管理员"));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void forgotPatternWipesTheLogin() {
        savedPattern("0125");
        PatternUnlockActivity lock = adminLogin();
        lock.findViewById(R.id.forgotPassword).performClick();
        assertNull(lock.getSharedPreferences("LockPattern_Prefs", Context.MODE_PRIVATE).getString("lockPattern", null));
        assertNull(app().getUserProfile());
        // The cookie jar for the local host is expected to be empty after the forgot path.
        assertTrue(CookieStore.getInstance(app()).getCookieStore().getCookies("127.0.0.1").isEmpty());
        assertEquals(UserLoginActivity.class.getName(), Shadows.shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    /** A pattern saved earlier on this device. */
    private void savedPattern(String pattern) {
        // commit writes synchronously, so the value is stored before the login that reaches the
        // pattern screen.
        app().getSharedPreferences("LockPattern_Prefs", Context.MODE_PRIVATE).edit().putString("lockPattern", pattern).commit();
    }
}
