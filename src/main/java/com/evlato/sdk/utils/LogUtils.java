/*
 * Thin wrapper over android.util.Log that fixes a single tag, so all SDK output can be filtered
 * together.
 */
package com.evlato.sdk.utils;

import android.util.Log;

/** The SDK's log lines, all under the tag "LogUtils". */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
