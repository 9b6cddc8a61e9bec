/*
 * Builds four share posters when the screen is created by stamping a QR code of the "shareUrl"
 * intent extra onto bundled drawables, adds an invite-code watermark to the first two, and shows
 * them in a swipeable pager. A page listener records which poster is visible, and the save button
 * writes that bitmap through PictureUtil.savePicture. On API 23 and later the storage permission
 * is checked first and requested when missing. Without a "shareUrl" extra no posters are built and
 * the pager gets no adapter.
 */
package com.telsalia.contacts.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.SimpleAdapter;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.base.PictureUtil;
import com.telsalia.contacts.base.QRCode;
import com.telsalia.contacts.base.RotationPageTransformer;
import com.telsalia.contacts.data.UserProfileData;

import java.util.ArrayList;
import java.util.List;

public class SharePosterActivity extends AppCompatActivity implements View.OnClickListener {

    private SimpleAdapter simpleAdapter;
    /**
     * Poster bitmaps in pager order (0 to 3), indexed by currentPosition when saving; stays empty
     * when no "shareUrl" extra was given.
     */
    private List<Bitmap> posterBitmaps = new ArrayList<>();
    /**
     * Index of the visible page, set by onPageSelected; it starts at 0, which is the first poster.
     */
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_poster);
        Function.setStatusBarColor(this, "#000000");
        findViewById(R.id.goBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.titleName)).setText("二维码海报");

        ViewPager mPager = findViewById(R.id.posterPager);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Kept so the save button stores the poster the user is looking at, not always the
                // first one.
                currentPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        Intent data = getIntent();
        String shareUrl = data.getStringExtra("shareUrl");
        // The adapter check means posters are built only once per activity instance, and only when
        // there is a URL to encode.
        if (shareUrl != null && simpleAdapter == null) {
            // Two QR sizes: the 45 dp code goes on the first poster, the 60 dp code on the other
            // three.
            Bitmap qrCodeSmall = QRCode.createQRCodeBitmap(shareUrl, Function.dpToPx(this, 45), Function.dpToPx(this, 45));
            Bitmap qrCodeBig = QRCode.createQRCodeBitmap(shareUrl, Function.dpToPx(this, 60), Function.dpToPx(this, 60));
            Drawable poster1 = getResources().getDrawable(R.drawable.share_poster1);
            Drawable poster2 = getResources().getDrawable(R.drawable.share_poster2);
            Drawable poster3 = getResources().getDrawable(R.drawable.share_poster3);
            Drawable welcome = getResources().getDrawable(R.drawable.welcome);
            // Each poster places the QR code at its own dp offset, converted to pixels so the
            // position follows the drawable's layout on any screen density.
            Bitmap poster1Bitmap = QRCode.mergeBitmap(((BitmapDrawable) poster1).getBitmap(), qrCodeSmall, Function.dpToPx(this, 58), Function.dpToPx(this, 145));
            Bitmap poster2Bitmap = QRCode.mergeBitmap(((BitmapDrawable) poster2).getBitmap(), qrCodeBig, Function.dpToPx(this, 47), Function.dpToPx(this, 154));
            Bitmap poster3Bitmap = QRCode.mergeBitmap(((BitmapDrawable) poster3).getBitmap(), qrCodeBig, Function.dpToPx(this, 47), Function.dpToPx(this, 205));
            Bitmap welcomeBitmap = QRCode.mergeBitmap(((BitmapDrawable) welcome).getBitmap(), qrCodeBig, Function.dpToPx(this, 47), Function.dpToPx(this, 215));

            UserProfileData userInfo = ((MyApplication) getApplication()).getUserProfile();
            // Falls back to "0" when no profile is loaded, which getFormatUid turns into "000000".
            String uid = "0";
            if (userInfo != null) {
                uid = userInfo.getVariables().getMember_uid();
            }

            // Only the first two posters get the invite-code text; posters three and four keep
            // just the QR code.
            Bitmap posterBitmap1 = PictureUtil.createWatermark("1", poster1Bitmap, "邀请码:" + getFormatUid(uid), Function.dpToPx(this, 12), Function.dpToPx(this, 37), Function.dpToPx(this, 220));
            Bitmap posterBitmap2 = PictureUtil.createWatermark("2", poster2Bitmap, "邀请码:" + getFormatUid(uid), Function.dpToPx(this, 12), Function.dpToPx(this, 38), Function.dpToPx(this, 127));

            posterBitmaps.add(posterBitmap1);
            posterBitmaps.add(posterBitmap2);
            posterBitmaps.add(poster3Bitmap);
            posterBitmaps.add(welcomeBitmap);

            simpleAdapter = new SimpleAdapter(this, "SharePoster", posterBitmaps);
            mPager.setAdapter(simpleAdapter);
            mPager.setPageTransformer(true, new RotationPageTransformer(10, 0.95f));
            // Keeps up to two pages on each side of the current one alive, so the pager holds all
            // four posters as it is swiped.
            mPager.setOffscreenPageLimit(2);

        }
        findViewById(R.id.btnSave).setOnClickListener(this);
    }

    /**
     * Zero-pads a numeric uid to six digits, for example "42" becomes "000042"; six or more digits
     * are returned unchanged.
     */
    private String getFormatUid(String uid) {
        int id = Integer.valueOf(uid);
        if (id < 10) {
            uid = "00000" + id;
        } else if (id < 100) {
            uid = "0000" + id;
        } else if (id < 1000) {
            uid = "000" + id;
        } else if (id < 10000) {
            uid = "00" + id;
        } else if (id < 100000) {
            uid = "0" + id;
        } else {
            uid = String.valueOf(id);
        }

        return uid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.btnSave:
                // Before API 23 storage permission is granted at install time, so the poster is
                // saved directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        PictureUtil.savePicture(this, posterBitmaps.get(currentPosition), "成功保存：打开微信，从相册选取！");
                    } else {
                        // Request code 101; the answer arrives in onRequestPermissionsResult,
                        // which does not save, so the user taps save again after granting.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                    }
                } else {
                    PictureUtil.savePicture(this, posterBitmaps.get(currentPosition), "成功保存：打开微信，从相册选取！");
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked; a grant needs no action here, and any other outcome
        // shows the same storage-permission toast on API 23 and later.
        if (permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "需要开启存储权限才能选择图片！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "需要开启存储权限才能选择图片！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
