/*
 * Dialog whose window draws on a white RoundDrawable with 30 px corners and which is not dismissed
 * by touches outside it.
 */
package com.evlato.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;

import com.evlato.sdk.drawable.RoundDrawable;

/**
 * 圆角Dialog
 */
public class RoundDialog extends Dialog {

    /**
     * Theme 0 makes Dialog fall back to the context's default dialog theme.
     */
    public RoundDialog(Context context) {
        this(context, 0);
    }

    public RoundDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().setAttributes(params);

        // 设置圆角
        getWindow().setBackgroundDrawable(new RoundDrawable(Color.WHITE, 30));
    }
}
