/*
 * Builds the paged pic tag list URL from the inherited iCurPage and the shared suffix alone.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class PicChannelRequest extends Request{
	@Override
	public String getNextPageUrl() {
		return "http://api.example/fuciyuanphp/getlist.php?act=getpictag&pagenum=" + iCurPage + "&"+ UrlManagerUtils.getUrlSuffix();
	}
}
