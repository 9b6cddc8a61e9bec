// Stand-in for NetEase NIM's AttachStatusEnum: whether an attachment file is on this device.
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    def, transferring, transferred, fail
}
