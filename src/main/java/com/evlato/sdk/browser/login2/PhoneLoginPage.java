/*
 * Builds a panel where the user enters a phone number, requests an SMS code, types a password and
 * submits, with each request handed to the BrowserCallback as a Bundle. The code button sends
 * message 111 with the number, then locks itself behind a 60-second countdown. The confirm button
 * sends message 104 with the number, code and password. Two fields tie the buttons together:
 * countDownTimer stays null until the first code request, and codeExpired becomes true when the
 * countdown ends or a form is sent. Because of that, confirm submits only between a code request
 * and its expiry. The back arrow forwards 2 and 12 to onPageRequested.
 */
package com.evlato.sdk.browser.login2;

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

public class PhoneLoginPage extends PanelLayout {

    /**
     * While null, clicks stay local: the countdown still runs and the toasts still show, but
     * nothing is sent.
     */
    private BrowserCallback pageCall;

    private String phoneNumber = "13000000000";

    /**
     * Null until the first code request, and confirm treats null as "no code requested yet". Each
     * code request replaces it with a new timer.
     */
    private CountDownTimer countDownTimer;

    /**
     * Starts false, but confirm still refuses to send while countDownTimer is null. It is set true
     * by onFinish and by each submission, and back to false by each code request.
     */
    private boolean codeExpired = false;

    public PhoneLoginPage(Context context) {
        super(context);
    }

    /**
     * Created with the inherited context when the instance fields are initialised, which happens
     * after super(context) returns. setPhoneNumber writes the number into it.
     */
    TextView phoneText = new TextView(context);

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        phoneText.setText(this.phoneNumber);
    }

    public String getPhoneNumber() {
        return phoneNumber;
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
        imgButton.setBackgroundResource(context.getResources().getIdentifier("btn_back", "drawable", context.getPackageName()));
        imgButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageCall != null) {
                    pageCall.onPageRequested(2, 12, null);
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
        // 160dp minus 5dp padding at top and bottom leaves 150dp. The column below stacks to
        // 148dp: the phone field ends at 40, its underline is pulled up to end at 31, and then
        // each field and the button add 5 plus 40, with each line again pulled back 9. That leaves
        // 2dp spare.
        bigLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp(context, 160)));
        bigLayout.setPadding(0, DensityUtils.dp(context, 5), 0, DensityUtils.dp(context, 5));
        bigLayout.setGravity(Gravity.CENTER_VERTICAL);

        /* logo 布局 */
        ImageView logo = new ImageView(context);
        RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // RIGHT_OF 1 on controlLayout resolves to this logo. Ids are matched only among siblings,
        // so the numbers 2 to 8 inside controlLayout are resolved separately.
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

        final EditText phoneInput = new EditText(context);
        RelativeLayout.LayoutParams phoneInputParams = new RelativeLayout.LayoutParams(DensityUtils.dp(context, 200), DensityUtils.dp(context, 40));
        // Ids 2 to 8 chain the column together: each line sits BELOW its field, and the next field
        // sits BELOW that line. Changing an id without updating the rules that name it breaks the
        // stack. This field has no BELOW rule, so it sits at the top.
        phoneInput.setId(2);
        phoneInput.setLayoutParams(phoneInputParams);
        phoneInput.setHint("请输入手机号码");
        phoneInput.setTextSize(12);
        phoneInput.setTextColor(Color.parseColor("#A3A3A3"));
        // Clearing the background removes the EditText's default underline, and the thin View
        // below draws the replacement line. setBackground exists only from API 16, which is why
        // older devices take the deprecated call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            phoneInput.setBackground(null);
        } else {
            phoneInput.setBackgroundDrawable(null);
        }
        // Stops the input method from switching to its full-screen extract editor, so the panel
        // stays visible while the user types.
        phoneInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        controlLayout.addView(phoneInput);

        View phoneLine = new View(context);
        RelativeLayout.LayoutParams phoneLineParams = new RelativeLayout.LayoutParams(DensityUtils.dp(context, 200), DensityUtils.dp(context, 1));
        phoneLineParams.addRule(RelativeLayout.BELOW, 2);
        phoneLineParams.topMargin = DensityUtils.dp(context, -10);
        phoneLine.setLayoutParams(phoneLineParams);
        phoneLine.setId(3);
        phoneLine.setBackgroundColor(Color.parseColor("#DEDEDE"));
        controlLayout.addView(phoneLine);

        final EditText codeInput = new EditText(context);
        RelativeLayout.LayoutParams codeInputParams = new RelativeLayout.LayoutParams(DensityUtils.dp(context, 120), DensityUtils.dp(context, 40));
        codeInputParams.addRule(RelativeLayout.BELOW, 3);
        codeInputParams.topMargin = DensityUtils.dp(context, 5);
        codeInput.setId(4);
        codeInput.setLayoutParams(codeInputParams);
        codeInput.setHint("请输入短信验证码");
        codeInput.setTextSize(12);
        codeInput.setTextColor(Color.parseColor("#A3A3A3"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            codeInput.setBackground(null);
        } else {
            codeInput.setBackgroundDrawable(null);
        }
        codeInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        controlLayout.addView(codeInput);

        View codeLine = new View(context);
        RelativeLayout.LayoutParams codeLineParams = new RelativeLayout.LayoutParams(DensityUtils.dp(context, 120), DensityUtils.dp(context, 1));
        codeLineParams.addRule(RelativeLayout.BELOW, 4);
        codeLineParams.topMargin = DensityUtils.dp(context, -10);
        codeLine.setLayoutParams(codeLineParams);
        codeLine.setId(5);
        codeLine.setBackgroundColor(Color.parseColor("#DEDEDE"));
        controlLayout.addView(codeLine);

        final RoundedTextView codeButton = new RoundedTextView(context);
        RelativeLayout.LayoutParams codeButtonParams = new RelativeLayout.LayoutParams(DensityUtils.dp(context, 70), DensityUtils.dp(context, 30));
        // RIGHT_OF the code field and BELOW phoneLine put the button on the same row as the code
        // field.
        codeButtonParams.addRule(RelativeLayout.RIGHT_OF, 4);
        codeButtonParams.addRule(RelativeLayout.BELOW, 3);
        codeButtonParams.topMargin = DensityUtils.dp(context, 5);
        codeButtonParams.leftMargin = DensityUtils.dp(context, 10);
        codeButton.setLayoutParams(codeButtonParams);
        codeButton.setText("获取验证码");
        codeButton.setTextColor(Color.parseColor("#5D5D5D"));
        codeButton.setBackgroundColor(Color.parseColor("#DEDEDE"));
        codeButton.setTextSize(9);
        codeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before the new countdown starts, so a code requested after a timeout or
                // a previous submission can be sent again.
                codeExpired = false;
                Bundle bundle = new Bundle();
                // The number is trimmed but not validated. An empty field still sends message 111
                // and starts the countdown.
                bundle.putString("phone_number", phoneInput.getText().toString().trim());
                bundle.putInt("op_type", 3);
                if (pageCall != null) {
                    pageCall.onMessageReceived(111, bundle);
                }
                // While disabled, the button cannot start a second timer during the current one.
                // It is re-enabled by onFinish or by a successful confirm.
                codeButton.setEnabled(false);
                countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // Integer division truncates the seconds: 59,998 ms left shows 59秒, and
                        // 1,500 ms shows 1秒.
                        String strTime = String.valueOf((int) (millisUntilFinished / 1000));
                        codeButton.setText(strTime + "秒");
                    }
                    public void onFinish() {
                        codeExpired = true;
                        codeButton.setEnabled(true);
                        codeButton.setText("获取验证码");
                        cancel();
                    }
                };
                countDownTimer.start();
            }
        });
        controlLayout.addView(codeButton);

        final EditText passwordInput = new EditText(context);
        RelativeLayout.LayoutParams passwordInputParams = new RelativeLayout.LayoutParams(DensityUtils.dp(context, 200), DensityUtils.dp(context, 40));
        passwordInputParams.addRule(RelativeLayout.BELOW, 5);
        passwordInputParams.topMargin = DensityUtils.dp(context, 5);
        passwordInput.setId(6);
        passwordInput.setLayoutParams(passwordInputParams);
        passwordInput.setHint("请输入密码");
        // Combining the text class with the password variation makes the field mask what is typed.
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        passwordInput.setTextSize(12);
        passwordInput.setTextColor(Color.parseColor("#A3A3A3"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            passwordInput.setBackground(null);
        } else {
            passwordInput.setBackgroundDrawable(null);
        }
        passwordInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        controlLayout.addView(passwordInput);

        View passwordLine = new View(context);
        RelativeLayout.LayoutParams passwordLineParams = new RelativeLayout.LayoutParams(DensityUtils.dp(context, 200), DensityUtils.dp(context, 1));
        passwordLineParams.addRule(RelativeLayout.BELOW, 6);
        passwordLineParams.topMargin = DensityUtils.dp(context, -10);
        passwordLine.setLayoutParams(passwordLineParams);
        passwordLine.setId(7);
        passwordLine.setBackgroundColor(Color.parseColor("#DEDEDE"));
        controlLayout.addView(passwordLine);

        RoundedTextView confirmButton = new RoundedTextView(context);
        RelativeLayout.LayoutParams confirmButtonParams = new RelativeLayout.LayoutParams(DensityUtils.dp(context, 200), DensityUtils.dp(context, 40));
        confirmButtonParams.addRule(RelativeLayout.BELOW, 7);
        confirmButtonParams.topMargin = DensityUtils.dp(context, 5);
        confirmButton.setId(8);
        confirmButton.setLayoutParams(confirmButtonParams);
        confirmButton.setText("修改并登录");
        confirmButton.setTextColor(Color.parseColor("#FFFFFF"));
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // There are three outcomes. An expired code shows a toast asking to fetch a new
                // one. With no request ever made (timer still null), a toast asks for a code.
                // Otherwise the countdown is stopped, the code button is reset and the form is
                // sent.
                if (codeExpired) {
                    Toast.makeText(context, "验证码超时，请重新获取", Toast.LENGTH_SHORT).show();
                }else {
                    if (countDownTimer != null) {
                        // Marking the code expired as soon as the form is sent means a second
                        // press shows the timeout toast until a new code is requested, so each
                        // code is submitted at most once.
                        codeExpired = true;
                        countDownTimer.cancel();
                        codeButton.setEnabled(true);
                        codeButton.setText("获取验证码");

                        Bundle bundle = new Bundle();
                        bundle.putString("phone_number", phoneInput.getText().toString().trim());
                        bundle.putString("sms_code", codeInput.getText().toString().trim());
                        // All three values are only trimmed; an empty code or password is sent as
                        // an empty string.
                        bundle.putString("account_pwd", passwordInput.getText().toString().trim());
                        bundle.putInt("account_type", 4);
                        if (pageCall != null) {
                            pageCall.onMessageReceived(104, bundle);
                        }
                    }else {
                        Toast.makeText(context, "请获取验证码", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        controlLayout.addView(confirmButton);

        bigLayout.addView(controlLayout);
        this.addView(bigLayout);

    }

}
