/*
 * Builds a user-center panel on PanelLayout. prepare adds a header with a back icon, a title and a
 * divider over a white background drawable. bindViews adds a row holding a user icon, the account
 * name and a switch-account button. startAnimation appends one more divider after the base step.
 * The account name lives both in the accountName string and in the accountNameView TextView.
 * setAccountName updates both together, so the shown name stays current whether it is set before
 * or after the row is built. The back icon and switch button send message codes to the
 * BrowserCallback in pageCall and do nothing while it is null.
 */
package com.evlato.sdk.browser.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlato.sdk.browser.BrowserCallback;
import com.evlato.sdk.drawable.TopRoundDrawable;
import com.evlato.sdk.utils.DensityUtils;
import com.evlato.sdk.view.PanelLayout;

public class UserCenterView extends PanelLayout {
    /**
     * Created along with the object rather than in bindViews, so setAccountName can change its
     * text at any time after construction. bindViews only positions and adds this same instance.
     */
    TextView accountNameView = new TextView(context);
    /**
     * Starts empty rather than null, so getAccountName and the first setText in bindViews show a
     * blank name until one is set.
     */
    private String accountName = "";


    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
        // If null is passed, the field stores null and the TextView shows empty text.
        accountNameView.setText(this.accountName);
    }

    public UserCenterView(Context context) {
        super(context);
    }

    private BrowserCallback pageCall;

    public void setPageCall(BrowserCallback pageCall) {
        this.pageCall = pageCall;
    }

    @Override
    protected void prepare() {
        super.prepare();
        RelativeLayout rlContent = new RelativeLayout(context);
        rlContent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // A background drawable built with white and 46. From API 16 it is applied with
        // setBackground, and below that with the deprecated setBackgroundDrawable.
        TopRoundDrawable drawable = new TopRoundDrawable(Color.WHITE, 46);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rlContent.setBackground(drawable);
        } else {
            rlContent.setBackgroundDrawable(drawable);
        }
        ImageView backView = new ImageView(context);
        RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backLayoutParams.leftMargin = DensityUtils.dp(context, 10);
        backLayoutParams.topMargin = DensityUtils.dp(context, 8);
        backView.setLayoutParams(backLayoutParams);
        backView.setPadding(DensityUtils.dp(context, 5), DensityUtils.dp(context, 10), DensityUtils.dp(context, 5), DensityUtils.dp(context, 10));
        backView.setBackgroundResource(context.getResources().getIdentifier("btn_back", "drawable", context.getPackageName()));
        // The title's RIGHT_OF rule refers to id 1. The back icon and title are both in rlContent,
        // so the rule resolves there.
        backView.setId(1);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageCall != null) {
                    // Unlike the back icons on the login pages, this one sends a message code
                    // instead of requesting a page. Code 111110 is sent with null in place of a
                    // Bundle.
                    pageCall.onMessageReceived(111110, null);
                }
            }
        });
        rlContent.addView(backView);
        TextView titleView = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        layoutParams.leftMargin = DensityUtils.dp(context, 20);
        layoutParams.topMargin = DensityUtils.dp(context, 7);
        titleView.setLayoutParams(layoutParams);
        titleView.setText("云帆用户中心");
        titleView.setTextSize(15);
        titleView.setId(2);
        rlContent.addView(titleView);
        View titleLineView = new View(context);
        RelativeLayout.LayoutParams titleLineLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp(context, 1));
        titleLineLayoutParams.topMargin = DensityUtils.dp(context, 10);
        // The divider sits below the title (id 2), spans the full header width and has a top
        // margin from 10.
        titleLineLayoutParams.addRule(RelativeLayout.BELOW, 2);
        titleLineView.setLayoutParams(titleLineLayoutParams);
        titleLineView.setBackgroundColor(Color.parseColor("#DEDEDE"));
        rlContent.addView(titleLineView);

        addView(rlContent);
    }

    @Override
    public void bindViews() {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(relativeLayoutParams);
        relativeLayout.setPadding(DensityUtils.dp(context, 10), DensityUtils.dp(context, 10), DensityUtils.dp(context, 10), DensityUtils.dp(context, 10));
        relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView userIconView = new ImageView(context);
        RelativeLayout.LayoutParams userIconViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        userIconViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        userIconView.setLayoutParams(userIconViewParams);
        userIconView.setId(3);
        userIconView.setBackgroundResource(context.getResources().getIdentifier("icon_user", "drawable", context.getPackageName()));
        relativeLayout.addView(userIconView);
        RelativeLayout.LayoutParams accountNameViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        accountNameViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // END_OF follows layout direction, so in right-to-left layouts the name sits on the other
        // side of the icon. The icon's id 3 is set above, before getId is read here.
        accountNameViewParams.addRule(RelativeLayout.END_OF, userIconView.getId());
        accountNameViewParams.leftMargin = DensityUtils.dp(context, 10);
        accountNameView.setLayoutParams(accountNameViewParams);
        accountNameView.setId(4);
        // Shows whatever name was stored before the row was built. Later setAccountName calls
        // change this same view.
        accountNameView.setText(getAccountName());
        accountNameView.setTextSize(12);
        relativeLayout.addView(accountNameView);
        Button switchAccount = new Button(context);
        RelativeLayout.LayoutParams switchAccountParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switchAccountParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        switchAccountParams.addRule(RelativeLayout.CENTER_VERTICAL);
        switchAccount.setLayoutParams(switchAccountParams);
        switchAccount.setId(5);
        switchAccount.setText("切换帐号");
        switchAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageCall != null) {
                    // Sends only code 1111, with null for the Bundle. No account data goes to the
                    // callback from this button.
                    pageCall.onMessageReceived(1111, null);
                }
            }
        });
        relativeLayout.addView(switchAccount);
        addView(relativeLayout);
    }

    @Override
    protected void startAnimation() {
        // Runs the base step first, then appends a full-width divider with a height from 1. It is
        // added to the panel itself, after the views added earlier, using RelativeLayout params.
        super.startAnimation();
        RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp(context, 1));
        View lineView = new View(context);
        lineView.setBackgroundColor(Color.parseColor("#DEDEDE"));
        addView(lineView, lineLp);
    }
}
