package com.evlato.sdk.browser;

/**
 * 登录/用户中心dialog回调. The host screen implements it; see WebBrowsingActivity.
 */

public interface SessionCallback {
    /**
     * A request has started: show the progress spinner.
     */
    void showProgress();

    /**
     * The request has answered or failed: hide the progress spinner.
     */
    void hideProgress();

    /**
     * Close the screen.
     */
    void closeScreen();
}
