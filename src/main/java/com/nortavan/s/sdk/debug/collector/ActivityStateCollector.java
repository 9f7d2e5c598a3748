/*
 * Builds a text report about the Activity passed as the first argument, as one link of the object
 * chain wired in Collector. It answers only when the annotation is an enabled ActivityStateLog;
 * otherwise it returns the EMTPY marker, which the default sink does not log while still letting
 * the chain continue. The report lists the class name, destroyed flag, intent, referrer on API 22
 * and up, title, window callback, calling activity and current top activity.
 */
package com.nortavan.s.sdk.debug.collector;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Window;

import com.nortavan.s.sdk.common.runtime.activity.ActivityTaskManager;
import com.nortavan.s.sdk.common.util.DebugContext;
import com.nortavan.s.sdk.common.util.DisplayUtil;
import com.nortavan.sdk.debug.DebugSink;
import com.nortavan.s.sdk.debug.annotation.ActivityStateLog;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class ActivityStateCollector extends Collector {

    public ActivityStateCollector(Collector next) {
        super(next);
    }

    @Override
    public String describe(DebugSink sink, Annotation annotation, Method method, Object[] args, DebugContext context) {
        if (annotation == null || !(annotation instanceof ActivityStateLog)) {
            return "EMTPY";
        }

        ActivityStateLog activityStateLog = (ActivityStateLog) annotation;
        if (!activityStateLog.enabled()) {
            return "EMTPY";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("ActivityStateCollector [");
        builder.append("desc = ").append(activityStateLog.description()).append(",");

        // args must be non-null and non-empty; the callers in this package wrap the single
        // parameter or field value in a one-element array, so args[0] is that value.
        Object arg1 = args[0];
        if (arg1 == null || !(arg1 instanceof Activity)) {
            builder.append("no found activity");
        } else {
            // Any exception from these calls is caught below: lines already appended stay, the
            // rest are skipped, and the exception message is added before the closing bracket.
            try {
                Activity activity = (Activity) arg1;
                builder.append("paramActivity = ").append(activity.getClass().getName()).append("\n");

                boolean isActivityDestoryed = DisplayUtil.isActivityDestroyed(activity);
                builder.append("isActivityDestoryed = ").append(isActivityDestoryed).append("\n");

                Intent intent = activity.getIntent();
                if (intent != null) {
                    builder.append("getIntent = ").append(intent.toString()).append("\n");
                }

                // getReferrer exists only from API 22 (LOLLIPOP_MR1), so older devices omit this
                // line.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Uri uri = activity.getReferrer();
                    builder.append("getReferrer = ").append(String.valueOf(uri)).append("\n");
                }

                builder.append("getTitle = ").append(activity.getTitle()).append("\n");
                Window window = activity.getWindow();
                builder.append("getCallback = ").append(window.getCallback()).append("\n");
                ComponentName componentName = activity.getCallingActivity();
                if (componentName != null) {
                    builder.append("getCallingActivity = ").append(componentName).append("\n");
                }

                // The top activity comes from the shared task manager and can differ from the
                // argument, so the log shows whether the inspected activity is the one in front.
                Activity topActivity = ActivityTaskManager.getInstance().getTopActivity();
                if (topActivity != null) {
                    String topActivityNameString = topActivity != null ? topActivity.getClass().getSimpleName() : "";
                    builder.append("topActivityName = ").append(topActivityNameString).append("\n");
                }

            } catch (Exception e) {
                e.printStackTrace();
                builder.append(e.getMessage()).append(",");
            }
        }

        builder.append("]");
        return builder.toString();
    }
}
