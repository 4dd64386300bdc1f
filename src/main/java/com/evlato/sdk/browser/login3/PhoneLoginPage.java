/*
 * Builds a panel that asks for a phone number and passes it on through a BrowserCallback. prepare
 * adds a back button at the top-left. loadContent lays out the logo and a RelativeLayout column
 * with the input, its underline and a "next" button, each placed by sibling id. Tapping "next"
 * sends the trimmed number with account_type 2.
 */
package com.evlato.sdk.browser.login3;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evlato.sdk.browser.BrowserCallback;
import com.evlato.sdk.utils.DensityUtils;
import com.evlato.sdk.view.PanelLayout;
import com.evlato.sdk.view.RoundedTextView;

public class PhoneLoginPage extends PanelLayout {
    /**
     * May stay null. Both click handlers check for null before calling it.
     */
    private BrowserCallback pageCall;

    public void setPageCall(BrowserCallback pageCall) {
        this.pageCall = pageCall;
    }

    public PhoneLoginPage(Context context) {
        super(context);
    }

    /**
     * Adds the back button before the main content.
     */
    @Override
    protected void prepare() {
        super.prepare();

        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.LEFT | Gravity.TOP;
        lps.leftMargin = DensityUtils.dpToPx(context, 10);
        lps.topMargin = DensityUtils.dpToPx(context, 8);

        ImageView btnBack = new ImageView(context);
        btnBack.setPadding(DensityUtils.dpToPx(context, 5), DensityUtils.dpToPx(context, 5),
                DensityUtils.dpToPx(context, 5), DensityUtils.dpToPx(context, 5));
        // The btn_back drawable is found by name in the host app's package at run time.
        btnBack.setBackgroundResource(context.getResources().getIdentifier("btn_back", "drawable", context.getPackageName()));
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageCall != null) {
                    // Passes 0 and 7 with no extras.
                    pageCall.onPageRequested(0, 7, null);
                }
            }
        });
        addView(btnBack, lps);
    }

    /**
     * Builds a 160dp-high row with 15dp top and bottom padding, holding the logo on the left and
     * the form right of it.
     */
    @Override
    protected void loadContent() {
        super.loadContent();
        //LOGO
        RelativeLayout contentLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams contentLayoutLps = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 160));
        contentLayout.setLayoutParams(contentLayoutLps);
        contentLayout.setPadding(0, DensityUtils.dpToPx(context, 15), 0, DensityUtils.dpToPx(context, 15));
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView ivLogo = new ImageView(context);
        RelativeLayout.LayoutParams ivLogoLps = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Id 1 is what inputLayout's RIGHT_OF rule points to within contentLayout.
        ivLogo.setId(1);
        ivLogoLps.addRule(RelativeLayout.CENTER_VERTICAL);
        ivLogoLps.leftMargin = DensityUtils.dpToPx(context, 27);
        ivLogo.setLayoutParams(ivLogoLps);
        ivLogo.setBackgroundResource(context.getResources().getIdentifier("icon_logo1", "drawable", context.getPackageName()));
        contentLayout.addView(ivLogo);
        //手机号输入框
        RelativeLayout inputLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams inputLayoutLps = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        inputLayoutLps.addRule(RelativeLayout.CENTER_VERTICAL);
        inputLayoutLps.addRule(RelativeLayout.RIGHT_OF, 1);
        inputLayout.setLayoutParams(inputLayoutLps);
        inputLayout.setPadding(DensityUtils.dpToPx(context, 29), 0, DensityUtils.dpToPx(context, 29), 0);
        //添加EditText输入手机号
        EditText et_phone_input = new EditText(context);
        RelativeLayout.LayoutParams etLps = new RelativeLayout.LayoutParams(
                DensityUtils.dpToPx(context, 200), DensityUtils.dpToPx(context, 40));
        et_phone_input.setId(2);
        et_phone_input.setLayoutParams(etLps);
        et_phone_input.setHint("请输入手机号码");
        et_phone_input.setTextColor(Color.parseColor("#A3A3A3"));
        // setBackground needs API 16, so older devices use the deprecated setter. Removing the
        // stock background lets the grey line below act as the underline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            et_phone_input.setBackground(null);
        } else {
            et_phone_input.setBackgroundDrawable(null);
        }
        // Keeps the keyboard from replacing the panel with a full-screen edit box.
        et_phone_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        inputLayout.addView(et_phone_input);
        //背景线
        View lineView = new View(context);
        RelativeLayout.LayoutParams lineLps = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 200),
                DensityUtils.dpToPx(context, 1));
        lineLps.addRule(RelativeLayout.BELOW, 2);
        lineLps.topMargin = DensityUtils.dpToPx(context, -10);
        lineView.setLayoutParams(lineLps);
        lineView.setId(3);
        lineView.setBackgroundColor(Color.parseColor("#DEDEDE"));
        inputLayout.addView(lineView);
        //下一步
        RoundedTextView tv_next = new RoundedTextView(context);
        RelativeLayout.LayoutParams tv_next_lps = new RelativeLayout.LayoutParams(
                DensityUtils.dpToPx(context, 200), DensityUtils.dpToPx(context, 40));
        // Anchored below the line (id 3) with a 20dp gap, so it follows the input's position.
        tv_next_lps.addRule(RelativeLayout.BELOW, 3);
        tv_next_lps.topMargin = DensityUtils.dpToPx(context, 20);

        tv_next.setId(4);
        tv_next.setLayoutParams(tv_next_lps);
        tv_next.setText("下一步");
        tv_next.setTextColor(Color.parseColor("#FFFFFF"));
        tv_next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mParams = new Bundle();
                // Only surrounding whitespace is removed: " 138 " becomes "138". Empty input is
                // passed on as an empty string, and nothing here checks the format.
                mParams.putString("phone_number", et_phone_input.getText().toString().trim());
                mParams.putInt("account_type", 2);
                if (pageCall != null) {
                    // Sent as code 105 and only if a callback is set. Otherwise the tap has no
                    // effect.
                    pageCall.onMessageReceived(105, mParams);
                }
            }
        });
        inputLayout.addView(tv_next);
        contentLayout.addView(inputLayout);
        addView(contentLayout);
    }
}
