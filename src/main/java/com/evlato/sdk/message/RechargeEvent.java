/*
 * Extends BaseReportInfo, whose device and role values are captured at construction, with public
 * recharge, virtual currency and gift code fields and private guide-step, guide-interval and task
 * fields. Several constructors each fill a different subset. One takes event id, name, value, time
 * and token. Another takes the same values plus a server id. The others take the three step
 * values, a single guide interval, task id and name, or task id, step id and name. Fields a
 * constructor does not touch stay null, and the event name, id, time and server id setters it
 * calls are those of BaseReportInfo.
 */
package com.evlato.sdk.message;

import com.google.gson.annotations.SerializedName;
import com.evlato.sdk.report.model.BaseReportInfo;

/**
 * 事件-充值
 */
public class RechargeEvent extends BaseReportInfo {

    /**
     * value and access_token are public and also have accessors; only the two event constructors
     * fill them.
     */
    @SerializedName("value")
    public String value;
    @SerializedName("access_token")
    public String accessToken;
    /**
     * 订单号
     */
    @SerializedName("order_id")
    public String orderId;
    /**
     * 充值金额
     */
    @SerializedName("payment_amount")
    public String paymentAmount;
    /**
     * 真实货币数额
     */
    @SerializedName("real_currency_amount")
    public Integer realCurrencyAmount;
    /**
     * 真实货币类型
     */
    @SerializedName("real_currency_type")
    public String realCurrencyType;
    /**
     * 支付方式
     */
    @SerializedName("payment_type")
    public String paymentType;
    /**
     * 游戏内货币数额
     */
    @SerializedName("recharge_virtual_currency_amount")
    public Integer rechargeVirtualCurrencyAmount;
    /**
     * 内购ID
     */
    @SerializedName("iap_id")
    public String iapId;
    /**
     * 充值额外备注
     */
    public String note;
    /**
     * vip_level
     */
    @SerializedName("vip_level")
    public Integer vipLevel;
    /**
     * 角色所名所属帮派
     */
    @SerializedName("party_id")
    public Integer partyId;

    //CurrencyAward
    /**
     * 虚拟货币变动数量
     */
    @SerializedName("currency_amount")
    public Integer currencyAmount;
    /**
     * 虚拟货币类型
     */
    @SerializedName("currency_type")
    public Integer currencyType;
    /**
     * 虚拟货币描述
     */
    @SerializedName("currency_des")
    public String currencyDes;
    /**
     * 虚拟货币余额
     */
    @SerializedName("currency_balance")
    public Integer currencyBalance;
    /**
     * 虚拟货币变动原因
     */
    @SerializedName("currency_reason")
    public String currencyReason;

    //GiftCode
    /**
     * 礼包兑换码
     */
    @SerializedName("gift_code")
    public String giftCode;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }


    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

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

    public Integer getRealCurrencyAmount() {
        return realCurrencyAmount;
    }

    /**
     * Takes a primitive int over an Integer field, so this setter cannot clear the amount, and a
     * null Integer argument throws NullPointerException on unboxing.
     */
    public void setRealCurrencyAmount(int realCurrencyAmount) {
        this.realCurrencyAmount = realCurrencyAmount;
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
     * Same int-over-Integer rule as setRealCurrencyAmount.
     */
    public void setRechargeVirtualCurrencyAmount(int rechargeVirtualCurrencyAmount) {
        this.rechargeVirtualCurrencyAmount = rechargeVirtualCurrencyAmount;
    }

    public String getIapId() {
        return iapId;
    }

    public void setIapId(String iapId) {
        this.iapId = iapId;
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


    public RechargeEvent() {
    }

    /**
     * Builds a generic event: name and id go into the inherited BaseReportInfo fields, value and
     * token into this class. The timestamp is stored as given with no unit conversion, and
     * server_id keeps whatever AppUtils.getServerId() returned during base initialisation.
     */
    public RechargeEvent(int eventId, String eventName, String value, long timestamp, String accessToken) {
        setEventName(eventName);
        // eventId is an int here, so overload resolution picks BaseReportInfo.setEventId(int)
        // rather than the Integer overload; both store the same boxed value.
        setEventId(eventId);
        setValue(value);
        setEventTimeClient(timestamp);
        setAccessToken(accessToken);
    }

    public RechargeEvent(int serverId, int eventId, String eventName, String value, long timestamp, String accessToken) {
        // BaseReportInfo's field initialisers have already run before this statement, so this
        // replaces the server id taken from AppUtils at construction.
        setServerId(serverId);
        setEventName(eventName);
        setEventId(eventId);
        setEventTimeClient(timestamp);
        setValue(value);
        setAccessToken(accessToken);
    }

    /**
     * 引导上报事件
     */
    @SerializedName("step_id")
    private Integer stepId;
    @SerializedName("step_name")
    private String stepName;
    @SerializedName("step_used_time")
    private Integer stepUsedTime;

    /**
     * Guide-step constructor: sets only the three step fields, leaving event name and id null and
     * eventTimeClient 0 unless the caller sets them afterwards.
     */
    public RechargeEvent(int stepId, String stepName, int stepUsedTime) {
        setStepId(stepId);
        setStepName(stepName);
        setStepUsedTime(stepUsedTime);
    }

    public Integer getStepId() {
        return stepId;
    }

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

    /**
     * 引导流程上报
     */
    @SerializedName("time_from_previous")
    private Integer timeFromPrevious;

    /**
     * The only single-int overload, so new RechargeEvent(5) records a guide interval of 5, not an
     * event id or task id.
     */
    public RechargeEvent(int timeFromPrevious) {
        setTimeFromPrevious(timeFromPrevious);
    }

    public Integer getTimeFromPrevious() {
        return timeFromPrevious;
    }

    public void setTimeFromPrevious(int timeFromPrevious) {
        this.timeFromPrevious = timeFromPrevious;
    }

    /**
     * 任务相关事件
     */
    @SerializedName("task_id")
    private Integer taskId;
    @SerializedName("task_name")
    private String taskName;


    /**
     * The (int, int, String) form below also records a step id, taking its first int as the task
     * id and its second as the step id; for example (7, 2, "t") gives task_id 7 and step_id 2.
     */
    public RechargeEvent(int taskId, String taskName) {
        setTaskId( taskId);
        setTaskName(taskName);
    }

    public RechargeEvent(int taskId, int stepId, String taskName) {
        setTaskId(taskId);
        setTaskName(taskName);
        setStepId(stepId);
    }

    public Integer getTaskId() {
        return taskId;
    }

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
