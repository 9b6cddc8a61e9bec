// Stand-in for the xianwan offer wall: there is no game page to open, so jumpToAD only logs
// the request and the calling screen stays where it is.
package com.xianwan.sdklibrary.helper;

import android.util.Log;

public class XWADPage {
    public static void jumpToAD(XWADPageConfig config) {
        Log.i("XWADPage", "offer wall not available; user " + (config == null ? null : config.userId));
    }
}
