/*
 * Holds device and app facts as package-private statics and exposes them through getters. Host
 * settings are read through SdkManager.getSetting with the static context on every call, so they
 * always reflect the manifest. The numeric settings are parsed to int and come out 0 when absent
 * or not a number. The device id and the server id live in the SPUtils store, which is only
 * reached when context is set.
 */
package com.evlato.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evlato.sdk.core.SdkManager;

import java.util.UUID;

/**
 * Device and app facts (filled once by DeviceUtils.init; null, 0 or empty slots before) and the
 * host's settings (read from SdkManager on each call).
 */
public class AppUtils {
    /**
     * When context is null, getSetting returns null and the store-backed methods fall back (device
     * id to androidId, server id to null).
     */
    static Context context;
    static String androidId, deviceName, networkInfo, sdSize, romSize, ramSize, cpu, ua, bootTime;
    static String versionName, pkgName, appName, language;
    /**
     * Two slots each, both null until filled.
     */
    static String[] imeis = new String[2], imsis = new String[2];
    static int screenHeight, screenWidth, densityDpi, orientation, versionCode;
    static float density;
    /** Battery capacity in mAh; not read on this platform, so it stays null. */
    public static String androidMah;

    private static int intSetting(String name) {
        try {
            // An absent setting makes parseInt(null) throw NumberFormatException, so it yields 0
            // like "12a" does; "1001" yields 1001.
            return Integer.parseInt(SdkManager.getSetting(context, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getAppId() {
        return intSetting("app_id");
    }

    public static int getPlatformId() {
        return intSetting("platform_id");
    }

    public static int getChannelId() {
        return intSetting("channel_id");
    }

    public static String getStoreName() {
        return SdkManager.getSetting(context, "store_name");
    }

    public static String getSignKey() {
        return SdkManager.getSetting(context, "sign_key");
    }

    public static String getAppPrefix() {
        return SdkManager.getSetting(context, "app_prefix");
    }

    /** The Android id, or else a random id made once and kept in the store. */
    public static String getDeviceId() {
        // A non-empty Android id always wins. Without a context the Android id is returned as is,
        // which may be null or empty.
        if (!TextUtils.isEmpty(androidId) || context == null) {
            return androidId;
        }
        String id = SPUtils.getString(context, "device_id");
        // An empty stored value means no id yet: a random UUID is made and saved, so later calls
        // return the same one.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            SPUtils.putString(context, "device_id", id);
        }
        return id;
    }

    /** The last server id the game reported, null when none. */
    public static Integer getServerId() {
        String id = context != null ? SPUtils.getString(context, "server_id") : "";
        // saveServerId only writes a number or "", so what it wrote parses back: 7 is stored as
        // "7" and read as 7, and "" reads as null.
        return id.isEmpty() ? null : Integer.valueOf(id);
    }

    public static void saveServerId(Integer serverId) {
        if (context != null) {
            // Null is stored as "", which getServerId reads back as null; without a context
            // nothing is saved.
            SPUtils.putString(context, "server_id", serverId == null ? "" : String.valueOf(serverId));
        }
    }

    /** Sets the per-session saved state (the server id); null clears it. */
    public static void resetState(Integer serverId) {
        saveServerId(serverId);
    }

    /** A live activity that is not finishing. */
    public static boolean checkActivity(Activity activity) {
        // isFinishing covers an activity that finish() was called on but is not yet destroyed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static String getAndroidId() {
        return androidId;
    }

    public static String[] getAndroidImeis() {
        return imeis;
    }

    public static String[] getAndroidImsis() {
        return imsis;
    }

    /** Apps cannot read the MAC address on modern Android, so none is reported. */
    public static String getMac() {
        return null;
    }

    public static String getDeviceName() {
        return deviceName;
    }

    public static String getNetworkInfo() {
        return networkInfo;
    }

    public static String getAndroidSdsize() {
        return sdSize;
    }

    public static String getAndroidRomsize() {
        return romSize;
    }

    public static String getAndroidRamsize() {
        return ramSize;
    }

    public static String getAndroidCpu() {
        return cpu;
    }

    public static String getUa() {
        return ua;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getAndroidDensitydpi() {
        return densityDpi;
    }

    public static float getAndroidDensity() {
        return density;
    }

    public static String getBootTime() {
        return bootTime;
    }

    public static int getOrientation() {
        return orientation;
    }

    /** Wi-Fi names need location access on modern Android, so none are reported. */
    public static String getSsid() {
        return null;
    }

    public static String getBssid() {
        return null;
    }

    public static int getAndroidVersionCode() {
        return versionCode;
    }

    public static String getAndroidVersionName() {
        return versionName;
    }

    public static String getPackageName() {
        return pkgName;
    }

    public static String getAppName() {
        return appName;
    }

    public static String getLanguage() {
        return language;
    }
}
