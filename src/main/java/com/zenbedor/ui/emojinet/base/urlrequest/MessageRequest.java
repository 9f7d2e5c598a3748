/*
 * Builds the paged remind-message list URL for the user id passed in.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class MessageRequest extends Request{
	String strPara;
	public MessageRequest(String str){
		strPara = str;
	}

	@Override
	public String getNextPageUrl() {
		return "http://api.example/fuciyuanphp/community/social.php?act=getremindmsg&userid=" + strPara + "&pagenum=" + iCurPage+ "&"+ UrlManagerUtils.getUrlSuffix();
	}


}
