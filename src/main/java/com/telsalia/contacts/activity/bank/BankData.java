/*
 * Plain bean holding one page of withdrawal orders plus a count. Its getter and setter pairs are
 * named after the JSON keys, so a mapper that works through accessors can fill it and write it
 * out.
 */
package com.telsalia.contacts.activity.bank;

import java.util.List;

/**
 * Withdrawal orders (yz_bank:index ac=order, mode=mine|admin). count titles the admin hall;
 * an OrderBean also travels alone as JSON in the extra "orderJson".
 */
public class BankData {
    /**
     * Kept as text exactly as sent; nothing here converts it to a number.
     */
    private String count;
    /**
     * Null rather than empty when the answer has no order key, so test it before its size.
     */
    private List<OrderBean> order;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<OrderBean> getOrder() {
        return order;
    }

    public void setOrder(List<OrderBean> order) {
        this.order = order;
    }

    /** One withdrawal: status "5" submitted, "4" approved, "2" paid, "3" not received, "1" confirmed, "0" done (reason "forbidden" = rejected). */
    public static class OrderBean {
        private String oid;
        private String uid;
        private String username;
        /**
         * Amount kept as text, so no rounding happens in this class.
         */
        private String money;
        private String platform;
        private String platformNumber;
        /**
         * Both times are numbers and stay 0 when the key is missing.
         */
        private long txtime;
        private long tempTime;
        /**
         * A string, so the codes above must be compared with equals against their quoted forms.
         */
        private String status;
        private String reason;

        public String getOid() {
            return oid;
        }

        public void setOid(String oid) {
            this.oid = oid;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getPlatformNumber() {
            return platformNumber;
        }

        public void setPlatformNumber(String platformNumber) {
            this.platformNumber = platformNumber;
        }

        public long getTxtime() {
            return txtime;
        }

        public void setTxtime(long txtime) {
            this.txtime = txtime;
        }

        public long getTempTime() {
            return tempTime;
        }

        public void setTempTime(long tempTime) {
            this.tempTime = tempTime;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
