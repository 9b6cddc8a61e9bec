/*
 * Holds one message or blacklist row as four text fields filled through its setters; no field is
 * parsed, and each is null until set.
 */
package com.telsalia.contacts.bean;

/**
 * One private-message row (Discuz module=mypm) or blacklist row: isnew "1" = unread.
 */
public class MsgListBean {
    /**
     * Test this as text, e.g. "1".equals(isnew), which also gives false while it is still null.
     */
    private String isnew;
    private String touid;
    private String message;
    private String vdateline;

    public String getIsnew() {
        return isnew;
    }

    public void setIsnew(String isnew) {
        this.isnew = isnew;
    }

    public String getTouid() {
        return touid;
    }

    public void setTouid(String touid) {
        this.touid = touid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getVdateline() {
        return vdateline;
    }

    public void setVdateline(String vdateline) {
        this.vdateline = vdateline;
    }
}
