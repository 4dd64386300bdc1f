/*
 * Reads a response code and message from JSON; code starts at -1, so a body lacking the code key
 * leaves it at -1 after Gson fills the object.
 */
package com.evlato.sdk.report.model;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {

    @SerializedName("code")
    private int code = -1;
    @SerializedName("message")
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
