package com.evlato.sdk.browser.dialog;

import android.content.Context;
import android.os.Bundle;

import com.evlato.sdk.browser.BrowserCallback;
import com.evlato.sdk.browser.LoginContract;
import com.evlato.sdk.browser.SessionCallback;
import com.evlato.sdk.browser.SessionPresenter;
import com.evlato.sdk.browser.login.UserCenterView;

/**
 * Hosts the single user-center page, using the same create-once, toggle-visibility pattern as the
 * login dialog.
 */
public class AccountDialog extends BaseDialog implements BrowserCallback, LoginContract.View {

    private final SessionCallback callback;
    private UserCenterView accountView;
    private String accountName;

    private SessionPresenter controller;

    /**
     * The presenter is set before show, but refreshView is called only afterwards. That way the
     * shared layout exists if a page is requested.
     */
    public AccountDialog(Context context, SessionCallback callback) {
        setContext(context);
        this.callback = callback;
        setController(new SessionPresenter(this.context, this));
        show();
        controller.refreshView();
    }

    @Override
    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void showProgress() {
        if (callback != null) {
            callback.showProgress();
        }
    }

    @Override
    public void hideProgress() {
        if (callback != null) {
            callback.hideProgress();
        }
    }

    /**
     * The callback closes the screen.
     */
    @Override
    public void closeScreen() {
        if (callback != null) {
            callback.closeScreen();
        }
    }

    @Override
    public void showPanel(int type) {

    }

    @Override
    public void showUserCenterPage(int visibility) {
        // The account name is pushed on every call. setAccountName must run first, or the page gets
        // the previous value, or null.
        if (accountView == null) {
            accountView = new UserCenterView(context);
            accountView.display();
            accountView.setPageCall(this);
            layout.addView(accountView);
        }
        accountView.setVisibility(visibility);
        accountView.setAccountName(accountName);
    }

    @Override
    public void onMessageReceived(int action, Bundle extras) {
        controller.handleAction(action, extras);
    }

    @Override
    public void onPageRequested(int page, int fromPage, Bundle extras) {

    }

    /**
     * The argument must be a SessionPresenter, or the cast throws ClassCastException.
     */
    public void setController(LoginContract.Presenter controller) {
        this.controller = (SessionPresenter) controller;
    }

    @Override
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
}
