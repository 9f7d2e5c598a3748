/*
 * Chooses a music list endpoint from the parameter and builds the URL for the current page. Empty
 * gives the general list, "recent" and "hot" give fixed lists, a "tag_" prefix gives a tag list,
 * and anything else gives a user's music.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class MusicLibRequest extends Request{
	private String strPara;
	
	public MusicLibRequest(String str) {
		strPara = str;
	}

	@Override
	public String getNextPageUrl() {
		// Empty is checked first, so the later equals and startsWith calls never see null. For
		// example, "tag_5" sends tag=5 and "u9" sends userid=u9.
		if(TextUtils.isEmpty(strPara))
			return "http://api.example/fuciyuanphp/getlist.php?act=getmusiclist&pagenum=" + iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
		else if(strPara.equals("recent"))
			return "http://api.example/fuciyuanphp/getmusiclist.php?act=getmusicrecentlistv&pagenum=" + iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
		else if(strPara.equals("hot"))
			return "http://api.example/fuciyuanphp/getmusiclist.php?act=getmusichotlist&pagenum=" + iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
		else if(strPara.startsWith("tag_"))
			return "http://api.example/fuciyuanphp/getmusiclist.php?act=getmusictaglist&tag="+  strPara.substring(4)+"&pagenum=" + iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
		else
			return "http://api.example/fuciyuanphp/getlist.php?act=getusermusic&pagenum=" + iCurPage + "&userid=" + strPara  + "&" + UrlManagerUtils.getUrlSuffix();
	}

}
