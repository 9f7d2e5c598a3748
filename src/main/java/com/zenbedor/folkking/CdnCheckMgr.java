package com.zenbedor.folkking;

import android.text.TextUtils;

import com.zenbedor.base.config.ConfDef;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.log.UrlManagerUtils;

/**
 * Sends comic pictures through the CDN the server config names (appconfig server_cdn); with
 * none named, addresses stay as they are.
 */
public class CdnCheckMgr {

    public static final String KEY_SERVER_CDN = "server_cdn";

    private static final CdnCheckMgr instance = new CdnCheckMgr();

    public static CdnCheckMgr getInstance() {
        return instance;
    }

    public String reseturlcdn(String url) {
        // Read on each call, so a config change applies to the next address without a restart.
        String cdn = ConfMgr.getStringValue(ConfDef.SEC_APP, KEY_SERVER_CDN, "");
        if (TextUtils.isEmpty(cdn)) {
            return url;
        }
        return UrlManagerUtils.replayDomain(url, cdn);
    }
}
