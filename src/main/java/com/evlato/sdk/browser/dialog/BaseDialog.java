package com.evlato.sdk.browser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.evlato.sdk.dialog.RoundDialog;

/**
 * Holds one lazily built dialog and the vertical layout that page views are added to. The context
 * must be set before the first show or dismiss, because both are built from it.
 */
public abstract class BaseDialog {
    protected Context context;
    protected LinearLayout layout;
    private RoundDialog dialog = null;

    protected void setContext(Context context) {
        this.context = context;
    }

    // Page views are stacked in this vertical container, created on first use.
    private View buildContentView() {
        if (layout == null) {
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
        }

        return layout;
    }

    /**
     * The dialog is built once and then reused. Back-key and outside-touch cancelling are off, so
     * it closes only when dismiss is called.
     */
    private Dialog buildDialog() {
        if (dialog == null) {
            dialog = new RoundDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(buildContentView());
        }
        return dialog;
    }

    /**
     * The isShowing check makes repeated calls harmless, so a second call never shows it twice.
     */
    public void show() {
        if (!buildDialog().isShowing()) {
            buildDialog().show();
        }
    }

    /**
     * This also builds the dialog if it does not exist yet, so the layout always exists
     * afterwards.
     */
    public void dismiss() {
        if (buildDialog().isShowing()) {
            buildDialog().dismiss();
        }
    }

}
