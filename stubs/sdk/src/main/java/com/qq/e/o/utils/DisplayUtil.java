// Stand-in for the com.qq.e.o ad SDK's DisplayUtil: dp to pixels.
package com.qq.e.o.utils;

import android.content.Context;

public class DisplayUtil {
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
