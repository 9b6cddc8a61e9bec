// Stand-in for NetEase NIM's StatusCode: the login state of the IM client.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINING, LOGINED
}
