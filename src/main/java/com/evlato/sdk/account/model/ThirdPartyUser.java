/*
 * Holds a third-party login result: login mode, account name and password, account type, open id,
 * token with its type and expiry, and nickname. The fields are filled by setters or by Gson
 * through the snake_case keys. Open id, password, token type, expiry and login mode have setters
 * but no getter, so they are read back only via toString or reflection.
 */
package com.evlato.sdk.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * 第三方登陆返回信息
 */

public class ThirdPartyUser {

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

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Builds a debug string that replaces the password and token with *** and prints the other
     * fields as they are. Expire appears under the label useTime, and the text opens with
     * JinKeUser. Null strings print as null inside the quotes.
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
