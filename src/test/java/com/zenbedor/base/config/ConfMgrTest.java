package com.zenbedor.base.config;

import com.zenbedor.base.cache.CacheMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfMgrTest {

    @Test
    public void serverConfigWinsOverLocalSettings() {
        // The server copy must be in the cache before init, since init is where it gets read.
        CacheMgr.getInstance().cache(ConfMgrImpl.CACHE_CAT_CONFIG, 3600, 2, "app_config_server",
                "[appconfig]\nserver_vip_comic = 1\nflag = yes\ncount = x12\nname = server\n");
        ConfMgrImpl impl = new ConfMgrImpl();
        impl.init();

        // The local values are written after the server ones have loaded, and they still lose to
        // them.
        impl.setStringValue(ConfDef.SEC_APP, "name", "local", false);
        impl.setIntValue(ConfDef.SEC_APP, "count", 5, false);
        assertEquals("server", impl.getStringValue(ConfDef.SEC_APP, "name", ""));
        // "1" counts as true.
        assertTrue(impl.getBoolValue(ConfDef.SEC_APP, "server_vip_comic", false));
        // Only "true" and "1" are true, and the server value is not passed over for the local one.
        impl.setBoolValue(ConfDef.SEC_APP, "flag", true, false);
        assertFalse(impl.getBoolValue(ConfDef.SEC_APP, "flag", true));
        // An unreadable server number gives the default, not the local value.
        assertEquals(-1, impl.getIntValue(ConfDef.SEC_APP, "count", -1));
        impl.release();
    }
}
