/*
 * Builds a setproperty URL whose query text is supplied whole by the caller and can be replaced
 * through setPara between calls. No page number is added.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class FeedFollowRequest extends Request {
	String strPara;
	public FeedFollowRequest(String str) {
		strPara = str;
	}
	public void setPara(String str){
		strPara = str;
	}
	@Override
	public String getNextPageUrl() {
		return "http://api.example/fuciyuanphp/setproperty.php?act=test&" + strPara + "&"+ UrlManagerUtils.getUrlSuffix();
	}

}
