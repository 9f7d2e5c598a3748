package com.zenbedor.base.utils;

import java.io.UnsupportedEncodingException;

public class StringCodec {

    /** The bytes as text in the charset, without a leading byte-order mark; null for an unknown charset. */
    public String decode(byte[] data, String charset) {
        if (data == null) {
            return null;
        }
        // Skips the UTF-8 byte-order mark EF BB BF whatever charset is asked for.
        int start = data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb
                && (data[2] & 0xff) == 0xbf ? 3 : 0;
        try {
            return new String(data, start, data.length - start, charset);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
