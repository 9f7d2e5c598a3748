/*
 * Adds system memory figures to the method chain when the annotation is a MethodProbe with memory
 * set; otherwise it returns the EMTPY marker and the chain moves on. It reads
 * ActivityManager.MemoryInfo through the client context and reports available and total bytes plus
 * the low-memory flag.
 */
package com.nortavan.s.sdk.debug.collector;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.nortavan.s.sdk.client.AdClientContext;
import com.nortavan.s.sdk.common.util.DebugContext;
import com.nortavan.sdk.debug.DebugSink;
import com.nortavan.s.sdk.debug.annotation.MethodProbe;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class MemoryCollector extends Collector {

    public MemoryCollector(Collector next) {
        super(next);
    }

    @Override
    protected String describe(DebugSink debugSink, Annotation annotation, Method method, Object[] args, DebugContext context) {
        if (annotation == null || !(annotation instanceof MethodProbe)) {
            return "EMTPY";
        }

        MethodProbe methodProbe = (MethodProbe) annotation;
        if (!methodProbe.memory()) {
            return "EMTPY";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("MemoryCollector [");

        // MemoryInfo.totalMem was added in API 16 (JELLY_BEAN), so older devices get an empty
        // bracket pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            try {
                // A missing client context or activity service also leaves the brackets empty
                // instead of failing; other exceptions are caught and their message is appended.
                Context context2 = AdClientContext.getClientContext();
                if (context2 != null) {
                    ActivityManager activityManager = (ActivityManager) context2.getSystemService(Context.ACTIVITY_SERVICE);
                    if (activityManager != null) {
                        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                        activityManager.getMemoryInfo(memoryInfo);
                        // Output reads like MemoryCollector [available = 1200000000,total =
                        // 3800000000,isLow = false], with both sizes in bytes.
                        builder.append("available = ").append(memoryInfo.availMem).append(",");
                        builder.append("total = ").append(memoryInfo.totalMem).append(",");
                        builder.append("isLow = ").append(memoryInfo.lowMemory);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                builder.append("Exception = ").append(e.getMessage());
            }
        }

        builder.append("]");
        return builder.toString();
    }
}
