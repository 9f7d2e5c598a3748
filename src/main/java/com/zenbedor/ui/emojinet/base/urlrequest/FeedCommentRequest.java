/*
 * Builds the paged comment list URL for the feed whose id is passed in as fid.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class FeedCommentRequest extends Request{
	String strPara;
	public FeedCommentRequest(String str){
		strPara = str;
	}

	@Override
	public String getNextPageUrl() {
		return "http://api.example/fuciyuanphp/getlist.php?act=getfeedcomment&fid=" + strPara + "&pagenum=" + iCurPage + "&"+ UrlManagerUtils.getUrlSuffix();
	}


}
