/*
 * Supplies the shared payload of report objects. Field initialisers run on each construction and
 * copy OS, app, channel, device, network, screen and current-role values from AppUtils,
 * android.os.Build and the RoleInfo singleton, mapping most null strings to "". PageInfo and
 * RechargeEvent inherit all of it, so each instance captures these values at the moment it is
 * built, and later changes in those sources do not reach existing objects. Event name, id and
 * time, account fields and the signature start empty and are filled only through the setters.
 */
package com.evlato.sdk.report.model;

import android.os.Build;
import android.text.TextUtils;

import com.evlato.sdk.account.model.RoleInfo;
import com.google.gson.annotations.SerializedName;
import com.evlato.sdk.utils.AppUtils;

public class BaseReportInfo {

    /**
     * os is fixed at 1 and sdk_version at a constant string; neither reads the device.
     */
    @SerializedName("os")
    private int os = 1;
    @SerializedName("app_id")
    private int appId = AppUtils.getAppId();
    @SerializedName("platform_id")
    private int platformId = AppUtils.getPlatformId();
    /**
     * The ternary maps a null getter result to "", so these keys always carry a string value.
     */
    @SerializedName("store_name")
    private String storeName = AppUtils.getStoreName() != null ? AppUtils.getStoreName() : "";
    @SerializedName("channel_id")
    private int channelId = AppUtils.getChannelId();
    @SerializedName("android_id")
    private String androidId = AppUtils.getAndroidId() != null ? AppUtils.getAndroidId() : "";
    /**
     * Reads indexes 0 and 1 of the arrays from getAndroidImeis and getAndroidImsis, so each array
     * must have at least two elements or construction throws ArrayIndexOutOfBoundsException.
     */
    @SerializedName("android_imei1")
    private String androidImei1 = AppUtils.getAndroidImeis()[0] != null ? AppUtils.getAndroidImeis()[0] : "";
    @SerializedName("android_imei2")
    private String androidImei2 = AppUtils.getAndroidImeis()[1] != null ? AppUtils.getAndroidImeis()[1] : "";
    @SerializedName("mac")
    private String mac = AppUtils.getMac() != null ? AppUtils.getMac() : "";
    @SerializedName("device_name")
    private String deviceName = AppUtils.getDeviceName() != null ? AppUtils.getDeviceName() : "";
    /**
     * Build.BRAND, Build.MODEL and Build.VERSION.RELEASE are copied without the null-to-empty
     * mapping used for the AppUtils strings.
     */
    @SerializedName("brand")
    private String brand = Build.BRAND;
    @SerializedName("model")
    private String model = Build.MODEL;
    @SerializedName("network_info")
    private String networkInfo = AppUtils.getNetworkInfo() != null ? AppUtils.getNetworkInfo() : "";
    @SerializedName("sdk_version")
    private String sdkVersion = "3.9";
    @SerializedName("os_version")
    private String osVersion = Build.VERSION.RELEASE;
    @SerializedName("android_imsi1")
    private String androidImsi1 = AppUtils.getAndroidImsis()[0] != null ? AppUtils.getAndroidImsis()[0]:"";
    @SerializedName("android_imsi2")
    private String androidImsi2 = AppUtils.getAndroidImsis()[1] !=null ? AppUtils.getAndroidImsis()[1]:"";
    @SerializedName("android_sdsize")
    private String androidSdsize = AppUtils.getAndroidSdsize() != null ? AppUtils.getAndroidSdsize():"";
    @SerializedName("android_romsize")
    private String androidRomsize = AppUtils.getAndroidRomsize() != null ? AppUtils.getAndroidRomsize():"";
    @SerializedName("android_ramsize")
    private String androidRamsize = AppUtils.getAndroidRamsize() != null ? AppUtils.getAndroidRamsize():"";
    @SerializedName("android_cpu")
    private String androidCpu = AppUtils.getAndroidCpu() != null ? AppUtils.getAndroidCpu():"";
    /**
     * Read from a static AppUtils field rather than a getter, so it holds whatever that field
     * contains at construction.
     */
    @SerializedName("android_mah")
    private String androidMah = AppUtils.androidMah !=null ? AppUtils.androidMah:"";
    @SerializedName("ua")
    private String ua = AppUtils.getUa() != null ? AppUtils.getUa():"";
    @SerializedName("screen_height")
    private int screenHeight = AppUtils.getScreenHeight();
    @SerializedName("screen_width")
    private int screenWidth = AppUtils.getScreenWidth();
    /**
     * Appending "" converts the getter's result to text, for example 480 becomes "480"; a null
     * object result would become "null" rather than "".
     */
    @SerializedName("android_densitydpi")
    private String androidDensitydpi = AppUtils.getAndroidDensitydpi() +"";
    @SerializedName("android_density")
    private String androidDensity = AppUtils.getAndroidDensity() +"";
    @SerializedName("boot_time")
    private String bootTime = AppUtils.getBootTime() != null ? AppUtils.getBootTime():"";
    @SerializedName("orientation")
    private int orientation = AppUtils.getOrientation();
    @SerializedName("ssid")
    private String ssid = AppUtils.getSsid() != null ? AppUtils.getSsid():"";
    @SerializedName("bssid")
    private String bssid = AppUtils.getBssid() != null ? AppUtils.getBssid():"";
    /**
     * A boxed default that subclasses overwrite through setServerId, as RechargeEvent's server id
     * constructor does.
     */
    @SerializedName("server_id")
    private Integer serverId = AppUtils.getServerId();
    @SerializedName("android_version_code")
    private int androidVersionCode = AppUtils.getAndroidVersionCode();
    @SerializedName("android_version_name")
    private String androidVersionName = AppUtils.getAndroidVersionName() != null ? AppUtils.getAndroidVersionName():"";
    @SerializedName("pkg_name")
    private String pkgName = AppUtils.getPackageName() != null ? AppUtils.getPackageName():"";
    @SerializedName("app_name")
    private String appName = AppUtils.getAppName() !=null ? AppUtils.getAppName():"";
    /**
     * Uses TextUtils.isEmpty rather than a null check, so both a null and an empty language become
     * "".
     */
    @SerializedName("language")
    private String language =  TextUtils.isEmpty(AppUtils.getLanguage()) ? "":AppUtils.getLanguage();
    /**
     * Role fields are a snapshot of RoleInfo at construction; a role change afterwards needs
     * setRoleId, setRoleName or setRoleLevel on existing objects.
     */
    @SerializedName("role_id")
    private String roleId = RoleInfo.getInstance().getRoleId() != null ? RoleInfo.getInstance().getRoleId():"";;
    @SerializedName("role_name")
    private String roleName = RoleInfo.getInstance().getRoleName() != null ? RoleInfo.getInstance().getRoleName():"";
    @SerializedName("role_create_time")
    private long roleCreateTime = RoleInfo.getInstance().getRoleCreateTime();
    @SerializedName("role_level")
    private Integer roleLevel = RoleInfo.getInstance().getRoleLevel();
    @SerializedName("vip_remain")
    private int vipRemain = RoleInfo.getInstance().getVipRemain();
    @SerializedName("svip_remain")
    private int svipRemain = RoleInfo.getInstance().getSvipRemain();
    @SerializedName("history_recharge")
    private int historyRecharge = RoleInfo.getInstance().getHistoryRecharge();
    @SerializedName("free_currency_balance")
    private int freeCurrencyBalance = RoleInfo.getInstance().getFreeCurrencyBalance();
    @SerializedName("recharge_currency_balance")
    private int rechargeCurrencyBalance = RoleInfo.getInstance().getRechargeCurrencyBalance();
    /**
     * signature, account and event fields have no initialiser: reference fields stay null and
     * eventTimeClient stays 0 until a setter runs.
     */
    @SerializedName("signature")
    private String signature;
    @SerializedName("account_type")
    private Integer accountType;
    @SerializedName("account_name")
    private String accountName;
    @SerializedName("account_password")
    private String accountPassword;
    @SerializedName("event_name")
    private String eventName;
    @SerializedName("event_time_client")
    private long eventTimeClient;
    @SerializedName("event_id")
    private Integer eventId;

    public void setServerId(Integer serverId) {
        this.serverId = serverId;
    }

    public Integer getServerId() {
        return serverId;
    }

    public long getEventTimeClient() {
        return eventTimeClient;
    }

    public void setEventTimeClient(long eventTimeClient) {
        this.eventTimeClient = eventTimeClient;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Unboxes the Integer field, so calling this before either setEventId overload throws
     * NullPointerException.
     */
    public int getEventId() {
        return eventId;
    }

    /**
     * An int argument selects this overload and an Integer argument the one below; only the
     * Integer version can store null.
     */
    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    /**
     * Takes int, so accountType can be set but not reset to null; this class has no getter for it
     * or for signature, account name or password.
     */
    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public Integer getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(Integer roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setAccountPassword(String accountPassword) {
        this.accountPassword = accountPassword;
    }
}
