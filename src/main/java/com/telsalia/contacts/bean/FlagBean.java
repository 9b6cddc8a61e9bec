/*
 * Carries nine independent string values with plain accessors and no logic; nothing ties one field
 * to another, and each stays null until its setter is called.
 */
package com.telsalia.contacts.bean;

public class FlagBean {
    /**
     * All fields are strings, including ones whose names suggest levels or switches, so any
     * numeric or boolean meaning must be parsed by the caller; an unset field is null rather than
     * an empty string or zero.
     */
    private String master;
    private String power;
    private String task;
    private String extract;
    private String rank;
    private String share;
    private String browse;
    private String url;
    private String vipLevel;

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

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLvel) {
        this.vipLevel = vipLvel;
    }
}
