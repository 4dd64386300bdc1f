/*
 * Contract of the user-centre dialog: View lists what SessionPresenter drives (visibility ints are
 * View values), and Presenter declares nothing.
 */
package com.evlato.sdk.browser;

/**
 * 用户中心接口.
 */

public interface LoginContract {
    /**
     * The user-centre dialog. The ints are View visibility values.
     */
    interface View {

        void dismissDialog();

        void showProgress();

        void hideProgress();

        void closeScreen();

        void showPanel(int type);

        void showUserCenterPage(int visibility);

        void setAccountName(String accountName);
    }

    interface Presenter {

    }
}
