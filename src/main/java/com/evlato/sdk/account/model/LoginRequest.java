/*
 * Collects the inputs for a user login call (access token, mobile number, SMS code, operation type
 * and password) on top of the BaseReportInfo fields. Every member is a setter, so the values are
 * read back only through reflection such as Gson's.
 */
package com.evlato.sdk.account.model;

import com.evlato.sdk.report.model.BaseReportInfo;
import com.google.gson.annotations.SerializedName;

/**
 * 用户登录
 */

public class LoginRequest extends BaseReportInfo {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("mobile")
    private String mobile;// 手机号
    @SerializedName("sms_code")
    private String smsCode;// 验证码
    @SerializedName("op_type")
    private int opType;// 验证操作类型
    @SerializedName("password")
    private String password;// 密码

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    /**
     * If left unset, opType stays 0 rather than absent, because an int field cannot be null.
     */
    public void setOpType(int opType) {
        this.opType = opType;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
