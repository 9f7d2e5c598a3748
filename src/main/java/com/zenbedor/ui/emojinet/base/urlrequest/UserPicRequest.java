package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

/**
 * Picture posts. strPara selects the list: "hot", "shortcomic", empty for the newest, or else a
 * user id for that user's pictures.
 */
public class UserPicRequest extends Request {
	private String strPara;

	public UserPicRequest(String str) {
		strPara = str;
	}

	@Override
	public String getNextPageUrl() {
		String base = "http://api.example/fuciyuanphp/getlist.php?act=";
		// The named lists are tested before the empty check, so user ids "hot" and "shortcomic"
		// can never reach getuserpic. A null strPara counts as empty and gives the newest
		// pictures.
		if ("hot".equals(strPara)) {
			return base + "gethotpiclist&pagenum=" + iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
		} else if ("shortcomic".equals(strPara)) {
			return base + "getshortcomiclist&pagenum=" + iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
		} else if (TextUtils.isEmpty(strPara)) {
			return base + "getpiclist&pagenum=" + iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
		}
		return base + "getuserpic&pagenum=" + iCurPage + "&userid=" + strPara + "&" + UrlManagerUtils.getUrlSuffix();
	}
}
