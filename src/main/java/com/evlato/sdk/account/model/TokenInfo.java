/*
 * Read-only view of a token response (open id, token, token type and expiry) that Gson fills from
 * JSON; only open id, token and expiry have getters.
 */
package com.evlato.sdk.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * @description token包
 */
public class TokenInfo {

    @SerializedName("open_id")
    private String openId;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("expire")
    private long expire;

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpire() {
        return expire;
    }

    /**
     * The token itself is replaced by *** so the string can go to logs.
     */
    @Override
    public String toString() {
        return "{" +
                "open_id:" + openId +
                "token_type:" + tokenType +
                "access_token:***" +
                "expire:"+ expire +"}";
    }
}
