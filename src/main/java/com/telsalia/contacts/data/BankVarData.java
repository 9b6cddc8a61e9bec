/*
 * Carries recharge, withdrawal and transfer settings as plain strings, with one getter and one
 * setter per field and no parsing, validation or defaults. Any field never set reads back as null,
 * and numeric values such as the minimums and tax rates must be parsed by the caller.
 */
package com.telsalia.contacts.data;

public class BankVarData {

    private String plugin_name;//充值提现网关
    private String recharge_least;//充值 - 最低充值算力
    private String recharge_tax;//充值 - 充值税率（%）
    private String extract_least;//提现 - 最低提现
    private String extract_tax;//提现 - 提现税率
    /**
     * These four fields, like the others, are stored exactly as the setter receives them, with no
     * format check.
     */
    private String extract_fast;
    private String day_times;//每日上限
    private String limit_pay;//转账限制
    private String limit_confirm;//转账需确认
    private String limit_repay;//云卡 - 认证赔付
    private String unlock_day;//云卡 - 解锁天数
    private String day_order;//订单行数
    private String extract_password;
    private String coinRate;
    private String aliPayType;

    /**
     * Each getter returns the stored reference unchanged, and each setter replaces it without
     * checks, including with null.
     */
    public String getPlugin_name() {
        return plugin_name;
    }

    public void setPlugin_name(String plugin_name) {
        this.plugin_name = plugin_name;
    }

    public String getRecharge_least() {
        return recharge_least;
    }

    public void setRecharge_least(String recharge_least) {
        this.recharge_least = recharge_least;
    }

    /**
     * Returned as text; a caller computing a fee from this rate must parse it first, and a null or
     * non-numeric value makes that parse fail.
     */
    public String getRecharge_tax() {
        return recharge_tax;
    }

    public void setRecharge_tax(String recharge_tax) {
        this.recharge_tax = recharge_tax;
    }

    /**
     * A caller comparing an amount against this minimum must convert the string itself.
     */
    public String getExtract_least() {
        return extract_least;
    }

    public void setExtract_least(String extract_least) {
        this.extract_least = extract_least;
    }

    public String getExtract_tax() {
        return extract_tax;
    }

    public void setExtract_tax(String extract_tax) {
        this.extract_tax = extract_tax;
    }

    public String getExtract_fast() {
        return extract_fast;
    }

    public void setExtract_fast(String extract_fast) {
        this.extract_fast = extract_fast;
    }

    public String getDay_times() {
        return day_times;
    }

    public void setDay_times(String day_times) {
        this.day_times = day_times;
    }

    public String getLimit_pay() {
        return limit_pay;
    }

    public void setLimit_pay(String limit_pay) {
        this.limit_pay = limit_pay;
    }

    public String getLimit_confirm() {
        return limit_confirm;
    }

    public void setLimit_confirm(String limit_confirm) {
        this.limit_confirm = limit_confirm;
    }

    public String getLimit_repay() {
        return limit_repay;
    }

    public void setLimit_repay(String limit_repay) {
        this.limit_repay = limit_repay;
    }

    public String getUnlock_day() {
        return unlock_day;
    }

    public void setUnlock_day(String unlock_day) {
        this.unlock_day = unlock_day;
    }

    public String getDay_order() {
        return day_order;
    }

    public void setDay_order(String day_order) {
        this.day_order = day_order;
    }

    /**
     * Returned exactly as stored; the class applies no transformation to this or any other field.
     */
    public String getExtract_password() {
        return extract_password;
    }

    public void setExtract_password(String extract_password) {
        this.extract_password = extract_password;
    }

    public String getCoinRate() {
        return coinRate;
    }

    public void setCoinRate(String coinRate) {
        this.coinRate = coinRate;
    }

    public String getAliPayType() {
        return aliPayType;
    }

    public void setAliPayType(String aliPayType) {
        this.aliPayType = aliPayType;
    }
}
