/*
 * Robolectric helpers that act as Android and the host app around the SDK. settings builds the
 * manifest meta-data, and declare installs it in the shadow package manager where
 * SdkManager.getSetting reads it. grantPermissions grants the declared permissions. launchStarted
 * turns the last intent an activity started into a live activity. await pumps the main looper
 * until a condition holds. Callers declare and grant before they build any activity that starts
 * the SDK.
 */
package com.evlato.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * What Android and the host app provide around the SDK in the example and the tests: the settings
 * a host declares as meta-data in its manifest, the permissions the system grants, and the start
 * of the activity the SDK asks for.
 */
public final class Host {

    /**
     * Static helpers only; never instantiated.
     */
    private Host() {
    }

    /** The settings of a host game whose servers are the stand-in at this address. */
    public static Bundle settings(String serverAddress) {
        Bundle settings = new Bundle();
        // Ids are stored as ints; SdkManager.getSetting turns any value into text with
        // String.valueOf, so 1001 reads back as "1001".
        settings.putInt("evlato.app_id", 1001);
        settings.putInt("evlato.platform_id", 2);
        settings.putInt("evlato.channel_id", 3);
        settings.putString("evlato.store_name", "example-store");
        settings.putString("evlato.sign_key", "example-sign-key");
        settings.putString("evlato.app_prefix", "ex");
        settings.putString("evlato.server", serverAddress);
        return settings;
    }

    /** Puts the settings into the app's manifest meta-data, as the host's manifest would. */
    public static void declare(Application app, Bundle settings) throws PackageManager.NameNotFoundException {
        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), 0);
        // Replaces the whole meta-data bundle, so keys declared by an earlier call are dropped.
        // Reinstalling the package info is what makes getApplicationInfo with GET_META_DATA return
        // the new bundle.
        info.applicationInfo.metaData = settings;
        shadowOf(pm).installPackage(info);
    }

    /** Grants what the SDK declares, as the system does when the user accepts. */
    public static void grantPermissions(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Creates and shows the activity that `from` last started, as Android would. */
    public static Activity launchStarted(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // is launched at most once; from must have started an activity before this is called.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the new activity through create, start, resume and visible, as Android
        // would on a real start.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds; network answers arrive from another thread. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 s from now.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // idle runs everything posted to the main looper, including answers that network
            // threads posted there. The condition is checked after each pass, and the 10 ms sleep
            // gives those threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
        }
    }
}
