/*
 * Holds a mutable set of values: a Boolean code, several String fields, a FlagBean and a nested
 * RewardBean, each with a plain getter and setter and no checks or conversions. The field
 * declarations are split around the flag and reward accessors, but Java gives that layout no
 * meaning, so the split changes nothing.
 */
package com.telsalia.contacts.data;

import com.telsalia.contacts.bean.FlagBean;

public class UserFlagData {

    /**
     * Declared as the Boolean wrapper, not boolean, so it reads null until setCode is called;
     * writing if (data.getCode()) on an unset object unboxes null and throws NullPointerException.
     */
    private Boolean code;
    private String downUrl;
    private String master;
    private FlagBean flag;
    private RewardBean reward;

    public FlagBean getFlag() {
        return flag;
    }

    public void setFlag(FlagBean flag) {
        this.flag = flag;
    }

    public RewardBean getReward() {
        return reward;
    }

    public void setReward(RewardBean reward) {
        this.reward = reward;
    }

    private String weChat;
    /**
     * The count fields are String, so arithmetic needs parsing first; a null or non-numeric value
     * would make Integer.parseInt throw.
     */
    private String taskCount;
    private String browseCount;
    private String extractCount;
    private String masterCount;
    private String powerCount;

    public String getWeChat() {
        return weChat;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }

    public String getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(String taskCount) {
        this.taskCount = taskCount;
    }

    public String getBrowseCount() {
        return browseCount;
    }

    public void setBrowseCount(String browseCount) {
        this.browseCount = browseCount;
    }

    public String getExtractCount() {
        return extractCount;
    }

    public void setExtractCount(String extractCount) {
        this.extractCount = extractCount;
    }

    public String getMasterCount() {
        return masterCount;
    }

    public void setMasterCount(String masterCount) {
        this.masterCount = masterCount;
    }

    public String getPowerCount() {
        return powerCount;
    }

    public void setPowerCount(String powerCount) {
        this.powerCount = powerCount;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getMaster() {
        return master;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    public Boolean getCode() {
        return code;
    }

    public void setCode(Boolean code) {
        this.code = code;
    }

    /**
     * Five of its six String fields share a stem with an outer count field, such as browse and
     * browseCount, but no code relates them, and share has no counterpart at all.
     */
    public static class RewardBean {

        private String browse;
        private String share;
        private String task;
        private String extract;
        /**
         * This master is distinct from the outer class's master field of the same name and type;
         * setting one leaves the other untouched.
         */
        private String master;
        private String power;

        public String getShare() {
            return share;
        }

        public void setShare(String share) {
            this.share = share;
        }

        public String getBrowse() {
            return browse;
        }

        public void setBrowse(String browse) {
            this.browse = browse;
        }

        public String getTask() {
            return task;
        }

        public void setTask(String task) {
            this.task = task;
        }

        public String getExtract() {
            return extract;
        }

        public void setExtract(String extract) {
            this.extract = extract;
        }

        public String getMaster() {
            return master;
        }

        public void setMaster(String master) {
            this.master = master;
        }

        public String getPower() {
            return power;
        }

        public void setPower(String power) {
            this.power = power;
        }
    }
}
