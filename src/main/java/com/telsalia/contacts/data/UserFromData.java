/*
 * Holds a uid together with a list of UserInfo records, each a flat set of String fields plus one
 * FlagBean. All accessors are plain getters and setters with no validation, so the object reflects
 * exactly what was last set. The outer uid and each UserInfo uid are separate fields that nothing
 * keeps in step.
 */
package com.telsalia.contacts.data;

import com.telsalia.contacts.bean.FlagBean;

import java.util.List;

public class UserFromData {

    private String uid;
    /**
     * Null until setFrom runs; the setter keeps the caller's list itself, so the list and the
     * records in it stay shared with whoever supplied them.
     */
    private List<UserInfo> from;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<UserInfo> getFrom() {
        return from;
    }

    public void setFrom(List<UserInfo> from) {
        this.from = from;
    }

    /**
     * Every field except flag is a String, including ones whose names suggest numbers or times
     * such as price, shareCount, buyTime and dateline, so any comparison or sum needs parsing by
     * the caller.
     */
    public static class UserInfo {

        private String uid;
        private String username;
        private String unionid;
        private String fromUser;
        /**
         * fromUid1 to fromUid4 are four independent fields rather than a list; code that walks
         * them must read each getter in turn, and none is guaranteed to be set.
         */
        private String fromUid1;
        private String fromUid2;
        private String fromUid3;
        private String fromUid4;
        private String fromBuy;
        private String buyTime;
        private String shareCount;
        private String sex;
        private String nickName;
        private String price;
        private String mobile;
        private String qq;
        private String shopTime;
        private String dateline;
        /**
         * isVip here is a String, while UserGroupData keeps its isVip as an int, so values from
         * the two classes are not directly comparable.
         */
        private String isVip;
        /**
         * The only object field in UserInfo; it is null until setFlag is called, so reading the
         * FlagBean's own members needs a null check.
         */
        private FlagBean flag;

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

        public String getUnionid() {
            return unionid;
        }

        public void setUnionid(String unionid) {
            this.unionid = unionid;
        }

        public String getFromUser() {
            return fromUser;
        }

        public void setFromUser(String fromUser) {
            this.fromUser = fromUser;
        }

        public String getFromUid1() {
            return fromUid1;
        }

        public void setFromUid1(String fromUid1) {
            this.fromUid1 = fromUid1;
        }

        public String getFromUid2() {
            return fromUid2;
        }

        public void setFromUid2(String fromUid2) {
            this.fromUid2 = fromUid2;
        }

        public String getFromUid3() {
            return fromUid3;
        }

        public void setFromUid3(String fromUid3) {
            this.fromUid3 = fromUid3;
        }

        public String getFromUid4() {
            return fromUid4;
        }

        public void setFromUid4(String fromUid4) {
            this.fromUid4 = fromUid4;
        }

        public String getFromBuy() {
            return fromBuy;
        }

        public void setFromBuy(String fromBuy) {
            this.fromBuy = fromBuy;
        }

        public String getBuyTime() {
            return buyTime;
        }

        public void setBuyTime(String buyTime) {
            this.buyTime = buyTime;
        }

        public String getShareCount() {
            return shareCount;
        }

        public void setShareCount(String shareCount) {
            this.shareCount = shareCount;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public String getShopTime() {
            return shopTime;
        }

        public void setShopTime(String shopTime) {
            this.shopTime = shopTime;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public String getIsVip() {
            return isVip;
        }

        public void setIsVip(String isVip) {
            this.isVip = isVip;
        }

        public FlagBean getFlag() {
            return flag;
        }

        public void setFlag(FlagBean flag) {
            this.flag = flag;
        }
    }
}
