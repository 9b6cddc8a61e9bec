// Stand-in for NetEase NIM's TeamMessageNotifyTypeEnum: team message alert setting.
package com.netease.nimlib.sdk.team.constant;

public enum TeamMessageNotifyTypeEnum {
    All, Manager, Mute
}
