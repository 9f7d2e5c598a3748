/*
 * Builds the anim search URL, with the keyword URL-encoded as UTF-8, plus the current page number
 * and the shared suffix.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AnimSearchRequest extends Request{
	private String strPara;
	private final String ENCODING = "utf-8";
	public AnimSearchRequest(String str){
		strPara = str;
	}

	@Override
	public String getNextPageUrl() {
		StringBuilder urlStr = new StringBuilder();
		urlStr.append("http://api.example/fuciyuanphp/search.php?act=");
		urlStr.append("search&type=anim&key=");
		// A null or empty keyword leaves key= with no value, and the page number and suffix are
		// still appended.
		if(!TextUtils.isEmpty(strPara)){
			// URLEncoder turns spaces into "+", so "a b" becomes "a+b".
			try {
				//使用URL编码（utf-8）关键字
				urlStr.append(URLEncoder.encode(strPara,ENCODING));
			} catch (UnsupportedEncodingException e) {
				// If encoding throws, nothing is added after key=, and the URL is still completed
				// below.
				e.printStackTrace();
			}
		}
		urlStr.append("&pagenum=").append(iCurPage).append("&").append(UrlManagerUtils.getUrlSuffix());
		
		return urlStr.toString();
	}

}
