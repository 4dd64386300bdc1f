package com.evlato.sdk.browser;

/**
 * h5页面加载监听
 */

public interface H5PageListener {
    /**
     * 页面加载完
     */
    void onPageLoaded();
}
