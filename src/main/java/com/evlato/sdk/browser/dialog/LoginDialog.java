package com.evlato.sdk.browser.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evlato.sdk.browser.AccountLoginPresenter;
import com.evlato.sdk.browser.BrowserCallback;
import com.evlato.sdk.browser.BrowserContracts;
import com.evlato.sdk.browser.SessionCallback;
import com.evlato.sdk.browser.login.AccountNextPage;
import com.evlato.sdk.browser.login.LoginMethodView;
import com.evlato.sdk.browser.login.PasswordLoginView;
import com.evlato.sdk.browser.login.RegisterPage;
import com.evlato.sdk.browser.login2.ContactServicePage;
import com.evlato.sdk.browser.login2.PhoneLoginPage;
import com.evlato.sdk.browser.login3.LoginModePage;
import com.evlato.sdk.browser.login3.SmsLoginView;

/**
 * Hosts the login pages in one dialog. Each page is created on its first request, appended to the
 * shared layout, and afterwards only changes visibility. The int passed to the page methods is a
 * View visibility value.
 */
public class LoginDialog extends BaseDialog implements BrowserCallback, BrowserContracts.FrameView {

    private final SessionCallback callback;
    private LoginMethodView methodView;
    private AccountNextPage accountView;
    private PasswordLoginView passwordView;
    private RegisterPage phoneView;
    private PhoneLoginPage phoneLoginView;
    private ContactServicePage smsView;
    private com.evlato.sdk.browser.login3.PhoneLoginPage quickView;
    private LoginModePage gameView;
    private SmsLoginView registerView;
    private com.evlato.sdk.browser.login3.PasswordLoginView forgotView;

    private String phoneNumber = "";
    private String accountName = null;

    private AccountLoginPresenter controller;

    /**
     * show2 must run before the presenter is made and reset. The layout only comes into being
     * inside show2, and the page methods below add views to it.
     */
    public LoginDialog(Context context, SessionCallback callback) {
        setContext(context);
        this.callback = callback;
        show2();
        setController(new AccountLoginPresenter(context, this));
        controller.reset();
    }

    @Override
    public void refreshView() {
        show2();
    }

    /**
     * This only hides the dialog. The pages and their state are kept and reused by the next
     * refreshView.
     */
    @Override
    public void resetView() {
        dismiss2();
    }

    /**
     * A null callback is allowed. The notification is then silently dropped.
     */
    @Override
    public void notifySuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void notifyFailure() {
        if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * This reports a cancel to the callback but does not dismiss the dialog itself.
     */
    @Override
    public void closeView() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * All page methods follow one rule: on the first call they create the page, wire it back to
     * this dialog and append it. Later calls only apply the visibility. Pages stack in the order
     * they were first requested.
     */
    @Override
    public void showProgressAt(int type) {
        if (methodView == null) {
            methodView = new LoginMethodView(context);
            methodView.display();
            methodView.setPageCall(this);
            layout.addView(methodView);
        }
        methodView.setVisibility(type);
    }

    @Override
    public void hideProgressAt(int type) {
        if (accountView == null) {
            accountView = new AccountNextPage(context);
            accountView.display();
            accountView.setPageCall(this);
            layout.addView(accountView);
        }
        accountView.setVisibility(type);
    }

    @Override
    public void closeViewAt(int type) {
        if (passwordView == null) {
            passwordView = new PasswordLoginView(context);
            passwordView.display();
            passwordView.setPageCall(this);
            layout.addView(passwordView);
        }
        passwordView.setVisibility(type);
    }

    @Override
    public void refreshViewAt(int type) {
        if (phoneView == null) {
            phoneView = new RegisterPage(context);
            phoneView.display();
            phoneView.setPageCall(this);
            layout.addView(phoneView);
        }
        phoneView.setVisibility(type);
    }

    /**
     * The stored phone number is pushed on every call, not only at creation, so the page shows the
     * latest value.
     */
    @Override
    public void resetViewAt(int type) {
        if (phoneLoginView == null) {
            phoneLoginView = new PhoneLoginPage(context);
            phoneLoginView.display();
            phoneLoginView.setPageCall(this);
            layout.addView(phoneLoginView);
        }
        phoneLoginView.setVisibility(type);
        phoneLoginView.setPhoneNumber(phoneNumber);
    }

    @Override
    public void setViewMode(int type) {
        if (smsView == null) {
            smsView = new ContactServicePage(context);
            smsView.display();
            smsView.setPageCall(this);
            layout.addView(smsView);
        }
        smsView.setVisibility(type);
    }

    @Override
    public void setViewState(int type) {
        if (quickView == null) {
            quickView = new com.evlato.sdk.browser.login3.PhoneLoginPage(context);
            quickView.display();
            quickView.setPageCall(this);
            layout.addView(quickView);
        }
        quickView.setVisibility(type);
    }

    @Override
    public void setViewStyle(int type) {
        if (gameView == null) {
            gameView = new LoginModePage(context);
            gameView.display();
            gameView.setPageCall(this);
            layout.addView(gameView);
        }
        gameView.setVisibility(type);
        gameView.setPhoneNumber(phoneNumber);
    }

    @Override
    public void setViewTheme(int type) {
        if (registerView == null) {
            registerView = new SmsLoginView(context);
            registerView.display();
            registerView.setPageCall(this);
            layout.addView(registerView);
        }
        registerView.setVisibility(type);
        registerView.setPhoneNumber(phoneNumber);
    }

    @Override
    public void setViewLayout(int type) {
        if (forgotView == null) {
            forgotView = new com.evlato.sdk.browser.login3.PasswordLoginView(context);
            forgotView.display();
            forgotView.setPageCall(this);
            layout.addView(forgotView);
        }
        forgotView.setVisibility(type);
        forgotView.setPhoneNumber(phoneNumber);
    }

    /**
     * Buttons on the pages send an action code plus an optional Bundle. Both go unchanged to the
     * presenter, so extras may be null.
     */
    @Override
    public void onMessageReceived(int action, Bundle extras) {
        controller.handleAction(action, extras);
    }

    /**
     * Page navigation arrives as a page number and a direction. For example, the password page's
     * back button sends page 1, direction 2.
     */
    @Override
    public void onResultReceived(int page, int direction, Bundle extras) {
        controller.onAction(page, direction, extras);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        controller.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * This only stores the number. The pages pick it up on their next visibility call, so this
     * must run before that call to take effect.
     */
    @Override
    public void showProgressText(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * The argument must be an AccountLoginPresenter, or the cast throws ClassCastException.
     */
    public void setController(BrowserContracts.ViewCallback controller) {
        this.controller = (AccountLoginPresenter) controller;
    }
}
