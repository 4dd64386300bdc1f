/*
 * Builds a contact-support panel: a back arrow in the top-left corner, then a row with a logo on
 * the left and, beside it, a prompt text above a rounded button. Neither button changes the page
 * itself. Each click is forwarded to the BrowserCallback set through setPageCall: the back arrow
 * passes 2 and the bottom button passes 0 as first argument, and both pass 15 as second. The views
 * are built in the prepare and loadContent overrides, each calling the superclass version before
 * adding its own children.
 */
package com.evlato.sdk.browser.login2;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlato.sdk.browser.BrowserCallback;
import com.evlato.sdk.utils.DensityUtils;
import com.evlato.sdk.view.PanelLayout;
import com.evlato.sdk.view.RoundedTextView;

public class ContactServicePage extends PanelLayout {

    /**
     * Read when a button is clicked, not when the listeners are created, so it may be set before
     * or after the views are built. While it is null, both buttons do nothing.
     */
    private BrowserCallback pageCall;

    private String phoneNumber = "13000000000";


    public ContactServicePage(Context context) {
        super(context);
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPageCall(BrowserCallback pageCall) {
        this.pageCall = pageCall;
    }

    @Override
    protected void prepare() {
        super.prepare();
        /* 返回按钮 布局*/
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.TOP | Gravity.LEFT;
        closeParams.leftMargin = DensityUtils.dp(context, 10);
        closeParams.topMargin = DensityUtils.dp(context, 8);
        ImageView imgButton = new ImageView(context);
        imgButton.setPadding(DensityUtils.dp(context, 5), DensityUtils.dp(context, 5), DensityUtils.dp(context, 5), DensityUtils.dp(context, 5));
        // The drawable is looked up by name in the host package at runtime, so it need not be in
        // this module's R class. getIdentifier returns 0 for an unknown name, which leaves the
        // button without a background image.
        imgButton.setBackgroundResource(context.getResources().getIdentifier("btn_back", "drawable", context.getPackageName()));
        imgButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageCall != null) {
                    pageCall.onPageRequested(2, 15, null);
                }
            }
        });
        this.addView(imgButton, closeParams);
    }

    @Override
    protected void loadContent() {
        super.loadContent();

        /* 大布局 */
        RelativeLayout bigLayout = new RelativeLayout(context);
        // The fixed 160dp height minus 15dp padding at top and bottom leaves 130dp. The prompt
        // (40dp), the 20dp gap and the button (40dp) use 100dp of that, and CENTER_VERTICAL
        // centres them.
        bigLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp(context, 160)));
        bigLayout.setPadding(0, DensityUtils.dp(context, 15), 0, DensityUtils.dp(context, 15));
        bigLayout.setGravity(Gravity.CENTER_VERTICAL);

        /* logo 布局 */
        ImageView logo = new ImageView(context);
        RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Referenced by RIGHT_OF 1 on controlLayout. RelativeLayout matches rule ids only among
        // siblings, so this id does not clash with the prompt text inside controlLayout.
        logo.setId(1);
        logoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        logoLayoutParams.leftMargin = DensityUtils.dp(context, 23);
        logo.setLayoutParams(logoLayoutParams);
        logo.setBackgroundResource(context.getResources().getIdentifier("icon_logo1", "drawable", context.getPackageName()));
        bigLayout.addView(logo);

        RelativeLayout controlLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams controlLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        controlLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        controlLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        controlLayout.setLayoutParams(controlLayoutParams);
        controlLayout.setPadding(DensityUtils.dp(context, 29), 0, DensityUtils.dp(context, 29), 0);

        TextView contentText = new TextView(context);
        RelativeLayout.LayoutParams contentTextParams = new RelativeLayout.LayoutParams(DensityUtils.dp(context, 200), DensityUtils.dp(context, 40));
        // Also id 1, but it belongs to controlLayout's children, so BELOW 1 on the button resolves
        // to this text and not to the logo.
        contentText.setId(1);
        contentText.setLayoutParams(contentTextParams);
        contentText.setText("请联系人工客服");
        contentText.setTextColor(Color.parseColor("#5D5D5D"));
        contentText.setTextSize(15);
        contentText.setGravity(Gravity.CENTER);
        controlLayout.addView(contentText);

        RoundedTextView confirmButton = new RoundedTextView(context);
        RelativeLayout.LayoutParams confirmButtonParams = new RelativeLayout.LayoutParams(DensityUtils.dp(context, 200), DensityUtils.dp(context, 40));
        confirmButtonParams.addRule(RelativeLayout.BELOW, 1);
        confirmButtonParams.topMargin = DensityUtils.dp(context, 20);
        confirmButton.setId(4);
        confirmButton.setLayoutParams(confirmButtonParams);
        confirmButton.setText("返回首页");
        confirmButton.setTextColor(Color.parseColor("#FFFFFF"));
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageCall != null) {
                    // Same second argument as the back arrow. Only the first argument (0 here, 2
                    // there) tells the callback which of the two buttons was pressed.
                    pageCall.onPageRequested(0, 15, null);
                }
            }
        });
        controlLayout.addView(confirmButton);

        bigLayout.addView(controlLayout);
        this.addView(bigLayout);

    }

    @Override
    protected void startAnimation() {
        super.startAnimation();
    }
}
