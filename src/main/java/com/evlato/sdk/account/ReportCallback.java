package com.evlato.sdk.account;

/**
 * 上报回调
 */
public interface ReportCallback {
    void onReport(String appId, String from, int exCode, String exTitle, String jsonData);

    void onError(int code, String message);

    void onComplete();
}
