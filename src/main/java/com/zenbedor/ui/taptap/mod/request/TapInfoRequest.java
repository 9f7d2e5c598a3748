/*
 * Builds the paged URL for item info, sending the constructor string as tid, the inherited
 * iCurPage as pagenum and then the shared UrlManagerUtils suffix.
 */
package com.zenbedor.ui.taptap.mod.request;

import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.ui.emojinet.base.urlrequest.Request;

public class TapInfoRequest extends Request {
    private String strPara;

    public TapInfoRequest(String strpara) {
	strPara = strpara;
    }

    @Override
    public String getNextPageUrl() {
	String strurl = "http://tapserver.example/fuciyuanphp/taptap/gettaplist.php?act=gettapinfo"
		+ "&tid=" + strPara + "&pagenum=" + iCurPage + "&"
		+ UrlManagerUtils.getUrlSuffix();
	return strurl;
    }

}
