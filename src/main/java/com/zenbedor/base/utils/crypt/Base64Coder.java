package com.zenbedor.base.utils.crypt;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of the text's bytes mixed with a key, for sending logs: each byte is xor-ed with the key's
 * bytes in turn.
 */
public class Base64Coder {

    public static String encodeString(String data, String charset, String key) {
        try {
            byte[] bytes = data.getBytes(charset);
            // A null or empty key skips the mixing, giving plain Base64 of the text's bytes.
            byte[] k = key == null ? new byte[0] : key.getBytes(charset);
            if (k.length > 0) {
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] ^= k[i % k.length];
                }
            }
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name yields an empty string.
            return "";
        }
    }
}
