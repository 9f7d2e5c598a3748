package com.zenbedor.test;

import com.zenbedor.contentserver.ContentServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * Base of the tests that reach the app's servers: starts the content-server stand-in on a free
 * port and points the JVM's HTTP proxy at it, so the app's *.example URLs reach it as written.
 */
public abstract class WithContentServer {

    protected ContentServer contentServer;

    @Before
    public void startContentServer() throws IOException {
        // Port 0 lets the system pick a free port; getPort gives the one actually bound.
        contentServer = new ContentServer(0);
        // These properties route only plain-HTTP URL connections through the server. HTTPS ignores
        // them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(contentServer.getPort()));
    }

    @After
    public void stopContentServer() {
        // The properties are cleared so later tests do not send requests to a stopped port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        contentServer.stop();
    }

    /** A collection the content server keeps (its seed data with what the app sent). */
    protected JSONArray serverCollection(String coll) throws JSONException {
        // Reads the server's private field "data" by reflection, so renaming that field breaks
        // this.
        return ((JSONObject) ReflectionHelpers.getField(contentServer, "data")).getJSONArray(coll);
    }
}
