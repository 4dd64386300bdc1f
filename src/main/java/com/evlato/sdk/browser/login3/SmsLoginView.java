/*
 * Builds a login panel that uses an SMS code: a back icon in prepare, then in loadContent a logo
 * beside a column with a title, the phone number being logged in, a code field, a button that
 * requests a code and counts down 60 seconds, and a next button. Requests and submissions go out
 * through the BrowserCallback set by setPageCall and are dropped while it is null. The fields
 * countDownTimer and codeExpired are shared by the two button listeners: the request button
 * creates the timer and clears codeExpired, the timer sets it when time runs out, and next checks
 * both before submitting. So next submits nothing until a code has been requested, and each
 * submission needs a fresh request.
 */
package com.evlato.sdk.browser.login3;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class SmsLoginView extends PanelLayout {

    private BrowserCallback pageCallback;

    /**
     * Created with the view so setPhoneNumber can update it; loadContent and setPhoneNumber set
     * the same wording.
     */
    TextView accountTip = new TextView(context);

    private String phoneNumber = "13000000000";

    /**
     * Null until the first code request; after that it holds the most recent timer, which next
     * treats as proof that a code was requested.
     */
    private CountDownTimer countDownTimer;
    /**
     * True once the countdown ends or a code has been submitted; false right after each request.
     */
    private boolean codeExpired = false;//验证码是否过期

    public SmsLoginView(Context context) {
        super(context);
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        // Keep this wording matched with the one in loadContent, since either may be the last to
        // set the text.
        accountTip.setText("即将登录手机号: " + this.phoneNumber);
    }

    public void setPageCall(BrowserCallback callback) {
        this.pageCallback = callback;
    }

    @Override
    protected void prepare() {
        // Super runs first, then the back icon is added top-left with 10dp and 8dp margins.
        super.prepare();

        //默认左上角小图标
        LinearLayout.LayoutParams backLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        backLp.gravity = Gravity.LEFT | Gravity.TOP;
        backLp.leftMargin = DensityUtils.dpToPx(context, 10);
        backLp.topMargin = DensityUtils.dpToPx(context, 8);
        ImageView back = new ImageView(context);
        back.setPadding(DensityUtils.dpToPx(context, 5),
                DensityUtils.dpToPx(context, 5),
                DensityUtils.dpToPx(context, 5),
                DensityUtils.dpToPx(context, 5));
        back.setBackgroundResource(context.getResources().getIdentifier("btn_back", "drawable", context.getPackageName()));
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageCallback != null) {
                    // Back asks the callback for a page change with the pair 7, 9 and no extra
                    // data.
                    pageCallback.onPageRequested(7, 9, null);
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
        logo.setId(1);
        logoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        logoLayoutParams.leftMargin = DensityUtils.dpToPx(context, 23);
        logo.setLayoutParams(logoLayoutParams);
        logo.setBackgroundResource(context.getResources().getIdentifier("icon_logo1", "drawable", context.getPackageName()));
        rootLayout.addView(logo);

        //右侧布局
        RelativeLayout rightRl = new RelativeLayout(context);
        RelativeLayout.LayoutParams rightRlLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightRlLp.addRule(RelativeLayout.CENTER_VERTICAL);
        // The column sits right of the logo, id 1 within rootLayout.
        rightRlLp.addRule(RelativeLayout.RIGHT_OF, 1);
        rightRl.setLayoutParams(rightRlLp);
        rightRl.setPadding(DensityUtils.dpToPx(context, 29), 0, DensityUtils.dpToPx(context, 29), 0);
        //标题文字
        TextView titleTv = new TextView(context);
        titleTv.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 200), RelativeLayout.LayoutParams.WRAP_CONTENT));
        titleTv.setText("验证码登录");
        titleTv.setTextColor(Color.RED);
        titleTv.setGravity(Gravity.CENTER);
        // Id 1 again, but inside rightRl; RelativeLayout rules only look among siblings, so this
        // does not clash with the logo's id 1 in rootLayout.
        titleTv.setId(1);
        rightRl.addView(titleTv);

        View lineView = new View(context);
        RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 200), DensityUtils.dpToPx(context, 1));
        lineLp.addRule(RelativeLayout.BELOW, 1);
        lineView.setLayoutParams(lineLp);
        lineView.setBackgroundColor(Color.RED);
        lineView.setId(2);
        rightRl.addView(lineView);

        RelativeLayout.LayoutParams accountTipLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        accountTipLp.addRule(RelativeLayout.BELOW, 2);
        accountTipLp.topMargin = DensityUtils.dpToPx(context, 5);
        accountTip.setLayoutParams(accountTipLp);
        accountTip.setText("即将登录手机号: " + phoneNumber);
        accountTip.setId(3);
        rightRl.addView(accountTip);

        //验证码输入框
        final EditText codeEt = new EditText(context);
        RelativeLayout.LayoutParams codeLp = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 120),
                DensityUtils.dpToPx(context, 40));
        codeLp.addRule(RelativeLayout.BELOW, 3);
        codeLp.topMargin = DensityUtils.dpToPx(context, 5);
        codeEt.setId(4);
        codeEt.setLayoutParams(codeLp);
        codeEt.setHint("请输入短信验证码");
        codeEt.setTextSize(12);
        codeEt.setTextColor(Color.parseColor("#A3A3A3"));
        // setBackground exists only from API 16; both branches drop the default background so the
        // grey line below acts as the underline.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            codeEt.setBackground(null);
        } else {
            codeEt.setBackgroundDrawable(null);
        }
        codeEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        rightRl.addView(codeEt);

        View codeLineView = new View(context);
        RelativeLayout.LayoutParams codelineLp = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 120),
                DensityUtils.dpToPx(context, 1));
        codelineLp.addRule(RelativeLayout.BELOW, 4);
        // The negative 10dp margin pulls the 1dp line up into the bottom of the 40dp field so it
        // reads as its underline.
        codelineLp.topMargin = DensityUtils.dpToPx(context, -10);
        codeLineView.setLayoutParams(codelineLp);
        codeLineView.setId(5);
        codeLineView.setBackgroundColor(Color.parseColor("#DEDEDE"));
        rightRl.addView(codeLineView);

        //获取验证码
        final RoundedTextView codeTv = new RoundedTextView(context);
        RelativeLayout.LayoutParams codeTvLp = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 70),
                DensityUtils.dpToPx(context, 30));
        // Right of the code field and below the number line, so it sits beside the field instead
        // of under it.
        codeTvLp.addRule(RelativeLayout.RIGHT_OF, 4);
        codeTvLp.addRule(RelativeLayout.BELOW, 3);
        codeTvLp.topMargin = DensityUtils.dpToPx(context, 5);
        codeTvLp.leftMargin = DensityUtils.dpToPx(context, 10);
        codeTv.setLayoutParams(codeTvLp);
        codeTv.setText("获取验证码");
        codeTv.setTextSize(9);
        codeTv.setTextColor(Color.parseColor("#5D5D5D"));
        codeTv.setBackgroundColor(Color.parseColor("#DEDEDE"));
        codeTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before the request so next is accepted again while this countdown runs.
                codeExpired = false;
                Bundle bundle = new Bundle();
                bundle.putInt("op_type", 2);
                if (pageCallback != null) {
                    // Asks for a code with message 110 and op_type 2; the countdown still starts
                    // when no callback is set.
                    pageCallback.onMessageReceived(110, bundle);
                }
                // Disabled until the countdown ends or next resets it.
                codeTv.setEnabled(false);
                // 60000 ms in total, ticking every 1000 ms; each request creates a new timer and
                // stores it in the field.
                countDownTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Shows whole seconds left, truncated: 45300 ms becomes 45.
                        String temp = String.valueOf((int) (millisUntilFinished / 1000));
                        codeTv.setText(temp + "秒");
                    }

                    @Override
                    public void onFinish() {
                        // Marks the code as expired so next shows the timeout toast until a new
                        // code is requested.
                        codeExpired = true;
                        codeTv.setEnabled(true);
                        codeTv.setText("获取验证码");
                        cancel();
                    }
                };
                countDownTimer.start();
            }
        });
        rightRl.addView(codeTv);

        //下一步
        final RoundedTextView nxtTv = new RoundedTextView(context);
        RelativeLayout.LayoutParams nxtLp = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 200),
                DensityUtils.dpToPx(context, 40));
        nxtLp.addRule(RelativeLayout.BELOW, 5);
        nxtLp.topMargin = DensityUtils.dpToPx(context, 10);
        nxtTv.setId(6);
        nxtTv.setLayoutParams(nxtLp);
        nxtTv.setText("下一步");
        nxtTv.setTextColor(Color.parseColor("#FFFFFF"));
        nxtTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果验证码超时
                if (codeExpired) {
                    Toast.makeText(context, "验证码超时，请重新获取", Toast.LENGTH_SHORT).show();
                } else if (countDownTimer != null) {
                    // Setting expired here means a second tap shows the timeout toast instead of
                    // sending the same code again; a cancelled CountDownTimer does not call
                    // onFinish, so the button is reset by hand.
                    codeExpired = true;
                    countDownTimer.cancel();
                    codeTv.setEnabled(true);
                    codeTv.setText("获取验证码");
                    Bundle bundle = new Bundle();
                    // Trimmed at tap time; an empty field is sent as an empty string.
                    bundle.putString("sms_code", codeEt.getText().toString().trim());
                    bundle.putInt("account_type", 2);
                    if (pageCallback != null) {
                        // Submitted as message 107 carrying sms_code and account_type 2.
                        pageCallback.onMessageReceived(107, bundle);
                    }
                } else {
                    // Reached only while no code has ever been requested on this panel.
                    Toast.makeText(context, "请获取验证码", Toast.LENGTH_SHORT).show();
                }
            }
        });
        rightRl.addView(nxtTv);

        rootLayout.addView(rightRl);
        addView(rootLayout);
    }
}
