/*
 * Drives the user-centre dialog through LoginContract.View, reading the current account from the
 * shared AccountManager. Switching account sets a one-shot status callback, shows the progress and
 * logs out. Success opens login page 0 from the hosting activity and closes this screen. Failure
 * hides the progress, shows a toast and keeps the dialog open.
 */
package com.evlato.sdk.browser;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evlato.sdk.account.AccountManager;

/**
 * 用户中心presenter. Shows the current account and handles the two buttons of UserCenterView:
 * 1111 switches account (logout, then login page 0) and 111110 goes back.
 */
public class SessionPresenter implements LoginContract.Presenter {

    private final Context context;
    private final LoginContract.View view;

    /**
     * The context must be the activity hosting the dialog: switching account opens the login
     * screen from it.
     */
    public SessionPresenter(Context context, LoginContract.View view) {
        this.context = context;
        this.view = view;
    }

    /**
     * The name must be handed over before the page is shown, which pushes it to the page.
     */
    public void refreshView() {
        // The name comes from AccountManager each time, so a refresh after a switch shows the new
        // account.
        view.setAccountName(AccountManager.getInstance(context).getAccount());
        view.showUserCenterPage(View.VISIBLE);
    }

    /**
     * Both actions arrive with null extras.
     */
    public void handleAction(int action, Bundle extras) {
        switch (action) {
            case 1111: // 切换帐号
                switchAccount();
                break;
            case 111110: // 返回
                close();
                break;
        }
    }

    /**
     * Logs out and, once the server has answered, opens login page 0 and closes this screen. The
     * status callback is cleared when it fires, so later open-id refreshes do not reach it.
     */
    private void switchAccount() {
        final AccountManager manager = AccountManager.getInstance(context);
        manager.setStatusCallback(new AccountManager.StatusCallback() {
            @Override
            public void onSuccess() {
                manager.setStatusCallback(null);
                // The cast needs the context to be an Activity; any other context throws
                // ClassCastException here.
                manager.openDialog((Activity) context, 0);
                // Login page 0 is opened from the activity before this screen is dismissed and
                // closed.
                close();
            }

            @Override
            public void onFailure() {
                manager.setStatusCallback(null);
                view.hideProgress();
                Toast.makeText(context, "切换帐号失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
        // Progress is shown before logout, so an answer that hides it always finds it shown.
        view.showProgress();
        manager.logout();
    }

    private void close() {
        view.dismissDialog();
        view.closeScreen();
    }
}
