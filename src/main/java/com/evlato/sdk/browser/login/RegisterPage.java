/*
 * Builds a registration panel on PanelLayout using the same hook overrides as the account entry
 * page. prepare adds a back icon. loadContent adds a logo beside a column of account field,
 * divider, password field, divider and submit button. bindViews adds a centered return-home label
 * with an underline. Clicks reach the BrowserCallback in pageCall, which stays null until
 * setPageCall is called; until then each click is ignored. The back icon and home label request
 * other pages through onPageRequested. The submit button sends the trimmed account, the trimmed
 * password and a fixed account type in one Bundle through onMessageReceived.
 */
package com.evlato.sdk.browser.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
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

public class RegisterPage extends PanelLayout {
    /**
     * Every listener reads this when clicked, so it can be set before or after the views are
     * built.
     */
    private BrowserCallback pageCall;

    public void setPageCall(BrowserCallback pageCall) {
        this.pageCall = pageCall;
    }

    public RegisterPage(Context context) {
        super(context);
    }

    @Override
    protected void prepare() {
        super.prepare();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.leftMargin = DensityUtils.dp(context, 10);
        lp.topMargin = DensityUtils.dp(context, 8);
        ImageView backView = new ImageView(context);
        backView.setPadding(DensityUtils.dp(context, 5), DensityUtils.dp(context, 5), DensityUtils.dp(context, 5), DensityUtils.dp(context, 5));
        // Resolved by name from the running app's package. A missing btn_back gives id 0, and the
        // icon then shows no background.
        backView.setBackgroundResource(context.getResources().getIdentifier("btn_back", "drawable", context.getPackageName()));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageCall != null) {
                    // All page requests from this panel pass 3 as the second argument. The back
                    // icon passes 1 as the first argument, and the home label passes 0.
                    pageCall.onPageRequested(1, 3, null);
                }
            }
        });
        addView(backView, lp);
    }

    @Override
    protected void loadContent() {
        super.loadContent();
        RelativeLayout rl = new RelativeLayout(context);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp(context, 140)));
        // Vertical padding comes from 5, not the 10 used on the account entry page. That leaves
        // room in the same 140-high row for a second field and divider.
        rl.setPadding(0, DensityUtils.dp(context, 5), 0, DensityUtils.dp(context, 5));
        rl.setGravity(Gravity.CENTER_VERTICAL);

        ImageView logoView = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        logoView.setId(1);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = DensityUtils.dp(context, 23);
        logoView.setLayoutParams(layoutParams);
        logoView.setBackgroundResource(context.getResources().getIdentifier("icon_logo1", "drawable", context.getPackageName()));
        rl.addView(logoView);

        RelativeLayout rlContent = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.RIGHT_OF, 1);
        rlContent.setLayoutParams(lp);
        rlContent.setPadding(DensityUtils.dp(context, 29), 0, DensityUtils.dp(context, 29), 0);

        final EditText accountEdit = new EditText(context);
        RelativeLayout.LayoutParams accountEditLayoutParams = new RelativeLayout.LayoutParams(DensityUtils.dp(context, 200), DensityUtils.dp(context, 40));
        // The column is chained top to bottom by BELOW rules on ids 2 through 5. The field
        // heights, the 5 top margins and the negative divider margins together have to fit within
        // rl's fixed height.
        accountEditLayoutParams.topMargin = DensityUtils.dp(context, 5);
        accountEdit.setId(2);
        accountEdit.setLayoutParams(accountEditLayoutParams);
        accountEdit.setHint("请输入帐号");
        accountEdit.setTextColor(Color.parseColor("#A3A3A3"));
        // The usual API 16 split: setBackground from Jelly Bean on, and the deprecated
        // setBackgroundDrawable below it. Null removes the field's default background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            accountEdit.setBackground(null);
        } else {
            accountEdit.setBackgroundDrawable(null);
        }
        accountEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        rlContent.addView(accountEdit);

        View accountSplitView = new View(context);
        RelativeLayout.LayoutParams accountLineLayoutParams = new RelativeLayout.LayoutParams(
                DensityUtils.dp(context, 200),
                DensityUtils.dp(context, 1)
        );
        accountLineLayoutParams.addRule(RelativeLayout.BELOW, 2);
        // If DensityUtils.dp returns a negative value here, the margin pulls the divider up over
        // the lower edge of the account field.
        accountLineLayoutParams.topMargin = DensityUtils.dp(context, -10);
        accountSplitView.setLayoutParams(accountLineLayoutParams);
        accountSplitView.setId(3);
        accountSplitView.setBackgroundColor(Color.parseColor("#DEDEDE"));
        rlContent.addView(accountSplitView);

        final EditText passwordEdit = new EditText(context);
        RelativeLayout.LayoutParams passwordEditLayoutParams = new RelativeLayout.LayoutParams(DensityUtils.dp(context, 200), DensityUtils.dp(context, 40));
        passwordEditLayoutParams.addRule(RelativeLayout.BELOW, 3);
        passwordEditLayoutParams.topMargin = DensityUtils.dp(context, 5);
        passwordEdit.setId(4);
        passwordEdit.setHint("请输入密码");
        passwordEdit.setLayoutParams(passwordEditLayoutParams);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            passwordEdit.setBackground(null);
        } else {
            passwordEdit.setBackgroundDrawable(null);
        }
        // TYPE_TEXT_VARIATION_PASSWORD only works combined with TYPE_CLASS_TEXT. Together they
        // mask the typed characters, and the order of the OR does not matter.
        passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        passwordEdit.setTextColor(Color.parseColor("#A3A3A3"));
        passwordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        rlContent.addView(passwordEdit);

        View passwordSplitView = new View(context);
        RelativeLayout.LayoutParams passwordLineLayoutParams = new RelativeLayout.LayoutParams(DensityUtils.dp(context, 200), DensityUtils.dp(context, 1));
        // The divider hangs from the password field (id 4). Its own id 5 is what the submit
        // button's BELOW rule names.
        passwordLineLayoutParams.addRule(RelativeLayout.BELOW, 4);
        passwordLineLayoutParams.topMargin = DensityUtils.dp(context, -10);
        passwordSplitView.setLayoutParams(passwordLineLayoutParams);
        passwordSplitView.setId(5);
        passwordSplitView.setBackgroundColor(Color.parseColor("#DEDEDE"));
        rlContent.addView(passwordSplitView);

        RoundedTextView confirmView = new RoundedTextView(context);
        RelativeLayout.LayoutParams confirmParams = new RelativeLayout.LayoutParams(DensityUtils.dp(context, 200), DensityUtils.dp(context, 40));
        confirmParams.addRule(RelativeLayout.BELOW, 5);
        confirmParams.topMargin = DensityUtils.dp(context, 5);
        confirmView.setId(6);
        confirmView.setLayoutParams(confirmParams);
        confirmView.setText("注册并登录");
        confirmView.setTextColor(Color.parseColor("#FFFFFF"));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Both values are trimmed, so spaces at either end of the password are dropped as
                // well. An empty field is sent as an empty string; nothing here stops the send.
                bundle.putString("account_name", accountEdit.getText().toString().trim());
                bundle.putString("account_pwd", passwordEdit.getText().toString().trim());
                // The account type is always 4. Code 102 with these three keys is what the
                // callback receives, so renaming any key changes what it sees.
                bundle.putInt("account_type", 4);
                if (pageCall != null) {
                    pageCall.onMessageReceived(102, bundle);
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
        // A full-width holder so the label can be centered across the panel by CENTER_IN_PARENT.
        dhParentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        TextView homeView = new TextView(context);
        RelativeLayout.LayoutParams homeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        homeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        homeView.setLayoutParams(homeParams);
        homeView.setText("返回首页");
        homeView.setTextSize(15);
        homeView.setId(6);
        homeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageCall != null) {
                    // The first argument, 0, matches what the account entry page's back icon
                    // passes. The second argument is again 3.
                    pageCall.onPageRequested(0, 3, null);
                }
            }
        });
        dhParentView.addView(homeView);

        View dhView = new View(context);
        RelativeLayout.LayoutParams dhparams = new RelativeLayout.LayoutParams(DensityUtils.dp(context, 60), DensityUtils.dp(context, 1));
        dhparams.addRule(RelativeLayout.BELOW, homeView.getId());
        // The underline takes its width from 60 and a fixed left offset from 144, not from the
        // label's measured position, so it stays under the label only at certain panel widths and
        // text sizes.
        dhparams.leftMargin = DensityUtils.dp(context, 144);
        dhView.setLayoutParams(dhparams);
        dhView.setBackgroundColor(Color.parseColor("#DEDEDE"));
        dhParentView.addView(dhView);
        addView(dhParentView);
    }
}
