package com.telsalia.contacts.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.telsalia.contacts.data.UserProfileData;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by every screen. No state of its own: the session is read through
 * MyApplication.
 */
public class Function {

    private static final String LOGIN_ACTIVITY = "com.telsalia.contacts.activity.UserLoginActivity";

    /**
     * "#rrggbb" or "#aarrggbb" colours the status bar; "FULLSCREEN" lets the screen draw under a
     * transparent bar.
     */
    public static void setStatusBarColor(Activity activity, String color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if ("FULLSCREEN".equals(color)) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            try {
                window.setStatusBarColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                // an unknown colour leaves the bar as it is
            }
        }
    }

    /**
     * The server said the login has expired: open the login screen. Named by class name so that
     * this helper does not depend on the account screens.
     */
    public static void login(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, LOGIN_ACTIVITY);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The local check failed before a request (no profile, or uid "0"): say so, then lead to the
     * login screen.
     */
    public static void loginVerify(Context context) {
        toast(context, "请先登录账号！");
        login(context);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String getMd5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Now, in Unix seconds.
     */
    public static long getTime() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Today's date key (yyyyMMdd) mixed into request tokens.
     */
    public static String getDayline() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    /**
     * Rounded corners of dp radius, keeping the view's background colour (white when it has
     * none or no plain colour).
     */
    public static void setViewCornerRadius(Context context, View view, int dp) {
        int color = Color.WHITE;
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) color = ((ColorDrawable) background).getColor();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dpToPx(context, dp));
        view.setBackground(drawable);
        view.setClipToOutline(true);
    }

    /**
     * After show(): the dialog window takes the whole screen width.
     */
    public static void dialogFullWidth(Context context, Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Formats a Unix-seconds string; "" when it is not a number.
     */
    public static String timeFormat(String pattern, String unixSeconds) {
        try {
            long seconds = Long.parseLong(unixSeconds.trim());
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
        } catch (Exception e) {
            return "";
        }
    }

    public static UserProfileData getUserProfile(Context context) {
        return ((MyApplication) context.getApplicationContext()).getUserProfile();
    }

    /**
     * The app's picture folder, created when missing.
     */
    public static File createMyPath() {
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "contacts");
        if (!path.exists()) path.mkdirs();
        return path;
    }

    public static boolean isNumeric(String s) {
        return s != null && !s.isEmpty() && s.matches("[0-9]+");
    }

    /**
     * s with the characters [start, end) replaced by '*'; s as it is when too short.
     */
    public static String getStarString(String s, int start, int end) {
        if (s == null || start < 0 || end > s.length() || start >= end) return s;
        StringBuilder sb = new StringBuilder(s.substring(0, start));
        for (int i = start; i < end; i++) sb.append('*');
        return sb.append(s.substring(end)).toString();
    }
}
