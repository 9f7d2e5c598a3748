/*
 * Builds the URL for a user's own comments. The parameter's prefix picks the comment type and the
 * rest of the parameter is the user id.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class MyCommentRequest extends Request{
	private String strPara;
	
	public MyCommentRequest(String str){
		strPara = str;
	}

	@Override
	public String getNextPageUrl() {
		// Prefixes are tested in order and map to type=1 for "pic_", type=2 for "anim_" and type=0
		// for "feed_".
		if(strPara.startsWith("pic_")){
			// "pic_" is 4 characters long, so "pic_3" gives userid=3.
			String userId = strPara.substring(4);
			return "http://api.example/fuciyuanphp/getlist.php?act=getusercomments&type=1&pagenum=" + iCurPage + "&userid=" + userId + "&"+ UrlManagerUtils.getUrlSuffix();
		}
		else if(strPara.startsWith("anim_")){
			// "anim_" is 5 characters long, so "anim_8" gives type=2 with userid=8.
			String userId = strPara.substring(5);
			return "http://api.example/fuciyuanphp/getlist.php?act=getusercomments&type=2&pagenum=" + iCurPage + "&userid=" + userId + "&"+ UrlManagerUtils.getUrlSuffix();
		}
		else if(strPara.startsWith("feed_")){
			String userId = strPara.substring(5);
			return "http://api.example/fuciyuanphp/getlist.php?act=getusercomments&type=0&pagenum=" + iCurPage + "&userid=" + userId + "&"+ UrlManagerUtils.getUrlSuffix();
		} else
		{
			// A parameter with no known prefix returns an empty string instead of a URL.
			return "";
		}
	}

}
