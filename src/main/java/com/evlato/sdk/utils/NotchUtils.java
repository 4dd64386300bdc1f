/*
 * Reports as JSON whether the default display has a cutout, and how deep it is, by querying the
 * display afresh on every call.
 */
package com.evlato.sdk.utils;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;
import android.view.DisplayCutout;

import com.google.gson.JsonObject;

/** The screen cutout (notch) of the default display. */
public class NotchUtils {

    /**
     * JSON such as {"has_notch":true,"notch_height":84}: the height is the largest safe inset in px.
     * No cutout where the system reports none (Display.getCutout() exists from API 29).
     */
    public static String getNotchInfo(Context context) {
        DisplayCutout cutout = null;
        // With a null context or below API 29, the answer is always has_notch false with height 0.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Display display = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
            cutout = display != null ? display.getCutout() : null;
        }
        JsonObject info = new JsonObject();
        info.addProperty("has_notch", cutout != null);
        // The largest of the four safe insets is reported, whichever edge it is on. A cutout with
        // 84 px at the top and 30 px at the bottom gives 84.
        info.addProperty("notch_height", cutout == null ? 0 : Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight())));
        return info.toString();
    }
}
