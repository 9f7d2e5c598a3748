/*
 * Builds the music search URL with the keyword URL-encoded as UTF-8, followed by the current page
 * number and the shared suffix.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MusicSearchRequest extends Request{
	private String strPara;
	private final String ENCODING = "utf-8";
	public MusicSearchRequest(String str){
		strPara = str;
	}

	@Override
	public String getNextPageUrl() {
		StringBuilder urlStr =  new StringBuilder();
		urlStr.append("http://api.example/fuciyuanphp/search.php?act=");
		urlStr.append("search&type=music&key=");
		// A null or empty keyword leaves key= empty, and the rest of the URL is still built. For
		// example, "a b" is encoded as "a+b".
		if(!TextUtils.isEmpty(strPara)){
			try {
				//使用URL编码（utf-8）关键字
				urlStr.append(URLEncoder.encode(strPara,ENCODING));
			} catch (UnsupportedEncodingException e) {
				// If encoding throws, the key part stays empty and the URL is completed anyway.
				e.printStackTrace();
			}
		}
		urlStr.append("&pagenum=").append(iCurPage).append("&").append(UrlManagerUtils.getUrlSuffix());
		
		return urlStr.toString();
	}

}
