/*
 * Holds one banned-account row as five text fields with plain getters and setters; nothing is
 * parsed or checked, so each field stays null until set, and DarkRoomData's crimelist carries
 * these rows.
 */
package com.telsalia.contacts.bean;

/**
 * One row of the dark room list (forummisc action=showdarkroom, Variables.crimelist).
 */
public class CrimeBean {
    private String cid;
    private String username;
    private String action;
    /**
     * groupexpiry is kept as text exactly as received; compare or format it only after converting
     * it yourself.
     */
    private String groupexpiry;
    private String reason;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getGroupexpiry() {
        return groupexpiry;
    }

    public void setGroupexpiry(String groupexpiry) {
        this.groupexpiry = groupexpiry;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
