/*
 * Holds bank plugin settings as plain strings, with one getter and one setter per field and no
 * other logic. With no constructor declared, it has the default no-argument one. Every field is
 * reached through accessors named after it, which is the shape that property-based binders use.
 * Keys mix snake_case and camelCase, so incoming names must match each field exactly.
 */
package com.telsalia.contacts.activity.bank;

public class BankVarData {
    /**
     * Every value, even those that read as amounts, counts, rates or limits, is a String. Callers
     * must parse numbers themselves and handle null or non-numeric text.
     */
    private String plugin_name;
    private String recharge_least;
    private String recharge_tax;

    private String extract_least;
    private String extract_tax;
    private String extract_fast;
    /**
     * Kept as a String like every other field, with no checks or transformation in this class.
     */
    private String extract_password;

    private String day_times;
    private String day_order;

    private String limit_pay;
    private String limit_confirm;
    private String limit_repay;

    private String unlock_day;

    /**
     * camelCase here, unlike most fields, so its accessor is getCoinRate and not an underscore
     * form.
     */
    private String coinRate;

    private String aliPayType;

    /**
     * These two are the only fields whose getters come before their setters; member order changes
     * nothing about how they are read or written.
     */
    private String radio_wechat_extract;
    private String radio_wechat_recharge;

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

    public String getRecharge_tax() {
        return recharge_tax;
    }

    public void setRecharge_tax(String recharge_tax) {
        this.recharge_tax = recharge_tax;
    }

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

    /**
     * Returns whatever was last set, or null if nothing set it.
     */
    public String getRadio_wechat_extract() {
        return radio_wechat_extract;
    }

    public String getRadio_wechat_recharge() {
        return radio_wechat_recharge;
    }

    public void setRadio_wechat_extract(String radio_wechat_extract) {
        this.radio_wechat_extract = radio_wechat_extract;
    }

    public void setRadio_wechat_recharge(String radio_wechat_recharge) {
        this.radio_wechat_recharge = radio_wechat_recharge;
    }
}
