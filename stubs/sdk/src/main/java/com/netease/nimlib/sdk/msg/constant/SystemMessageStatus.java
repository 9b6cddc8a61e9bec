// Stand-in for NetEase NIM's SystemMessageStatus: state of a team application or invitation.
package com.netease.nimlib.sdk.msg.constant;

public enum SystemMessageStatus {
    init(0),
    passed(1),
    declined(2),
    ignored(3),
    expired(4);

    private final int value;

    SystemMessageStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
