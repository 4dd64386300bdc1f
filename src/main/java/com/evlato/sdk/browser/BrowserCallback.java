package com.evlato.sdk.browser;

import android.os.Bundle;

/**
 * h5容器回调函数
 */

public interface BrowserCallback {
    /**
     * 页面跳转.
     *
     * @param page     要显示的页面
     * @param fromPage 发出跳转的页面
     * @param data     附加数据
     */
    void onPageRequested(int page, int fromPage, Bundle data);

    /**
     * 消息数据接收.
     *
     * @param msgCode 消息code
     * @param data    消息数据
     */
    void onMessageReceived(int msgCode, Bundle data);
}
