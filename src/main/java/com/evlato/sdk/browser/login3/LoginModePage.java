/*
 * Builds a login panel with two tabs, SMS code and password, for a phone number set from outside,
 * and reports user actions through a BrowserCallback. prepare adds a back button, and loadContent
 * builds the logo and a RelativeLayout form whose views are tied together by numeric ids. Tab
 * clicks swap which input row is visible and set loginType. The code button and the login button
 * share countDownTimer and codeExpired, so an SMS login goes through only after a code has been
 * requested and before its 60-second countdown runs out.
 */
package com.evlato.sdk.browser.login3;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlato.sdk.browser.BrowserCallback;
import com.evlato.sdk.utils.DensityUtils;
import com.evlato.sdk.view.PanelLayout;
import com.evlato.sdk.view.RoundedTextView;

public class LoginModePage extends PanelLayout {

    /**
     * Set to 1 by the SMS tab and 2 by the password tab. It is sent as login_type, while the login
     * click checks which input is visible instead, so both tab handlers must keep the two in step.
     */
    private int loginType = 1; //默认验证码登录

    /**
     * May stay null. Every use checks for null first, so clicks then do nothing beyond updating
     * the local UI.
     */
    private BrowserCallback pageCall;

    /**
     * Null until the code button is first tapped. The login click reads null as "no code requested
     * yet", and each tap of the code button replaces it with a new timer.
     */
    private CountDownTimer countDownTimer;

    /**
     * Created with the object rather than in loadContent, so setPhoneNumber can update it whether
     * it runs before or after the form is built.
     */
    TextView phoneHint = new TextView(context);

    private String phoneNumber = "10000000000";

    /**
     * Becomes true when the countdown finishes and also after each SMS login submit. It goes back
     * to false only when a new code is requested, so one code backs one login attempt.
     */
    private boolean codeExpired = false;

    public LoginModePage(Context context) {
        super(context);
    }

    /**
     * Stores the number and rewrites the hint at once. loadContent writes the same text from the
     * field, so the call order does not matter.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        phoneHint.setText("即将登录手机号: " + this.phoneNumber);
    }

    public void setPageCall(BrowserCallback pageCall) {
        this.pageCall = pageCall;
    }

    /**
     * Adds a back button on top of the base panel setup.
     */
    @Override
    protected void prepare() {
        super.prepare();

        // LinearLayout params pin the button to the top-left corner, 10dp from the left and 8dp
        // from the top.
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.LEFT | Gravity.TOP;
        lps.leftMargin = DensityUtils.dpToPx(context, 10);
        lps.topMargin = DensityUtils.dpToPx(context, 8);

        ImageView btnBack = new ImageView(context);
        btnBack.setPadding(DensityUtils.dpToPx(context, 5), DensityUtils.dpToPx(context, 5),
                DensityUtils.dpToPx(context, 5), DensityUtils.dpToPx(context, 5));
        // The drawable is looked up by name in the host app's package at run time, so the app must
        // ship a drawable called btn_back.
        btnBack.setBackgroundResource(context.getResources().getIdentifier("btn_back", "drawable", context.getPackageName()));
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageCall != null) {
                    // Passes 7 and 11 with no extras. Nothing happens if no callback is set.
                    pageCall.onPageRequested(7, 11, null);
                }
            }
        });
        addView(btnBack, lps);
    }

    /**
     * Builds a 160dp-high row with the logo on the left and the form to its right. Inside the
     * form, each view is placed by RelativeLayout rules that refer to sibling ids.
     */
    @Override
    protected void loadContent() {
        super.loadContent();
        //LOGO
        RelativeLayout contentLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams contentLayoutLps = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context,160));
        contentLayout.setLayoutParams(contentLayoutLps);
        contentLayout.setPadding(0, DensityUtils.dpToPx(context,10),0,DensityUtils.dpToPx(context,10));
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView ivLogo = new ImageView(context);
        RelativeLayout.LayoutParams ivLogoLps = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Id 1 here lives in contentLayout. inputLayout uses it for RIGHT_OF, while the SMS tab
        // also gets id 1 inside inputLayout. Rules resolve only among siblings, so the two do not
        // clash.
        ivLogo.setId(1);
        ivLogoLps.addRule(RelativeLayout.CENTER_VERTICAL);
        ivLogoLps.leftMargin = DensityUtils.dpToPx(context, 23);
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
        //验证码登录
        TextView tv_sms_tab = new TextView(context);
        View tab_sms_view = new View(context);
        //密码登录
        TextView tv_pwd_tab = new TextView(context);
        View tab_pwd_view = new View(context);

        // All the tab-controlled views are created before any listener, so both tab handlers can
        // capture and toggle the same instances.
        EditText et_sms_input = new EditText(context);
        View sms_view = new View(context);
        RoundedTextView tv_send_sms_code = new RoundedTextView(context);

        EditText et_pwd_input = new EditText(context);
        View pwd_view = new View(context);

        RelativeLayout.LayoutParams tv_sms_tab_lps = new RelativeLayout.LayoutParams(
                DensityUtils.dpToPx(context, 100), RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv_sms_tab.setLayoutParams(tv_sms_tab_lps);
        tv_sms_tab.setText("验证码登录");
        tv_sms_tab.setTextColor(Color.RED);
        tv_sms_tab.setGravity(Gravity.CENTER);
        // Id 1 inside inputLayout anchors both the SMS tab underline (BELOW 1) and the password
        // tab (RIGHT_OF 1).
        tv_sms_tab.setId(1);
        tv_sms_tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the SMS row (input, underline, code button) and hides the password row. It
                // also recolours the tabs: the active one turns red, and the inactive underline
                // goes light grey.
                loginType = 1;
                tv_pwd_tab.setTextColor(Color.GRAY);
                tab_pwd_view.setBackgroundColor(Color.parseColor("#DEDEDE"));
                et_pwd_input.setVisibility(View.GONE);
                pwd_view.setVisibility(View.GONE);

                tv_sms_tab.setTextColor(Color.RED);
                tab_sms_view.setBackgroundColor(Color.RED);
                et_sms_input.setVisibility(View.VISIBLE);
                sms_view.setVisibility(View.VISIBLE);
                tv_send_sms_code.setVisibility(View.VISIBLE);
            }
        });
        inputLayout.addView(tv_sms_tab);

        RelativeLayout.LayoutParams smsTabLineLps = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 100),
                DensityUtils.dpToPx(context, 1));
        // A 1dp bar under the 100dp tab, the same width as the tab, so it reads as the tab's
        // underline.
        smsTabLineLps.addRule(RelativeLayout.BELOW, 1);
        tab_sms_view.setLayoutParams(smsTabLineLps);
        tab_sms_view.setBackgroundColor(Color.RED);
        tab_sms_view.setId(2);
        inputLayout.addView(tab_sms_view);

        RelativeLayout.LayoutParams tv_pwd_tab_lps = new RelativeLayout.LayoutParams(
                DensityUtils.dpToPx(context, 100), RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv_pwd_tab_lps.addRule(RelativeLayout.RIGHT_OF, 1);
        tv_pwd_tab.setLayoutParams(tv_pwd_tab_lps);
        tv_pwd_tab.setText("密码登录");
        tv_pwd_tab.setTextColor(Color.GRAY);
        tv_pwd_tab.setGravity(Gravity.CENTER);
        tv_pwd_tab.setId(3);
        tv_pwd_tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mirror of the SMS tab handler. It also hides the code button, which has no
                // password counterpart.
                loginType = 2;
                tv_sms_tab.setTextColor(Color.GRAY);
                tab_sms_view.setBackgroundColor(Color.parseColor("#DEDEDE"));
                et_sms_input.setVisibility(View.GONE);
                sms_view.setVisibility(View.GONE);
                tv_send_sms_code.setVisibility(View.GONE);

                tv_pwd_tab.setTextColor(Color.RED);
                tab_pwd_view.setBackgroundColor(Color.RED);
                et_pwd_input.setVisibility(View.VISIBLE);
                pwd_view.setVisibility(View.VISIBLE);
            }
        });
        inputLayout.addView(tv_pwd_tab);

        RelativeLayout.LayoutParams pwdTabLineLps = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 100),
                DensityUtils.dpToPx(context, 1));
        pwdTabLineLps.addRule(RelativeLayout.BELOW, 3);
        // Placed below the password tab (id 3) and right of the SMS underline (id 2), so it lines
        // up under the password tab.
        pwdTabLineLps.addRule(RelativeLayout.RIGHT_OF, 2);
        tab_pwd_view.setLayoutParams(pwdTabLineLps);
        tab_pwd_view.setBackgroundColor(Color.GRAY);
        inputLayout.addView(tab_pwd_view);

        //当即将登录电话号
        RelativeLayout.LayoutParams phoneHintLps = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed below the SMS underline (id 2), so the hint sits under the tab row. Every input
        // row and the login button hang from this hint (id 4).
        phoneHintLps.addRule(RelativeLayout.BELOW, 2);
        phoneHintLps.topMargin = DensityUtils.dpToPx(context, 5);
        phoneHint.setLayoutParams(phoneHintLps);
        phoneHint.setText("即将登录手机号: " + phoneNumber);
        phoneHint.setId(4);
        inputLayout.addView(phoneHint);

        //添加EditText输入短信验证码
        RelativeLayout.LayoutParams etSmsLps = new RelativeLayout.LayoutParams(
                DensityUtils.dpToPx(context, 120), DensityUtils.dpToPx(context, 40));
        // Both inputs sit below the hint at the same 5dp offset. Only one of them is visible at a
        // time, so they share the spot.
        etSmsLps.addRule(RelativeLayout.BELOW, 4);
        etSmsLps.topMargin = DensityUtils.dpToPx(context, 5);
        et_sms_input.setId(5);
        et_sms_input.setLayoutParams(etSmsLps);
        et_sms_input.setHint("请输入短信验证码");
        et_sms_input.setTextSize(12);
        et_sms_input.setTextColor(Color.parseColor("#A3A3A3"));
        // setBackground exists only from API 16. Older devices use the deprecated setter. Clearing
        // the background removes the stock underline so the custom line view can draw it instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            et_sms_input.setBackground(null);
        } else {
            et_sms_input.setBackgroundDrawable(null);
        }
        // Stops the keyboard from opening a full-screen edit box, such as in landscape, that would
        // hide this panel.
        et_sms_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        inputLayout.addView(et_sms_input);

        //短信验证码背景线
        RelativeLayout.LayoutParams smslineLps = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 120),
                DensityUtils.dpToPx(context, 1));
        smslineLps.addRule(RelativeLayout.BELOW, 5);
        smslineLps.topMargin = DensityUtils.dpToPx(context, -10);
        sms_view.setLayoutParams(smslineLps);
        sms_view.setId(6);
        sms_view.setBackgroundColor(Color.parseColor("#DEDEDE"));
        inputLayout.addView(sms_view);

        //获取验证码
        RelativeLayout.LayoutParams tv_send_sms_code_lps = new RelativeLayout.LayoutParams(
                DensityUtils.dpToPx(context, 70), DensityUtils.dpToPx(context, 30));
        // Placed right of the 120dp code input (id 5) and 10dp away, on the same row.
        tv_send_sms_code_lps.addRule(RelativeLayout.RIGHT_OF, 5);
        tv_send_sms_code_lps.addRule(RelativeLayout.BELOW, 4);
        tv_send_sms_code_lps.topMargin = DensityUtils.dpToPx(context, 5);
        tv_send_sms_code_lps.leftMargin = DensityUtils.dpToPx(context, 10);

        tv_send_sms_code.setLayoutParams(tv_send_sms_code_lps);
        tv_send_sms_code.setText("获取验证码");
        tv_send_sms_code.setTextSize(9);
        tv_send_sms_code.setTextColor(Color.parseColor("#5D5D5D"));
        tv_send_sms_code.setBackgroundColor(Color.parseColor("#DEDEDE"));
        tv_send_sms_code.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the expired flag before the new request, so login is allowed again once
                // the timer exists.
                codeExpired = false;
                Bundle mParams = new Bundle();
                mParams.putInt("op_type", 2);
                if (pageCall != null) {
                    // Asks for a code with op_type 2 as code 110. The countdown below starts even
                    // when no callback is set.
                    pageCall.onMessageReceived(110, mParams);
                }

                // A disabled view gets no clicks, so a second timer cannot start while one is
                // counting down.
                tv_send_sms_code.setEnabled(false);
                // Runs for 60,000 ms and ticks every 1,000 ms.
                countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division drops the fraction: 45,300 ms left shows as "45秒".
                        tv_send_sms_code.setText((int) (millisUntilFinished / 1000) + "秒");
                    }

                    @Override
                    public void onFinish() {
                        // The code counts as timed out from here on. The button is enabled again
                        // and gets back its original label.
                        codeExpired = true;
                        tv_send_sms_code.setEnabled(true);
                        tv_send_sms_code.setText("获取验证码");
                        this.cancel();
                    }
                };
                countDownTimer.start();
            }
        });
        inputLayout.addView(tv_send_sms_code);

        //添加EditText输入登录密码
        et_pwd_input.setVisibility(View.GONE);
        // The SMS tab is active by default (loginType 1), so this input and its line start GONE.
        RelativeLayout.LayoutParams etPwdLps = new RelativeLayout.LayoutParams(
                DensityUtils.dpToPx(context, 200), DensityUtils.dpToPx(context, 40));
        etPwdLps.addRule(RelativeLayout.BELOW, 4);
        etPwdLps.topMargin = DensityUtils.dpToPx(context, 5);
        et_pwd_input.setId(7);
        et_pwd_input.setLayoutParams(etPwdLps);
        et_pwd_input.setHint("请输入登录密码");
        et_pwd_input.setTextSize(12);
        // Masks the typed characters as a password.
        et_pwd_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        et_pwd_input.setTextColor(Color.parseColor("#A3A3A3"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            et_pwd_input.setBackground(null);
        } else {
            et_pwd_input.setBackgroundDrawable(null);
        }
        et_pwd_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        inputLayout.addView(et_pwd_input);

        //密码背景线
        pwd_view.setVisibility(View.GONE);
        RelativeLayout.LayoutParams pwdLineLps = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 200),
                DensityUtils.dpToPx(context, 1));
        pwdLineLps.addRule(RelativeLayout.BELOW, 7);
        // Same 10dp pull-up as the SMS underline, here under the 200dp password input.
        pwdLineLps.topMargin = DensityUtils.dpToPx(context, -10);
        pwd_view.setLayoutParams(pwdLineLps);
        pwd_view.setId(8);
        pwd_view.setBackgroundColor(Color.parseColor("#DEDEDE"));
        inputLayout.addView(pwd_view);

        //登录
        RoundedTextView tv_login = new RoundedTextView(context);
        RelativeLayout.LayoutParams tv_login_lps = new RelativeLayout.LayoutParams(
                DensityUtils.dpToPx(context, 200), DensityUtils.dpToPx(context, 40));
        // Anchored to the hint, not to an input. The 50dp top margin clears either 40dp input and
        // its 5dp offset (45dp), whichever one is showing.
        tv_login_lps.addRule(RelativeLayout.BELOW, 4);
        tv_login_lps.topMargin = DensityUtils.dpToPx(context, 50);

        tv_login.setId(9);
        tv_login.setLayoutParams(tv_login_lps);
        tv_login.setText("登录");
        tv_login.setTextColor(Color.parseColor("#FFFFFF"));
        tv_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Visibility stands in for loginType here. In password mode this whole block is
                // skipped.
                if (et_sms_input.getVisibility() == View.VISIBLE) {
                    if (codeExpired) {
                        Toast.makeText(context, "验证码超时，请重新获取", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (countDownTimer == null) {
                        Toast.makeText(context, "请获取验证码", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Submitting uses up the code: the timer stops, the button resets, and a
                        // second login shows the timeout toast until a new code is requested.
                        codeExpired = true;
                        countDownTimer.cancel();
                        tv_send_sms_code.setEnabled(true);
                        tv_send_sms_code.setText("获取验证码");
                    }
                }
                // Both fields are sent trimmed whatever the mode, so the one from the hidden tab
                // may be empty or stale. login_type tells the receiver which one applies.
                Bundle mParams = new Bundle();
                mParams.putInt("login_type", loginType);
                mParams.putString("sms_code", et_sms_input.getText().toString().trim());
                mParams.putString("phone_password", et_pwd_input.getText().toString().trim());
                mParams.putInt("account_type", 2);
                if (pageCall != null) {
                    // Sent as code 106 together with account_type 2.
                    pageCall.onMessageReceived(106, mParams);
                }
            }
        });
        inputLayout.addView(tv_login);
        contentLayout.addView(inputLayout);
        addView(contentLayout);
    }
}
