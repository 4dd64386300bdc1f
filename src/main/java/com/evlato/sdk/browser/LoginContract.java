package com.evlato.sdk.browser;

/**
 * 用户中心接口.
 */

public interface LoginContract {
    /**
     * The user-centre dialog. The ints are View visibility values.
     */
    interface View2 {

        void hidePanel();

        void notifySuccess();

        void notifyFailure();

        void showNextStep();

        void showPanel(int type);

        void showAltPanel(int type);

        void showMessage(String accountName);
    }

    interface Presenter {

    }
}
