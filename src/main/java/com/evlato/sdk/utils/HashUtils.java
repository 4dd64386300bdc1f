/*
 * Provides two encodings that a server can recompute byte for byte: a lowercase hex SHA-256 of a
 * password and a Base64 HMAC-SHA256 signature of request data. Both methods encode their text as
 * UTF-8 first.
 */
package com.evlato.sdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** One-way digest of a password before it is sent, and request signatures. */
public class HashUtils {

    /** Lowercase hex SHA-256 of the UTF-8 bytes of the password. */
    public static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x pads each byte to two lowercase hex digits and prints it as unsigned, so
                // 0x0a becomes "0a" and the byte -1 becomes "ff". The 32 digest bytes always give
                // 64 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256.
            throw new IllegalStateException(e);
        }
    }

    /**
     * HMAC-SHA256 of data under key, Base64 with the default flags (so with a trailing newline that
     * callers trim). Returns "" when there is no key (the sign_key setting is missing) or the MAC
     * cannot be made.
     */
    public static String sign(String key, String data) {
        // A null or empty key returns "" before any Mac is created, so there is no exception to
        // handle.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // Base64.DEFAULT wraps at 76 characters and ends with a newline, so a 32-byte MAC
            // becomes 44 characters followed by "\n".
            return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }
}
