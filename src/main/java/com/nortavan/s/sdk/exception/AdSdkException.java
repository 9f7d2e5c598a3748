/*
 * Checked base exception for the SDK that can carry an integer error code alongside the message or
 * cause.
 */
package com.nortavan.s.sdk.exception;

/**
 * SDK 异常基类
 */
public class AdSdkException extends Exception {

    /**
     * Stays -1 unless one of the two code-taking constructors sets it, so getCode returns -1 for
     * the other constructors.
     */
    private int code = -1;

    public AdSdkException(int code, String message) {
        super(message);
        this.code = code;
    }

    public AdSdkException(int code, Throwable ex) {
        super(ex);
        this.code = code;
    }

    public AdSdkException(String message) {
        super(message);
    }

    public AdSdkException(String message, Throwable ex) {
        super(message, ex);
    }

    public AdSdkException(Throwable ex) {
        super(ex);
    }

    public int getCode() {
        return this.code;
    }
}
