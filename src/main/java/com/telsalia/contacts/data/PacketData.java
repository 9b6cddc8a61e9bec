/*
 * Holds one mutable record made of scalar values plus a list of nested ListBean entries, each
 * reachable only through a plain getter and setter pair. No method checks, converts or derives
 * anything: every setter stores its argument as given and every getter returns the stored value,
 * so the object carries no rules beyond its field types. Most amounts and counts are kept as
 * String, while packageMoney, packageNum and extract are int and ListBean.finish is long, so
 * callers must parse the String ones themselves. The fields are independent of each other, and no
 * order of calls is required.
 */
package com.telsalia.contacts.data;

import java.util.List;

public class PacketData {

    private String uid;
    private String allMoney;
    private String bonusMoney;
    private String bonusNum;
    private String surplusNum;
    /**
     * packageMoney, packageNum and extract are primitives, so an instance never given values
     * reports 0 for them while every String field reports null; a caller cannot tell an unset int
     * from a real zero.
     */
    private int packageMoney;
    private int packageNum;
    private int extract;
    private String chainMode;
    private String androidDownUrl;
    private String iosDownUrl;
    /**
     * alreadyJoin and isOpen are kept as String rather than boolean, so any check on them is a
     * text comparison; calling equals on the literal side avoids a NullPointerException while the
     * field is still null.
     */
    private String alreadyJoin;
    private String isOpen;
    private String payCoin;
    private String payCash;
    private String payCoinName;
    private String payCashName;
    private String payCoinNum;
    private String payCashNum;
    /**
     * Null until setList is called, so callers that iterate must check for null first.
     */
    private List<ListBean> list;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAllMoney() {
        return allMoney;
    }

    public void setAllMoney(String allMoney) {
        this.allMoney = allMoney;
    }

    public String getBonusMoney() {
        return bonusMoney;
    }

    public void setBonusMoney(String bonusMoney) {
        this.bonusMoney = bonusMoney;
    }

    public String getBonusNum() {
        return bonusNum;
    }

    public void setBonusNum(String bonusNum) {
        this.bonusNum = bonusNum;
    }

    public String getSurplusNum() {
        return surplusNum;
    }

    public void setSurplusNum(String surplusNum) {
        this.surplusNum = surplusNum;
    }

    public int getPackageMoney() {
        return packageMoney;
    }

    public void setPackageMoney(int packageMoney) {
        this.packageMoney = packageMoney;
    }

    public int getPackageNum() {
        return packageNum;
    }

    public void setPackageNum(int packageNum) {
        this.packageNum = packageNum;
    }

    public int getExtract() {
        return extract;
    }

    public void setExtract(int extract) {
        this.extract = extract;
    }

    public void setChainMode(String chainMode) {
        this.chainMode = chainMode;
    }

    public String getChainMode() {
        return chainMode;
    }

    public void setAndroidDownUrl(String androidDownUrl) {
        this.androidDownUrl = androidDownUrl;
    }

    public String getAndroidDownUrl() {
        return androidDownUrl;
    }

    public void setIosDownUrl(String iosDownUrl) {
        this.iosDownUrl = iosDownUrl;
    }

    public String getIosDownUrl() {
        return iosDownUrl;
    }

    public String getAlreadyJoin() {
        return alreadyJoin;
    }

    public void setAlreadyJoin(String alreadyJoin) {
        this.alreadyJoin = alreadyJoin;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public String getPayCoin() {
        return payCoin;
    }

    public void setPayCoin(String payCoin) {
        this.payCoin = payCoin;
    }

    public String getPayCash() {
        return payCash;
    }

    public void setPayCash(String payCash) {
        this.payCash = payCash;
    }

    public String getPayCoinName() {
        return payCoinName;
    }

    public void setPayCoinName(String payCoinName) {
        this.payCoinName = payCoinName;
    }

    public String getPayCashName() {
        return payCashName;
    }

    public void setPayCashName(String payCashName) {
        this.payCashName = payCashName;
    }

    public String getPayCoinNum() {
        return payCoinNum;
    }

    public void setPayCoinNum(String payCoinNum) {
        this.payCoinNum = payCoinNum;
    }

    public String getPayCashNum() {
        return payCashNum;
    }

    public void setPayCashNum(String payCashNum) {
        this.payCashNum = payCashNum;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Stores the caller's list reference itself rather than a copy, so later changes to that list
     * show through getList, and getList hands out that same object for others to change.
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One entry of the outer list; like the outer class it only stores values, and its uid field
     * is separate from the outer uid, with nothing keeping the two equal.
     */
    public static class ListBean {

        private String pid;
        private String uid;
        private String username;
        private String mode;
        private String taskId;
        private String taskTitle;
        private String money;
        private String num;
        private String dateline;
        /**
         * The only non-String field of the entry: a long that reads 0 until set, wide enough for
         * values beyond the int limit of 2147483647.
         */
        private long finish;

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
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

        public void setMode(String mode) {
            this.mode = mode;
        }

        public String getMode() {
            return mode;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public String getTaskId() {
            return taskId;
        }

        public void setTaskTitle(String taskTitle) {
            this.taskTitle = taskTitle;
        }

        public String getTaskTitle() {
            return taskTitle;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public long getFinish() {
            return finish;
        }

        public void setFinish(long finish) {
            this.finish = finish;
        }
    }
}
