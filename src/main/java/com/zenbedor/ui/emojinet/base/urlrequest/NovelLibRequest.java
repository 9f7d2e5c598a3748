/*
 * Builds the URL for the paged novel library list from the inherited iCurPage and the shared
 * suffix.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class NovelLibRequest extends Request{
	private String strPara;

	@Override
	public String getNextPageUrl() {
		return "http://api.example/fuciyuanphp//getlist.php?act=novellib&pagenum=" + iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
	}

}
