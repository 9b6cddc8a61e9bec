package com.telsalia.contacts.data;

/**
 * Reply of yz_sms:api (module=send|bind|password): code "1" = done, msg_zh the text to show.
 */
public class SmsVerifyData {
    private String code;
    private String msg_zh;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg_zh() {
        return msg_zh;
    }

    public void setMsg_zh(String msg_zh) {
        this.msg_zh = msg_zh;
    }
}
