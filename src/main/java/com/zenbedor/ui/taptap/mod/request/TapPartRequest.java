/*
 * Builds the paged URL for act=gettappartinfo, sending the constructor string as pid rather than
 * tid, with iCurPage as pagenum and the shared suffix.
 */
package com.zenbedor.ui.taptap.mod.request;

import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.ui.emojinet.base.urlrequest.Request;

public class TapPartRequest extends Request {
    private String strPara;

    public TapPartRequest(String strpara) {
	strPara = strpara;
    }

    @Override
    public String getNextPageUrl() {
	String strurl = "http://tapserver.example/fuciyuanphp/taptap/gettaplist.php?act=gettappartinfo"
		+ "&pid=" + strPara + "&pagenum=" + iCurPage + "&"
		+ UrlManagerUtils.getUrlSuffix();
	return strurl;
    }
}
