/*
 * Builds the paged URL for an anim's comments, choosing the hot or regular comment action from the
 * parameter.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class AnimCommentRequest extends Request{
	String strPara;
	public AnimCommentRequest(String str){
		strPara = str;
	}
	
	@Override
	public String getNextPageUrl() {
		// A "hot_" prefix selects the hot-comments action. Null or empty skips this branch,
		// because TextUtils.isEmpty guards the startsWith call.
		if(!TextUtils.isEmpty(strPara)&&strPara.startsWith("hot_")){
			// Drops the 4-character prefix, so "hot_42" sends animid=42.
			String animId = strPara.substring(4);
			return "http://api.example/fuciyuanphp/getlist.php?act=getanimhotcomments&pagesize=30&pagenum=" + iCurPage + "&animid=" + animId +"&"+ UrlManagerUtils.getUrlSuffix();
		}
		// Any other value, empty included, goes into animid unchanged.
		return "http://api.example/fuciyuanphp/getlist.php?act=getanimcomments&pagesize=30&pagenum=" + iCurPage + "&animid=" + strPara +"&"+ UrlManagerUtils.getUrlSuffix();
	}

}
