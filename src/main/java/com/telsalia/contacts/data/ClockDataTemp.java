/*
 * Aggregates clock-related values: string totals and names, primitive timing and amount fields, a
 * single LogBean and two lists of LogBean entries. It has no behavior beyond storing and returning
 * values, so consistency between fields, such as start and end times, is left entirely to whoever
 * fills it. The nested LogBean serves all three nested slots, so each instance carries the union
 * of their fields and leaves unused ones at null or zero.
 */
package com.telsalia.contacts.data;

import java.util.List;

public class ClockDataTemp {

    /**
     * Counts, amounts and names in this block are strings, so any arithmetic or comparison needs
     * parsing first and fails on null or non-numeric text.
     */
    private String rule;
    private String coinPay;
    private String coinCash;
    private String coinName;
    private String cashName;
    private String coinNum;
    private String cashNum;
    /**
     * startTime and endTime are strings, while todayStartTime and todayEndTime below are longs;
     * the two pairs are stored separately, and nothing here keeps them in step.
     */
    private String startTime;
    private String endTime;
    private String continuity;
    private LogBean clock;
    private String clockCount;
    private String incomeCount;
    private String investCount;
    private String alreadyBonusCount;
    private String alreadySuccess;
    private String alreadyFailure;
    private String moneyCount;
    /**
     * The capitalised field name does not change the bean property: getClockAction and
     * setClockAction expose it as clockAction, which is the name bean-style tools see.
     */
    private String ClockAction;
    private String pluginName;
    private String uid;
    private String userCount;
    /**
     * Primitive fields start at 0 and cannot hold null, so a 0 here cannot be told apart from a
     * value that was never set; code that needs to detect a missing value must track it elsewhere.
     */
    private int clockMoney;
    /**
     * The long time fields hold whatever numeric unit the caller supplies and none are converted
     * here, so combining them with the int countDownTime needs care with units and with narrowing
     * a long to an int.
     */
    private long clockTime;
    private long countDown;
    private int countDownTime;
    private long time;
    private long alreadyClock;
    private long todayStartTime;
    private long todayEndTime;
    /**
     * avatar and log hold caller-supplied lists by reference; they stay null until set, so an
     * absent list must be told apart from an empty one by a null check.
     */
    private List<LogBean> avatar;
    private List<LogBean> log;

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

    public long getAlreadyClock() {
        return alreadyClock;
    }

    public void setAlreadyClock(long alreadyClock) {
        this.alreadyClock = alreadyClock;
    }

    public long getClockTime() {
        return clockTime;
    }

    public void setClockTime(long clockTime) {
        this.clockTime = clockTime;
    }

    public long getCountDown() {
        return countDown;
    }

    public void setCountDown(long countDown) {
        this.countDown = countDown;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCountDownTime() {
        return countDownTime;
    }

    public void setCountDownTime(int countDownTime) {
        this.countDownTime = countDownTime;
    }

    public int getClockMoney() {
        return clockMoney;
    }

    public void setClockMoney(int clockMoney) {
        this.clockMoney = clockMoney;
    }

    public String getUserCount() {
        return userCount;
    }

    public void setUserCount(String userCount) {
        this.userCount = userCount;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getClockAction() {
        return ClockAction;
    }

    public void setClockAction(String ClockAction) {
        this.ClockAction = ClockAction;
    }

    public String getMoneyCount() {
        return moneyCount;
    }

    public void setMoneyCount(String moneyCount) {
        this.moneyCount = moneyCount;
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

    public String getAlreadyBonusCount() {
        return alreadyBonusCount;
    }

    public void setAlreadyBonusCount(String alreadyBonusCount) {
        this.alreadyBonusCount = alreadyBonusCount;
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

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getCoinPay() {
        return coinPay;
    }

    public void setCoinPay(String coinPay) {
        this.coinPay = coinPay;
    }

    public String getCoinCash() {
        return coinCash;
    }

    public void setCoinCash(String coinCash) {
        this.coinCash = coinCash;
    }

    public String getCoinName() {
        return coinName;
    }

    public void setCashName(String cashName) {
        this.cashName = cashName;
    }

    public String getCashName() {
        return cashName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public String getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(String coinNum) {
        this.coinNum = coinNum;
    }

    public String getClockCount() {
        return clockCount;
    }

    public void setClockCount(String clockCount) {
        this.clockCount = clockCount;
    }

    public String getCashNum() {
        return cashNum;
    }

    public void setCashNum(String cashNum) {
        this.cashNum = cashNum;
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

    public String getContinuity() {
        return continuity;
    }

    public void setContinuity(String continuity) {
        this.continuity = continuity;
    }

    /**
     * Returns the single LogBean, not a list; it is null until setClock is called.
     */
    public LogBean getClock() {
        return clock;
    }

    public void setClock(LogBean clock) {
        this.clock = clock;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it changes this
     * object's state.
     */
    public List<LogBean> getAvatar() {
        return avatar;
    }

    public void setAvatar(List<LogBean> avatar) {
        this.avatar = avatar;
    }

    public List<LogBean> getLog() {
        return log;
    }

    public void setLog(List<LogBean> log) {
        this.log = log;
    }

    /**
     * One record type shared by clock, avatar and log: display, count and dateline sit apart from
     * the group of id, uid, clocktime, username, income, money, status and signtime, and any field
     * the source does not supply stays null or 0.
     */
    public static class LogBean {
        private String display;
        private String count;
        private long dateline;

        private String id;
        private String uid;
        /**
         * clocktime, signtime and dateline are longs that default to 0, which also serves as their
         * unset value.
         */
        private long clocktime;
        private String username;
        /**
         * income and money are strings, unlike the int clockMoney on the outer class, so summing
         * them across log entries needs each entry to be parsed.
         */
        private String income;
        private String money;
        /**
         * status is an int, so an unset status reads as 0; its codes are not defined in this
         * class.
         */
        private int status;
        private long signtime;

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

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getClocktime() {
            return clocktime;
        }

        public void setClocktime(long clocktime) {
            this.clocktime = clocktime;
        }

        public long getSigntime() {
            return signtime;
        }

        public void setSigntime(long signtime) {
            this.signtime = signtime;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getDisplay() {
            return display;
        }

        public void setDisplay(String display) {
            this.display = display;
        }

        public long getDateline() {
            return dateline;
        }

        public void setDateline(long dateline) {
            this.dateline = dateline;
        }
    }

}
