/*
 * Reports process identity for a MethodProbe with process set: this process's pid and uid, its
 * process name from the application info, and the pid and uid of the current Binder caller. Any
 * other annotation gives the EMTPY marker.
 */
package com.nortavan.s.sdk.debug.collector;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.Process;

import com.nortavan.s.sdk.client.AdClientContext;
import com.nortavan.s.sdk.common.util.DebugContext;
import com.nortavan.sdk.debug.DebugSink;
import com.nortavan.s.sdk.debug.annotation.MethodProbe;
import com.nortavan.s.sdk.exception.AdSdkException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class ProcessCollector extends Collector {
    public ProcessCollector(Collector next) {
        super(next);
    }

    @Override
    public String describe(DebugSink sink, Annotation annotation, Method method, Object[] args, DebugContext context) {

        if (annotation == null || !(annotation instanceof MethodProbe)) {
            return "EMTPY";
        }

        MethodProbe methodProbe = (MethodProbe) annotation;
        if (!methodProbe.process()) {
            return "EMTPY";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("ProcessCollector [");

        int myPid = Process.myPid();
        int myUid = Process.myUid();

        builder.append("myPid = ").append(myPid).append(",");
        builder.append("myUid = ").append(myUid).append(",");

        try {
            // If finding a context fails with AdSdkException, the name is replaced by a marker
            // text, and the ids are still reported.
            Context context1 = AdClientContext.findAvailableContext();
            ApplicationInfo info = context1.getApplicationInfo();
            String processName = info.processName;

            builder.append("processName = ").append(processName).append(",");
        } catch (AdSdkException e) {
            e.printStackTrace();
            builder.append("processName = AdSdkException").append(",");
        }
        // Outside a Binder transaction these return this process's own pid and uid, so matching
        // values mean the probed method was not reached over IPC.
        int callingPid = Binder.getCallingPid();
        int callingUid = Binder.getCallingUid();

        builder.append("callingPid = ").append(callingPid).append(",");
        builder.append("callingUid = ").append(callingUid);

        builder.append("]");
        return builder.toString();
    }
}
