/*
 * Builds the paged URL for act=gettappart, sending the constructor string as tid and the inherited
 * iCurPage as pagenum, then appending the UrlManagerUtils suffix.
 */
package com.zenbedor.ui.taptap.mod.request;

import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.ui.emojinet.base.urlrequest.Request;

public class TapPartLibRequest extends Request {
    private String strPara;

    public TapPartLibRequest(String strpara) {
	strPara = strpara;
    }

    @Override
    public String getNextPageUrl() {
	String strurl = "http://tapserver.example/fuciyuanphp/taptap/gettaplist.php?act=gettappart"+"&tid="+strPara+"&pagenum="+iCurPage
		+ "&" + UrlManagerUtils.getUrlSuffix();
	return strurl;
    }
}
