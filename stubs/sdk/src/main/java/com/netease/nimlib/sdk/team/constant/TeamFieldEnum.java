// Stand-in for NetEase NIM's TeamFieldEnum: team fields that can be updated.
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    Name, Introduce, Icon, VerifyType, AllMute
}
