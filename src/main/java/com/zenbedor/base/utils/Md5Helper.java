/*
 * Hashes a string with the platform's MD5 MessageDigest and writes the digest as hex.
 */
package com.zenbedor.base.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Helper {

    /** The MD5 of the UTF-8 text, as 32 lower-case hex digits. */
    public static String toMD5(String text) {
        try {
            // A null text throws NullPointerException here, which is not caught.
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // Masking with 0xff keeps negative bytes positive, so -1 prints as ff, and %02x
                // pads 10 to 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
