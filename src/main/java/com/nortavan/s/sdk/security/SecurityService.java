/*
 * Lets the security checks be served as an SDK service through ServiceLocator.
 */
package com.nortavan.s.sdk.security;

import com.nortavan.s.sdk.core.SdkService;

public interface SecurityService extends SecurityChecker, SdkService {
}
