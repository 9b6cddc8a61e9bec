/*
 * Holds the values for one miner screen as plain getters and setters, with no validation or
 * conversion. Every scalar is a String except minerCount (float) and cycle and timer (int). log
 * holds LogBean entries, which MinerAdapter shows as rows. Every field has one getter and one
 * setter, and fields declared between accessors behave like the others.
 */
package com.telsalia.contacts.activity.miner;

import java.util.List;

public class MinerData {

    private String uid;
    private String minerName;
    /**
     * This is the only float field. Numbers such as incomeNum and outputNum stay strings, so any
     * arithmetic on them needs parsing first.
     */
    private float minerCount;
    private String minerFormat;
    private String incomeName;
    private String incomeNum;
    private String outputNum;
    private String outputCash;
    private String outputCoin;
    /**
     * This field has no initializer and stays null until setLog is called. MinerAdapter treats a
     * null list as empty.
     */
    private List<LogBean> log;
    private String online;
    private String cashName;
    private String coinName;
    private String addTips;
    private String buyLeast;
    private String buyTips;
    /**
     * cycle and timer default to 0 until they are set. No unit is stated here for either one.
     */
    private int cycle;
    private int timer;
    private String help;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public float getMinerCount() {
        return minerCount;
    }

    public void setMinerCount(float minerCount) {
        this.minerCount = minerCount;
    }

    public String getMinerFormat() {
        return minerFormat;
    }

    public void setMinerFormat(String minerFormat) {
        this.minerFormat = minerFormat;
    }

    public String getIncomeNum() {
        return incomeNum;
    }

    public void setIncomeNum(String incomeNum) {
        this.incomeNum = incomeNum;
    }

    public String getOutputNum() {
        return outputNum;
    }

    public void setOutputNum(String outputNum) {
        this.outputNum = outputNum;
    }

    public String getOutputCash() {
        return outputCash;
    }

    public void setOutputCash(String outputCash) {
        this.outputCash = outputCash;
    }

    public String getOutputCoin() {
        return outputCoin;
    }

    public void setOutputCoin(String outputCoin) {
        this.outputCoin = outputCoin;
    }

    public String getOutputPlus() {
        return outputPlus;
    }

    public void setOutputPlus(String outputPlus) {
        this.outputPlus = outputPlus;
    }

    /**
     * Java fields may be declared after the methods that use them. This one behaves like the
     * fields at the top.
     */
    private String outputPlus;

    public String getBuyLeast() {
        return buyLeast;
    }

    public void setBuyLeast(String buyLeast) {
        this.buyLeast = buyLeast;
    }

    public String getMinerPrice() {
        return minerPrice;
    }

    public void setMinerPrice(String minerPrice) {
        this.minerPrice = minerPrice;
    }

    /**
     * This field also follows its accessors. It is a String like the other price and count values.
     */
    private String minerPrice;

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

    public String getMinerName() {
        return minerName;
    }

    public void setMinerName(String minerName) {
        this.minerName = minerName;
    }

    public String getIncomeName() {
        return incomeName;
    }

    public void setIncomeName(String incomeName) {
        this.incomeName = incomeName;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public int getCycle() {
        return cycle;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public int getTimer() {
        return timer;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public String getBuyTips() {
        return buyTips;
    }

    public void setBuyTips(String buyTips) {
        this.buyTips = buyTips;
    }

    public String getAddTips() {
        return addTips;
    }

    public void setAddTips(String addTips) {
        this.addTips = addTips;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    /**
     * Returns the stored list itself, not a copy. Changes made through the result also change this
     * object.
     */
    public List<LogBean> getLog() {
        return log;
    }

    /**
     * Stores the reference as given, and a null value is allowed.
     */
    public void setLog(List<LogBean> log) {
        this.log = log;
    }

    /**
     * One log row. All eight fields are Strings, including num and dateline, so no parsing or date
     * handling happens here. MinerAdapter reads only title and dateline.
     */
    public static class LogBean {

        private String lid;
        private String uid;
        private String username;
        private String robber;
        private String type;
        private String num;
        private String dateline;
        private String title;

        public String getLid() {
            return lid;
        }

        public void setLid(String lid) {
            this.lid = lid;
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

        public String getRobber() {
            return robber;
        }

        public void setRobber(String robber) {
            this.robber = robber;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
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

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
