/*
 * Holds a role's server id, role id, role level, VIP level and client event time under snake_case
 * Gson keys. It is a standalone object that does not inherit BaseReportInfo's device fields. The
 * boxed fields stay null until set.
 */
package com.evlato.sdk.message;

import com.google.gson.annotations.SerializedName;

public class RoleSnapshot  {
    @SerializedName("server_id")
    private Integer serverId;
    @SerializedName("role_id")
    private String roleId;
    @SerializedName("role_level")
    private Integer roleLevel;
    @SerializedName("vip_level")
    private Integer vipLevel;
    /**
     * Primitive, so a snapshot with no time set serializes event_time_client as 0.
     */
    @SerializedName("event_time_client")
    private long eventTimeClient;

    public Integer getServerId() {
        return serverId;
    }

    public void setServerId(Integer serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public Integer getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(Integer roleLevel) {
        this.roleLevel = roleLevel;
    }

    public Integer getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(Integer vipLevel) {
        this.vipLevel = vipLevel;
    }

    public long getEventTimeClient() {
        return eventTimeClient;
    }

    public void setEventTimeClient(long eventTimeClient) {
        this.eventTimeClient = eventTimeClient;
    }
}
