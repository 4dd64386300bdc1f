/*
 * Turns numbered page actions into AccountManager requests and numbered page switches. Two values
 * carry across actions: the account name taken by 100 and the phone number taken by 105. Later
 * steps of the same flow reuse these instead of reading their own fields. Every listener ends
 * either in hideProgress (directly, through branch or through fail) or in finishLogin. After a
 * failure the user stays on the current page.
 */
package com.evlato.sdk.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.evlato.sdk.account.AccountManager;
import com.evlato.sdk.account.Listeners;

/**
 * 登录presenter. Moves between the login pages (switchPage) and turns the pages' actions into
 * AccountManager requests (handleAction). While a request runs the view shows progress
 * (showProgress); an answer or a failure hides it (hideProgress), and a finished login
 * dismisses the dialog and closes the screen.
 */
public class AccountLoginPresenter implements BrowserContracts.ViewCallback {

    private static final String MSG_NO_ACCOUNT = "请输入帐号";
    private static final String MSG_NO_PASSWORD = "请输入密码";
    private static final String MSG_NO_PHONE = "请输入手机号";
    private static final String MSG_NO_CODE = "请输入验证码";
    private static final String MSG_NOT_FOUND = "帐号不存在";
    private static final String MSG_FAILED = "登录失败，请重试";
    private static final String MSG_CODE_FAILED = "验证码发送失败，请重试";

    /**
     * Page 6 is the quick game: no page, a guest login.
     */
    private static final int PAGE_GUEST = 6;
    /**
     * Marks a check whose negative answer opens no page but a toast.
     */
    private static final int NO_PAGE = -1;

    private final Context context;
    private final BrowserContracts.FrameView view;
    private final AccountManager manager;
    /**
     * Account name from action 100, used by 101, 103 and 104.
     */
    private String accountName = "";
    /**
     * Phone number from action 105, used by 106, 107, 109 and 110.
     */
    private String phoneNumber = "";

    public AccountLoginPresenter(Context context, BrowserContracts.FrameView view) {
        this.context = context;
        this.view = view;
        // The presenter holds the shared AccountManager for the context, so the status callback it
        // sets is visible to the manager's other users.
        this.manager = AccountManager.getInstance(context);
    }

    /**
     * Shows the login-method chooser.
     */
    public void reset() {
        // Shows page 0 without hiding any other page.
        setPage(0, View.VISIBLE);
    }

    /**
     * Shows page and hides the page left (from). Extras are not used by any page.
     */
    public void switchPage(int page, int from, Bundle extras) {
        // Page 6 has no view: from stays visible and the progress shows until the guest status
        // callback answers.
        if (page == PAGE_GUEST) {
            loginAsGuest();
            return;
        }
        // The new page is shown before the old one is hidden. Numbers setPage does not know (such
        // as 4, 5, 8, 13 or 14) change nothing. For example, branch(1, 2, NO_PAGE) answering yes
        // calls switchPage(2, 1, null): page 2 is shown and page 1 is hidden.
        setPage(page, View.VISIBLE);
        setPage(from, View.GONE);
    }

    /**
     * The pages send empty fields as "", and 103 and 108 send null extras.
     */
    public void handleAction(int action, Bundle extras) {
        // With empty extras every getString returns null and every getInt returns 0, so
        // account_type defaults to 0.
        Bundle args = extras != null ? extras : new Bundle();
        String name = args.getString("account_name");
        String password = args.getString("account_pwd");
        String phonePassword = args.getString("phone_password");
        String phone = args.getString("phone_number");
        String code = args.getString("sms_code");
        int type = args.getInt("account_type");
        switch (action) {
            case 100: // 帐号: 下一步
                // The name is stored before the check answers, so an account that is not found
                // still stays in accountName until the next 100.
                if (missing(name, MSG_NO_ACCOUNT)) return;
                accountName = name;
                view.showProgress();
                manager.checkAccountExist(name, branch(1, 2, NO_PAGE));
                break;
            case 101: // 帐号密码登录
                if (missing(password, MSG_NO_PASSWORD)) return;
                view.showProgress();
                // Logs in with the name stored by 100, not with any name page 2 sends.
                manager.loginAccount(accountName, password, type, loginListener());
                break;
            case 102: // 注册并登录
                if (missing(name, MSG_NO_ACCOUNT) || missing(password, MSG_NO_PASSWORD)) return;
                view.showProgress();
                manager.registerAccount(name, password, type, loginListener());
                break;
            case 103: // 忘记密码: bound mobile -> page 12, else contact service (15)
                view.showProgress();
                // No field check: the name stored by 100 is checked. Yes opens page 12 and no
                // opens page 15, and both hide page 2.
                manager.checkMobileAccount(accountName, branch(2, 12, 15));
                break;
            case 104: // 短信修改密码并登录
                if (missing(phone, MSG_NO_PHONE) || missing(code, MSG_NO_CODE)
                        || missing(password, MSG_NO_PASSWORD)) return;
                view.showProgress();
                manager.resetPasswordBySms(accountName, phone, password, code, type, loginListener());
                break;
            case 105: // 手机号: 下一步; has a password -> page 11, else page 9
                if (missing(phone, MSG_NO_PHONE)) return;
                phoneNumber = phone;
                // The view gets the number before the request, so later pages can show it whatever
                // the answer.
                view.setPhoneNumber(phone);
                view.showProgress();
                // A password leads from page 7 to page 11; no password leads to page 9.
                manager.checkPasswordExist(phone, branch(7, 11, 9));
                break;
            case 106: // 手机号登录: login_type 1 验证码, 2 密码
                // An absent login_type reads 0 and counts as password login.
                boolean bySms = args.getInt("login_type") == 1;
                if (bySms ? missing(code, MSG_NO_CODE) : missing(phonePassword, MSG_NO_PASSWORD)) return;
                view.showProgress();
                if (bySms) {
                    manager.loginBySms(phoneNumber, code, type, loginListener());
                } else {
                    manager.loginWithPhone(phoneNumber, phonePassword, type, loginListener());
                }
                break;
            case 107: // 验证码登录, then page 10 offers to set a password
                if (missing(code, MSG_NO_CODE)) return;
                view.showProgress();
                // Unlike loginListener, success here does not finish: it hides the progress and
                // moves from page 9 to page 10, keeping the dialog open.
                manager.loginSmsSession(phoneNumber, code, type, new Listeners.ActionListener() {
                    @Override
                    public void onSuccess() {
                        view.hideProgress();
                        switchPage(10, 9, null);
                    }

                    @Override
                    public void onFailure() {
                        fail(MSG_FAILED);
                    }
                });
                break;
            case 108: // 下次再说: keep the SMS session as it is
                // No request waits here: the dialog closes at once, with no progress shown.
                manager.finishSmsLogin();
                finishLogin();
                break;
            case 109: // 设置密码并登录
                if (missing(phonePassword, MSG_NO_PASSWORD)) return;
                view.showProgress();
                manager.resetPassword(phoneNumber, phonePassword, type, loginListener());
                break;
            case 110: // 获取验证码 for the number of 105
            case 111: // 获取验证码 for the number typed on page 12
                // 110 reuses the number from 105, while 111 takes the field the page sent. An
                // absent op_type is sent as 0.
                String mobile = action == 110 ? phoneNumber : phone;
                if (missing(mobile, MSG_NO_PHONE)) return;
                view.showProgress();
                manager.requestCode(mobile, args.getInt("op_type"), new Listeners.ShowListener() {
                    @Override
                    public void onSuccess() {
                        view.hideProgress();
                    }

                    @Override
                    public void onFailure() {
                        fail(MSG_CODE_FAILED);
                    }
                });
                break;
        }
    }

    /**
     * No page starts an activity for a result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * The guest login reports through the status callback, which is cleared when it fires so
     * later open-id refreshes do not reach this presenter.
     */
    private void loginAsGuest() {
        // The callback is in place before resumeGuest is called, so it is there whenever the
        // answer arrives.
        manager.setStatusCallback(new AccountManager.StatusCallback() {
            @Override
            public void onSuccess() {
                // Cleared first, so the callback fires at most once for this login.
                manager.setStatusCallback(null);
                finishLogin();
            }

            @Override
            public void onFailure() {
                manager.setStatusCallback(null);
                fail(MSG_FAILED);
            }
        });
        view.showProgress();
        manager.resumeGuest();
    }

    /**
     * Answer of a check made on page from: true opens yesPage, false opens noPage, or toasts that
     * the account does not exist when noPage is NO_PAGE.
     */
    private Listeners.ToggleListener branch(final int from, final int yesPage, final int noPage) {
        return new Listeners.ToggleListener() {
            @Override
            public void onFailure() {
                fail(MSG_FAILED);
            }

            @Override
            public void onResult(boolean yes) {
                view.hideProgress();
                // For 105, branch(7, 11, 9): yes calls switchPage(11, 7, null) and no calls
                // switchPage(9, 7, null).
                int page = yes ? yesPage : noPage;
                // Only 100 passes NO_PAGE: an unknown account gets a toast and page 1 stays open.
                if (page == NO_PAGE) {
                    toast(MSG_NOT_FOUND);
                } else {
                    switchPage(page, from, null);
                }
            }
        };
    }

    private Listeners.ActionListener loginListener() {
        return new Listeners.ActionListener() {
            @Override
            public void onSuccess() {
                // Progress is not hidden on success because the dialog is dismissed and the screen
                // closed.
                finishLogin();
            }

            @Override
            public void onFailure() {
                fail(MSG_FAILED);
            }
        };
    }

    /**
     * A finished login: dismiss the dialog and close the screen.
     */
    private void finishLogin() {
        view.dismissDialog();
        view.closeScreen();
    }

    private void fail(String message) {
        view.hideProgress();
        toast(message);
    }

    /**
     * An empty required field gets a toast, and the caller sends no request.
     */
    private boolean missing(String value, String message) {
        // TextUtils.isEmpty is true for both null and "", so a field that was absent and one that
        // was left blank are treated alike.
        if (TextUtils.isEmpty(value)) {
            toast(message);
            return true;
        }
        return false;
    }

    private void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Applies a visibility to a page through its FrameView method.
     */
    private void setPage(int page, int visibility) {
        // Page numbers match those used by switchPage and branch; any other number is ignored.
        switch (page) {
            case 0: // login.LoginMethodView
                view.showLoginMethodPage(visibility);
                break;
            case 1: // login.AccountNextPage
                view.showAccountPage(visibility);
                break;
            case 2: // login.PasswordLoginView
                view.showPasswordPage(visibility);
                break;
            case 3: // login.RegisterPage
                view.showRegisterPage(visibility);
                break;
            case 7: // login3.PhoneLoginPage
                view.showPhonePage(visibility);
                break;
            case 9: // login3.SmsLoginView
                view.showSmsLoginPage(visibility);
                break;
            case 10: // login3.PasswordLoginView
                view.showSetPasswordPage(visibility);
                break;
            case 11: // login3.LoginModePage
                view.showLoginModePage(visibility);
                break;
            case 12: // login2.PhoneLoginPage
                view.showResetPasswordPage(visibility);
                break;
            case 15: // login2.ContactServicePage
                view.showContactServicePage(visibility);
                break;
        }
    }
}
