/*
 * Builds the paged URL for a pic's comments, choosing the hot or regular comment action from the
 * parameter.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class PicCommentRequest extends Request{
	String strPara;
	public PicCommentRequest(String str){
		strPara = str;
	}
	
	@Override
	public String getNextPageUrl() {
		// A "hot_" prefix selects the hot-comments action. The isEmpty check runs first, so a null
		// parameter never reaches startsWith.
		if(!TextUtils.isEmpty(strPara)&&strPara.startsWith("hot_")){
			// Drops the 4-character prefix, so "hot_15" sends picid=15.
			String picId = strPara.substring(4);
			return "http://api.example/fuciyuanphp/getlist.php?act=getpichotcomments&pagesize=30&pagenum=" + iCurPage + "&picid=" + picId +"&"+ UrlManagerUtils.getUrlSuffix();
		}
		// Any other value, empty included, is sent as picid unchanged.
		return "http://api.example/fuciyuanphp/getlist.php?act=getpiccomments&pagesize=30&pagenum=" + iCurPage + "&picid=" + strPara +"&"+ UrlManagerUtils.getUrlSuffix();
	}

}
