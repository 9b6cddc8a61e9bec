// Stand-in for the com.qq.e.o ad SDK's ToastUtil: a short toast.
package com.qq.e.o.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
