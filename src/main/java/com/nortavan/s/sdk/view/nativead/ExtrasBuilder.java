/*
 * An AdExtras backed by a string map that callers fill through chained calls. forRequest ties the
 * builder to a request so applyConfig can copy the material id from that request's code config
 * into the map under "ext.MATERIAL_ID". A builder made with create has no request, so applyConfig
 * leaves it unchanged.
 */
package com.nortavan.s.sdk.view.nativead;

import android.text.TextUtils;

import com.nortavan.s.sdk.core.ServiceLocator;
import com.nortavan.s.sdk.core.service.AdConfigService;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.sdk.config.AdCodeConfig;
import com.nortavan.s.sdk.client.AdExtras;
import com.nortavan.s.sdk.exception.AdServiceNoReadyException;
import com.nortavan.s.sdk.exception.AdServiceNotFoundException;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于构建{@link AdExtras}的构造器
 */

public final class ExtrasBuilder implements AdExtras {
	private final Map<String, String> extras = new HashMap<>();
	private AdComponent requestContext;

	private ExtrasBuilder() {
	}

	public static ExtrasBuilder forRequest(AdComponent requestContext) {
		ExtrasBuilder builder = create();
		builder.requestContext = requestContext;
		return builder;
	}

	public static ExtrasBuilder create() {
		return new ExtrasBuilder();
	}

	public ExtrasBuilder put(String key, String value) {
		extras.put(key, value);
		return self();
	}

	@Override
	public String getStringExtra(String key, String defaultValue) {
		// An empty map, a missing key, and a null or empty value all fall back to defaultValue.
		// For example, a stored "" under key k returns defaultValue.
		if (extras.size() == 0) {
			return defaultValue;
		}
		if (extras.containsKey(key)) {
			String value = extras.get(key);
			if (!TextUtils.isEmpty(value)) {
				return value;
			}
		}
		return defaultValue;
	}

	/**
	 * @param materialId 素材id
	 */
	public ExtrasBuilder setMaterialId(String materialId) {
		put("ext.MATERIAL_ID", materialId);
		return self();
	}

	/**
	 * 将AdService的配置写入AdExtras
	 */
	public ExtrasBuilder applyConfig() {
		if (this.requestContext == null) {
			return self();
		}
		try {
			AdConfigService adConfigService = ServiceLocator.requireService(AdConfigService.class);
			AdCodeConfig adCodeConfig = adConfigService.getCodeConfig(requestContext.getAdRequest().getCodeId());
			// Only an enabled code config with a non-empty material id writes anything, and it
			// overwrites any id set earlier.
			if (!adCodeConfig.isDisabled()) {
				String materialId = adCodeConfig.getMaterialId();
				if (!TextUtils.isEmpty(materialId)) {
					this.setMaterialId(materialId);
				}
			}
		} catch (AdServiceNotFoundException e) {
			e.printStackTrace();
		} catch (AdServiceNoReadyException e) {
			e.printStackTrace();
		}
		return self();
	}

	public ExtrasBuilder self() {
		return this;
	}
}
