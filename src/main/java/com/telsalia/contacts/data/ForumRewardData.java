/*
 * Holds one reward-list reply as plain text fields plus a list of row beans. No member converts or
 * checks a value, so callers parse numbers themselves.
 */
package com.telsalia.contacts.data;

import java.util.List;

/** yz_task:index ac=rewardList: the tips paid on a thread and the names of the two tip currencies. */
public class ForumRewardData {
    /**
     * rate is kept as text. A caller doing arithmetic must parse it and handle null when the key
     * is absent, since nothing here supplies a default.
     */
    private String rate;
    private String coinName;
    private String cashName;
    /**
     * Stays null until setList runs. getList hands back this same list object, so edits made
     * through it change this instance.
     */
    private List<ListBean> list;

    /**
     * One row of the list. reward is text too, so summing rows means parsing each value and
     * handling null or non-numeric text.
     */
    public static class ListBean {
        private String uid;
        private String reward;
        private String unionTaskId;
        private String unionTaskTitle;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getReward() {
            return reward;
        }

        public void setReward(String reward) {
            this.reward = reward;
        }

        public String getUnionTaskId() {
            return unionTaskId;
        }

        public void setUnionTaskId(String unionTaskId) {
            this.unionTaskId = unionTaskId;
        }

        public String getUnionTaskTitle() {
            return unionTaskTitle;
        }

        public void setUnionTaskTitle(String unionTaskTitle) {
            this.unionTaskTitle = unionTaskTitle;
        }
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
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

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }
}
