/*
 * Unchecked SDK exception built from either a message or a wrapped cause.
 */
package com.nortavan.s.sdk.exception;

/**
 * SDK运行时异常
 */
public class AdSdkRuntimeException extends RuntimeException {

    public AdSdkRuntimeException(String message) {
        super(message);
    }

    public AdSdkRuntimeException(Throwable ex) {
        super(ex);
    }

}
