package com.telsalia.contacts.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Device-id (OAID) lookup for the offer wall. No OAID SDK is served, so it answers "not
 * supported" with an empty id, once, on the main thread.
 */
public class MiitHelper {

    public interface AppIdsUpdater {
        void OnIdsAvailed(boolean supported, String oaid);
    }

    public MiitHelper() {
    }

    public void getDeviceIds(Context context, final AppIdsUpdater updater) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                updater.OnIdsAvailed(false, "");
            }
        });
    }
}
