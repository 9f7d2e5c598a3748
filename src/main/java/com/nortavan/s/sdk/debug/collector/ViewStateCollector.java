/*
 * Produces a multi-line snapshot of a View's on-screen geometry, visibility and padding for calls
 * whose annotation is an enabled FieldLog. The view is the first call argument. When that argument
 * is null or not a View, the text stops after the description with "is null]". Otherwise each
 * property goes on its own "name = value" line, after a header that carries FieldLog.description.
 * An annotation that does not apply yields the "EMTPY" marker.
 */
package com.nortavan.s.sdk.debug.collector;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.nortavan.s.sdk.common.util.DebugContext;
import com.nortavan.sdk.debug.DebugSink;
import com.nortavan.s.sdk.debug.annotation.FieldLog;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class ViewStateCollector extends Collector {
    public ViewStateCollector(final Collector next) {
        super(next);
    }

    @Override
    public String describe(final DebugSink sink, final Annotation annotation, final Method method, final Object[] args, final DebugContext context) {

        if (annotation == null || !(annotation instanceof FieldLog)) {
            return "EMTPY";
        }
        FieldLog fl = (FieldLog) annotation;
        if (!fl.enabled()) {
            return "EMTPY";
        }


        // args[0] is read before any type check, so callers must pass at least one argument.
        Object target = args[0];

        StringBuilder sb = new StringBuilder();
        sb.append("ViewStateCollector [");
        sb.append("desc = ").append(fl.description()).append(",");
        if (target == null || !(target instanceof View)) {
            sb.append("is null").append("]");
            return sb.toString();
        }
        try {
            View adWindowView = (View) target;
            Rect rect = new Rect();
            // getGlobalVisibleRect fills rect with the visible part of the view in root
            // coordinates and returns false when no part is visible, for example when the view is
            // detached or fully clipped.
            boolean globalVisibleRect = adWindowView.getGlobalVisibleRect(rect);
            // getVisibility returns the raw View constant (0 VISIBLE, 4 INVISIBLE, 8 GONE);
            // getWindowVisibility reports the visibility of the window the view is attached to.
            int visibilityFlags = adWindowView.getVisibility();
            int visibilityValues = adWindowView.getWindowVisibility();
            boolean isAttached = false;
            // isAttachedToWindow was added in API 19 (KITKAT); below that the logged value stays
            // false whatever the real state is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                isAttached = adWindowView.isAttachedToWindow();
            }
            ViewGroup.LayoutParams params = adWindowView.getLayoutParams();
            int width = adWindowView.getWidth();
            int height = adWindowView.getHeight();
            float alpha = adWindowView.getAlpha();
            int paddingLeft = adWindowView.getPaddingLeft();
            int paddingTop = adWindowView.getPaddingTop();
            int paddingRight = adWindowView.getPaddingRight();
            int paddingBottom = adWindowView.getPaddingBottom();


            sb.append("getGlobalVisibleRect = ").append(globalVisibleRect).append(",")
                    .append(rect).append("\n");
            sb.append("getVisibility = ").append(visibilityFlags).append("\n");
            sb.append("getWindowVisibility = ").append(visibilityValues).append("\n");
            sb.append("isAttachedToWindow = ").append(isAttached).append("\n");
            // Layout params are null until the view has a parent. Their width and height may be
            // MATCH_PARENT (-1) or WRAP_CONTENT (-2) rather than pixels, unlike getWidth and
            // getHeight below, which read 0 before layout.
            if (params != null) {
                sb.append("params.width = ").append(params.width).append(",")
                        .append("params.height = ").append(params.height).append("\n");
            } else {
                sb.append("params = null").append("\n");
            }
            sb.append("getWidth = ").append(width).append("\n");
            sb.append("getHeight = ").append(height).append("\n");
            sb.append("getAlpha = ").append(alpha).append("\n");
            sb.append("getPaddingLeft = ").append(paddingLeft).append("\n");
            sb.append("getPaddingTop = ").append(paddingTop).append("\n");
            sb.append("getPaddingRight = ").append(paddingRight).append("\n");
            sb.append("getPaddingBottom = ").append(paddingBottom);

        } catch (Exception e) {
            e.printStackTrace();
            // On failure only the exception message is appended, after whatever lines were already
            // written.
            sb.append(e.getMessage()).append(",");

        }
        return sb.toString();
    }
}
