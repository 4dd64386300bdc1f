/*
 * Holds one flat event record whose fields map to snake_case JSON keys through Gson's
 * @SerializedName. The fields cover generic event data, payment, role, virtual currency change,
 * gift code, guide step and task values. Reference-typed fields stay null until set, so one record
 * can carry any of these groups with the unrelated fields empty. The primitive client timestamp is
 * the exception and defaults to 0. The class has only getters and setters and needs no particular
 * call order.
 */
package com.evlato.sdk.message;

import com.google.gson.annotations.SerializedName;

public class EventRecord {
    /**
     * Nullable wrapper type: a record built without setEventId keeps null here, and with Gson's
     * default settings a null field is left out of the JSON rather than written as null.
     */
    @SerializedName("event_id")
    private Integer eventId;
    /**
     * Primitive long, unlike most fields here, so it reads 0 until setEventTimeClient is called
     * and is always present in the serialized output.
     */
    @SerializedName("event_time_client")
    private long eventTimeClient;
    @SerializedName("event_name")
    private String eventName;
    @SerializedName("event_value")
    private String eventValue;
    /**
     * The payment amount is kept as a String while the real currency amount is an Integer; nothing
     * here parses or checks the text, so callers must supply it already formatted, for example
     * "6.00".
     */
    @SerializedName("payment_amount")
    private String paymentAmount;
    @SerializedName("role_id")
    private String roleId;
    @SerializedName("role_level")
    private Integer roleLevel;
    @SerializedName("order_id")
    private String orderId;
    @SerializedName("real_currency_amount")
    private Integer realCurrencyAmount;
    @SerializedName("iap_id")
    private String iapId;
    @SerializedName("real_currency_type")
    private String realCurrencyType;
    @SerializedName("payment_type")
    private String paymentType;
    @SerializedName("recharge_virtual_currency_amount")
    private Integer rechargeVirtualCurrencyAmount;
    @SerializedName("server_id")
    private Integer serverId;
    @SerializedName("vip_level")
    private Integer vipLevel;
    @SerializedName("party_id")
    private Integer partyId;
    //CurrencyAward
    /**
     * 虚拟货币变动数量
     */
    @SerializedName("currency_amount")
    private Integer currencyAmount;
    /**
     * 虚拟货币类型
     */
    @SerializedName("currency_type")
    private Integer currencyType;
    /**
     * 虚拟货币描述
     */
    @SerializedName("currency_des")
    private String currencyDes;
    /**
     * 虚拟货币余额
     */
    @SerializedName("currency_balance")
    private Integer currencyBalance;
    /**
     * 虚拟货币变动原因
     */
    @SerializedName("currency_reason")
    private String currencyReason;
    //GiftCode
    /**
     * 礼包兑换码
     */
    @SerializedName("gift_code")
    public String giftCode;
    /**
     * 引导上报字段
     */
    @SerializedName("step_id")
    private Integer stepId;
    @SerializedName("step_name")
    private String stepName;
    @SerializedName("step_used_time")
    private Integer stepUsedTime;
    /**
     * 引导流程上报字段
     */
    @SerializedName("time_from_previous")
    private Integer timeFromPrevious;
    /**
     * 任务上报字段
     */
    @SerializedName("task_id")
    private Integer taskId;
    @SerializedName("task_name")
    private String taskName;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(String paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public String getEventValue() {
        return eventValue;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Integer getEventId() {
        return eventId;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    /**
     * Returns 0 for a record whose time was never set, so an unset time cannot be told apart from
     * a real value of 0.
     */
    public long getEventTimeClient() {
        return eventTimeClient;
    }

    public void setEventTimeClient(long eventTimeClient) {
        this.eventTimeClient = eventTimeClient;
    }

    public Integer getRealCurrencyAmount() {
        return realCurrencyAmount;
    }

    /**
     * Takes a primitive int although the field is Integer, so this setter cannot reset the value
     * to null, and passing a null Integer unboxes and throws NullPointerException before the
     * assignment.
     */
    public void setRealCurrencyAmount(int realCurrencyAmount) {
        this.realCurrencyAmount = realCurrencyAmount;
    }

    public String getIapId() {
        return iapId;
    }

    public void setIapId(String iapId) {
        this.iapId = iapId;
    }

    public String getRealCurrencyType() {
        return realCurrencyType;
    }

    public void setRealCurrencyType(String realCurrencyType) {
        this.realCurrencyType = realCurrencyType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public Integer getRechargeVirtualCurrencyAmount() {
        return rechargeVirtualCurrencyAmount;
    }

    /**
     * Same primitive-parameter rule as setRealCurrencyAmount: no setter in this class can put null
     * back into this field.
     */
    public void setRechargeVirtualCurrencyAmount(int rechargeVirtualCurrencyAmount) {
        this.rechargeVirtualCurrencyAmount = rechargeVirtualCurrencyAmount;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public Integer getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(Integer roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     * Primitive int parameter again, whereas setVipLevel and setPartyId take Integer and therefore
     * also accept null.
     */
    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public Integer getServerId() {
        return serverId;
    }

    public void setVipLevel(Integer vipLevel) {
        this.vipLevel = vipLevel;
    }

    public Integer getVipLevel() {
        return vipLevel;
    }

    public void setPartyId(Integer partyId) {
        this.partyId = partyId;
    }

    public Integer getPartyId() {
        return partyId;
    }

    public Integer getCurrencyAmount() {
        return currencyAmount;
    }

    public void setCurrencyAmount(Integer currencyAmount) {
        this.currencyAmount = currencyAmount;
    }

    public Integer getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(Integer currencyType) {
        this.currencyType = currencyType;
    }

    public String getCurrencyDes() {
        return currencyDes;
    }

    public void setCurrencyDes(String currencyDes) {
        this.currencyDes = currencyDes;
    }

    public Integer getCurrencyBalance() {
        return currencyBalance;
    }

    public void setCurrencyBalance(Integer currencyBalance) {
        this.currencyBalance = currencyBalance;
    }

    public String getCurrencyReason() {
        return currencyReason;
    }

    public void setCurrencyReason(String currencyReason) {
        this.currencyReason = currencyReason;
    }

    public String getGiftCode() {
        return giftCode;
    }

    public void setGiftCode(String giftCode) {
        this.giftCode = giftCode;
    }

    public Integer getStepId() {
        return stepId;
    }

    /**
     * stepId, stepUsedTime and timeFromPrevious all have int setters over Integer fields, so once
     * set through these methods they never return to null.
     */
    public void setStepId(int stepId) {
        this.stepId = stepId;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public Integer getStepUsedTime() {
        return stepUsedTime;
    }

    public void setStepUsedTime(int stepUsedTime) {
        this.stepUsedTime = stepUsedTime;
    }

    public Integer getTimeFromPrevious() {
        return timeFromPrevious;
    }

    public void setTimeFromPrevious(int timeFromPrevious) {
        this.timeFromPrevious = timeFromPrevious;
    }

    public Integer getTaskId() {
        return taskId;
    }

    /**
     * Accepts Integer, so unlike the step setters a null here is stored, and the task_id key is
     * then dropped from default Gson output.
     */
    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
}
