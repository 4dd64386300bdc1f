package com.evlato.sdk.utils;

import com.google.gson.Gson;

/** The Gson the SDK serialises its requests and stored data with. */
public class GsonFactory {

    /**
     * Returns a new default Gson on every call.
     */
    public static Gson create() {
        return new Gson();
    }
}
