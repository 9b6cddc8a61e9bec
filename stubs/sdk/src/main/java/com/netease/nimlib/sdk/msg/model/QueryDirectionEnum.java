// Stand-in for NetEase NIM's QueryDirectionEnum: history query direction.
package com.netease.nimlib.sdk.msg.model;

public enum QueryDirectionEnum {
    QUERY_OLD, QUERY_NEW
}
