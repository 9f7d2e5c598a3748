/*
 * Callback that reports whether connectivity is present; LOGGING_LISTENER is a ready-made
 * implementation that only writes each change to the debug log.
 */
package com.nortavan.sdk.common.network;

import com.nortavan.s.sdk.common.log.Logger;

public interface ConnectivityListener {

    ConnectivityListener LOGGING_LISTENER = new ConnectivityListener() {
        @Override
        public void onConnectivityChanged(boolean isConnected) {
            Logger.d("ConnectivityListener", "onConnectivityChanged isConnected = " + isConnected);
        }
    };

    void onConnectivityChanged(boolean isConnected);
}
