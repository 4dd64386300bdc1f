/*
 * Wraps one private SharedPreferences file for all SDK values, with typed getters that return
 * fixed defaults and setters that save asynchronously. A missing key reads as "", false, 0 or 0L,
 * so callers cannot tell an absent value from a stored default.
 */
package com.evlato.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's one preference store ("evlato_sdk"); ComponentConfig reads and writes the same one. */
public class SPUtils {
    private static final String NAME = "evlato_sdk";

    private static SharedPreferences store(Context context) {
        // MODE_PRIVATE limits the file to this app's uid. Android caches the SharedPreferences
        // instance per name, so looking it up on every call stays cheap.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The stored text, or "" when none is stored. */
    public static String getString(Context context, String key) {
        return store(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        return store(context).getBoolean(key, false);
    }

    public static int getInt(Context context, String key) {
        return store(context).getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        return store(context).getLong(key, 0L);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background. A read
        // straight after sees the new value, but the process may end before the disk write
        // completes.
        store(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        store(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        store(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        store(context).edit().putLong(key, value).apply();
    }
}
