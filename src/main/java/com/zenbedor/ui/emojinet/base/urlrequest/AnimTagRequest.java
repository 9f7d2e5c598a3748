/*
 * Builds the URL for the paged anim tag list from the inherited iCurPage and the shared suffix.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class AnimTagRequest extends Request{
	private String strPara;
	
	@Override
	public String getNextPageUrl() {
		return "http://api.example/fuciyuanphp//getlist.php?act=getanimtag&pagenum=" + iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
	}

}
