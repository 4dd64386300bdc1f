/*
 * Builds a one-field account entry panel on PanelLayout by overriding three of its building hooks.
 * prepare adds a back icon at the top left. loadContent adds a logo beside a column holding an
 * account field, a divider and a next button. bindViews adds a centered register label with a
 * short underline. Every click goes to the BrowserCallback held in pageCall: the back icon and the
 * register label call onPageRequested, and the next button sends the typed account name in a
 * Bundle through onMessageReceived. Until setPageCall supplies a callback, each listener finds
 * null and does nothing.
 */
package com.evlato.sdk.browser.login;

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
import android.widget.TextView;

import com.evlato.sdk.browser.BrowserCallback;
import com.evlato.sdk.utils.DensityUtils;
import com.evlato.sdk.view.PanelLayout;
import com.evlato.sdk.view.RoundedTextView;

public class AccountNextPage extends PanelLayout {
    /**
     * Shared by all three click listeners and read when a click happens, not when the views are
     * built, so a callback set after construction is still used.
     */
    private BrowserCallback pageCall;

    public void setPageCall(BrowserCallback pageCall) {
        this.pageCall = pageCall;
    }

    public AccountNextPage(Context context) {
        super(context);
    }

    @Override
    protected void prepare() {
        // The base version runs first, so any children it adds come before the back icon in child
        // order.
        super.prepare();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The icon is pinned top-left by gravity and offset by margins built from 10 and 8 through
        // DensityUtils.dp.
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.leftMargin = DensityUtils.dp(context, 10);
        lp.topMargin = DensityUtils.dp(context, 8);
        ImageView backView = new ImageView(context);
        backView.setPadding(DensityUtils.dp(context, 5), DensityUtils.dp(context, 5), DensityUtils.dp(context, 5), DensityUtils.dp(context, 5));
        // The drawable is looked up by name in the running app's package at runtime, so the app
        // must ship a drawable named btn_back. getIdentifier returns 0 when the name is missing,
        // and setBackgroundResource(0) clears the background instead of throwing.
        backView.setBackgroundResource(context.getResources().getIdentifier("btn_back", "drawable", context.getPackageName()));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageCall != null) {
                    // Every page request from this panel passes 1 as the second argument. Only the
                    // first argument differs: 0 for the back icon and 3 for the register label.
                    pageCall.onPageRequested(0, 1, null);
                }
            }
        });
        addView(backView, lp);
    }

    @Override
    protected void loadContent() {
        super.loadContent();
        RelativeLayout rl = new RelativeLayout(context);
        // The row has a fixed height from 140 whatever it holds, with the logo on the left and the
        // input column to its right.
        rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp(context, 140)));
        rl.setPadding(0, DensityUtils.dp(context, 10), 0, DensityUtils.dp(context, 10));
        rl.setGravity(Gravity.CENTER_VERTICAL);

        ImageView logoView = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Id 1 is the target of the RIGHT_OF rule on rlContent below. Ids here only need to be
        // unique within their own RelativeLayout, but changing one means updating every rule that
        // names it.
        logoView.setId(1);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = DensityUtils.dp(context, 23);
        logoView.setLayoutParams(layoutParams);

        logoView.setBackgroundResource(context.getResources().getIdentifier("icon_logo1", "drawable", context.getPackageName()));
        rl.addView(logoView);

        RelativeLayout rlContent = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Places the input column right of the logo. Both are children of rl, which is why this
        // rule can resolve id 1.
        lp.addRule(RelativeLayout.RIGHT_OF, 1);
        rlContent.setLayoutParams(lp);
        rlContent.setPadding(DensityUtils.dp(context, 29), 0, DensityUtils.dp(context, 29), 0);
        final EditText accountEdit = new EditText(context);
        RelativeLayout.LayoutParams accountEditLayoutParams = new RelativeLayout.LayoutParams(DensityUtils.dp(context, 200), DensityUtils.dp(context, 40));
        accountEdit.setId(2);
        accountEdit.setLayoutParams(accountEditLayoutParams);
        accountEdit.setHint("请输入帐号");
        accountEdit.setTextColor(Color.parseColor("#A3A3A3"));
        // setBackground exists from API 16 (Jelly Bean), so older devices use the deprecated
        // setBackgroundDrawable. Passing null removes the field's default background, leaving the
        // separate divider view as its only underline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            accountEdit.setBackground(null);
        } else {
            accountEdit.setBackgroundDrawable(null);
        }
        // Stops the keyboard from switching to its full-screen extract editor, which is mostly
        // used in landscape, so the panel stays visible while typing.
        accountEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        rlContent.addView(accountEdit);
        View accountSplitView = new View(context);
        RelativeLayout.LayoutParams accountLineLayoutParams = new RelativeLayout.LayoutParams(
                DensityUtils.dp(context, 200),
                DensityUtils.dp(context, 1)
        );
        accountLineLayoutParams.addRule(RelativeLayout.BELOW, 2);
        // If DensityUtils.dp returns a negative value here, this top margin pulls the thin line up
        // into the lower part of the 40-high field, so it sits just under the text.
        accountLineLayoutParams.topMargin = DensityUtils.dp(context, -10);
        accountSplitView.setLayoutParams(accountLineLayoutParams);
        accountSplitView.setId(3);
        accountSplitView.setBackgroundColor(Color.parseColor("#DEDEDE"));
        rlContent.addView(accountSplitView);

        RoundedTextView confirmView = new RoundedTextView(context);
        RelativeLayout.LayoutParams confirmParams = new RelativeLayout.LayoutParams(DensityUtils.dp(context, 200), DensityUtils.dp(context, 40));
        // Stacks the button under the divider (id 3). The order field, divider, button holds only
        // while ids 2 and 3 and these BELOW rules stay in step.
        confirmParams.addRule(RelativeLayout.BELOW, 3);
        confirmParams.topMargin = DensityUtils.dp(context, 20);
        confirmView.setId(4);
        confirmView.setLayoutParams(confirmParams);

        confirmView.setText("下一步");
        confirmView.setTextColor(Color.parseColor("#FFFFFF"));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The text is trimmed before sending. Leading and trailing spaces are dropped, and
                // a field holding only spaces arrives as an empty string. Nothing else is checked
                // before the message goes out.
                bundle.putString("account_name", accountEdit.getText().toString().trim());
                if (pageCall != null) {
                    // Message code 100 and the key account_name are what the callback receives.
                    // Renaming either changes what it sees.
                    pageCall.onMessageReceived(100, bundle);
                }
            }
        });
        rlContent.addView(confirmView);

        rl.addView(rlContent);
        addView(rl);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        RelativeLayout dhParentView = new RelativeLayout(context);
        // The holder is full width so that CENTER_IN_PARENT centers the label across the whole
        // panel.
        dhParentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        TextView registerView = new TextView(context);
        RelativeLayout.LayoutParams registerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        registerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        registerView.setLayoutParams(registerParams);
        registerView.setText("帐号注册");
        registerView.setTextSize(15);
        registerView.setId(6);
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageCall != null) {
                    pageCall.onPageRequested(3, 1, null);
                }
            }
        });
        dhParentView.addView(registerView);

        View dhView = new View(context);
        RelativeLayout.LayoutParams dhparams = new RelativeLayout.LayoutParams(DensityUtils.dp(context, 60), DensityUtils.dp(context, 1));
        // The underline hangs below the label through id 6. Horizontally it uses a fixed left
        // margin from 144 rather than following the centered label, so the two line up only at
        // certain panel widths and text sizes.
        dhparams.addRule(RelativeLayout.BELOW, registerView.getId());
        dhparams.leftMargin = DensityUtils.dp(context, 144);
        dhView.setLayoutParams(dhparams);
        dhView.setBackgroundColor(Color.parseColor("#DEDEDE"));
        dhParentView.addView(dhView);
        addView(dhParentView);
    }
}
