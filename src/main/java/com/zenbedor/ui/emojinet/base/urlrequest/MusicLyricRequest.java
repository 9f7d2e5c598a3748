/*
 * Builds the lyric URL for one music id. Unlike the list requests, it carries no page number.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class MusicLyricRequest extends Request {
	private String strPara;
	
	public MusicLyricRequest(String str){
		strPara = str;
	}
	
	@Override
	public String getNextPageUrl() {
		return "http://api.example/fuciyuanphp/getmusiclist.php?act=getmusiclyric&musicid=" + strPara + "&"+ UrlManagerUtils.getUrlSuffix();
	}
}
