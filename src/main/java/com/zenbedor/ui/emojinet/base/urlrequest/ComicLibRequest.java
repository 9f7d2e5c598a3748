/*
 * Builds the paged comic list URL, using the parameter directly as the act value.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class ComicLibRequest extends Request{
	private String strPara;
	
	public ComicLibRequest(String str) {
		strPara = str;
	}

	@Override
	public String getNextPageUrl() {
		// A null or empty parameter is replaced by "recent" and stored back. Later pages therefore
		// keep that value, while any other value goes into act= as given.
		if(TextUtils.isEmpty(strPara)) strPara = "recent";
		return "http://api.example/fuciyuanphp/getcomiclist.php?act=" + strPara + "&pagenum=" + iCurPage + "&"+ UrlManagerUtils.getUrlSuffix();
	}

}
