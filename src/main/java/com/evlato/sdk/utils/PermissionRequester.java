/*
 * Asks at runtime only for the permissions the app does not hold yet, under a fixed request code
 * that the Activity's result callback can match.
 */
package com.evlato.sdk.utils;

import android.app.Activity;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/** Runtime permission requests. */
public class PermissionRequester {
    public static final int REQUEST_CODE = 1001;

    /** From API 23 asks for those of permissions not granted yet; nothing when all are. */
    public static void requestPermissions(Activity activity, String[] permissions, int sdkVersion) {
        // The level passed in decides, not the running device's. Below 23, permissions are granted
        // at install, and Activity.requestPermissions exists only from 23.
        if (sdkVersion < Build.VERSION_CODES.M) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!PermissionUtils.granted(activity, permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // All missing permissions go in one request. The answer arrives in the Activity's
            // onRequestPermissionsResult with REQUEST_CODE, and an empty list sends nothing.
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
