/*
 * Holds four independent string values with plain getters and setters and no logic or defaults.
 */
package com.telsalia.contacts.bean;

public class NoticeBean {
    /**
     * Each value is stored as given; an unset field is null, so callers testing for a nonzero or
     * non-empty value must check for null first.
     */
    private String newpush;
    private String newpm;
    private String newprompt;
    private String newmypost;

    public void setNewpush(String newpush) {
        this.newpush = newpush;
    }

    public void setNewpm(String newpm) {
        this.newpm = newpm;
    }

    public void setNewprompt(String newprompt) {
        this.newprompt = newprompt;
    }

    public void setNewmypost(String newmypost) {
        this.newmypost = newmypost;
    }

    public String getNewpush() {
        return newpush;
    }

    public String getNewpm() {
        return newpm;
    }

    public String getNewprompt() {
        return newprompt;
    }

    public String getNewmypost() {
        return newmypost;
    }
}
