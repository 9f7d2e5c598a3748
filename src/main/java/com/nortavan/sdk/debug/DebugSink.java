/*
 * Receives collector output, and returning false stops a chain. The default sink logs every text
 * except empty or EMTPY and always returns true.
 */
package com.nortavan.sdk.debug;

import android.text.TextUtils;

import com.nortavan.s.sdk.common.log.Logger;

public interface DebugSink {
    boolean accept(String log);

    DebugSink DEFAULT_SINK = new DebugSink() {

        @Override
        public boolean accept(String log) {
            if (!TextUtils.isEmpty(log) && !"EMTPY".equals(log)) {
                Logger.debug("CLLECTRLTPSSOR", log);
            }
            return true;
        }
    };
}
