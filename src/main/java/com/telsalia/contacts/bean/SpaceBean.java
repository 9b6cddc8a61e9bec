/*
 * Holds one member's profile as plain text fields plus a nested group object, filled through
 * setters and read through getters with no parsing or checks. Counts and credits stay strings, so
 * a caller that needs numbers parses them itself and must cope with null when a key was absent.
 * The nested GroupBean is stored by reference: setGroup keeps the very object it gets and getGroup
 * hands it back.
 */
package com.telsalia.contacts.bean;

/**
 * Element of the profile's Variables.space array (read as get(0)). avatarstatus is the VIP
 * state: "0" none, "1" monthly, "2" yearly. Credits are numbers held as text.
 */
public class SpaceBean {
    private String uid;
    private String username;
    private String groupid;
    private String status;
    /**
     * Compare as text against the codes listed above; any other value, or null, fits none of them,
     * so a check such as "2".equals(avatarstatus) simply yields false.
     */
    private String avatarstatus;
    /**
     * Credits arrive as text: for example "1250" must go through Integer.parseInt before any sum
     * or comparison, and that call throws NumberFormatException for null or non-digit text such as
     * "1,250".
     */
    private String credits;
    /**
     * Each of the four extcredits fields is stored on its own; nothing here keeps them in step
     * with credits or derives one from another.
     */
    private String extcredits1;
    private String extcredits2;
    private String extcredits3;
    private String extcredits4;
    private String field1;
    private String field2;
    private String field3;
    private String realname;
    /**
     * realname, idcard, alipay and mobile are held as plain strings like every other field;
     * nothing here masks or validates them.
     */
    private String idcard;
    private String alipay;
    private String mobile;
    private String follower;
    private String following;
    private String newfollower;
    /**
     * Null until setGroup runs, so getGroup().getGrouptitle() needs a null check on profiles that
     * came without a group.
     */
    private GroupBean group;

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

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAvatarstatus() {
        return avatarstatus;
    }

    public void setAvatarstatus(String avatarstatus) {
        this.avatarstatus = avatarstatus;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getExtcredits1() {
        return extcredits1;
    }

    public void setExtcredits1(String extcredits1) {
        this.extcredits1 = extcredits1;
    }

    public String getExtcredits2() {
        return extcredits2;
    }

    public void setExtcredits2(String extcredits2) {
        this.extcredits2 = extcredits2;
    }

    public String getExtcredits3() {
        return extcredits3;
    }

    public void setExtcredits3(String extcredits3) {
        this.extcredits3 = extcredits3;
    }

    public String getExtcredits4() {
        return extcredits4;
    }

    public void setExtcredits4(String extcredits4) {
        this.extcredits4 = extcredits4;
    }

    public String getField1() {
        return field1;
    }

    public void setField1(String field1) {
        this.field1 = field1;
    }

    public String getField2() {
        return field2;
    }

    public void setField2(String field2) {
        this.field2 = field2;
    }

    public String getField3() {
        return field3;
    }

    public void setField3(String field3) {
        this.field3 = field3;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFollower() {
        return follower;
    }

    public void setFollower(String follower) {
        this.follower = follower;
    }

    public String getFollowing() {
        return following;
    }

    public void setFollowing(String following) {
        this.following = following;
    }

    public String getNewfollower() {
        return newfollower;
    }

    public void setNewfollower(String newfollower) {
        this.newfollower = newfollower;
    }

    public GroupBean getGroup() {
        return group;
    }

    public void setGroup(GroupBean group) {
        this.group = group;
    }

    /**
     * The user group: its title and the credits it starts at.
     */
    public static class GroupBean {
        private String grouptitle;
        /**
         * creditslower is text; to compare a member against it, parse both it and the member's
         * credits, e.g. credits "1250" against creditslower "1000" means the member has reached
         * this group's lower bound.
         */
        private String creditslower;

        public String getGrouptitle() {
            return grouptitle;
        }

        public void setGrouptitle(String grouptitle) {
            this.grouptitle = grouptitle;
        }

        public String getCreditslower() {
            return creditslower;
        }

        public void setCreditslower(String creditslower) {
            this.creditslower = creditslower;
        }
    }
}
