/*
 * Describes one report row: ids linking it to a task, a log and the users involved, the report and
 * plea texts with their pictures, and the verdict field. There is no wrapper type, so the reply is
 * read as a list of these beans.
 */
package com.telsalia.contacts.data;

/**
 * One report on a task log (yz_task:manage&ac=reportList answers a bare array of them).
 * service is the admin's verdict state.
 */
public class TaskReportData {
    /**
     * rid, taskId and logid are ids kept as text. Compare them with equals, since == on strings
     * tests object identity.
     */
    private String rid;
    private String taskId;
    private String logid;
    private String taskUid;
    private String title;
    private String reason;
    private String dateline;
    /**
     * reporter and beReported are plain strings with no type tying them to a user bean, so any
     * lookup by them is up to the caller.
     */
    private String reporter;
    private String beReported;
    /**
     * The verdict state is text, and this class defines no values for it, so callers must match
     * the exact strings the server sends.
     */
    private String service;
    private String reportContent;
    /**
     * Each picture field is one string that nothing here splits or validates. A null or empty
     * value must be handled before loading an image from it.
     */
    private String reportPicture;
    private String pleaContent;
    private String pleaPicture;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getLogid() {
        return logid;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }

    public String getTaskUid() {
        return taskUid;
    }

    public void setTaskUid(String taskUid) {
        this.taskUid = taskUid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getReporter() {
        return reporter;
    }

    public void setReporter(String reporter) {
        this.reporter = reporter;
    }

    public String getBeReported() {
        return beReported;
    }

    public void setBeReported(String beReported) {
        this.beReported = beReported;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getReportContent() {
        return reportContent;
    }

    public void setReportContent(String reportContent) {
        this.reportContent = reportContent;
    }

    public String getReportPicture() {
        return reportPicture;
    }

    public void setReportPicture(String reportPicture) {
        this.reportPicture = reportPicture;
    }

    public String getPleaContent() {
        return pleaContent;
    }

    public void setPleaContent(String pleaContent) {
        this.pleaContent = pleaContent;
    }

    public String getPleaPicture() {
        return pleaPicture;
    }

    public void setPleaPicture(String pleaPicture) {
        this.pleaPicture = pleaPicture;
    }
}
