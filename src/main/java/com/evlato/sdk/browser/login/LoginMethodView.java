/*
 * Builds the login-method chooser on top of PanelLayout in two parts. prepare adds a centred
 * column with a logo image and a prompt line. bindViews adds a row of three icon buttons, each
 * with a short text label under it. The positions in the row are fixed by RelativeLayout rules
 * that refer to the buttons' ids. Each click becomes a page request on the BrowserCallback given
 * through setPageCall. The images are looked up by resource name at runtime, so the host package
 * must contain the drawables named here.
 */
package com.evlato.sdk.browser.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlato.sdk.browser.BrowserCallback;
import com.evlato.sdk.utils.DensityUtils;
import com.evlato.sdk.view.PanelLayout;

/**
 * The login-method chooser: a logo, a prompt, and three icon buttons. Each button asks the host
 * for a page, always from page 0.
 */
public class LoginMethodView extends PanelLayout {

    /**
     * Null until setPageCall runs. LoginDialog sets it right after display, and any click while it
     * is null does nothing.
     */
    private BrowserCallback pageCall;
    public void setPageCall(BrowserCallback pageCall) {
        this.pageCall = pageCall;
    }

    public LoginMethodView(Context context) {
        super(context);
    }

    @Override
    protected void prepare() {
        super.prepare();
        LinearLayout linearLayout = new LinearLayout(context);
        // Full width with centre gravity, so the logo and the prompt sit centred horizontally
        // however wide the panel is.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.topMargin = DensityUtils.dp2px(context, 15);
        imageView.setLayoutParams(layoutParams1);
        // getIdentifier finds the drawable by name in the app's package and returns 0 when it is
        // missing. setBackgroundResource(0) then leaves the view with no image instead of
        // throwing.
        @SuppressLint("DiscouragedApi")
        int logoId = context.getResources().getIdentifier("icon_logo", "drawable", context.getPackageName());
        imageView.setBackgroundResource(logoId);
        linearLayout.addView(imageView);

        TextView textView = new TextView(context);
        layoutParams1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.topMargin = DensityUtils.dp2px(context, 10);
        textView.setLayoutParams(layoutParams1);
        // The prompt is a literal string, not a string resource, so it does not follow the device
        // language.
        textView.setText("选择登录方式");
        textView.setTextColor(Color.parseColor("#8E8E8E"));
        linearLayout.addView(textView);

        addView(linearLayout);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Full width so that its centre gravity has the whole panel width to centre the button row
        // in.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // RelativeLayout gravity moves all the children as one block. The three accountButton and label
        // pairs stay centred together, whatever their total width.
        relativeLayout.setGravity(Gravity.CENTER);
        // 23 dp above and below gives the row its vertical spacing. The row's height still wraps
        // its content.
        relativeLayout.setPadding(0, DensityUtils.dp2px(context, 23), 0, DensityUtils.dp2px(context, 23));

        Button accountButton = new Button(context);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Ids 1 to 3 chain the row: each accountButton sits RIGHT_OF the one before it, and each label
        // sits BELOW its own accountButton. Renumbering a accountButton breaks its neighbours.
        accountButton.setId(1);
        accountButton.setLayoutParams(buttonParams);
        @SuppressLint("DiscouragedApi")
        int accountIconId = context.getResources().getIdentifier("icon_user", "drawable", context.getPackageName());
        // Same name lookup as the logo. A missing drawable gives a button with no icon.
        accountButton.setBackgroundResource(accountIconId);
        accountButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageCall != null) {
                    // The account login requests page 1. The password page's back accountButton asks for
                    // the same page from page 2.
                    pageCall.onPageRequested(1, 0, null);
                }
            }
        });

        relativeLayout.addView(accountButton);

        TextView accountLabel = new TextView(context);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only a BELOW rule, so this label starts at the row's left edge, 3 dp in, directly under
        // the first button.
        layoutParams1.addRule(RelativeLayout.BELOW, 1);
        layoutParams1.topMargin = DensityUtils.dp2px(context, 5);
        layoutParams1.leftMargin = DensityUtils.dp2px(context, 3);
        accountLabel.setLayoutParams(layoutParams1);
        accountLabel.setText("帐号登录");
        accountLabel.setTextSize(12);
        accountLabel.setTextColor(Color.BLACK);
        relativeLayout.addView(accountLabel);

        Button phoneButton = new Button(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // RIGHT_OF 1 plus the 43 dp margin puts this button 43 dp after the first one. Its
        // vertical position is left at the container's top, like the first button.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        layoutParams.leftMargin = DensityUtils.dp2px(context, 43);
        phoneButton.setId(2);
        phoneButton.setLayoutParams(layoutParams);
        @SuppressLint("DiscouragedApi")
        int phoneIconId = context.getResources().getIdentifier("icon_phone", "drawable", context.getPackageName());
        phoneButton.setBackgroundResource(phoneIconId);
        phoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageCall != null) {
                    // Page 7 from page 0. In LoginDialog this becomes controller.switchPage(7, 0,
                    // null).
                    pageCall.onPageRequested(7, 0, null);
                }
            }
        });
        relativeLayout.addView(phoneButton);

        TextView phoneLabel = new TextView(context);
        layoutParams1 = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.BELOW, 2);
        // Two rules are needed: BELOW 2 sets the row under the phone button, and RIGHT_OF 1 sets
        // where its left margin is measured from. These ids resolve only among this row's
        // children, so the same numbers in other containers do not clash.
        layoutParams1.addRule(RelativeLayout.RIGHT_OF, 1);
        layoutParams1.topMargin = DensityUtils.dp2px(context, 5);
        // Label margins (3, 40, 46dp) differ from the 43dp accountButton gap. This is how each label is
        // centred under its icon, so new text needs these values retuned.
        layoutParams1.leftMargin = DensityUtils.dp2px(context, 40);
        phoneLabel.setLayoutParams(layoutParams1);
        phoneLabel.setText("手机号登录");
        phoneLabel.setTextSize(12);
        phoneLabel.setTextColor(Color.BLACK);
        relativeLayout.addView(phoneLabel);

        Button quickButton = new Button(context);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Chained to the phone button, so moving or removing that button also moves this one.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 2);
        layoutParams.leftMargin = DensityUtils.dp2px(context, 43);
        quickButton.setId(3);
        quickButton.setLayoutParams(layoutParams);
        @SuppressLint("DiscouragedApi")
        int quickIconId = context.getResources().getIdentifier("icon_quick", "drawable", context.getPackageName());
        quickButton.setBackgroundResource(quickIconId);
        quickButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageCall != null) {
                    // Page 6 from page 0, with no extras. LoginDialog passes it on as
                    // controller.switchPage(6, 0, null).
                    pageCall.onPageRequested(6, 0, null);
                }
            }
        });
        relativeLayout.addView(quickButton);

        TextView quickLabel = new TextView(context);
        layoutParams1 = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.BELOW, 3);
        // Anchored like the phone label, but to button 2, so its 46 dp margin is measured from the
        // phone button's right edge.
        layoutParams1.addRule(RelativeLayout.RIGHT_OF, 2);
        layoutParams1.topMargin = DensityUtils.dp2px(context, 5);
        layoutParams1.leftMargin = DensityUtils.dp2px(context, 46);
        quickLabel.setLayoutParams(layoutParams1);
        quickLabel.setText("快速游戏");
        quickLabel.setTextSize(12);
        quickLabel.setTextColor(Color.BLACK);
        relativeLayout.addView(quickLabel);

        // The row is added last, so it sits below whatever PanelLayout content came before it in
        // this panel.
        addView(relativeLayout);
    }

}
