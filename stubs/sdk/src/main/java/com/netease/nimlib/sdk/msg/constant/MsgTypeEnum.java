// Stand-in for NetEase NIM's MsgTypeEnum: kind of message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text, image, audio, notification
}
