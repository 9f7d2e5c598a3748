/*
 * Builds the URL for one page of comments on a story chapter, 30 to a page.
 */
package com.zenbedor.ui.taptap.mod.request;

import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.ui.emojinet.base.urlrequest.Request;

/**
 * The comments on the story chapter whose id is strPara.
 */
public class TapPartCommentRequest extends Request {
    private String strPara;

    public TapPartCommentRequest(String strpara) {
	strPara = strpara;
    }

    @Override
    public String getNextPageUrl() {
	// iCurPage comes from Request, so paging through Request moves this URL forward. The chapter
	// id is appended as given, with no escaping.
	return "http://tapserver.example/fuciyuanphp/taptap/gettaplist.php?act=gettappartcomments&pagesize=30"
		+ "&pid=" + strPara + "&pagenum=" + iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
    }
}
