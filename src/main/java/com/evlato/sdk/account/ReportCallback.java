/*
 * Callback that receives a report's mode, account name, account type, open id and access token,
 * plus an error code with a message, and completion.
 */
package com.evlato.sdk.account;

/**
 * 上报回调
 */
public interface ReportCallback {
    void onReport(String mode, String accountName, int accountType, String openId, String accessToken);

    void onError(int code, String message);

    void onComplete();
}
