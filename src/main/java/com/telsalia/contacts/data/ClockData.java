/*
 * Models the two clock-in replies: an outer status with code and msg, a DataBean with the round's
 * figures and the member's entries, and LogBean for each entry. The same DataBean serves both
 * replies, so fields that one reply lacks stay null, or 0 for the two long times. Check getCode
 * first and only then read getData, which is null when a reply carried no data. Every amount,
 * count and flag is text, left for the caller to parse.
 */
package com.telsalia.contacts.data;

import java.util.List;

/**
 * Early-rise clock-in (yz_clock:index ac=data and ac=logs): code "success", else msg is shown.
 */
public class ClockData {
    /**
     * Compare with "success".equals(code) so a null code counts as failure instead of throwing.
     */
    private String code;
    private String msg;
    /**
     * Null until set; guard it before calling getData().getXxx().
     */
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** The round (ac=data) or my record (ac=logs); times in Unix seconds. */
    public static class DataBean {
        /**
         * The two longs default to 0 when absent; multiply by 1000 for java.util.Date or
         * System.currentTimeMillis, and note their difference is in seconds too, so todayEndTime -
         * todayStartTime of 3600 means one hour, or 3600000 ms.
         */
        private long todayStartTime;
        private long todayEndTime;
        /**
         * startTime and endTime are text, unlike the two long fields above; nothing here links the
         * two pairs, so parse these before comparing them with those.
         */
        private String startTime;
        private String endTime;
        private String moneyCount;
        private String userCount;
        /**
         * A list of avatar strings, kept by reference as given to the setter; it may be null, so
         * check it before use.
         */
        private List<String> avatar;
        private String alreadySuccess;
        private String alreadyFailure;
        /**
         * The member's own entry of the round, using the same LogBean as the history; null when it
         * was not set.
         */
        private LogBean myClock;
        private String clockMoney;
        private List<String> rule;
        private String coinName;
        private String cashName;
        private String investCount;
        private String incomeCount;
        private String clockCount;
        /**
         * Null until setClockLogs runs; an empty list and a null one both mean no entries to show,
         * but only null throws on size().
         */
        private List<LogBean> clockLogs;

        public long getTodayStartTime() {
            return todayStartTime;
        }

        public void setTodayStartTime(long todayStartTime) {
            this.todayStartTime = todayStartTime;
        }

        public long getTodayEndTime() {
            return todayEndTime;
        }

        public void setTodayEndTime(long todayEndTime) {
            this.todayEndTime = todayEndTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getMoneyCount() {
            return moneyCount;
        }

        public void setMoneyCount(String moneyCount) {
            this.moneyCount = moneyCount;
        }

        public String getUserCount() {
            return userCount;
        }

        public void setUserCount(String userCount) {
            this.userCount = userCount;
        }

        public List<String> getAvatar() {
            return avatar;
        }

        public void setAvatar(List<String> avatar) {
            this.avatar = avatar;
        }

        public String getAlreadySuccess() {
            return alreadySuccess;
        }

        public void setAlreadySuccess(String alreadySuccess) {
            this.alreadySuccess = alreadySuccess;
        }

        public String getAlreadyFailure() {
            return alreadyFailure;
        }

        public void setAlreadyFailure(String alreadyFailure) {
            this.alreadyFailure = alreadyFailure;
        }

        public LogBean getMyClock() {
            return myClock;
        }

        public void setMyClock(LogBean myClock) {
            this.myClock = myClock;
        }

        public String getClockMoney() {
            return clockMoney;
        }

        public void setClockMoney(String clockMoney) {
            this.clockMoney = clockMoney;
        }

        public List<String> getRule() {
            return rule;
        }

        public void setRule(List<String> rule) {
            this.rule = rule;
        }

        public String getCoinName() {
            return coinName;
        }

        public void setCoinName(String coinName) {
            this.coinName = coinName;
        }

        public String getCashName() {
            return cashName;
        }

        public void setCashName(String cashName) {
            this.cashName = cashName;
        }

        public String getInvestCount() {
            return investCount;
        }

        public void setInvestCount(String investCount) {
            this.investCount = investCount;
        }

        public String getIncomeCount() {
            return incomeCount;
        }

        public void setIncomeCount(String incomeCount) {
            this.incomeCount = incomeCount;
        }

        public String getClockCount() {
            return clockCount;
        }

        public void setClockCount(String clockCount) {
            this.clockCount = clockCount;
        }

        public List<LogBean> getClockLogs() {
            return clockLogs;
        }

        public void setClockLogs(List<LogBean> clockLogs) {
            this.clockLogs = clockLogs;
        }
    }

    /** One entry: status "0" paid, "1" signed, "2" signed and paid out, "3" failed. */
    public static class LogBean {
        private String id;
        private String uid;
        private String alreadyJoin;
        /**
         * countDown stays text; Long.parseLong throws NumberFormatException on null or non-digit
         * text, so guard it before use.
         */
        private String countDown;
        /**
         * Status is text; compare with "0" to "3" as listed above, e.g. "2".equals(status), since
         * any other value or null matches none of them.
         */
        private String status;
        private String display;
        /**
         * income, alreadyMoney and money are separate amounts as text; nothing here adds them up
         * or checks one against another.
         */
        private String income;
        private String alreadyMoney;
        /**
         * clocktime is text, not a long like the round's times above, so convert it before
         * comparing with todayStartTime or todayEndTime.
         */
        private String clocktime;
        private String money;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getAlreadyJoin() {
            return alreadyJoin;
        }

        public void setAlreadyJoin(String alreadyJoin) {
            this.alreadyJoin = alreadyJoin;
        }

        public String getCountDown() {
            return countDown;
        }

        public void setCountDown(String countDown) {
            this.countDown = countDown;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getDisplay() {
            return display;
        }

        public void setDisplay(String display) {
            this.display = display;
        }

        public String getIncome() {
            return income;
        }

        public void setIncome(String income) {
            this.income = income;
        }

        public String getAlreadyMoney() {
            return alreadyMoney;
        }

        public void setAlreadyMoney(String alreadyMoney) {
            this.alreadyMoney = alreadyMoney;
        }

        public String getClocktime() {
            return clocktime;
        }

        public void setClocktime(String clocktime) {
            this.clocktime = clocktime;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }
    }
}
