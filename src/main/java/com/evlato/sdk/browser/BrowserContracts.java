/*
 * Contracts for the login dialog: FrameView lists what its view can do (show or hide progress,
 * switch between its pages by passing a visibility value, fill in a phone number, show or dismiss
 * the dialog and close the screen), and ViewCallback groups callbacks.
 */
package com.evlato.sdk.browser;

/**
 * 浏览器接口.
 */

public interface BrowserContracts {
    /**
     * The login dialog. The page methods take a View visibility value.
     */
    interface FrameView {

        void showProgress();

        void hideProgress();

        void showAccountPage(int visibility);

        void showLoginMethodPage(int visibility);

        void setPhoneNumber(String phoneNumber);

        void showLoginModePage(int visibility);

        void showContactServicePage(int visibility);

        void showPhonePage(int visibility);

        void showSmsLoginPage(int visibility);

        void showSetPasswordPage(int visibility);

        void showDialog();

        void showRegisterPage(int visibility);

        void closeScreen();

        void showPasswordPage(int visibility);

        void dismissDialog();

        void showResetPasswordPage(int visibility);
    }

    /**
     * Declares no methods, so implementing it adds no obligations.
     */
    interface ViewCallback {

    }
}
