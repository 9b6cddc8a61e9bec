/*
 * Bean for two answers of the same shape: a list of ads, or a list of viewer rows that fills only
 * some DataBean fields, with code and msg alongside. Getters and setters match the JSON keys, and
 * every field is text, so any number in it must be parsed by whoever uses it.
 */
package com.telsalia.contacts.activity.browse;

import java.util.List;

/**
 * Paid-browse ads (yz_browse:index ac=list) and their viewers (ac=logs, with code and msg).
 * A DataBean also travels alone as JSON to BrowsePostActivity and BrowseViewActivity.
 */
public class BrowseData {
    /**
     * Null on answers that do not carry them, so checks must allow for a missing code.
     */
    private String code;
    private String msg;
    /**
     * Null rather than empty when the answer has no data key.
     */
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /** One ad (or one viewer row of ac=logs: uid, dateline, appid). */
    public static class DataBean {
        /**
         * Identifiers are strings as well, so compare them with equals, not ==.
         */
        private String aid;
        private String tid;
        private String uid;
        private String appid;
        private String title;
        private String text;
        private String url;
        private String pic;
        /**
         * price, num and already are strings, so comparing or adding them needs parsing first.
         */
        private String price;
        private String num;
        private String already;
        /**
         * Both times are strings here, unlike the long times in BankData and CreditData.
         */
        private String dateline;
        private String endtime;

        public String getAid() {
            return aid;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getAlready() {
            return already;
        }

        public void setAlready(String already) {
            this.already = already;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }
    }
}
