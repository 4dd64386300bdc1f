/*
 * Builds a login panel that asks for an account password: a back icon added in prepare and, in
 * loadContent, a logo beside a column holding an account notice, a password field with an
 * underline and two buttons. No tap acts on its own; each one is reported through the
 * BrowserCallback given to setPageCall and is dropped while no callback is set. The number in the
 * notice comes from phoneNumber, which setPhoneNumber updates while also rewriting the notice
 * text, so the shown number follows the latest call. The password is read only when the confirm
 * button is tapped.
 */
package com.evlato.sdk.browser.login3;

import android.content.Context;
import android.graphics.Color;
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

public class PasswordLoginView extends PanelLayout {

    /**
     * Receives every page request and message from this view; may stay null, in which case all
     * taps do nothing.
     */
    private BrowserCallback pageCallback;

    /**
     * Created with the view rather than inside loadContent so setPhoneNumber can reach it; both
     * places set its text with the same wording.
     */
    TextView accountTip = new TextView(context);

    /**
     * Shown in the notice until setPhoneNumber replaces it.
     */
    private String phoneNumber = "13000000000";

    public PasswordLoginView(Context context) {
        super(context);
    }

    /**
     * Stores the number and rewrites the notice so a panel that is already built shows it at once;
     * keep this wording matched with the one in loadContent.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        accountTip.setText("你的帐号： " + this.phoneNumber + "信息尚未完整，请尽快补充完整以保证帐号安全");
    }

    public void setPageCall(BrowserCallback callback) {
        this.pageCallback = callback;
    }

    @Override
    protected void prepare() {
        // Super runs first, then the back icon is added to this panel with LinearLayout params,
        // top-left, 10dp from the left and 8dp from the top.
        super.prepare();

        //默认左上角小图标
        LinearLayout.LayoutParams backLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        backLp.gravity = Gravity.TOP | Gravity.LEFT;
        backLp.leftMargin = DensityUtils.dpToPx(context, 10);
        backLp.topMargin = DensityUtils.dpToPx(context, 8);
        ImageView back = new ImageView(context);
        back.setPadding(DensityUtils.dpToPx(context, 5),
                DensityUtils.dpToPx(context, 5),
                DensityUtils.dpToPx(context, 5),
                DensityUtils.dpToPx(context, 5));
        // Drawable is looked up by name at run time in the host package; if none is found the id
        // is 0 and no background is set.
        back.setBackgroundResource(context.getResources().getIdentifier("btn_back", "drawable", context.getPackageName()));
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageCallback != null) {
                    // Back asks the callback for a page change with the pair 9, 10 and no extra
                    // data.
                    pageCallback.onPageRequested(9, 10, null);
                }
            }
        });
        addView(back, backLp);
    }

    @Override
    protected void loadContent() {
        super.loadContent();
        //页面根布局
        RelativeLayout rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 160)));
        rootLayout.setPadding(0, DensityUtils.dpToPx(context, 10), 0, DensityUtils.dpToPx(context, 10));
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);

        //默认logo图标
        ImageView logo = new ImageView(context);
        RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Ids 1 to 5 only need to be unique among siblings in one RelativeLayout; they link the
        // BELOW and RIGHT_OF rules below, so changing one means changing every rule that names it.
        logo.setId(1);
        logoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        logoLayoutParams.leftMargin = DensityUtils.dpToPx(context, 23);
        logo.setLayoutParams(logoLayoutParams);
        logo.setBackgroundResource(context.getResources().getIdentifier("icon_logo1", "drawable", context.getPackageName()));
        rootLayout.addView(logo);

        //右侧布局
        final RelativeLayout rightRl = new RelativeLayout(context);
        RelativeLayout.LayoutParams rightRlLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightRlLp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Puts the whole column to the right of the logo through its id 1.
        rightRlLp.addRule(RelativeLayout.RIGHT_OF, 1);
        rightRl.setLayoutParams(rightRlLp);
        rightRl.setPadding(DensityUtils.dpToPx(context, 29), 0, DensityUtils.dpToPx(context, 29), 0);

        //提示
        RelativeLayout.LayoutParams tipLp = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 200), RelativeLayout.LayoutParams.WRAP_CONTENT);
        accountTip.setLayoutParams(tipLp);
        accountTip.setText("你的帐号： " + phoneNumber + "信息尚未完整，请尽快补充完整以保证帐号安全");
        accountTip.setTextSize(12);
        accountTip.setTextColor(Color.parseColor("#5D5D5D"));
        accountTip.setId(2);
        rightRl.addView(accountTip);

        //密码输入框
        final EditText passwordEt = new EditText(context);
        RelativeLayout.LayoutParams passwordLp = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 200),
                DensityUtils.dpToPx(context, 40));
        passwordLp.addRule(RelativeLayout.BELOW, 2);
        passwordLp.topMargin = DensityUtils.dpToPx(context, 10);
        passwordEt.setId(3);
        passwordEt.setLayoutParams(passwordLp);
        passwordEt.setHint("请输入登录密码");
        // Password variation hides the typed characters.
        passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEt.setTextSize(12);
        passwordEt.setTextColor(Color.parseColor("#A3A3A3"));
        // setBackground exists only from API 16, so older devices use the deprecated setter; both
        // remove the default background so the custom line below serves as the underline.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            passwordEt.setBackground(null);
        } else {
            passwordEt.setBackgroundDrawable(null);
        }
        // Keeps the full-screen extract editor from covering the panel in landscape.
        passwordEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        rightRl.addView(passwordEt);

        //输入框下方分割线
        View lineView = new View(context);
        RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 200),
                DensityUtils.dpToPx(context, 1));
        lineLp.addRule(RelativeLayout.BELOW, 3);
        // The negative 10dp margin pulls the 1dp line up into the lower part of the 40dp field so
        // it reads as the field's underline; both buttons are then placed 10dp below this line.
        lineLp.topMargin = DensityUtils.dpToPx(context, -10);
        lineView.setLayoutParams(lineLp);
        lineView.setId(4);
        lineView.setBackgroundColor(Color.parseColor("#DEDEDE"));
        rightRl.addView(lineView);

        //下次再说按钮
        RoundedTextView noTv = new RoundedTextView(context);
        RelativeLayout.LayoutParams noLp = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 95),
                DensityUtils.dpToPx(context, 40));
        noLp.addRule(RelativeLayout.BELOW, 4);
        noLp.topMargin = DensityUtils.dpToPx(context, 10);
        noTv.setId(5);
        noTv.setLayoutParams(noLp);
        noTv.setText("下次再说");
        noTv.setTextSize(12);
        noTv.setTextColor(Color.parseColor("#FFFFFF"));
        noTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageCallback != null) {
                    // Skip sends message 108 with no data.
                    pageCallback.onMessageReceived(108, null);
                }
            }
        });
        rightRl.addView(noTv);

        //确认并登录按钮
        RoundedTextView loginTv = new RoundedTextView(context);
        RelativeLayout.LayoutParams loginLp = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 95),
                DensityUtils.dpToPx(context, 40));
        loginLp.addRule(RelativeLayout.BELOW, 4);
        // Sits right of the skip button (id 5), both below the line, with 10dp between them.
        loginLp.addRule(RelativeLayout.RIGHT_OF, 5);
        loginLp.leftMargin = DensityUtils.dpToPx(context, 10);
        loginLp.topMargin = DensityUtils.dpToPx(context, 10);
        loginTv.setLayoutParams(loginLp);
        loginTv.setText("确认并登录");
        loginTv.setTextSize(12);
        loginTv.setTextColor(Color.parseColor("#FFFFFF"));
        loginTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Read and trimmed at tap time, so surrounding spaces are dropped and an empty
                // field sends an empty string; no check is made here.
                bundle.putString("phone_password", passwordEt.getText().toString().trim());
                bundle.putInt("account_type", 2);
                if (pageCallback != null) {
                    // Sent as message 109 carrying phone_password and account_type 2.
                    pageCallback.onMessageReceived(109, bundle);
                }
            }
        });
        rightRl.addView(loginTv);

        rootLayout.addView(rightRl);
        addView(rootLayout);
    }
}
