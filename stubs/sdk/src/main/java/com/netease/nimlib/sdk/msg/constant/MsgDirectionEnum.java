// Stand-in for NetEase NIM's MsgDirectionEnum: Out = sent by the logged-in account, In = received.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out, In
}
