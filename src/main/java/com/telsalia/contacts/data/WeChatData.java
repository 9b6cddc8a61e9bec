/*
 * Plain holder of nine string fields, each with a getter and setter and no checks or conversion;
 * every value, the timestamp included, stays the text the reply carried, and any field the reply
 * leaves out stays null.
 */
package com.telsalia.contacts.data;

/**
 * A recharge order: yz_base:wechat ac=pre (WeChat pay request) and yz_base:alirecharge ac=pre
 * (return_code "success", result_code = the Alipay order string).
 */
public class WeChatData {
    /**
     * Null when the reply lacks it, so compare with the literal first, as "success".equals(...),
     * which cannot throw.
     */
    private String return_code;
    private String return_msg;
    private String result_code;
    /**
     * From here to sign the fields carry the names of the WeChat Pay app request parameters; they
     * are passed on as received and not checked here.
     */
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getReturn_code() {
        return return_code;
    }

    public void setReturn_code(String return_code) {
        this.return_code = return_code;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    public void setReturn_msg(String return_msg) {
        this.return_msg = return_msg;
    }

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

}
