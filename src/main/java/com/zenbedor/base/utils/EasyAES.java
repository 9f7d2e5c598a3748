package com.zenbedor.base.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request and reply encryption the servers share with the app: AES/CBC/PKCS5 over UTF-8
 * text, carried as Base64 text.
 */
public class EasyAES {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Key and IV must match the servers' byte for byte. Any change makes every reply fail to
     * decrypt, and decryptString then returns null.
     */
    private static final byte[] KEY = "FuCiYuanXinFu201".getBytes(UTF8);
    private static final byte[] IV = "XinFuFuCiYuan201".getBytes(UTF8);

    /** The text encrypted; "" when it can't be. */
    public static String encryptString(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** The text decrypted; null when it is not an encrypted text. */
    public static String decryptString(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // trim drops whitespace or a newline around the Base64 text before it is decoded.
            byte[] in = Base64.decode(text.trim(), Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        // A fresh Cipher on each call, since a Cipher keeps state between calls and must not be
        // shared across threads.
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return c;
    }
}
