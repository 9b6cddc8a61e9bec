/*
 * Holds the refresh-management reply: one scalar text field, a list of plan strings, and one
 * RefreshBean per refresh entry. Every value is text, and getters return the stored objects
 * unchanged.
 */
package com.telsalia.contacts.data;

import java.util.List;

/**
 * yz_task:manage&ac=refresh&m=get 的返回：剩余刷新次数、购买方案、刷新计划列表
 */
public class TaskRefreshData {
    /**
     * Text, not a number, so parse it before any arithmetic and handle null when the key is
     * absent.
     */
    private String account;
    /**
     * Each entry is kept as a raw string, and this class neither splits nor parses them.
     */
    private List<String> plan;
    private List<RefreshBean> refresh;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public List<String> getPlan() {
        return plan;
    }

    public void setPlan(List<String> plan) {
        this.plan = plan;
    }

    public List<RefreshBean> getRefresh() {
        return refresh;
    }

    public void setRefresh(List<RefreshBean> refresh) {
        this.refresh = refresh;
    }

    /**
     * One refresh row for a task, keyed by tid. Its time, count and flag fields are all strings,
     * so a caller comparing or scheduling must parse them first.
     */
    public static class RefreshBean {
        private String tid;
        private String taskName;
        private String icon;
        private String status;
        private String num;
        private String browse;
        private String refreshCount;
        /**
         * startTime, endTime and intervalTime arrive as text with no unit recorded here. Parse
         * them the same way before comparing, since as strings "900" orders after "1000".
         */
        private String startTime;
        private String endTime;
        private String intervalTime;
        /**
         * isRepeat is a flag kept as text. Test it with equals on the exact server value, because
         * Boolean.parseBoolean returns true only for the text "true".
         */
        private String isRepeat;

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getTaskName() {
            return taskName;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getBrowse() {
            return browse;
        }

        public void setBrowse(String browse) {
            this.browse = browse;
        }

        public String getRefreshCount() {
            return refreshCount;
        }

        public void setRefreshCount(String refreshCount) {
            this.refreshCount = refreshCount;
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

        public String getIntervalTime() {
            return intervalTime;
        }

        public void setIntervalTime(String intervalTime) {
            this.intervalTime = intervalTime;
        }

        public String getIsRepeat() {
            return isRepeat;
        }

        public void setIsRepeat(String isRepeat) {
            this.isRepeat = isRepeat;
        }
    }
}
