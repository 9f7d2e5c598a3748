/*
 * Throttles internal error reporting so that each error type is sent through ErrorReporter as an
 * sdk_internal_error at most once per interval. The time of the last send for each type is kept in
 * a shared concurrent map. The interval is refreshed from server config only when that type has
 * been reported before.
 */
package com.nortavan.s.sdk.exception;

import com.nortavan.s.sdk.client.AdError;
import com.nortavan.sdk.config.ServerExtConfig;
import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.core.report.event.ErrorReporter;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告SDK异常处理代理
 */

public final class AdSdkExceptionHandler {

	/**
	 * Shared across all calls and overwritten from the exception_report_itime config key; the
	 * default is 1,800,000 ms (30 × 60 × 1000).
	 */
	static int REPORT_INTERVAL_MS = 30 * 60 * 1000;

	static final ConcurrentHashMap<Integer, Long> lastReportTimes = new ConcurrentHashMap<Integer, Long>();

	/**
	 * Delegates using the throwable's message, which may be null.
	 */
	public static boolean reportException(int type, Throwable t) {
		return reportException(type, t.getMessage());
	}

	// 同一类型的异常在上报间隔内只上报一次
	public static boolean reportException(int type, String message) {
		Logger.d("AdSdkExceptionHandler", "handleException enter(" + REPORT_INTERVAL_MS + ")");
		Long lastTime = lastReportTimes.get(type);
		if (lastTime != null) {
			long curTime = System.currentTimeMillis();
			long itime = lastTime.longValue();
			// Example: type 5 is reported at t=0 ms and called again at t=600,000 ms; since
			// 600,000 < 1,800,000, nothing is sent and false is returned.
			REPORT_INTERVAL_MS = ServerExtConfig.INSTANCE.getInt("exception_report_itime", 30 * 60 * 1000);
			if (curTime - itime < REPORT_INTERVAL_MS) {
				Logger.d("AdSdkExceptionHandler", "abort it(" + REPORT_INTERVAL_MS + ")");
				return false;
			}
		}

		ErrorReporter.create(new AdError(type, message), "sdk_internal_error").send();
		// The timestamp is recorded only after a send, so a suppressed call never extends the
		// window.
		lastReportTimes.put(type, System.currentTimeMillis());
		Logger.d("AdSdkExceptionHandler", "report it");
		return true;
	}

}
