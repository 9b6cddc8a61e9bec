/*
 * Models every task-shaped reply with one flat bean: a task, a log row or a list row fills
 * whichever keys it carries and leaves the rest null. Numbers, flags and Unix-second times all
 * arrive as strings, while allowSubmit and StepBean.edit are Boolean objects. Steps and comments
 * nest as lists, and the comment list reuses TaskExtendData.DataBean. fastjson's JSONField
 * annotation keeps each step's two local image Uris out of both serializing and parsing.
 */
package com.telsalia.contacts.data;

import android.net.Uri;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * One task, task-log row or list row (flat). status "0".."8"; times are Unix seconds as
 * text; browse/packet/feedid "0" = none; allowSubmit true = the user has an open log.
 */
public class TaskRewardData {
    /**
     * tid and lid are kept side by side. A reply that lacks one of those keys leaves it null, so
     * check which one is set before using either as a request parameter.
     */
    private String tid;
    private String lid;
    private String uid;
    private String fuid;
    private String username;
    private String title;
    private String text;
    private String type;
    private String taskTypeNumber;
    private String classId;
    private String className;
    private String classIcon;
    /**
     * num, pass, failed and view are kept as text. Parse each before arithmetic, for example "10"
     * and "4" give 10 - 4 = 6, and guard against null, which Integer.parseInt rejects.
     */
    private String num;
    private String pass;
    private String failed;
    private String view;
    /**
     * Decimal text in reward, money, deposit and the fields near them should be parsed with
     * BigDecimal rather than double to stay exact. For example, new BigDecimal("0.10") keeps 0.10,
     * while 0.1 as a double is not exact.
     */
    private String reward;
    private String rewardForUser;
    private String rewardLimit;
    private String rewardPower;
    private String money;
    private String deposit;
    private String service;
    private String viper;
    private String sviper;
    /**
     * status holds one of the nine texts "0" to "8". Match it with equals, or parse it to an int
     * for range checks, where a null status makes Integer.parseInt throw.
     */
    private String status;
    private String auditCount;
    private String ingCount;
    private String auditLimit;
    private String submitLimit;
    /**
     * The time fields hold Unix seconds as text. Multiply the parsed long by 1000 before comparing
     * with System.currentTimeMillis or building a java.util.Date; for example, "90" becomes 90000
     * ms.
     */
    private String auditTime;
    private String submitTime;
    private String dateline;
    private String topTime;
    /**
     * isRepeat, isRefresh and the flags near them are text. Boolean.parseBoolean would report true
     * only for "true", so match the exact server value instead.
     */
    private String isRepeat;
    private String repeatClass;
    private String isRefresh;
    /**
     * browse, packet and feedid use "0" for none, so test with "0".equals before treating a value
     * as an id. A null here means the key was absent.
     */
    private String browse;
    private String packet;
    private String feedid;
    private String report;
    private String reason;
    private String reasonPicture;
    private String collect;
    /**
     * A Boolean object, not boolean, so it is null when the reply lacks the key. Unboxing null in
     * an if throws NullPointerException, so Boolean.TRUE.equals(allowSubmit) is the null-tolerant
     * test.
     */
    private Boolean allowSubmit;
    /**
     * Both lists stay null until set, and the getters return the stored lists themselves, so
     * adding a step through getStep changes this object.
     */
    private List<StepBean> step;
    /**
     * Shares TaskExtendData.DataBean, so the same commentValue scale applies to these comments.
     */
    private List<TaskExtendData.DataBean> comment;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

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

    public String getFuid() {
        return fuid;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTaskTypeNumber() {
        return taskTypeNumber;
    }

    public void setTaskTypeNumber(String taskTypeNumber) {
        this.taskTypeNumber = taskTypeNumber;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassIcon() {
        return classIcon;
    }

    public void setClassIcon(String classIcon) {
        this.classIcon = classIcon;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getFailed() {
        return failed;
    }

    public void setFailed(String failed) {
        this.failed = failed;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getRewardForUser() {
        return rewardForUser;
    }

    public void setRewardForUser(String rewardForUser) {
        this.rewardForUser = rewardForUser;
    }

    public String getRewardLimit() {
        return rewardLimit;
    }

    public void setRewardLimit(String rewardLimit) {
        this.rewardLimit = rewardLimit;
    }

    public String getRewardPower() {
        return rewardPower;
    }

    public void setRewardPower(String rewardPower) {
        this.rewardPower = rewardPower;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getViper() {
        return viper;
    }

    public void setViper(String viper) {
        this.viper = viper;
    }

    public String getSviper() {
        return sviper;
    }

    public void setSviper(String sviper) {
        this.sviper = sviper;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAuditCount() {
        return auditCount;
    }

    public void setAuditCount(String auditCount) {
        this.auditCount = auditCount;
    }

    public String getIngCount() {
        return ingCount;
    }

    public void setIngCount(String ingCount) {
        this.ingCount = ingCount;
    }

    public String getAuditLimit() {
        return auditLimit;
    }

    public void setAuditLimit(String auditLimit) {
        this.auditLimit = auditLimit;
    }

    public String getSubmitLimit() {
        return submitLimit;
    }

    public void setSubmitLimit(String submitLimit) {
        this.submitLimit = submitLimit;
    }

    public String getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(String auditTime) {
        this.auditTime = auditTime;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getTopTime() {
        return topTime;
    }

    public void setTopTime(String topTime) {
        this.topTime = topTime;
    }

    public String getIsRepeat() {
        return isRepeat;
    }

    public void setIsRepeat(String isRepeat) {
        this.isRepeat = isRepeat;
    }

    public String getRepeatClass() {
        return repeatClass;
    }

    public void setRepeatClass(String repeatClass) {
        this.repeatClass = repeatClass;
    }

    public String getIsRefresh() {
        return isRefresh;
    }

    public void setIsRefresh(String isRefresh) {
        this.isRefresh = isRefresh;
    }

    public String getBrowse() {
        return browse;
    }

    public void setBrowse(String browse) {
        this.browse = browse;
    }

    public String getPacket() {
        return packet;
    }

    public void setPacket(String packet) {
        this.packet = packet;
    }

    public String getFeedid() {
        return feedid;
    }

    public void setFeedid(String feedid) {
        this.feedid = feedid;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReasonPicture() {
        return reasonPicture;
    }

    public void setReasonPicture(String reasonPicture) {
        this.reasonPicture = reasonPicture;
    }

    public String getCollect() {
        return collect;
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

    public Boolean getAllowSubmit() {
        return allowSubmit;
    }

    public void setAllowSubmit(Boolean allowSubmit) {
        this.allowSubmit = allowSubmit;
    }

    public List<StepBean> getStep() {
        return step;
    }

    public void setStep(List<StepBean> step) {
        this.step = step;
    }

    public List<TaskExtendData.DataBean> getComment() {
        return comment;
    }

    public void setComment(List<TaskExtendData.DataBean> comment) {
        this.comment = comment;
    }

    /**
     * A step of a task. The Uris are local picks, kept out of JSON (fastjson cannot rebuild a Uri).
     */
    public static class StepBean {
        /**
         * step is text. If it is used to order steps, parse it first, since as strings "10" sorts
         * before "2".
         */
        private String step;
        private String stepType;
        private String stepName;
        private String title;
        private String url;
        private String data;
        private String pic;
        private String collectPic;
        private String collectInfo;
        /**
         * With both serialize and deserialize off, JSON.toJSONString omits this field and
         * JSON.parseObject leaves it null. A step that goes through JSON therefore loses its
         * picked image and needs it set again afterwards.
         */
        @JSONField(serialize = false, deserialize = false)
        private Uri imageUri;
        /**
         * Same rule as imageUri: this picked image never travels through JSON, so it lives only on
         * the in-memory step.
         */
        @JSONField(serialize = false, deserialize = false)
        private Uri collectImageUri;
        /**
         * A Boolean object, so it is null when unset; read it with Boolean.TRUE.equals(edit) to
         * avoid an unboxing NullPointerException. Unlike the Uris, it is part of the JSON.
         */
        private Boolean edit;

        public String getStep() {
            return step;
        }

        public void setStep(String step) {
            this.step = step;
        }

        public String getStepType() {
            return stepType;
        }

        public void setStepType(String stepType) {
            this.stepType = stepType;
        }

        public String getStepName() {
            return stepName;
        }

        public void setStepName(String stepName) {
            this.stepName = stepName;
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

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getCollectPic() {
            return collectPic;
        }

        public void setCollectPic(String collectPic) {
            this.collectPic = collectPic;
        }

        public String getCollectInfo() {
            return collectInfo;
        }

        public void setCollectInfo(String collectInfo) {
            this.collectInfo = collectInfo;
        }

        public Uri getImageUri() {
            return imageUri;
        }

        public void setImageUri(Uri imageUri) {
            this.imageUri = imageUri;
        }

        public Uri getCollectImageUri() {
            return collectImageUri;
        }

        public void setCollectImageUri(Uri collectImageUri) {
            this.collectImageUri = collectImageUri;
        }

        public Boolean getEdit() {
            return edit;
        }

        public void setEdit(Boolean edit) {
            this.edit = edit;
        }
    }
}
