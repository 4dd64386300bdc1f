package com.evlato.sdk.http;

/** Result of a request, delivered on the main thread. */
public interface ResponseCallback {

    /** A 2xx answer with its body. */
    void onSuccess(String body);

    /** Any other status with the server's message, or -1 when the request could not be made. */
    void onError(String msg, int code);
}
