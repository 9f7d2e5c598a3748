/*
 * Builds the paged music comment URL for the given music id, with page size 30 to match
 * CommentResponse.NumInOnePage.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class MusicCommentRequest extends Request{
	String strPara;
	public MusicCommentRequest(String str){
		strPara = str;
	}
	
	@Override
	public String getNextPageUrl() {
		return "http://api.example/fuciyuanphp/getlist.php?act=getmusiccomments&pagesize=30&pagenum=" + iCurPage + "&musicid=" + strPara +"&"+ UrlManagerUtils.getUrlSuffix();
	}



}
