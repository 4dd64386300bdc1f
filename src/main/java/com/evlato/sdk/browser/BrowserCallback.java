package com.evlato.sdk.browser;

import android.os.Bundle;

/**
 * h5容器回调函数
 */

public interface BrowserCallback {
    /**
     * 返回结果.
     *
     * @param requestCode 请求code
     * @param resultCode  结果code
     * @param data        结果数据
     */
    void onResultReceived(int requestCode, int resultCode, Bundle data);

    /**
     * 消息数据接收.
     *
     * @param msgCode 消息code
     * @param data    消息数据
     */
    void onMessageReceived(int msgCode, Bundle data);
}
