/*
 * Builds the anim list URL for the page held in the inherited iCurPage, followed by the shared
 * UrlManagerUtils suffix.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class AnimListRequest extends Request{
	private String strPara;
	
	@Override
	public String getNextPageUrl() {
		return  "http://api.example/fuciyuanphp//getlist.php?act=getanimarrlist&pagenum=" + iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
	}
}
