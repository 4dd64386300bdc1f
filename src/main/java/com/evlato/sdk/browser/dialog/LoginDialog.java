/*
 * Runs the login flow inside one dialog whose pages all live in a single vertical layout. Each
 * show*Page method builds its page the first time it is called, appends it to that layout, and
 * from then on only changes its visibility, so every page is created at most once and reused.
 * Pages report back through onMessageReceived and onPageRequested, and both are passed straight to
 * the AccountLoginPresenter. Progress and close requests go to the SessionCallback when one was
 * given. A phone number stored through setPhoneNumber is pushed into the phone-based pages each
 * time one of them is shown.
 */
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

public class LoginDialog extends BaseDialog implements BrowserCallback, BrowserContracts.FrameView {

    /**
     * May be null; every method that forwards to it checks first, so with no callback, progress
     * and close requests are dropped without error.
     */
    private final SessionCallback callback;
    /**
     * Each page field stays null until its show method first runs. After that the same instance is
     * kept, so it is added to the layout only once.
     */
    private LoginMethodView methodView;
    private AccountNextPage accountView;
    private PasswordLoginView passwordView;
    private RegisterPage registerView;
    /**
     * The reset-password page uses the login2 PhoneLoginPage, which is why the login3 class of the
     * same simple name is written fully qualified below.
     */
    private PhoneLoginPage resetPasswordView;
    private ContactServicePage contactServiceView;
    private com.evlato.sdk.browser.login3.PhoneLoginPage phoneView;
    private LoginModePage loginModeView;
    private SmsLoginView smsLoginView;
    private com.evlato.sdk.browser.login3.PasswordLoginView setPasswordView;

    /**
     * Starts as an empty string, not null, so pages shown before any setPhoneNumber call receive
     * "" rather than null.
     */
    private String phoneNumber = "";
    private String accountName = null;

    private AccountLoginPresenter controller;

    /**
     * show must run before the presenter is made and reset. The layout only comes into being
     * inside show, and the page methods below add views to it.
     */
    public LoginDialog(Context context, SessionCallback callback) {
        setContext(context);
        this.callback = callback;
        show();
        // The presenter receives this dialog as its FrameView, so its later calls come back into
        // the show*Page methods.
        setController(new AccountLoginPresenter(context, this));
        controller.reset();
    }

    @Override
    public void showDialog() {
        // BaseDialog.show checks isShowing first, so calling this while the dialog is already open
        // changes nothing.
        show();
    }

    /**
     * This only hides the dialog. The pages and their state are kept and reused by the next
     * showDialog.
     */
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
     * This has the callback close the screen but does not dismiss the dialog itself.
     */
    @Override
    public void closeScreen() {
        if (callback != null) {
            callback.closeScreen();
        }
    }

    @Override
    public void showLoginMethodPage(int visibility) {
        // Builds the page, calls display, wires its clicks back to this dialog, and only then adds
        // it to the layout. Every page method below follows the same steps.
        if (methodView == null) {
            methodView = new LoginMethodView(context);
            methodView.display();
            methodView.setPageCall(this);
            layout.addView(methodView);
        }
        // Takes a View visibility constant such as VISIBLE or GONE. A hidden page stays in the
        // layout.
        methodView.setVisibility(visibility);
    }

    @Override
    public void showAccountPage(int visibility) {
        if (accountView == null) {
            accountView = new AccountNextPage(context);
            accountView.display();
            accountView.setPageCall(this);
            layout.addView(accountView);
        }
        accountView.setVisibility(visibility);
    }

    @Override
    public void showPasswordPage(int visibility) {
        if (passwordView == null) {
            passwordView = new PasswordLoginView(context);
            passwordView.display();
            passwordView.setPageCall(this);
            layout.addView(passwordView);
        }
        passwordView.setVisibility(visibility);
    }

    @Override
    public void showRegisterPage(int visibility) {
        if (registerView == null) {
            registerView = new RegisterPage(context);
            registerView.display();
            registerView.setPageCall(this);
            layout.addView(registerView);
        }
        registerView.setVisibility(visibility);
    }

    @Override
    public void showResetPasswordPage(int visibility) {
        if (resetPasswordView == null) {
            resetPasswordView = new PhoneLoginPage(context);
            resetPasswordView.display();
            resetPasswordView.setPageCall(this);
            layout.addView(resetPasswordView);
        }
        resetPasswordView.setVisibility(visibility);
        // Pushed after the visibility change and on every call, even when hiding. The page
        // therefore always holds the latest value passed to setPhoneNumber.
        resetPasswordView.setPhoneNumber(phoneNumber);
    }

    @Override
    public void showContactServicePage(int visibility) {
        if (contactServiceView == null) {
            contactServiceView = new ContactServicePage(context);
            contactServiceView.display();
            contactServiceView.setPageCall(this);
            layout.addView(contactServiceView);
        }
        contactServiceView.setVisibility(visibility);
    }

    @Override
    public void showPhonePage(int visibility) {
        if (phoneView == null) {
            // This login3 page gets no phone number pushed, unlike the reset page and the three
            // pages below.
            phoneView = new com.evlato.sdk.browser.login3.PhoneLoginPage(context);
            phoneView.display();
            phoneView.setPageCall(this);
            layout.addView(phoneView);
        }
        phoneView.setVisibility(visibility);
    }

    @Override
    public void showLoginModePage(int visibility) {
        if (loginModeView == null) {
            loginModeView = new LoginModePage(context);
            loginModeView.display();
            loginModeView.setPageCall(this);
            layout.addView(loginModeView);
        }
        loginModeView.setVisibility(visibility);
        // The phone number is refreshed on each call, as for the reset page. The same holds for
        // the SMS and set-password pages.
        loginModeView.setPhoneNumber(phoneNumber);
    }

    @Override
    public void showSmsLoginPage(int visibility) {
        if (smsLoginView == null) {
            smsLoginView = new SmsLoginView(context);
            smsLoginView.display();
            smsLoginView.setPageCall(this);
            layout.addView(smsLoginView);
        }
        smsLoginView.setVisibility(visibility);
        smsLoginView.setPhoneNumber(phoneNumber);
    }

    @Override
    public void showSetPasswordPage(int visibility) {
        if (setPasswordView == null) {
            setPasswordView = new com.evlato.sdk.browser.login3.PasswordLoginView(context);
            setPasswordView.display();
            setPasswordView.setPageCall(this);
            layout.addView(setPasswordView);
        }
        setPasswordView.setVisibility(visibility);
        setPasswordView.setPhoneNumber(phoneNumber);
    }

    @Override
    public void onMessageReceived(int action, Bundle extras) {
        // For example, the password page's login button arrives here as action 101 with a Bundle
        // holding the typed password, and the presenter receives it unchanged.
        controller.handleAction(action, extras);
    }

    /**
     * Page navigation arrives as the page to show and the page that asks for it. For example, the
     * password page's back button sends page 1 from page 2.
     */
    @Override
    public void onPageRequested(int page, int fromPage, Bundle extras) {
        controller.switchPage(page, fromPage, extras);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // The intent is handed to the presenter unchanged. The dialog does nothing with it itself.
        controller.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        // Only stored. A page sees the new value the next time its show method runs, not at once.
        this.phoneNumber = phoneNumber;
    }

    public void setController(BrowserContracts.ViewCallback controller) {
        // The cast means only an AccountLoginPresenter may be passed. Any other ViewCallback
        // throws ClassCastException here.
        this.controller = (AccountLoginPresenter) controller;
    }
}
