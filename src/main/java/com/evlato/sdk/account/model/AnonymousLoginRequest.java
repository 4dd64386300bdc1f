/*
 * Carries a guest name and password for a guest login request, adding two fields to whatever
 * BaseReportInfo holds.
 */
package com.evlato.sdk.account.model;

import com.evlato.sdk.report.model.BaseReportInfo;
import com.google.gson.annotations.SerializedName;

/**
 * 游客登录
 */

public class AnonymousLoginRequest extends BaseReportInfo{
    @SerializedName("anonymous_name")
    private String anonymousName; // 游客名称
    @SerializedName("anonymous_password")
    private String anonymousPassword;// 游客密码

    /**
     * Only setters exist; with Gson the values are written under anonymous_name and
     * anonymous_password.
     */
    public void setAnonymousName(String anonymousName) {
        this.anonymousName = anonymousName;
    }

    public void setAnonymousPassword(String anonymousPassword) {
        this.anonymousPassword = anonymousPassword;
    }
}
