// Stand-in for NetEase NIM's TeamAllMuteModeEnum: whole-team mute setting.
package com.netease.nimlib.sdk.team.constant;

public enum TeamAllMuteModeEnum {
    Cancel, MuteNormal
}
