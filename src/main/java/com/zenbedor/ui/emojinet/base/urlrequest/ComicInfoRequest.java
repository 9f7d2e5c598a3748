package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

/**
 * The details and chapters of the comic whose id is strPara.
 */
public class ComicInfoRequest extends Request {
	private String strPara;

	public ComicInfoRequest(String str) {
		strPara = str;
	}

	@Override
	public String getNextPageUrl() {
		// Example: strPara "12" on page 2 gives comicid=12&pagenum=2& followed by the common
		// suffix.
		return "http://api.example/fuciyuanphp/getcomiclist.php?act=comicinfo&comicid=" + strPara + "&pagenum="
				+ iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
	}
}
