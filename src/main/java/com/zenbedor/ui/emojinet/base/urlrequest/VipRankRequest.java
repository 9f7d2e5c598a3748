/*
 * Builds the address of one page of the VIP ranking; the page number comes from iCurPage, set
 * through setCurPage.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

/**
 * The VIP users' ranking.
 */
public class VipRankRequest extends Request {

	@Override
	public String getNextPageUrl() {
		return "http://api.example/fuciyuanphp/community/social.php?act=getvipuser&pagenum=" + iCurPage + "&"
				+ UrlManagerUtils.getUrlSuffix();
	}
}
