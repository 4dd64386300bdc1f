/*
 * Hosts either a login dialog or an account dialog, chosen by an int extra. start stores a static
 * page listener and launches this activity, or a replacement class configured under key "0", with
 * the caller's bundle. onCreate reads the extra, builds the matching dialog once and then notifies
 * the listener. Both dialogs share one SessionCallback that shows or hides a spinner and finishes
 * the activity, and activity results are forwarded to the login dialog.
 */
package com.evlato.sdk.browser;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evlato.sdk.browser.dialog.AccountDialog;
import com.evlato.sdk.browser.dialog.LoginDialog;
import com.evlato.sdk.base.BaseActivity;
import com.evlato.sdk.utils.ComponentConfig;
import com.evlato.sdk.utils.DensityUtils;

/**
 * H5容器.
 */

public class WebBrowsingActivity extends BaseActivity {

    /**
     * Extra read in onCreate: 0 builds the login dialog, 1 the account dialog, and a missing extra
     * defaults to -1, which builds nothing.
     */
    public static final String DIALOG_ID = "dialog_id";

    private Activity mContext;
    /**
     * Static so that start can set it before the activity exists; each start call replaces the
     * previous listener, and it may be null.
     */
    private static H5PageListener mH5PageListener;
    private LoginDialog mLoginFrameView;
    private AccountDialog mUserCenterFrameView;
    private ProgressBar mPb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        showView(getIntent().getIntExtra(DIALOG_ID, -1));
        // Runs right after showView, whether or not a dialog was built.
        if (mH5PageListener != null) {
            mH5PageListener.onPageLoaded();
        }
    }

    private void showView(int dialogId) {
        // Values other than 0 and 1 match no case and build nothing.
        if (dialogId != -1) {
            switch (dialogId) {
                case 0:
                    showLoginDialog();
                    break;
                case 1:
                    showUserCenterDialog();
                    break;
            }
        }
    }

    /**
     * 显示登录dialog.
     */
    public void showLoginDialog() {
        // The null check makes repeated calls reuse the first dialog; this method itself makes no
        // separate show call.
        if (mLoginFrameView == null) {
            mLoginFrameView = new LoginDialog(mContext, mWebBroActivityListener);
        }
    }

    /**
     * 显示用户中心dialog.
     */
    public void showUserCenterDialog() {
        if (mUserCenterFrameView == null) {
            mUserCenterFrameView = new AccountDialog(mContext, mWebBroActivityListener);
        }
    }

    public static void start(Context context, Bundle bundle, H5PageListener pageListener) {
        mH5PageListener = pageListener;
        // 配置了替代的Activity类名时启动该类，否则启动本类
        String path = ComponentConfig.getComponentClassName(context, "0");
        // A null or empty class name launches this class directly; otherwise the configured name
        // is resolved inside the app's own package.
        if (TextUtils.isEmpty(path)) {
            Intent intent = new Intent(context, WebBrowsingActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            ComponentName componentName = new ComponentName(context.getPackageName(), path);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setComponent(componentName);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login dialog receives results; the account dialog is not forwarded any.
        if (mLoginFrameView != null) {
            mLoginFrameView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key does not close the activity; closeScreen is what
        // finishes it.
        Log.i("LogUtils", "onBackPressed");
    }

    /**
     * Handed to both dialogs, so they share the single spinner and the same way of finishing the
     * activity.
     */
    private SessionCallback mWebBroActivityListener = new SessionCallback() {


        @Override
        public void showProgress() {
            // The first call adds a 30dp spinner centred over the content; later calls only show it
            // again.
            if (mPb == null) {
                // Both sides are 30dp, converted to pixels for the current screen density.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtils.dp2px(WebBrowsingActivity.this, 30.0F), DensityUtils.dp2px(WebBrowsingActivity.this, 30.0F));
                layoutParams.gravity = Gravity.CENTER;
                mPb = new ProgressBar(WebBrowsingActivity.this);
                getWindow().addContentView(mPb, layoutParams);
            } else {
                mPb.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void hideProgress() {
            if (mPb != null) {
                mPb.setVisibility(View.GONE);
            }
        }

        @Override
        public void closeScreen() {
            finish();
        }
    };
}
