// Stand-in for NetEase NIM's Team: a team as the server holds it; isMyTeam = I am a member.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;

public interface Team {
    String getId();

    String getName();

    String getIcon();

    String getIntroduce();

    String getCreator();

    long getCreateTime();

    int getMemberCount();

    int getMemberLimit();

    VerifyTypeEnum getVerifyType();

    boolean isAllMute();

    boolean isMyTeam();
}
