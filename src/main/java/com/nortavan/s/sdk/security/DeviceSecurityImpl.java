/*
 * SecurityService that hands each check to a SecurityChecker made by its factory at construction.
 * attach must run before the checks, as the checker needs a context and throws AdSdkException
 * without one.
 */
package com.nortavan.s.sdk.security;

import android.content.Context;

import com.nortavan.s.sdk.core.ServiceBase;
import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.exception.AdSdkException;

/**
 * 环境安全服务类
 */
public class DeviceSecurityImpl extends ServiceBase implements SecurityService {

    private SecurityChecker checker;

    public DeviceSecurityImpl() {
        super(SecurityService.class);
        checker = SecurityChecker.FACTORY.create();
    }

    @Override
    public void attach(Context context) {
        // The base class is attached before the checker, which then receives the same context.
        super.attach(context);
        Logger.d("ICDSI", "init enter");
        this.checker.attach(context);
    }


    @Override
    public boolean isRooted() throws AdSdkException {
        return checker.isRooted();
    }

    @Override
    public boolean isForeground() throws AdSdkException {
        return checker.isForeground();
    }
}
