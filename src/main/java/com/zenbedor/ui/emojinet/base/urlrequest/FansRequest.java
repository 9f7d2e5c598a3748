/*
 * Builds the paged fan-user list URL for the user id given at construction, inserted as given.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class FansRequest extends Request{
	private String strPara;
	
	public FansRequest(String str){
		strPara = str;
	}
	
	@Override
	public String getNextPageUrl() {
		return "http://api.example/fuciyuanphp/community/social.php?act=getfanuser&userid=" + strPara + "&pagenum=" + iCurPage + "&"+ UrlManagerUtils.getUrlSuffix();
	}



}
