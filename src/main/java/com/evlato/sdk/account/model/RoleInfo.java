/*
 * Keeps one shared snapshot of the current game role for other code to read through getInstance.
 * The snapshot holds ids, name, creation time, level, VIP and SVIP values, historical recharge and
 * two currency balances. update overwrites all eleven fields in one call, and reset returns them
 * to zero and empty strings. Both go through the individual setters, so a change to a setter
 * affects them too. The fields carry Gson keys, so the same object can be turned into JSON.
 */
package com.evlato.sdk.account.model;

import com.google.gson.annotations.SerializedName;

public class RoleInfo {
    /**
     * Created on the first getInstance call and null until then.
     */
    private static RoleInfo instance = null;
    @SerializedName("role_id")
    private String roleId;  // 角色id

    @SerializedName("role_name")
    private String roleName;        // 角色名称

    @SerializedName("role_create_time")
    private int roleCreateTime;     // 角色创建时间

    @SerializedName("role_level")
    private int roleLevel;// 角色等级

    @SerializedName("vip_remain")
    private int vipRemain;

    @SerializedName("svip_remain")
    private int svipRemain;

    @SerializedName("history_recharge")
    private int historyRecharge;    // 历史充值

    @SerializedName("server_id")
    private int serverId;           // 角色所属服务器id

    @SerializedName("vip_level")
    private int vipLevel;           // vip等级

    @SerializedName("free_currency_balance")
    private int freeCurrencyBalance; // 免费货币余额

    @SerializedName("recharge_currency_balance")
    private int rechargeCurrencyBalance; // 充值货币余额

    /**
     * Checks for null outside the lock and again inside it on RoleInfo.class. Once the instance
     * exists, the lock is skipped. Threads that race past the first check re-check under the lock
     * before creating it.
     */
    public static RoleInfo getInstance() {
        if (instance == null) {
            synchronized (RoleInfo.class) {
                if (instance == null) {
                    instance = new RoleInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Parameter order differs from field order: serverId comes first, and vipRemain, vipLevel and
     * svipRemain come in that sequence. Callers passing positional ints must match this list,
     * because swapping two int arguments still compiles.
     */
    public void update(int serverId, String roleId, String roleName, int roleCreateTime,
                       int roleLevel, int vipRemain, int vipLevel, int svipRemain,
                       int historyRecharge, int freeCurrencyBalance, int rechargeCurrencyBalance) {
        this.setServerId(serverId);
        this.setRoleId(roleId);
        this.setRoleName(roleName);
        this.setRoleCreateTime(roleCreateTime);
        this.setRoleLevel(roleLevel);
        this.setVipRemain(vipRemain);
        this.setVipLevel(vipLevel);
        this.setSvipRemain(svipRemain);
        this.setHistoryRecharge(historyRecharge);
        this.setFreeCurrencyBalance(freeCurrencyBalance);
        this.setRechargeCurrencyBalance(rechargeCurrencyBalance);
    }

    /**
     * Clears the snapshot. Strings become empty strings, not null, and every number becomes 0, so
     * right after a reset the getters return "" for role id and name.
     */
    public void reset() {
        this.setServerId(0);
        this.setRoleId("");
        this.setRoleName("");
        this.setRoleCreateTime(0);
        this.setRoleLevel(0);
        this.setVipRemain(0);
        this.setVipLevel(0);
        this.setSvipRemain(0);
        this.setHistoryRecharge(0);
        this.setFreeCurrencyBalance(0);
        this.setRechargeCurrencyBalance(0);
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(int roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getVipRemain() {
        return vipRemain;
    }

    public void setVipRemain(int vipRemain) {
        this.vipRemain = vipRemain;
    }

    public int getSvipRemain() {
        return svipRemain;
    }

    public void setSvipRemain(int svipRemain) {
        this.svipRemain = svipRemain;
    }

    public int getHistoryRecharge() {
        return historyRecharge;
    }

    public void setHistoryRecharge(int historyRecharge) {
        this.historyRecharge = historyRecharge;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getFreeCurrencyBalance() {
        return freeCurrencyBalance;
    }

    public void setFreeCurrencyBalance(int freeCurrencyBalance) {
        this.freeCurrencyBalance = freeCurrencyBalance;
    }

    public int getRechargeCurrencyBalance() {
        return rechargeCurrencyBalance;
    }

    public void setRechargeCurrencyBalance(int rechargeCurrencyBalance) {
        this.rechargeCurrencyBalance = rechargeCurrencyBalance;
    }
}
