/*
 * Builds the comic search URL from a UTF-8 URL-encoded keyword and the current page number. The
 * static search prefix fields are not used by this builder.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ComicSearchRequest extends Request{
	private String strPara;
	private final String ENCODING = "utf-8";
	public static String SERVER_URL = "http://search.example:808/iphone";
	
	/**
	 * Computed once when the class initializes, from SERVER_URL's value at that moment.
	 * Reassigning SERVER_URL later leaves this string unchanged.
	 */
	public static String SEARCH_URL_PRE = ComicSearchRequest.SERVER_URL + "/Search.nct/";
	public ComicSearchRequest(String str){
		strPara = str;
	}

	@Override
	public String getNextPageUrl() {
		StringBuilder urlStr = new StringBuilder();
		urlStr.append("http://api.example/fuciyuanphp/search.php?act=");
		urlStr.append("search&type=comic&key=");
		// A null or empty keyword yields key= with nothing after it.
		if(!TextUtils.isEmpty(strPara)){
			// Encoding follows form rules, so a space becomes "+" and non-ASCII text becomes %XX
			// bytes.
			try {
				//使用URL编码（utf-8）关键字
				urlStr.append(URLEncoder.encode(strPara,ENCODING));
			} catch (UnsupportedEncodingException e) {
				// On failure the key stays empty, and the page number and suffix are still added.
				e.printStackTrace();
			}
		}
		urlStr.append("&pagenum=").append(iCurPage).append("&").append(UrlManagerUtils.getUrlSuffix());
		
		return urlStr.toString();
	}

}
