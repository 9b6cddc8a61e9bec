// Stand-in for NetEase NIM's TeamMemberType: role of a team member.
package com.netease.nimlib.sdk.team.constant;

public enum TeamMemberType {
    Normal, Owner, Manager
}
