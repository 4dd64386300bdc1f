/*
 * A lazily created singleton that copies the host manifest's evlato.* meta-data into the SDK's
 * store and reads single settings straight from the manifest. init walks the fixed SETTINGS list
 * and writes each value through ComponentConfig. getSetting is static, needs no instance, and also
 * serves AppUtils and ComponentConfig, which therefore see the manifest rather than the stored
 * copy.
 */
package com.evlato.sdk.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.evlato.sdk.utils.ComponentConfig;

/**
 * The host app's settings, declared in its manifest as
 * {@code <meta-data android:name="evlato.NAME" android:value="..."/>}:
 * <ul>
 * <li>app_id, platform_id, channel_id: the game's numeric ids, sent with every report</li>
 * <li>store_name: the store the game was installed from</li>
 * <li>sign_key: key of the HMAC signature of every request</li>
 * <li>app_prefix: prefix of the signed text of analytics events</li>
 * <li>single: "1" = single-channel build, which logs in silently as a guest</li>
 * <li>component.0: class name of an Activity that replaces the SDK's login activity</li>
 * <li>server: e.g. http://127.0.0.1:8080; when set, every request goes to that scheme, host and
 * port with its path as written</li>
 * </ul>
 */
public class SdkManager {
    /**
     * Only these names are copied by init; getSetting itself accepts any name.
     */
    private static final String[] SETTINGS = {"app_id", "platform_id", "channel_id", "store_name", "sign_key",
            "app_prefix", "single", "component.0", "server"};
    private static SdkManager instance;

    private SdkManager() {
    }

    /**
     * synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    /** Copies every declared setting into the SDK's store; undeclared ones are skipped. */
    public void init(Context context) {
        for (String name : SETTINGS) {
            String value = getSetting(context, name);
            // An undeclared setting is skipped, not removed, so a value stored by an earlier init
            // stays in the store.
            if (value != null) {
                ComponentConfig.put(context, name, value);
            }
        }
    }

    /** The meta-data value "evlato." + name as text (numbers included), or null when absent. */
    public static String getSetting(Context context, String name) {
        if (context == null) {
            return null;
        }
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Bundle.get returns whatever type the manifest gave (Integer, Float, Boolean,
            // String). String.valueOf turns 1001 into "1001" and true into "true".
            Object value = metaData != null ? metaData.get("evlato." + name) : null;
            return value != null ? String.valueOf(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
