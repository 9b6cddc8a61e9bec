/*
 * Holds group-related values: int myGroup and isVip, String VIP price, title and detail URL
 * fields, a list of detail strings and a list of GroupEntity records, all through plain setters
 * and getters with no checks. In both classes the setters are listed before the getters, which has
 * no effect on behaviour. myGroup and GroupEntity.groupid are both int, but no method here finds
 * the matching entry; a caller doing so would loop over getGroup() comparing getGroupid() with
 * getMyGroup().
 */
package com.telsalia.contacts.data;

import java.util.List;

public class UserGroupData {

    /**
     * Both int fields read 0 before their setters run, so an unset object looks the same as one
     * holding group 0 and isVip 0.
     */
    private int myGroup;
    private int isVip;
    private String vipPrice;
    private String myGroupTitle;
    private String detailUrl;
    /**
     * Both lists are null until set, and the setters keep the caller's list objects rather than
     * copies.
     */
    private List<String> detail;
    private List<GroupEntity> group;

    public void setMyGroup(int myGroup) {
        this.myGroup = myGroup;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setVipPrice(String vipPrice) {
        this.vipPrice = vipPrice;
    }

    public void setMyGroupTitle(String myGroupTitle) {
        this.myGroupTitle = myGroupTitle;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setDetail(List<String> detail) {
        this.detail = detail;
    }

    public void setGroup(List<GroupEntity> group) {
        this.group = group;
    }

    public int getMyGroup() {
        return myGroup;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getVipPrice() {
        return vipPrice;
    }

    public String getMyGroupTitle() {
        return myGroupTitle;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public List<String> getDetail() {
        return detail;
    }

    public List<GroupEntity> getGroup() {
        return group;
    }

    /**
     * Every field but groupid is a String, including creditshigher, creditslower, maxinvitenum,
     * inviteprice and maxinviteday, so numeric use of them, for example comparing creditshigher
     * with creditslower, needs the caller to parse both; nothing here checks that one exceeds the
     * other.
     */
    public static class GroupEntity {
        /**
         * groupid is an int defaulting to 0, while radminid beside it is a String; matching
         * groupid against the outer myGroup is a plain int comparison.
         */
        private int groupid;
        private String radminid;
        private String type;
        private String system;
        private String grouptitle;
        private String creditshigher;
        private String creditslower;
        private String stars;
        private String color;
        private String icon;
        /**
         * The allow fields are kept as String, not boolean, so a test on them is a text
         * comparison, and a null field must be handled before calling equals on it.
         */
        private String allowvisit;
        private String allowsendpm;
        private String allowinvite;
        private String allowmailinvite;
        private String maxinvitenum;
        private String inviteprice;
        private String maxinviteday;

        public void setGroupid(int groupid) {
            this.groupid = groupid;
        }

        public void setRadminid(String radminid) {
            this.radminid = radminid;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setSystem(String system) {
            this.system = system;
        }

        public void setGrouptitle(String grouptitle) {
            this.grouptitle = grouptitle;
        }

        public void setCreditshigher(String creditshigher) {
            this.creditshigher = creditshigher;
        }

        public void setCreditslower(String creditslower) {
            this.creditslower = creditslower;
        }

        public void setStars(String stars) {
            this.stars = stars;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setAllowvisit(String allowvisit) {
            this.allowvisit = allowvisit;
        }

        public void setAllowsendpm(String allowsendpm) {
            this.allowsendpm = allowsendpm;
        }

        public void setAllowinvite(String allowinvite) {
            this.allowinvite = allowinvite;
        }

        public void setAllowmailinvite(String allowmailinvite) {
            this.allowmailinvite = allowmailinvite;
        }

        public void setMaxinvitenum(String maxinvitenum) {
            this.maxinvitenum = maxinvitenum;
        }

        public void setInviteprice(String inviteprice) {
            this.inviteprice = inviteprice;
        }

        public void setMaxinviteday(String maxinviteday) {
            this.maxinviteday = maxinviteday;
        }

        public int getGroupid() {
            return groupid;
        }

        public String getRadminid() {
            return radminid;
        }

        public String getType() {
            return type;
        }

        public String getSystem() {
            return system;
        }

        public String getGrouptitle() {
            return grouptitle;
        }

        public String getCreditshigher() {
            return creditshigher;
        }

        public String getCreditslower() {
            return creditslower;
        }

        public String getStars() {
            return stars;
        }

        public String getColor() {
            return color;
        }

        public String getIcon() {
            return icon;
        }

        public String getAllowvisit() {
            return allowvisit;
        }

        public String getAllowsendpm() {
            return allowsendpm;
        }

        public String getAllowinvite() {
            return allowinvite;
        }

        public String getAllowmailinvite() {
            return allowmailinvite;
        }

        public String getMaxinvitenum() {
            return maxinvitenum;
        }

        public String getInviteprice() {
            return inviteprice;
        }

        public String getMaxinviteday() {
            return maxinviteday;
        }
    }
}
