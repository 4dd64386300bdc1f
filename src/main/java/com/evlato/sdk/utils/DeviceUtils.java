/*
 * Gathers identifiers, network, storage, memory, display and package facts once and writes them
 * into static fields of AppUtils, where other code reads them. init must run before any of those
 * fields are read, because it also stores the context that AppUtils keeps. Each value is a
 * snapshot taken when init runs, so a later rotation, network switch or mount change only shows up
 * if init runs again. Phone identifiers are read only when PermissionUtils reports
 * READ_PHONE_STATE as granted, and a SecurityException leaves them null.
 */
package com.evlato.sdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;

/** Reads the device and app facts into AppUtils. */
public class DeviceUtils {

    /** Gives AppUtils the application context and reads the facts; runs before anything reads them. */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static void init(Context context) {
        // The application context is preferred so that the static field holds no Activity; when
        // getApplicationContext returns null, the given context is used as it is.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AppUtils.context = app;
        ContentResolver resolver = app.getContentResolver();
        AppUtils.androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        if (PermissionUtils.granted(app, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // From Android 10 the system refuses these to ordinary apps even with the permission.
                for (int slot = 0; slot < 2 && tm != null; slot++) {
                    // The call depends on the API level: getImei(slot) from 26, getDeviceId(slot)
                    // on 23 to 25, and below 23 only slot 0 through getDeviceId(), so slot 1 stays
                    // null there. Because tm != null is in the loop condition, the loop is skipped
                    // entirely when there is no telephony service.
                    AppUtils.imeis[slot] = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei(slot)
                            : Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? tm.getDeviceId(slot)
                            : slot == 0 ? tm.getDeviceId() : null;
                }
                // Only the first IMSI entry is written here; imsis[1] is left as it was.
                AppUtils.imsis[0] = tm != null ? tm.getSubscriberId() : null;
            } catch (SecurityException e) {
                // left null
            }
        }
        // Settings.Global.DEVICE_NAME exists from API 25. Below that, or when the setting is
        // unset, the build's Build.DEVICE value is used instead.
        String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                ? Settings.Global.getString(resolver, Settings.Global.DEVICE_NAME) : null;
        AppUtils.deviceName = name != null ? name : Build.DEVICE;
        // getActiveNetworkInfo returns null when no network is active, and networkInfo is then
        // null rather than a type name.
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        AppUtils.networkInfo = network != null ? network.getTypeName() : null;
        // External storage is measured only while its state is MEDIA_MOUNTED; otherwise sdSize is
        // null, and it is also null when totalBytes cannot stat the path.
        AppUtils.sdSize = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? totalBytes(Environment.getExternalStorageDirectory()) : null;
        AppUtils.romSize = totalBytes(Environment.getDataDirectory());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        // totalMem is total RAM in bytes, stored as text like the two storage sizes.
        AppUtils.ramSize = String.valueOf(memory.totalMem);
        // The first entry of SUPPORTED_ABIS is the device's preferred ABI. An empty array gives
        // null.
        AppUtils.cpu = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null;
        AppUtils.ua = System.getProperty("http.agent");
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        AppUtils.screenHeight = metrics.heightPixels;
        AppUtils.screenWidth = metrics.widthPixels;
        AppUtils.densityDpi = metrics.densityDpi;
        AppUtils.density = metrics.density;
        // Boot time in epoch milliseconds is the wall clock minus the time since boot. For
        // example, 1,000,000,000,000 now minus 3,600,000 elapsed places the boot one hour earlier.
        // Changing the wall clock shifts the result.
        AppUtils.bootTime = String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime());
        AppUtils.orientation = app.getResources().getConfiguration().orientation;
        PackageManager pm = app.getPackageManager();
        AppUtils.pkgName = app.getPackageName();
        try {
            // Flags 0 ask only for the basic package record, which is enough for versionCode and
            // versionName.
            PackageInfo info = pm.getPackageInfo(AppUtils.pkgName, 0);
            AppUtils.versionCode = info.versionCode;
            AppUtils.versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // our own package is always installed
        }
        // loadLabel resolves the application label through the package manager, whether it is a
        // resource or literal text.
        AppUtils.appName = app.getApplicationInfo().loadLabel(pm).toString();
        // The language code of the default locale at the moment init runs.
        AppUtils.language = Locale.getDefault().getLanguage();
    }

    /** WRITE_EXTERNAL_STORAGE is granted. */
    public static boolean checkStoragePermission(Context context) {
        // Used by callers to decide whether external storage may be written.
        return PermissionUtils.granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Size in bytes of the file system holding dir, as text; null when it cannot be read. */
    private static String totalBytes(File dir) {
        // StatFs throws IllegalArgumentException for a path it cannot stat. That case gives null,
        // so callers get null instead of an exception.
        try {
            return String.valueOf(new StatFs(dir.getPath()).getTotalBytes());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
