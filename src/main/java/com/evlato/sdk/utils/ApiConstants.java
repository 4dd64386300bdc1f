package com.evlato.sdk.utils;

/** Constants shared by the SDK's requests. */
public class ApiConstants {
    /** Every request body is JSON. */
    public static final String contentType = "application/json; charset=utf-8";
}
