/*
 * Converts density-independent pixels to device pixels with the display's scale factor; dp and
 * dpToPx only delegate to dp2px.
 */
package com.evlato.sdk.utils;

import android.content.Context;

/** dp to px conversion; the three names are one conversion. */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.625 gives 26.25 + 0.5 = 26.75, which casts to 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }
}
