/*
 * Base of the SDK's activities; getActivity returns the activity itself.
 */
package com.evlato.sdk.base;

import android.app.Activity;

/** Base of the SDK's activities. */
public class BaseActivity extends Activity {

    public Activity getActivity() {
        return this;
    }
}
