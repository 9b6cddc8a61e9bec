// Stand-in for NetEase NIM's NIMClient: entry point of the small IM client in NimCore, which keeps
// its state on the stand-in server's /nim API. Call NIMClient.init(context) in Application.onCreate.
package com.netease.nimlib.sdk;

import android.content.Context;

public class NIMClient {
    public static void init(Context context) {
        NimCore.get().reset(context);
    }

    public static <T> T getService(Class<T> service) {
        return service.cast(NimCore.get());
    }

    public static StatusCode getStatus() {
        return NimCore.get().status;
    }
}
