/*
 * Bean for one page of credit or recharge log rows plus the uid of whoever asked, filled through
 * its getter and setter pairs.
 */
package com.telsalia.contacts.activity.credit;

import java.util.List;

/**
 * Credit and recharge logs (yz_bank:index ac=credit / ac=czLog, yz_user:trade ac=task).
 * uid "0" = not logged in.
 */
public class CreditData {
    /**
     * A string, so the not-logged-in check compares it with "0" by equals.
     */
    private String uid;
    /**
     * Null rather than empty when the answer has no log key.
     */
    private List<LogBean> log;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<LogBean> getLog() {
        return log;
    }

    public void setLog(List<LogBean> log) {
        this.log = log;
    }

    /** One row: status only on recharge rows ("1" waiting, "2" paid, "3" fixed by hand), other = recharge order id. */
    public static class LogBean {
        /**
         * Null on rows that are not recharges, so compare from the constant side, e.g.
         * "1".equals(status).
         */
        private String status;
        private String title;
        private String text;
        /**
         * Amount kept as text; nothing here converts it.
         */
        private String credit;
        private String coinName;
        /**
         * Numeric, and 0 when the row has none.
         */
        private long dateline;
        private String other;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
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

        public String getCredit() {
            return credit;
        }

        public void setCredit(String credit) {
            this.credit = credit;
        }

        public String getCoinName() {
            return coinName;
        }

        public void setCoinName(String coinName) {
            this.coinName = coinName;
        }

        public long getDateline() {
            return dateline;
        }

        public void setDateline(long dateline) {
            this.dateline = dateline;
        }

        public String getOther() {
            return other;
        }

        public void setOther(String other) {
            this.other = other;
        }
    }
}
