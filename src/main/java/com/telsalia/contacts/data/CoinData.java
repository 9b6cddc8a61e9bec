/*
 * Groups one coin's price figures and names with three lists of LogsData records: sale, buy and
 * logs. Prices, quantities and names are strings, and every field only stores and returns what
 * callers set. The three lists share the LogsData type, so each record has room for both buyid and
 * saleid plus a type string, and which of these are filled depends on the data it came from.
 */
package com.telsalia.contacts.data;

import java.util.List;

public class CoinData {
    private String uid;
    /**
     * currentPrice, highPrice and lowPrice are strings, so comparing them, for example to check
     * that lowPrice <= currentPrice <= highPrice, needs numeric parsing; a lexical compareTo would
     * rank "9" above "10".
     */
    private String currentPrice;
    private String highPrice;
    private String lowPrice;
    private String dayNum;
    private String ipoCoinNum;
    private String payCoinNum;
    private String ipoCoinName;
    private String payCoinName;
    /**
     * The lists are stored by reference and stay null until set, so an empty list must be told
     * apart from a missing one by a null check.
     */
    private List<LogsData> sale;
    private List<LogsData> buy;
    private List<LogsData> logs;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public void setHighPrice(String highPrice) {
        this.highPrice = highPrice;
    }

    public void setLowPrice(String lowPrice) {
        this.lowPrice = lowPrice;
    }

    public void setDayNum(String dayNum) {
        this.dayNum = dayNum;
    }

    public void setIpoCoinNum(String ipoCoinNum) {
        this.ipoCoinNum = ipoCoinNum;
    }

    public void setPayCoinNum(String payCoinNum) {
        this.payCoinNum = payCoinNum;
    }

    public void setIpoCoinName(String ipoCoinName) {
        this.ipoCoinName = ipoCoinName;
    }

    public void setPayCoinName(String payCoinName) {
        this.payCoinName = payCoinName;
    }

    /**
     * Stores the caller's list as is; later changes the caller makes to that list show up through
     * getSale, and the same holds for setBuy and setLogs.
     */
    public void setSale(List<LogsData> sale) {
        this.sale = sale;
    }

    public void setBuy(List<LogsData> buy) {
        this.buy = buy;
    }

    public void setLogs(List<LogsData> logs) {
        this.logs = logs;
    }

    public String getUid() {
        return uid;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public String getHighPrice() {
        return highPrice;
    }

    public String getLowPrice() {
        return lowPrice;
    }

    public String getDayNum() {
        return dayNum;
    }

    public String getIpoCoinNum() {
        return ipoCoinNum;
    }

    public String getPayCoinNum() {
        return payCoinNum;
    }

    public String getIpoCoinName() {
        return ipoCoinName;
    }

    public String getPayCoinName() {
        return payCoinName;
    }

    public List<LogsData> getSale() {
        return sale;
    }

    public List<LogsData> getBuy() {
        return buy;
    }

    public List<LogsData> getLogs() {
        return logs;
    }

    /**
     * One entry type for sale, buy and logs: numeric-looking values such as applynum, neednum,
     * price and vprice are strings, and only dateline is a long, which defaults to 0 when never
     * set.
     */
    public static class LogsData {
        private String tid;
        private String uid;
        private String username;
        /**
         * endtime is a string whereas dateline is a long, so comparing them needs a conversion
         * that this class does not provide.
         */
        private String endtime;
        private String applynum;
        private String neednum;
        private String price;
        private String vprice;
        private String buyid;
        private String saleid;
        private String type;
        private long dateline;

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

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getApplynum() {
            return applynum;
        }

        public void setApplynum(String applynum) {
            this.applynum = applynum;
        }

        public String getNeednum() {
            return neednum;
        }

        public void setNeednum(String neednum) {
            this.neednum = neednum;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getVprice() {
            return vprice;
        }

        public void setVprice(String vprice) {
            this.vprice = vprice;
        }

        public String getBuyid() {
            return buyid;
        }

        public void setBuyid(String buyid) {
            this.buyid = buyid;
        }

        public String getSaleid() {
            return saleid;
        }

        public void setSaleid(String saleid) {
            this.saleid = saleid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public long getDateline() {
            return dateline;
        }

        public void setDateline(long dateline) {
            this.dateline = dateline;
        }
    }
}
