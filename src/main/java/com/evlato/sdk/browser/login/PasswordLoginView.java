/*
 * Builds the account-password login panel, always measured at 346 by 200 dp. prepare adds a back
 * arrow, loadContent adds a logo beside a column holding a password field, its underline and a
 * login button, and bindViews adds a centred forgot-password link with a short line under it.
 * Every control reports to the BrowserCallback given through setPageCall. The back arrow sends a
 * page request, while login and forgot-password send actions 101 and 103. The password is read
 * from the field only when login is clicked, and the panel stores nothing in fields.
 */
package com.evlato.sdk.browser.login;

import android.annotation.SuppressLint;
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

public class PasswordLoginView extends PanelLayout {

    /**
     * Null until setPageCall runs. Every listener checks it, so clicks before that are ignored.
     */
    private BrowserCallback pageCall;
    public void setPageCall(BrowserCallback pageCall) {
        this.pageCall = pageCall;
    }

    public PasswordLoginView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The page always takes a fixed size, regardless of the parent's constraints.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(DensityUtils.dp2px(context, 346), View.MeasureSpec.EXACTLY);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(DensityUtils.dp2px(context, 200), View.MeasureSpec.EXACTLY);
        // The replaced specs are passed down, so children are laid out against the fixed 346 by
        // 200 dp box and never against the parent's size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void prepare() {
        super.prepare();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.leftMargin = DensityUtils.dp2px(context, 10);
        layoutParams.topMargin = DensityUtils.dp2px(context, 8);

        ImageView imageView = new ImageView(context);
        imageView.setPadding(DensityUtils.dp2px(context, 5), DensityUtils.dp2px(context, 5),
                DensityUtils.dp2px(context, 5), DensityUtils.dp2px(context, 5));
        @SuppressLint("DiscouragedApi")
        int identifier = context.getResources().getIdentifier("btn_back",
                "drawable", context.getPackageName());
        imageView.setBackgroundResource(identifier);
        // This arrow is the panel's only way back. The dialog from BaseDialog cannot be cancelled
        // with the back key or an outside touch.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back requests page 1 from page 2, with no extras. The method chooser requests the
                // same page from page 0.
                if (pageCall != null) {
                    pageCall.onPageRequested(1, 2, null);
                }
            }
        });

        addView(imageView, layoutParams);
    }

    @Override
    protected void loadContent() {
        super.loadContent();
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // The row is fixed at 140 dp tall, and its 15 dp padding above and below leaves 110 dp.
        // The content column below is 91 dp tall (40 field, a line pulled up 10, 20 gap, 40
        // button), so it fits and is centred vertically.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 140));
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setPadding(0, DensityUtils.dp2px(context, 15), 0, DensityUtils.dp2px(context, 15));
        relativeLayout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView imageView = new ImageView(context);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Id 1 exists so that rlContent can sit RIGHT_OF the logo inside this RelativeLayout.
        imageView.setId(1);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = DensityUtils.dp2px(context, 23);
        imageView.setLayoutParams(layoutParams);
        @SuppressLint("DiscouragedApi")
        int identifier = context.getResources().getIdentifier("icon_logo1", "drawable", context.getPackageName());
        imageView.setBackgroundResource(identifier);
        relativeLayout.addView(imageView);

        RelativeLayout rlContent = new RelativeLayout(context);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        rlContent.setLayoutParams(layoutParams);
        // 29 dp of side padding keeps the field and button clear of the logo on the left and of
        // the panel edge on the right.
        rlContent.setPadding(DensityUtils.dp2px(context, 29), 0, DensityUtils.dp2px(context, 29), 0);

        EditText editText = new EditText(context);
        layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(context, 200), DensityUtils.dp2px(context, 40));
        editText.setId(2);
        editText.setLayoutParams(layoutParams);
        editText.setHint("请输入密码");
        // The password variation masks the typed characters. It only takes effect together with
        // TYPE_CLASS_TEXT.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTextColor(Color.parseColor("#A3A3A3"));
        // setBackground exists only from API 16, and older versions need the deprecated
        // setBackgroundDrawable. Either way the default field background is removed, so the grey
        // line below is the only underline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            editText.setBackground(null);
        } else {
            editText.setBackgroundDrawable(null);
        }
        // Stops the keyboard from switching to a full-screen extract editor, for example in
        // landscape, so the field stays visible inside the dialog.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        rlContent.addView(editText);

        // Underline for the password field
        View lineView = new View(context);
        layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(context, 200), DensityUtils.dp2px(context, 1));
        layoutParams.addRule(RelativeLayout.BELOW, 2);
        // The negative margin pulls the line up into the field's 40 dp box: its top sits 30 dp
        // below the field's top instead of 40.
        layoutParams.topMargin = DensityUtils.dp2px(context, -10);
        lineView.setLayoutParams(layoutParams);
        // The login button's BELOW rule refers to this id, so it is positioned relative to the
        // line, not to the field.
        lineView.setId(3);
        lineView.setBackgroundColor(Color.parseColor("#DEDEDE"));
        rlContent.addView(lineView);

        RoundedTextView roundedTextView = new RoundedTextView(context);
        layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(context, 200), DensityUtils.dp2px(context, 40));
        layoutParams.addRule(RelativeLayout.BELOW, 3);
        layoutParams.topMargin = DensityUtils.dp2px(context, 20);
        roundedTextView.setId(4);
        roundedTextView.setLayoutParams(layoutParams);
        roundedTextView.setText("登录");
        roundedTextView.setTextColor(Color.parseColor("#FFFFFF"));
        roundedTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Read and trimmed only at click time, so leading and trailing spaces are dropped
                // and an empty field is sent as "". Through LoginDialog this bundle, with
                // account_type 4, reaches controller.handleAction(101, bundle).
                bundle.putString("account_pwd", editText.getText().toString().trim());
                bundle.putInt("account_type", 4);
                if (pageCall != null) {
                    pageCall.onMessageReceived(101, bundle);
                }
            }
        });
        rlContent.addView(roundedTextView);

        relativeLayout.addView(rlContent);
        addView(relativeLayout);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(layoutParams);
        textView.setText("忘记密码");
        textView.setTextSize(15);
        textView.setId(6);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageCall != null) {
                    // Sends no extras. LoginDialog passes the null Bundle on to the presenter
                    // unchanged.
                    pageCall.onMessageReceived(103, null);
                }
            }
        });
        relativeLayout.addView(textView);

        View lineView = new View(context);
        layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(context, 60), DensityUtils.dp2px(context, 1));
        layoutParams.addRule(RelativeLayout.BELOW, 6);
        // The line is placed by margin, not by a centring rule. At the fixed 346 dp width, 144
        // plus half of 60 puts its centre at 174 dp, one off the panel's centre of 173, right
        // under the centred text. A different width or a longer text needs this value changed.
        layoutParams.leftMargin = DensityUtils.dp2px(context, 144);
        lineView.setLayoutParams(layoutParams);
        lineView.setBackgroundColor(Color.parseColor("#DEDEDE"));
        relativeLayout.addView(lineView);
        addView(relativeLayout);
    }

}
