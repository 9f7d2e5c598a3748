/*
 * Static shortcuts that look up SecurityService through ServiceLocator on every call and forward
 * the root and foreground checks to it.
 */
package com.nortavan.s.sdk.security;

import com.nortavan.s.sdk.core.ServiceLocator;
import com.nortavan.s.sdk.exception.AdSdkException;

/**
 * 设备运行环境相关安全检测
 */
public final class DeviceSecurity {

    public static SecurityService getService() {
        return (SecurityService) ServiceLocator.get(SecurityService.class);
    }

    public static boolean isRooted() throws AdSdkException {
        return getService().isRooted();
    }

    public static boolean isForeground() throws AdSdkException {
        return getService().isForeground();
    }

}
