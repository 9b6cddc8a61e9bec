// Stand-in for the Mob (ShareSDK) DeviceHelper: getApplication() returns the running Application.
package com.mob.tools.utils;

import android.content.Context;

public class DeviceHelper {
    public static Context getApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
