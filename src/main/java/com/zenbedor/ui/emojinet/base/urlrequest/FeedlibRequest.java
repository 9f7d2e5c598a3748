/*
 * Picks a feed list endpoint from the parameter and builds the URL for the current page. Known
 * keywords map to fixed list actions. Any other value is sent as a user id.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class FeedlibRequest extends Request{
	private String strPara;
	
	public FeedlibRequest(String str){
		strPara = str;
	}

	@Override
	public String getNextPageUrl() {
		StringBuilder urlStr = new StringBuilder();
		// The literal's equals is called, so a null parameter falls through to the user branch
		// instead of throwing.
		if("main".equals(strPara)){
			urlStr.append("http://api.example/fuciyuanphp/getlist.php?act=");
			urlStr.append("getfeedlist&pagenum=").append(iCurPage);
			urlStr.append("&").append(UrlManagerUtils.getUrlSuffix());
		}
		else if("recent".equals(strPara)){
			urlStr.append("http://api.example/fuciyuanphp/getlist.php?act=");
			urlStr.append("getrecentfeedlist&pagenum=").append(iCurPage);
			urlStr.append("&").append(UrlManagerUtils.getUrlSuffix());
		}
		else if("admin".equals(strPara)){
			// "admin" reuses the getrecentfeedlist action of "recent", but sends it to
			// setproperty.php.
			urlStr.append("http://api.example/fuciyuanphp/setproperty.php?act=");
			urlStr.append("getrecentfeedlist&pagenum=").append(iCurPage);
			urlStr.append("&").append(UrlManagerUtils.getUrlSuffix());
		}
		
		else if("novel".equals(strPara)){
			urlStr.append("http://api.example/fuciyuanphp/getlist.php?act=");
			urlStr.append("getnovelfeedlist&pagenum=").append(iCurPage);
			urlStr.append("&").append(UrlManagerUtils.getUrlSuffix());
		}
		else if("novelhot".equals(strPara)){
			urlStr.append("http://api.example/fuciyuanphp/getlist.php?act=");
			urlStr.append("getnovelhotfeedlist&pagenum=").append(iCurPage);
			urlStr.append("&").append(UrlManagerUtils.getUrlSuffix());
		}
		
		else{
			// Fallback for every unmatched value: "123" gives getuserfeed with userid=123. A new
			// keyword must be tested above this branch.
			urlStr.append("http://api.example/fuciyuanphp/getlist.php?act=");
			urlStr.append("getuserfeed&pagenum=").append(iCurPage).append("&userid=").append(strPara);
			urlStr.append("&").append(UrlManagerUtils.getUrlSuffix());
		}
		return urlStr.toString();
	}

}
