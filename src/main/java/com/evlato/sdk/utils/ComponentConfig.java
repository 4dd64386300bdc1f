/*
 * Adds typed put overloads over SPUtils' store, which SdkManager.init uses to copy settings. It
 * also looks up a component class name, which is read from the manifest rather than from the
 * store.
 */
package com.evlato.sdk.utils;

import android.content.Context;

import com.evlato.sdk.core.SdkManager;

/** The same store as SPUtils, with the put overloads and the component setting its callers use. */
public class ComponentConfig extends SPUtils {

    public static void put(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void put(Context context, String key, long value) {
        putLong(context, key, value);
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    /** Class name of the Activity that replaces component id (setting "component." + id); null or empty when unset. */
    public static String getComponentClassName(Context context, String id) {
        // The id becomes part of the key: id "0" reads evlato.component.0, the setting SdkManager
        // documents.
        return SdkManager.getSetting(context, "component." + id);
    }
}
