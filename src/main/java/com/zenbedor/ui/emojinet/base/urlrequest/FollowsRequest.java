/*
 * Builds the paged followed-user list URL for the user id given at construction.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class FollowsRequest extends Request{
	private String strPara;
	
	public FollowsRequest(String str){
		strPara = str;
	}
	
	@Override
	public String getNextPageUrl() {
		return "http://api.example/fuciyuanphp/community/social.php?act=getfollowuser&userid=" + strPara + "&pagenum=" + iCurPage + "&"+ UrlManagerUtils.getUrlSuffix();
	}



}
