package com.evlato.sdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Request signatures. */
public class HashUtils2 {

    /**
     * HMAC-SHA256 of data under key, Base64 with the default flags (so with a trailing newline that
     * callers trim). Returns "" when there is no key (the sign_key setting is missing) or the MAC
     * cannot be made.
     */
    public static String sign(String key, String data) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }
}
