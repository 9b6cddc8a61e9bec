// Stand-in for NetEase NIM's VerifyTypeEnum: how one joins a team.
package com.netease.nimlib.sdk.team.constant;

public enum VerifyTypeEnum {
    Free, Apply
}
