/*
 * Plain data holder for a user's VIP state: whether the user is VIP, a VIP time, three price
 * strings, a FlagBean and a list of VipLevelBean tiers. Each VipLevelBean carries a title, a day
 * value and five tax values. All values are strings or object references that the getters return
 * exactly as set, with no parsing or validation.
 */
package com.telsalia.contacts.data;

import com.telsalia.contacts.bean.FlagBean;

import java.util.List;

public class UserVipData {

    /**
     * isVip is text rather than a boolean, so callers must compare it against the exact string the
     * data uses.
     */
    private String isVip;
    private String vipTime;
    /**
     * oldPrice, vipPrice and vipPrices are kept as strings; any arithmetic on them needs an
     * explicit parse that can fail on non-numeric text.
     */
    private String oldPrice;
    private String vipPrice;
    private String vipPrices;
    private FlagBean flag;
    /**
     * vipLevel is null until set and may also be empty; the setter stores the caller's list
     * reference rather than a copy.
     */
    private List<VipLevelBean> vipLevel;

    public FlagBean getFlag() {
        return flag;
    }

    public void setFlag(FlagBean flag) {
        this.flag = flag;
    }

    public String getIsVip() {
        return isVip;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(String vipPrice) {
        this.vipPrice = vipPrice;
    }

    public String getVipPrices() {
        return vipPrices;
    }

    public void setVipPrices(String vipPrices) {
        this.vipPrices = vipPrices;
    }

    public String getVipTime() {
        return vipTime;
    }

    public void setVipTime(String vipTime) {
        this.vipTime = vipTime;
    }

    public List<VipLevelBean> getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(List<VipLevelBean> vipLevel) {
        this.vipLevel = vipLevel;
    }


    /**
     * One VIP tier. day and every tax value are strings, so callers parse them before computing
     * with them.
     */
    public static class VipLevelBean {

        private String title;
        private String day;
        /**
         * The five tax fields are independent values with no relation enforced between them.
         */
        private String taxPost;
        private String taxTop;
        private String taxRecharge;
        private String taxExtract;
        private String taxReward;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getTaxPost() {
            return taxPost;
        }

        public void setTaxPost(String taxPost) {
            this.taxPost = taxPost;
        }

        public String getTaxTop() {
            return taxTop;
        }

        public void setTaxTop(String taxTop) {
            this.taxTop = taxTop;
        }

        public String getTaxRecharge() {
            return taxRecharge;
        }

        public void setTaxRecharge(String taxRecharge) {
            this.taxRecharge = taxRecharge;
        }

        public String getTaxExtract() {
            return taxExtract;
        }

        public void setTaxExtract(String taxExtract) {
            this.taxExtract = taxExtract;
        }

        public String getTaxReward() {
            return taxReward;
        }

        public void setTaxReward(String taxReward) {
            this.taxReward = taxReward;
        }
    }
}
