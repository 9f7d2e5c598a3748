/*
 * Checked exception thrown when ad data cannot be parsed, carrying either a message or a wrapped
 * cause.
 */
package com.nortavan.s.sdk.exception;

/**
 * 广告数据解析异常
 */
public class AdDecodeException extends Exception {

    public AdDecodeException(Throwable ex) {
        super(ex);
    }

    public AdDecodeException(String message) {
        super(message);
    }

}
