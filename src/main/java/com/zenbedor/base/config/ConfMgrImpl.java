/*
 * Configuration lookup with two layers: every getter reads the server config held in mSvrConf
 * first and falls back to Android shared preferences under a key built by makeKey, then to the
 * caller's default. Setters write only to preferences and may notify observers through
 * MessageManager. updateServerConfig downloads a new server config only when the cached copy is
 * missing or out of time. The download is parsed on a pool thread, swapped into mSvrConf and
 * written back into CacheMgr, where init reads it at the next start. init must run before any
 * getter, and release cancels the download and flushes both configs.
 */
package com.zenbedor.base.config;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.config.basic.FileConfig;
import com.zenbedor.base.config.basic.PrefsUtils;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.IConfigMgrObserver;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.folkking.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

@SuppressLint("DefaultLocale")
public final class ConfMgrImpl implements IHttpNotify
{
    private static final String TAG = "ConfigMgrImpl";

    /**
     * Category shared by getServerConfFile, isNeedUpdateServerConfig and the cache write after an
     * update, so all three address the same cached entry.
     */
    public static final String CACHE_CAT_CONFIG = "CONFIG_CACHE";
    private static final String CACHE_KEY_CONFIG = "app_config_server";

    /**
     * Replaced as a whole by analysisUpdateResult, and only after the new copy has loaded fully.
     */
    private FileConfig  mSvrConf = null;     // server config
    private FileConfig  mDefConf = null;     // default config
    /**
     * Non-null while a download is in flight; it blocks a second update and lets the HTTP
     * callbacks ignore sessions other than this one.
     */
    private HttpSession mUpdateSession = null;

    /**
     * Both configs are created before loading, so a failed load leaves an empty config rather than
     * null and every read falls through to preferences.
     */
    public void init()
    {
        mSvrConf = new FileConfig();
        mDefConf = new FileConfig();

        // A missing cache file counts as a failed load and is only logged.
        if (!loadSetting(mSvrConf, getServerConfFile()))
        {
            LogMgr.w(TAG, "[init] load server config failed");
        }
        LogMgr.d(TAG, String.format("[init] server config group num = %d", mSvrConf.getGroupNum()));

        if (!loadSetting(mDefConf, getUserConfFile()))
        {
            LogMgr.w(TAG, "[init] load default config failed");
        }
        LogMgr.d(TAG, String.format("[init] default config group num = %d", mDefConf.getGroupNum()));
    }

    /**
     * Getters must not be called after release, because they dereference mSvrConf, which is nulled
     * here.
     */
    public void release()
    {
        // Clearing the session means any callback that arrives later no longer matches it and is
        // ignored.
        if (null != mUpdateSession)
        {
            mUpdateSession.cancel();
            mUpdateSession = null;
        }

        // Each config is written back to the same path it was loaded from.
        mSvrConf.flush(getServerConfFile());
        mDefConf.flush(getUserConfFile());

        mSvrConf = null;
        mDefConf = null;
    }

    /**
     * A server value takes precedence even when it is not a boolean. "TRUE" or "1" gives true,
     * while any other present string, such as "yes", gives false rather than the default. Only a
     * missing server key reaches preferences.
     */
    public boolean getBoolValue(String section, String key, boolean defaultvalue)
    {
        String strValue = mSvrConf.readString(section, key, null);
        if (null != strValue)
        {
            strValue = strValue.toLowerCase();
            if ("true".equals(strValue) || "1".equals(strValue))
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        return PrefsUtils.loadPrefBoolean(App.getInstance().getApplicationContext(), makeKey(section, key),
                defaultvalue);
    }

    /**
     * Writes only to preferences, so a key that is also present in the server config keeps reading
     * the server value. doSave controls only the observer notification, the value is stored either
     * way, and the result is always true.
     */
    public boolean setBoolValue(String section, String key, boolean value, boolean doSave)
    {
        PrefsUtils.savePrefBoolean(App.getInstance().getApplicationContext(), makeKey(section, key), value);
        if (doSave)
        {
            notifyConfItemChanged(section, key);
        }
        return true;
    }

    /**
     * Any non-null server value is returned as it is; preferences are read only when the server
     * lacks the key.
     */
    public String getStringValue(String section, String key, String defaultvalue)
    {
        String strValue = mSvrConf.readString(section, key, null);
        if (null != strValue)
        {
            return strValue;
        }
        return PrefsUtils.loadPrefString(App.getInstance().getApplicationContext(), makeKey(section, key),
                defaultvalue);
    }

    public boolean setStringValue(String section, String key, String value, boolean doSave)
    {
        PrefsUtils.savePrefString(App.getInstance().getApplicationContext(), makeKey(section, key), value);
        if (doSave)
        {
            notifyConfItemChanged(section, key);
        }
        return true;
    }

    /**
     * When the server has the key, the value is parsed with defaultvalue as the fallback, and
     * preferences are not consulted even if parsing fails.
     */
    public int getIntValue(String section, String key, int defaultvalue)
    {
        String strValue = mSvrConf.readString(section, key, null);
        if (null != strValue)
        {
            return StringUtils.String2Int(strValue, defaultvalue);
        }
        return PrefsUtils.loadPrefInt(App.getInstance().getApplicationContext(), makeKey(section, key), defaultvalue);
    }

    public boolean setIntValue(String section, String key, int value, boolean doSave)
    {
        PrefsUtils.savePrefInt(App.getInstance().getApplicationContext(), makeKey(section, key), value);
        if (doSave)
        {
            notifyConfItemChanged(section, key);
        }
        return true;
    }

    /**
     * A server value that fails to parse, such as "12x", is swallowed and yields defaultvalue, not
     * the preference value.
     */
    public long getLongValue(String section, String key, long defaultvalue)
    {
        String strValue = mSvrConf.readString(section, key, null);
        long value = defaultvalue;
        if (null != strValue)
        {
            try
            {
                value = Long.parseLong(strValue);
            }
            catch (Exception e)
            {
            }
            return value;
        }

        return PrefsUtils.loadPrefLong(App.getInstance().getApplicationContext(), makeKey(section, key), defaultvalue);
    }

    public boolean setLongValue(String section, String key, long value, boolean doSave)
    {
        PrefsUtils.savePrefLong(App.getInstance().getApplicationContext(), makeKey(section, key), value);
        if (doSave)
        {
            notifyConfItemChanged(section, key);
        }
        return true;
    }

    /**
     * Same precedence as getLongValue: "1.5" from the server gives 1.5f, while an unparsable
     * server value gives defaultvalue.
     */
    public float getFloatValue(String section, String key, float defaultvalue)
    {
        String strValue = mSvrConf.readString(section, key, null);
        float value = defaultvalue;
        if (null != strValue)
        {
            try
            {
                value = Float.parseFloat(strValue);
            }
            catch (Exception e)
            {
            }
            return value;
        }

        return PrefsUtils.loadPrefFloat(App.getInstance().getApplicationContext(), makeKey(section, key), defaultvalue);
    }

    public boolean setFloatValue(String section, String key, float value, boolean doSave)
    {
        PrefsUtils.savePrefFloat(App.getInstance().getApplicationContext(), makeKey(section, key), value);
        if (doSave)
        {
            notifyConfItemChanged(section, key);
        }
        return true;
    }

    /**
     * Parsing runs as a NORMAL pool job off the callback thread. The session is cleared only after
     * parsing, so isNeedUpdateServerConfig keeps refusing new updates until the result is applied.
     */
    @Override
    public void IHttpNotifyFinish(final HttpSession session, final HttpResult re)
    {
        if (session == mUpdateSession)
        {
            KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, new Runnable()
            {
                public void run()
                {
                    boolean bSuccess = false;
                    if (re.isOk())
                    {
                        bSuccess = analysisUpdateResult(re.dataToString());
                    }
                    else
                    {
                        LogMgr.e(TAG,
                                String.format("[IHttpNotifyFinish] update finish but failed:  %s", re.errorDescribe));
                    }
                    mUpdateSession = null;
                    notifyUpdateFinish(bSuccess);
                }
            });
        }
    }

    /**
     * On failure the session is cleared and observers get false straight away, with no pool job.
     */
    @Override
    public void IHttpNotifyFailed(HttpSession session, HttpResult re)
    {
        if (session == mUpdateSession)
        {
            LogMgr.e(TAG, String.format("[IHttpNotifyFailed] update failed:  %s", re.errorDescribe));
            mUpdateSession = null;
            notifyUpdateFinish(false);

        }
    }

    /**
     * Progress and start events are not used by the update flow.
     */
    @Override
    public void IHttpNotifyProgress(HttpSession session, int nTotalSize, int nCurSize, byte[] data, int nLen)
    {
    }

    @Override
    public void IHttpNotifyStart(HttpSession session, int stat, HttpResult re)
    {
    }

    /**
     * Both parts are lowercased and joined by a fixed separator, so lookups ignore case: ("Net",
     * "Timeout") and ("net", "TIMEOUT") map to the same preference. An empty section returns the
     * key unchanged and not lowercased. An empty key with a section returns "", so all such pairs
     * share one preference.
     */
    @SuppressLint("DefaultLocale")
    protected String makeKey(String section, String key)
    {
        if (TextUtils.isEmpty(section))
        {
            return key;
        }
        if (TextUtils.isEmpty(key))
        {
            return "";
        }

        return section.toLowerCase() + "@biaoqingdou@" + key.toLowerCase();
    }

    /**
     * Returns false for an empty path, a missing file, a failed parse or any exception. The stream
     * is closed in finally, and errors on close are ignored.
     */
    protected boolean loadSetting(FileConfig conf, String strFilePath)
    {
        if (TextUtils.isEmpty(strFilePath))
        {
            return false;
        }
        File fFile = new File(strFilePath);
        if (!fFile.exists())
        {
            return false;
        }

        boolean bRet = false;
        FileInputStream stream = null;

        try
        {
            stream = new FileInputStream(fFile);
            bRet = conf.load(stream);
            // Returning from inside try still runs the finally block, so the stream is closed on
            // success too.
            return bRet;
        }
        catch (Exception e)
        {
            LogMgr.printStackTrace(e);
        }
        finally
        {
            try
            {
                if (null != stream)
                {
                    stream.close();
                }
            }
            catch (Exception e)
            {
            }
        }
        return false;
    }

    /**
     * Update server setting.
     */
    public synchronized void updateServerConfig()
    {
        // Observers receive UpdateFinish(true) at once both when the cached copy is fresh and when
        // a download is already running.
        if (!isNeedUpdateServerConfig())
        {
            LogMgr.d(TAG, "[updateServerConfig] not need update server config");
            notifyUpdateFinish(true);
            return;
        }
        String strtUrl = "https://appconfig.example/config/serverconfig_xinfu.conf";
        // The session is stored before asyncGet, so a callback that fires during the call already
        // matches mUpdateSession. If asyncGet returns false, the session is cleared and failure is
        // reported.
        mUpdateSession = new HttpSession();
        if (!mUpdateSession.asyncGet(strtUrl, this))
        {
            LogMgr.e(TAG, "[updateServerConfig] call asyncGet failed");
            mUpdateSession = null;
            notifyUpdateFinish(false);
            return;
        }
    }

    /**
     * The text is parsed as UTF-8 bytes into a fresh FileConfig, and mSvrConf is swapped only if
     * that load succeeds. The result reflects the later save step: a config that loads but fails
     * to serialize is already live, yet false is returned.
     */
    private boolean analysisUpdateResult(String strResult)
    {
        if (TextUtils.isEmpty(strResult))
        {
            LogMgr.e(TAG, "[analysisUpdateResult] emtpy param");
            return false;
        }

        boolean bRet = false;
        ByteArrayOutputStream baoDst = null;
        ByteArrayInputStream baiSrc = null;

        try
        {
            if (TextUtils.isEmpty(strResult))
            {
                LogMgr.e(TAG, "[analysisUpdateResult] emtpy string after decode");
                return false;
            }

            baiSrc = new ByteArrayInputStream(strResult.getBytes("utf-8"));

            FileConfig tmp = new FileConfig();
            if (!tmp.load(baiSrc))
            {
                LogMgr.e(TAG, "[analysisUpdateResult] load config failed");
                return false;
            }

            mSvrConf = tmp;
            LogMgr.d(TAG,
                    String.format("[analysisUpdateResult] load config success, group num = %d", tmp.getGroupNum()));

            baoDst = new ByteArrayOutputStream();
            bRet = tmp.save(baoDst);
            if (bRet)
            {
                // Stores the serialized text under the same category and key that
                // getServerConfFile resolves, so the next init loads this copy.
                CacheMgr.getInstance().cache(CACHE_CAT_CONFIG, 3600, 2, CACHE_KEY_CONFIG, baoDst.toString());
            }
            LogMgr.d(TAG, "[analysisUpdateResult] save config ret = " + bRet);
        }
        catch (Exception e)
        {
            LogMgr.e(TAG, e);
        }
        finally
        {
            try
            {
                if (null != baoDst)
                {
                    baoDst.close();
                }
                if (null != baiSrc)
                {
                    baiSrc.close();
                }
            }
            catch (Exception e)
            {
            }
        }

        return bRet;
    }

    /**
     * Returns false while a download is in flight. Otherwise it returns true when there is no
     * cached copy or when CacheMgr reports the cached copy as out of time.
     */
    protected boolean isNeedUpdateServerConfig()
    {
        if (null != mUpdateSession)
        {
            return false;
        }

        if (CacheMgr.getInstance().isExist(CACHE_CAT_CONFIG, CACHE_KEY_CONFIG))
        {
            return CacheMgr.getInstance().isOutOfTime(CACHE_CAT_CONFIG, CACHE_KEY_CONFIG);
        }

        return true;
    }

    /**
     * The path comes from CacheMgr for the same key that analysisUpdateResult writes.
     */
    protected String getServerConfFile()
    {
        return CacheMgr.getInstance().getFile(CACHE_CAT_CONFIG, CACHE_KEY_CONFIG);
    }

    protected String getUserConfFile()
    {
        // The file default.config sits in the directory that KwDirs.getDir(9) returns.
        final String strFileName = "default.config";
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(KwDirs.getDir(9));
        strBuilder.append(File.separator);
        strBuilder.append(strFileName);
        return strBuilder.toString();
    }

    /**
     * Delivery through MessageManager is asynchronous, so this returns before any
     * IConfigMgrObserver sees the change; ob is supplied by the Caller.
     */
    private void notifyConfItemChanged(final String strSec, final String strKey)
    {
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_CONF, new MessageManager.Caller<IConfigMgrObserver>()
        {
            @Override
            public void call()
            {
                ob.IConfigMgrObserver_ItemChanged(strSec, strKey);
            }
        });
    }

    /**
     * Reports the update outcome to OBSERVER_CONF observers asynchronously, in the same way as
     * item changes.
     */
    private void notifyUpdateFinish(final boolean bSuccess)
    {
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_CONF, new MessageManager.Caller<IConfigMgrObserver>()
        {
            @Override
            public void call()
            {
                ob.IConfigMgrObserver_UpdateFinish(bSuccess);
            }
        });
    }
}
