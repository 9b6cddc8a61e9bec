/*
 * Turns numeric error codes and typed error messages into user-facing toasts. showMsg can also
 * open the login flow or the assets screen first.
 */
package com.telsalia.contacts.base;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telsalia.contacts.activity.AssetsActivity;

public class ApiError {

    public static final int NET_ERROR = -1;
    public static final int JSON_ERROR = -2;
    public static final int OTHER_ERROR = -3;

    /**
     * Every code ends in exactly one toast and a debug log line. HTTP 404, 502 and 503 share a
     * busy message. Any other code, including OTHER_ERROR, gets the generic text with the code
     * added, e.g. -3 gives "未知错误（-3）".
     */
    public static void showError(Context context, int code) {
        String message;
        switch (code) {
            case NET_ERROR:
                message = "网络请求失败！";
                Function.toast(context, message);
                break;
            case JSON_ERROR:
                message = "数据解析错误！";
                Function.toast(context, message);
                break;
            default:
                switch (code) {
                    case 502:
                    case 503:
                    case 404:
                        message = "服务器繁忙，请稍后再试！";
                        break;

                    default:
                        message = "未知错误（" + code + "）";
                        break;
                }
                Function.toast(context, message);
                break;
        }
        Log.d("tag", "showError: code=" + code);
    }

    /**
     * A null errType throws NullPointerException, because a Java switch on a String cannot take
     * null. For "money" the message is toasted as given, with no fallback text.
     */
    public static void showMsg(Context context, String errType, String message) {
        switch (errType) {
            case "login":
                Function.login(context);
                if (message == null || message.isEmpty())
                    message = "请先登录账号！";
                break;
            case "money":
                Intent intent = new Intent(context, AssetsActivity.class);
                context.startActivity(intent);
                break;
            default:
                if (message == null || message.isEmpty())
                    message = "未知错误（" + errType + "）";
                break;
        }
        Function.toast(context, message);
    }
}
