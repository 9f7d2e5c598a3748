package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

/**
 * The newest chapter of each comic in strPara, a comma-separated list of comic ids.
 */
public class ComicUpdateRequest extends Request {
	private String strPara;

	public ComicUpdateRequest(String str) {
		strPara = str;
	}

	@Override
	public String getNextPageUrl() {
		// Example: strPara "3,7" on the first page gives ids=3,7&pagenum=1& followed by the
		// suffix.
		return "http://api.example/fuciyuanphp/getcomiclist.php?act=comicupdate&ids=" + strPara + "&pagenum="
				+ iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
	}
}
