/*
 * Builds the paged list URL in one of two modes, chosen by the constructor string.
 */
package com.zenbedor.ui.taptap.mod.request;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.ui.emojinet.base.urlrequest.Request;

public class TapLibRequest extends Request {
    private String strPara;

    public TapLibRequest(String strpara) {
	strPara = strpara;
    }

    @Override
    public String getNextPageUrl() {
	String strurl;
	// TextUtils.isEmpty treats null and an empty string alike, so both request the full list
	// (act=gettaplist); any other value requests act=getusertaplist with the string sent as
	// userid.
	if (TextUtils.isEmpty(strPara)){
	    strurl = "http://tapserver.example/fuciyuanphp/taptap/gettaplist.php?act=gettaplist&pagenum="+iCurPage
		+ "&" + UrlManagerUtils.getUrlSuffix();
	}else{
	    strurl = "http://tapserver.example/fuciyuanphp/taptap/gettaplist.php?act=getusertaplist&pagenum="+iCurPage+"&userid="+strPara
		+ "&" + UrlManagerUtils.getUrlSuffix();
	}
	return strurl;
    }
}
