package com.telsalia.contacts.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens screens from places that only have a Context.
 */
public class Jump {

    private static final String BROWSER_ACTIVITY = "com.telsalia.contacts.activity.WebBrowserActivity";

    /**
     * Opens WebBrowserActivity (type "default"). A relative url is taken from the site root, as
     * HomeAdapterBanner does. extra is unused (null at every caller).
     */
    public static void browser(Context context, String title, String url, Object extra) {
        if (url == null) url = "";
        if (!url.startsWith("http")) url = "http://www.appsite.example/" + url;
        Intent intent = new Intent();
        intent.setClassName(context, BROWSER_ACTIVITY);
        intent.putExtra("type", "default");
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
