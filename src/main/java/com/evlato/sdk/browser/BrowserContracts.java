package com.evlato.sdk.browser;

/**
 * 浏览器接口.
 */

public interface BrowserContracts {
    /**
     * Methods ending in At take a message code; the others apply to the view as a whole. The
     * style, mode, state and theme values are plain ints.
     */
    interface FrameView {

        void notifySuccess();

        void notifyFailure();

        void hideProgressAt(int msgCode);

        void showProgressAt(int msgCode);

        void showProgressText(String text);

        void setViewStyle(int style);

        void setViewMode(int mode);

        void setViewState(int state);

        void setViewTheme(int theme);

        void setViewLayout(int mode);

        void refreshView();

        void refreshViewAt(int msgCode);

        void closeView();

        void closeViewAt(int msgCode);

        void resetView();

        void resetViewAt(int msgCode);
    }

    interface ViewCallback {

    }
}
