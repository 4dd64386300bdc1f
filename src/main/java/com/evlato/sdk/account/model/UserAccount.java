/*
 * Models a regular user account with the same nine JSON fields as PhoneUser and ThirdPartyUser:
 * login mode, name, password, type, open id, token, token type, expiry and nickname. Login mode
 * and nickname have no setter, so only deserialization or reflection fills them. The password has
 * a setter but no getter.
 */
package com.evlato.sdk.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * 用户账号信息
 */

public class UserAccount {

    @SerializedName("login_mode")
    private String loginMode;// 登录模式
    @SerializedName("account_name")
    private String accountName; // 账号名
    @SerializedName("account_password")
    private String accountPassword; // 账号密码
    @SerializedName("account_type")
    private int accountType;// 账号类型
    @SerializedName("open_id")
    private String openId;// 玩家ID
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;// token类型
    /**
     * A long timestamp that stays 0 when the JSON omits it.
     */
    @SerializedName("expire")
    private long expire; // 当前token失效时间戳
    @SerializedName("nick_name")
    private String nickName;// 用户的昵称

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountPassword(String accountPassword) {
        this.accountPassword = accountPassword;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * Returns the unmasked token, unlike toString.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Masks the password and token as *** and prints the remaining fields verbatim. Expire is
     * labelled useTime, in the same format and with the same JinKeUser prefix as ThirdPartyUser.
     */
    @Override
    public String toString() {
        return "JinKeUser{" +
                "loginMode='" + loginMode + '\'' +
                ", accountName='" + accountName + '\'' +
                ", accountPassword='***'" +
                ", accountType=" + accountType +
                ", openId='" + openId + '\'' +
                ", accessToken='***'" +
                ", tokenType='" + tokenType + '\'' +
                ", useTime=" + expire +
                ", nickName='" + nickName + '\'' +
                '}';
    }
}
