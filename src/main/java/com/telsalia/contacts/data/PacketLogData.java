/*
 * Models the open log of one red packet. Top-level fields describe the packet and the caller's
 * share, and log carries one LogBean per opener. All values stay as text, and the class adds no
 * behavior beyond getters and setters.
 */
package com.telsalia.contacts.data;

import java.util.List;

/**
 * Who opened a red packet (yz_clock:packet ac=logs); myIncome "0" = not opened by me.
 */
public class PacketLogData {
    private String uid;
    private String username;
    private String money;
    /**
     * The "0" rule is a text match, so compare with "0".equals(myIncome). A null here, left when
     * the key is absent, fits neither side of that rule.
     */
    private String myIncome;
    /**
     * surplusNum and robbedNum are counts kept as text, so parse them before comparing: "3" and
     * "2" give 3 and 2. A null or non-numeric value makes Integer.parseInt throw.
     */
    private String surplusNum;
    private String robbedNum;
    private String coinCashName;
    private String mode;
    /**
     * Null until set. getLog returns the stored list itself, so changes made through it show up in
     * this object.
     */
    private List<LogBean> log;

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

    public String getMyIncome() {
        return myIncome;
    }

    public void setMyIncome(String myIncome) {
        this.myIncome = myIncome;
    }

    public String getSurplusNum() {
        return surplusNum;
    }

    public void setSurplusNum(String surplusNum) {
        this.surplusNum = surplusNum;
    }

    public String getRobbedNum() {
        return robbedNum;
    }

    public void setRobbedNum(String robbedNum) {
        this.robbedNum = robbedNum;
    }

    public String getCoinCashName() {
        return coinCashName;
    }

    public void setCoinCashName(String coinCashName) {
        this.coinCashName = coinCashName;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public List<LogBean> getLog() {
        return log;
    }

    public void setLog(List<LogBean> log) {
        this.log = log;
    }

    /** One opener; lucky "1" = the largest share. */
    public static class LogBean {
        private String uid;
        private String username;
        private String income;
        private String opentime;
        /**
         * Like myIncome, this flag is text, so test it with "1".equals(lucky), which also returns
         * false rather than throwing on null.
         */
        private String lucky;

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

        public String getIncome() {
            return income;
        }

        public void setIncome(String income) {
            this.income = income;
        }

        public String getOpentime() {
            return opentime;
        }

        public void setOpentime(String opentime) {
            this.opentime = opentime;
        }

        public String getLucky() {
            return lucky;
        }

        public void setLucky(String lucky) {
            this.lucky = lucky;
        }
    }
}
