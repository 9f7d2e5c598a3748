/*
 * Checked AdSdkException signalling the ad service was not found; its code stays -1.
 */
package com.nortavan.s.sdk.exception;

/**
 * 广告服务未找到异常
 */
public class AdServiceNotFoundException extends AdSdkException {

    public AdServiceNotFoundException(String message) {
        super(message);
    }

    public AdServiceNotFoundException(Throwable ex) {
        super(ex);
    }
}
