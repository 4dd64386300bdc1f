/*
 * Encrypts text with AES under a key made from the string given to the constructor, and returns
 * Base64 text. The key string is kept for the helper's lifetime, and the AES key is derived again
 * on every encrypt call.
 */
package com.evlato.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES encryption of the stored password; the 128-bit key is the first 16 bytes of SHA-256 of the key string. */
public class CryptoHelper {
    private final String key;

    public CryptoHelper(String key) {
        this.key = key;
    }

    /** AES/ECB/PKCS5Padding of the UTF-8 text, Base64 without line breaks. */
    public String encrypt(String text) throws Exception {
        // SHA-256 gives 32 bytes and copyOf keeps the first 16, which makes an AES-128 key. The
        // same key string therefore always yields the same AES key.
        byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
