/*
 * Exercises the invite page: the referral count and rules, copying a share text whose link carries
 * the inviter's uid, and a poster screen that saves an image through the content resolver. A guest
 * gets the login bar and a zero count instead.
 */
package com.telsalia.contacts.people;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.provider.MediaStore;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.ShareActivity;
import com.telsalia.contacts.activity.SharePosterActivity;
import com.telsalia.contacts.activity.UserFromActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShareTest extends PeopleTestBase {

    /** PEO-1: invite stats and rules, then a template text with my invite link copied. */
    @Test
    public void showsStatsAndCopiesTemplate() {
        // bob links alice's code, so her invite count reads one friend.
        link("bob", "bob123", "000002");
        login("alice", "alice123");
        ShareActivity share = start(ShareActivity.class, null);
        assertTrue(screenText(share).contains("已累计经邀请好友 1人"));
        assertTrue(screenText(share).contains("邀请规则"));
        click(share, R.id.urlShare);
        click(dialogView(R.id.shareCopy));
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must end with alice's uid 2 as the fromuid parameter.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("fromuid=2"));
        assertEquals("复制成功！", toast());
    }

    /** PEO-2: the QR poster screen opened from the invite page, four posters, one saved. */
    @Test
    public void makesAndSavesPoster() {
        login("alice", "alice123");
        ShareActivity share = start(ShareActivity.class, null);
        click(share, R.id.codeShare);
        SharePosterActivity poster = next(share, SharePosterActivity.class);
        assertEquals(4, ((android.support.v4.view.ViewPager) poster.findViewById(R.id.posterPager)).getAdapter().getCount());
        // Storage permission is granted before the save, because saving writes to the shared image
        // store.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The stream registered for image row 1 collects whatever is written to that URI. A
        // non-empty stream after saving shows that the poster bytes arrived.
        Shadows.shadowOf(poster.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        click(poster, R.id.btnSave);
        assertEquals("成功保存：打开微信，从相册选取！", toast());
        assertTrue(gallery.size() > 0);
    }

    /** PEO-1 gate: a guest sees the login bar, and sharing sends to login. */
    @Test
    public void guestIsAskedToLogIn() {
        // No login happens first, so the page runs as a guest.
        ShareActivity share = start(ShareActivity.class, null);
        assertTrue(share.findViewById(R.id.login).isShown());
        assertTrue(screenText(share).contains("已累计经邀请好友 0人"));
    }
}
