/*
 * Holds the app-wide settings reply: ids and flags as text, three integer rates, rule-page paths,
 * home-screen entry lists, tasks, shops and preset reject reasons. Three nested types serve it,
 * RuleUrlBean for paths, CommonBean for each slider or help entry and AuditReasonBean for each
 * reason, while tasks and shops reuse TaskRewardData and UserFromData.UserInfo. Each setter stores
 * the object it receives, so the lists stay the very instances that were set.
 */
package com.telsalia.contacts.data;

import java.util.List;

/**
 * Reply of yz_base:index&ac=common, held by MyApplication. uid "0" = not logged in;
 * ruleUrl holds page paths under the site root; cashRate credit units per yuan.
 */
public class CommonData {
    /**
     * Compare as text: "0".equals(uid) marks the logged-out state, and a null uid matches neither
     * that nor a real id, so handle it apart.
     */
    private String uid;
    private String imToken;
    private String newUserFlag;
    /**
     * The int rates default to 0 when the reply omits them, so check for zero before dividing by
     * cashRate; e.g. with cashRate 100, 250 credit units convert to 2.5 yuan, and the division
     * must be done in floating point or 250/100 gives 2.
     */
    private int cashRate;
    /**
     * coinRate and diamondPer are plain ints like cashRate and also read 0 when absent.
     */
    private int coinRate;
    private int diamondPer;
    private RuleUrlBean ruleUrl;
    /**
     * slider and help share CommonBean and may be null or empty; check both before picking the
     * first entry.
     */
    private List<CommonBean> slider;
    private List<CommonBean> help;
    private List<TaskRewardData> task;
    /**
     * Shop entries reuse UserFromData.UserInfo, so a change to that type changes what this list
     * can hold.
     */
    private List<UserFromData.UserInfo> shop;
    private List<AuditReasonBean> auditReason;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public String getNewUserFlag() {
        return newUserFlag;
    }

    public void setNewUserFlag(String newUserFlag) {
        this.newUserFlag = newUserFlag;
    }

    public int getCashRate() {
        return cashRate;
    }

    public void setCashRate(int cashRate) {
        this.cashRate = cashRate;
    }

    public int getCoinRate() {
        return coinRate;
    }

    public void setCoinRate(int coinRate) {
        this.coinRate = coinRate;
    }

    public int getDiamondPer() {
        return diamondPer;
    }

    public void setDiamondPer(int diamondPer) {
        this.diamondPer = diamondPer;
    }

    public RuleUrlBean getRuleUrl() {
        return ruleUrl;
    }

    public void setRuleUrl(RuleUrlBean ruleUrl) {
        this.ruleUrl = ruleUrl;
    }

    public List<CommonBean> getSlider() {
        return slider;
    }

    public void setSlider(List<CommonBean> slider) {
        this.slider = slider;
    }

    public List<CommonBean> getHelp() {
        return help;
    }

    public void setHelp(List<CommonBean> help) {
        this.help = help;
    }

    public List<TaskRewardData> getTask() {
        return task;
    }

    public void setTask(List<TaskRewardData> task) {
        this.task = task;
    }

    public List<UserFromData.UserInfo> getShop() {
        return shop;
    }

    public void setShop(List<UserFromData.UserInfo> shop) {
        this.shop = shop;
    }

    public List<AuditReasonBean> getAuditReason() {
        return auditReason;
    }

    public void setAuditReason(List<AuditReasonBean> auditReason) {
        this.auditReason = auditReason;
    }

    /**
     * Paths of the rule pages.
     */
    public static class RuleUrlBean {
        /**
         * Each rule path is relative to the site root as said above, so join it to that root
         * before loading, watching for a doubled or missing slash at the joint.
         */
        private String rulePost;
        private String ruleOrder;
        private String ruleCredit;
        private String ruleReport;
        private String ruleJoin;
        private String ruleTrade;
        private String ruleXbao;
        private String ruleRegA;
        private String ruleRegB;

        public String getRulePost() {
            return rulePost;
        }

        public void setRulePost(String rulePost) {
            this.rulePost = rulePost;
        }

        public String getRuleOrder() {
            return ruleOrder;
        }

        public void setRuleOrder(String ruleOrder) {
            this.ruleOrder = ruleOrder;
        }

        public String getRuleCredit() {
            return ruleCredit;
        }

        public void setRuleCredit(String ruleCredit) {
            this.ruleCredit = ruleCredit;
        }

        public String getRuleReport() {
            return ruleReport;
        }

        public void setRuleReport(String ruleReport) {
            this.ruleReport = ruleReport;
        }

        public String getRuleJoin() {
            return ruleJoin;
        }

        public void setRuleJoin(String ruleJoin) {
            this.ruleJoin = ruleJoin;
        }

        public String getRuleTrade() {
            return ruleTrade;
        }

        public void setRuleTrade(String ruleTrade) {
            this.ruleTrade = ruleTrade;
        }

        public String getRuleXbao() {
            return ruleXbao;
        }

        public void setRuleXbao(String ruleXbao) {
            this.ruleXbao = ruleXbao;
        }

        public String getRuleRegA() {
            return ruleRegA;
        }

        public void setRuleRegA(String ruleRegA) {
            this.ruleRegA = ruleRegA;
        }

        public String getRuleRegB() {
            return ruleRegB;
        }

        public void setRuleRegB(String ruleRegB) {
            this.ruleRegB = ruleRegB;
        }
    }

    /**
     * A slider or help entry of the home screen.
     */
    public static class CommonBean {
        private String pic;
        private String title;
        /**
         * url is kept as text exactly as received; nothing here checks its form.
         */
        private String url;

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * A preset reason for rejecting a task.
     */
    public static class AuditReasonBean {
        private String reason;

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
