/*
 * Static helpers that read and write extra values on an AdRequest's ext parameter map. The typed
 * setters, getters and removeExtParameter all go through buildTagKey, so their values are scoped
 * to the request's code id. The sync and async checks instead look up raw keys. cloneWithParams
 * builds a new request from an existing one with four extra parameters appended.
 */
package com.nortavan.sdk.ads;

import android.text.TextUtils;

import com.nortavan.s.sdk.client.AdRequest;

public final class AdRequestParams {


	/**
	 * Looks up the raw key, not the tagged key, so values stored through the setExt* methods are
	 * never found here.
	 */
	static boolean containsExtParameter(AdRequest request, String key) {
		if (request.getExtParameters().containsKey(key)) {
			return true;
		}
		return false;
	}

	public static boolean isSyncOrAsyncRequest(AdRequest request) {
		return isSyncRequest(request) || isAsyncRequest(request);
	}

	//是否异步加载。
	public static boolean isAsyncRequest(AdRequest request) {
		return containsExtParameter(request, "async_request");
	}

	public static boolean isSyncRequest(AdRequest request) {
		return containsExtParameter(request, "sync_request");
	}

	/**
	 * Copies the request through its Builder, then marks the copy as a clone with sync_request
	 * true and records the data source and the ads2 flag.
	 */
	public static AdRequest cloneWithParams(AdRequest request, int requestDataSource, boolean isForwardLoadAds2) {
		return new AdRequest.Builder(request)
				.appendParameter("clone_request", true)
				.appendParameter("request_ad_ads2", isForwardLoadAds2)
				.appendParameter("sync_request", true)
				.appendParameter("request_ad_datasource", requestDataSource)
				.build();
	}

	public static void removeExtParameter(AdRequest request, String key) {
		if (request != null && !TextUtils.isEmpty(key)) {
			// Uses the tagged key, so this undoes setExt* calls, not raw keys such as
			// "sync_request".
			request.getExtParameters().remove(buildTagKey(request, key));
		}
	}

	public static void setExtLong(AdRequest request, String key, long value) {
		if (request != null && !TextUtils.isEmpty(key)) {
			request.getExtParameters().putLong(buildTagKey(request, key), value);
		}
	}
	
	public static void setExtInt(AdRequest request, String key, int value) {
		if (request != null && !TextUtils.isEmpty(key)) {
			request.getExtParameters().putInt(buildTagKey(request, key), value);
		}
	}
	
	public static void setExtString(AdRequest request, String key, String value) {
		if (request != null && !TextUtils.isEmpty(key)) {
			request.getExtParameters().putString(buildTagKey(request, key), value);
		}
	}
	
	/**
	 * 获取字符串值
	 *
	 * @param request 请求广告对象参数
	 * @param key 参数名
	 * @param defaultValue 如果{@code getString(key)}的返回值是{@code null}就返回这个字符串
	 */
	public static String getExtString(AdRequest request, String key, String defaultValue) {
		// A null request yields an empty string, not defaultValue; unlike the setters, an empty
		// key is still looked up.
		if (request == null) {
			return "";
		}

		return request.getExtParameters().getString(buildTagKey(request, key), defaultValue);
	}
	
	public static long getExtLong(AdRequest request, String key) {
		if (request == null) {
			// Both a null request and a missing key give -1, so a stored -1 cannot be told apart
			// from "absent".
			return -1;
		}
		return request.getExtParameters().getLong(buildTagKey(request, key), -1);
	}

	public static int getExtInt(AdRequest request, String key) {
		if (request == null) {
			return -1;
		}
		// Same -1 convention as getExtLong.
		return request.getExtParameters().getInt(buildTagKey(request, key), -1);
	}
	
	public static void setExtObject(AdRequest request, String key, Object value) {
		if (request != null && !TextUtils.isEmpty(key)) {
			request.getExtParameters().putObject(buildTagKey(request, key), value);
		}
	}

	/**
	 * 获取对象值
	 *
	 * @param request 请求广告对象参数
	 * @param key 参数名
	 */
	public static Object getExtObject(AdRequest request, String key) {
		if (request == null || TextUtils.isEmpty(key)) {
			return null;
		}
		return request.getExtParameters().getObject(buildTagKey(request, key));
	}

	/**
	 * For example, key "price" with code id 123 becomes "tag_price_123"; changing this format
	 * strands every value already stored.
	 */
	private static String buildTagKey(AdRequest request, String key) {
		return "tag_" + key + "_" + request.getCodeId();
	}

}
