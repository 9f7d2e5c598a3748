/*
 * Checked AdSdkException signalling the ad service is not ready; its code stays -1.
 */
package com.nortavan.s.sdk.exception;

/**
 * 广告服务未就绪异常
 */
public class AdServiceNoReadyException extends AdSdkException {

    public AdServiceNoReadyException(String message) {
        super(message);
    }

    public AdServiceNoReadyException(Throwable ex) {
        super(ex);
    }
}
