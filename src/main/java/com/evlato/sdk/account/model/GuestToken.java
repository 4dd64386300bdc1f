/*
 * Stores a guest's credentials together with the access token, expiry and open id returned for
 * them, mapped from JSON by Gson. Name, password and token can be changed after loading; expiry
 * and open id have getters only.
 */
package com.evlato.sdk.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * 游客信息
 */

public class GuestToken {

    @SerializedName("anonymous_name")
    private String anonymousName; // 游客名称
    @SerializedName("anonymous_password")
    private String anonymousPassword; // 游客密码
    @SerializedName("access_token")
    private String accessToken; // 游客登陆获得的token
    @SerializedName("expire")
    private long expire;
    @SerializedName("open_id")
    private String openId;

    public String getOpenId() {
        return openId;
    }

    public String getAnonymousName() {
        return anonymousName;
    }

    public void setAnonymousName(String anonymousName) {
        this.anonymousName = anonymousName;
    }

    public String getAnonymousPassword() {
        return anonymousPassword;
    }

    public void setAnonymousPassword(String anonymousPassword) {
        this.anonymousPassword = anonymousPassword;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getExpire() {
        return expire;
    }

    /**
     * Returns a fixed placeholder instead of any field, so logging this object never prints the
     * name, password or token.
     */
    @Override
    public String toString() {
        return "{barber_token:***}";
    }
}
