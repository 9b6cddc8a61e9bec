package com.telsalia.contacts.bean;

/**
 * Result of the plugin actions: code "success", else an error type for
 * ApiError.showMsg ("login", "money", ...) with msg as its text.
 */
public class MsgBean {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
