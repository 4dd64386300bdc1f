/*
 * Checks whether this process holds given permissions; DeviceUtils and PermissionRequester in this
 * package call granted.
 */
package com.evlato.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/** Permission checks. */
public class PermissionUtils {

    /** INTERNET and ACCESS_NETWORK_STATE, without which the SDK cannot work, are granted. */
    public static boolean hasPermissions(Context context) {
        return granted(context, Manifest.permission.INTERNET) && granted(context, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** The app holds permission (what Context.checkSelfPermission does, also below API 23). */
    static boolean granted(Context context, String permission) {
        // checkPermission with this process's pid and uid works on every API level, unlike
        // checkSelfPermission, which starts at API 23.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
