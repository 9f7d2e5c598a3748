/*
 * Keeps up to eight recent search keywords, newest first, stored through CacheMgr as one string
 * under "searchHistory". It also fetches a list of hot-search keywords from the server. The
 * history is loaded from the cache on first use by isInit, and every change is written back at
 * once. Once a hot-search result exists and no request is running, later requests answer straight
 * from memory.
 */
package com.zenbedor.mod.comiclib;

import android.text.TextUtils;

import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class SearchHistory {
    public static final String SEARCH_CACHE_CATEGORY = "SEARCH_CACHE";
    private static final String TAG = "SearchHistory";

    public static SearchHistory getInstance() {
        return _inst;
    }

    /**
     * An existing keyword moves to the front instead of being stored twice. Example: adding "c" to
     * [a,b,c,d] gives [c,a,b,d]. Adding a new word to a full list of eight drops the oldest, and
     * an empty keyword changes nothing.
     */
    public void addHistory(String keyWord) {
        LogMgr.d(TAG, "addHistory:" + keyWord);
        if (!isInit()) {
            history = new LinkedList<String>(history);
        }

        if (TextUtils.isEmpty(keyWord))
            return;
        for (int i = 0; i < history.size(); i++) {
            if (history.get(i).equals(keyWord)) {
                history.remove(i);
                break;
            }
        }
        history.add(0, keyWord);
        for (int i = history.size(); i > 8; i--) {
            history.remove(i - 1);
        }
        saveToLocalCache();
    }

    /**
     * Both branches return a fresh copy, so callers cannot change the stored history.
     */
    public List<String> getHistory() {
        List<String> list;
        if (!isInit()) {
            list = new LinkedList<String>(history);
            return list;
        } else {
            LogMgr.d(TAG, "getHistory:" + history);
            list = new LinkedList<String>(history);
            return list; // return a copy
        }
    }

    public void clearHistory() {
        if (!isInit())
            return;
        history.clear();
        saveToLocalCache();
    }

    /**
     * Reads the cache on the first call; readFromLocalCache always assigns a list, so history is
     * non-null afterwards.
     */
    private boolean isInit() {
        if (history != null)
            return true;
        readFromLocalCache();
        return history != null;
    }

    /**
     * A null joined string is stored as "". Entries last 30 days in the storage type marked local.
     */
    private void saveToLocalCache() {
        String k = StringUtils.listToString(history);
        if (k == null)
            k = "";
        CacheMgr.getInstance().cache(SEARCH_CACHE_CATEGORY, 30 * 24 * 3600 /* 有效为1个月 */,
                2/* 本地缓存 */, "searchHistory", k);
    }

    /**
     * Starts from an empty list, which stringToList then fills from the cached string.
     */
    private void readFromLocalCache() {
        history = new LinkedList<String>();
        String k = CacheMgr.getInstance().read(SEARCH_CACHE_CATEGORY, "searchHistory");
        StringUtils.stringToList(k, history);
    }
    public ArrayList<String> getHotSearchArr() {
        return arrhotsearch;
    }
    /**
     * If a result exists and no request is running, the delegate gets true right away with no
     * network call. Otherwise the list is reset to empty and a request starts, and a call made
     * while one is running starts another. An empty reply clears brequest but never calls the
     * delegate and leaves the list empty. That empty list is then served on later calls.
     */
    public void requesthotsearch(final ResultDelegate dele) {
        if (arrhotsearch != null && !brequest) {
            if (dele != null)
                dele.onResult(true);
            return;
        }
        arrhotsearch = new ArrayList<String>();
        brequest = true;
        GaoINet httpNet = new GaoINet();
        httpNet.setCacheReadAllowed(true);
        httpNet.setCacheWriteAllowed(true);
        String url = "http://api.example/php/getlist.php?act=gethotsearch&" + UrlManagerUtils.getUrlSuffix();
        httpNet.requestAsync(url, new GaoINet.Delegate() {
            @Override
            public void onGaoNetResponseComplete(String content) {
                brequest = false;
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                parsehotsearch(content);
                if (dele != null)
                    dele.onResult(true);
            }
        });
    }

    /**
     * Expects "success" equal to "ok" and a "result" holding a JSON array whose items are objects
     * with a "key". The list is cleared first, so a reply that fails to parse leaves it empty.
     */
    void parsehotsearch(String content) {
        arrhotsearch.clear();
        Map<String, String> map = JsonUtils.jsonToMap(content);
        if (map != null) {
            String success = map.get("success");
            String result = map.get("result");
            if (success != null && success.equals("ok")) {
                ArrayList<String> arrhotse = JsonUtils.jsonToList(result);
                if (arrhotse == null)
                    return;
                for (int i = 0; i < arrhotse.size(); i++) {
                    String it = arrhotse.get(i);
                    Map<String, String> hotmap = JsonUtils.jsonToMap(it);
                    if (hotmap != null) {
                        String key = hotmap.get("key");
                        if (key != null) {
                            arrhotsearch.add(key);
                        }
                    }
                }
            }
        }
    }

    /**
     * True while a hot-search request is in flight.
     */
    boolean brequest = false;
    /**
     * Null until the first hot-search request; afterwards it holds the parsed keys.
     */
    ArrayList<String> arrhotsearch;
    private List<String> history = null;
    private static SearchHistory _inst = new SearchHistory();
}
