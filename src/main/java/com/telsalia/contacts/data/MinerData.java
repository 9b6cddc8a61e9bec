/*
 * Holds a snapshot of mining state: display names, counts, output figures, refresh settings and a
 * list of log entries, each a LogBean. Most values are strings passed through unchanged.
 * minerCount is a float and cycle and timer are ints, so when unset those read 0, while unset
 * strings and the log list read null.
 */
package com.telsalia.contacts.data;

import java.util.List;

public class MinerData {

    private String online;//挖矿在线人数
    private String buyLeast;//每次购入的最少数量
    private String coinName;//算力名称
    private String cashName;//现金名称
    private String uid;
    private String minerName;//挖矿器材名称
    private String incomeName;//挖矿收益名称
    private String outputCash;//生产人民币数量
    private String outputNum;//生产数量
    private String outputPlus;//每次增加多少
    /**
     * The only floating-point field; it defaults to 0 when unset, unlike the string fields, which
     * default to null.
     */
    private float minerCount;//拥有数量
    /**
     * Nothing in this class links this text to minerCount, so the two can disagree if only one is
     * updated.
     */
    private String minerFormat;//数量格式化
    private String outputCoin;//生产算力数量

    private int cycle;//刷新周期
    /**
     * A plain int with no unit defined here; like cycle, it reads 0 unless set.
     */
    private int timer;

    private String buyTips;//提示
    private String help;//帮助

    /**
     * Null until setLog is called, so callers iterating it must check for null rather than expect
     * an empty list.
     */
    private List<LogBean> log;//战报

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

    /**
     * incomeNum is declared below its accessors; Java allows a field anywhere in the class body,
     * so the placement has no effect.
     */
    public String getIncomeNum() {
        return incomeNum;
    }

    public void setIncomeNum(String incomeNum) {
        this.incomeNum = incomeNum;
    }

    private String incomeNum;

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

    public String getBuyLeast() {
        return buyLeast;
    }

    public void setBuyLeast(String buyLeast) {
        this.buyLeast = buyLeast;
    }

    /**
     * minerPrice is likewise declared after its accessors and is still an ordinary instance field.
     */
    public String getMinerPrice() {
        return minerPrice;
    }

    public void setMinerPrice(String minerPrice) {
        this.minerPrice = minerPrice;
    }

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

    /**
     * Because an int cannot hold null, 0 here means either never set or set to 0.
     */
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

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    /**
     * Returns the held list reference itself, so changes made through it alter this object's log.
     */
    public List<LogBean> getLog() {
        return log;
    }

    public void setLog(List<LogBean> log) {
        this.log = log;
    }

    /**
     * As a static nested class, an entry keeps no reference to an enclosing MinerData and can be
     * created on its own; all its fields are strings that read null until set.
     */
    public static class LogBean {
        private String lid;
        private String uid;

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

        /**
         * Declared after the first accessors; as in the outer class, declaration order does not
         * affect them.
         */
        private String username;
        private String robber;
        private String type;
        private String num;
        private String dateline;
        private String title;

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

        /**
         * Kept as text with no parsing, so its format is whatever the setter received.
         */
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
