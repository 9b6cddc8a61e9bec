/*
 * Pairs two strings, messageval and messagestr, in a mutable holder with no validation; either may
 * be null until set, and neither is derived from the other.
 */
package com.telsalia.contacts.bean;

public class MessageBean {
    private String messageval;
    private String messagestr;

    public void setMessageval(String messageval) {
        this.messageval = messageval;
    }

    public void setMessagestr(String messagestr) {
        this.messagestr = messagestr;
    }

    public String getMessageval() {
        return messageval;
    }

    public String getMessagestr() {
        return messagestr;
    }
}
