/*
 * Carries the invite-page reply and its count reply in one shape, so a given reply may leave some
 * fields null. Values are text, and lists are stored by reference.
 */
package com.telsalia.contacts.data;

import java.util.List;

/**
 * yz_user:index ac=share (invite page) and its m=count reply. uid "0" = not logged in.
 */
public class ShareData {
    /**
     * The "0" sentinel is text, so check "0".equals(uid) rather than parsing. That check also
     * stays false instead of failing when uid is null.
     */
    private String uid;
    private String rule;
    /**
     * lock reuses the user-info bean of UserFromData, so any change to that type also changes how
     * this list is filled.
     */
    private List<UserFromData.UserInfo> lock;
    private String rewardCount;
    private String userCount;
    private List<String> model;
    private String url;
    private String down;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public List<UserFromData.UserInfo> getLock() {
        return lock;
    }

    public void setLock(List<UserFromData.UserInfo> lock) {
        this.lock = lock;
    }

    public String getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(String rewardCount) {
        this.rewardCount = rewardCount;
    }

    public String getUserCount() {
        return userCount;
    }

    public void setUserCount(String userCount) {
        this.userCount = userCount;
    }

    public List<String> getModel() {
        return model;
    }

    public void setModel(List<String> model) {
        this.model = model;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDown() {
        return down;
    }

    public void setDown(String down) {
        this.down = down;
    }
}
