/*
 * Maps a parameter string to one of several anim list endpoints and builds the URL for the current
 * page. Fixed keywords pick a list action, and a "tag_" prefix carries a tag id. An empty value
 * selects the general list, and anything else is sent as a user id.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class AnimRequest extends Request{
	private String strPara;
	public AnimRequest(String str){
		strPara = str;
	}
	
	@Override
	public String getNextPageUrl() {
		// Each keyword test calls equals on the literal, so a null parameter passes through to the
		// later branches without throwing.
		if("hot".equals(strPara)){
			return "http://api.example/fuciyuanphp/getlist.php?act=gethotanimlist&pagenum=" + iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
		}
		else if("classic".equals(strPara)){
			return "http://api.example/fuciyuanphp/getlist.php?act=getanimclassiclist&pagenum=" + iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
		}
		else if("recent".equals(strPara)){
			return "http://api.example/fuciyuanphp/getlist.php?act=getanimrecentlist&pagenum=" + iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
		}
		else if("wallpaper".equals(strPara)){
			return "http://api.example/fuciyuanphp/getlist.php?act=getwallpaperlist&pagenum=" + iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
		}
		else if(!TextUtils.isEmpty(strPara)&&strPara.startsWith("tag_")){
			// substring(4) removes the prefix, so "tag_7" sends tagid=7.
			return  "http://api.example/fuciyuanphp/getlist.php?act=getanimtaglist&tagid=" + strPara.substring(4)+ "&pagenum=" + iCurPage+ "&" + UrlManagerUtils.getUrlSuffix();
		} 
		else if(TextUtils.isEmpty(strPara)){
			// Null or empty lands here, since none of the earlier branches match it.
			return "http://api.example/fuciyuanphp/getlist.php?act=getanimlist&pagenum=" + iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
		} else if("admin".equals(strPara)){
			// Unlike the other branches, this one targets setproperty.php rather than getlist.php.
			return "http://api.example/fuciyuanphp/setproperty.php?act=getrecentanimlist&pagenum=" + iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
		}
		else{
			// Any unmatched non-empty value becomes userid, so a new keyword needs its own branch
			// above this one.
			return  "http://api.example/fuciyuanphp/getlist.php?act=getuseranim1&pagenum=" + iCurPage + "&userid=" + strPara+ "&" + UrlManagerUtils.getUrlSuffix();
		}
	}

}
