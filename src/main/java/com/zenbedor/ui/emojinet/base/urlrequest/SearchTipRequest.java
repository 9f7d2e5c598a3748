package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

/**
 * The words suggested on the search page.
 */
public class SearchTipRequest extends Request {

	@Override
	public String getNextPageUrl() {
		// There is no parameter; only the page number changes between calls.
		return "http://api.example/fuciyuanphp/search.php?act=searchtip&pagenum=" + iCurPage + "&"
				+ UrlManagerUtils.getUrlSuffix();
	}
}
