/*
 * Parses an account check reply: a status code, a message, and three flags for whether the account
 * exists, whether the phone number is in use and whether it is bound to an account.
 */
package com.evlato.sdk.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * @description 用户信息校验
 */
public class VerifyAccountResponse {
    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message; // 操作提示信息

    @SerializedName("is_exist")
    private boolean isExist; // 账号是否已经存在

    @SerializedName("is_used")
    private boolean isUsed;// 手机号是否已经被使用

    @SerializedName("is_bind")
    private boolean isBind;// 手机号是否已经绑定账号

    /**
     * Only isExist and isBind are exposed; code, message and isUsed are visible only through
     * toString.
     */
    public boolean isExist() {
        return isExist;
    }

    public boolean isBind() {
        return isBind;
    }

    @Override
    public String toString() {
        return "VerifyAccountInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", isExist=" + isExist +
                ", isUsed=" + isUsed +
                ", isBind=" + isBind +
                '}';
    }
}
