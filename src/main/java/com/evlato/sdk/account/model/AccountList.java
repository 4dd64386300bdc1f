/*
 * Holds the locally stored accounts grouped by how they signed in (guest tokens, third-party
 * users, regular users and phone users) plus a mode string. Gson maps each field from the
 * snake_case key in its SerializedName annotation.
 */
package com.evlato.sdk.account.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 本地账号管理
 */

public class AccountList {
    @SerializedName("mode")
    private String mode; // 登陆模式
    @SerializedName("guests")
    private List<GuestToken> guests;
    @SerializedName("third_users")
    private List<ThirdPartyUser> thirdUsers;
    @SerializedName("users")
    private List<UserAccount> users;
    @SerializedName("phone_users")
    private List<PhoneUser> phoneUsers;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Getters return the stored list itself, not a copy, so a caller that adds or removes entries
     * changes this object. A list is null when its JSON key was absent and no setter ran.
     */
    public List<GuestToken> getGuests() {
        return guests;
    }

    public void setGuests(List<GuestToken> guests) {
        this.guests = guests;
    }

    public List<ThirdPartyUser> getThirdUsers() {
        return thirdUsers;
    }

    public void setThirdUsers(List<ThirdPartyUser> thirdUsers) {
        this.thirdUsers = thirdUsers;
    }

    public List<UserAccount> getUsers() {
        return users;
    }

    public void setUsers(List<UserAccount> users) {
        this.users = users;
    }

    public List<PhoneUser> getPhoneUsers() {
        return phoneUsers;
    }

    public void setPhoneUsers(List<PhoneUser> phoneUsers) {
        this.phoneUsers = phoneUsers;
    }
}
