/*
 * Signals an unsupported operation as an AdSdkException whose code stays -1.
 */
package com.nortavan.s.sdk.exception;

/**
 * 不支持的操作
 */
public class AdSdkUnsupportedOperationException extends AdSdkException {
    public AdSdkUnsupportedOperationException(String detailMessage) {
        super(detailMessage);
    }
}
