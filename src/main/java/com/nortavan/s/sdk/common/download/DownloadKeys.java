/*
 * Hashes the URL's UTF-8 bytes and writes them as hex. DownloadUtils.getCachePath uses the result
 * as a file name.
 */
package com.nortavan.s.sdk.common.download;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keys of downloaded files: the MD5 of the URL, in hex.
 */
public final class DownloadKeys {

    private DownloadKeys() {
    }

    public static String fromUrl(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder key = new StringBuilder();
            for (byte b : digest) {
                // The mask makes each byte 0 to 255, and %02x keeps two digits. So -1 prints as
                // "ff" and 10 as "0a", giving 32 characters for MD5's 16 bytes.
                key.append(String.format("%02x", b & 0xff));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException e) {
            // Fallback: the decimal String hash, which may start with a minus sign and is far
            // likelier to collide.
            return String.valueOf(url.hashCode());
        }
    }
}
