/*
 * Manages a transparent OverlayView per parent. applyDebug removes the child tagged "debug",
 * copies the given rect into closeArea, builds a new overlay at the parent's current size and adds
 * it. The static currentView holds the most recent overlay, including splash overlays set by
 * DebugViewHelper, so refresh() can invalidate it from any caller.
 */
package com.nortavan.s.sdk.debug.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.core.ad.data.AdComponent;

public class DebugViewManager {
    private Rect closeArea = new Rect();
    public static View currentView;

    public static View createDebugView(Rect selectionArea, ViewGroup parent, AdComponent ad) {
        Context context = parent.getContext();
        // The parent's width and height are read at call time and offsetY is 0. Before the parent
        // is laid out both sizes are 0, so the overlay gets 0x0 layout params.
        currentView = new OverlayView(context, parent, ad, selectionArea, parent.getWidth(), parent.getHeight(), 0);
        currentView.setLayoutParams(new ViewGroup.LayoutParams(parent.getWidth(), parent.getHeight()));
        currentView.setBackgroundColor(Color.TRANSPARENT);
        return currentView;
    }

    public static void refresh() {
        if (currentView != null) {
            currentView.invalidate();
        }
    }

    /**
     * @param rect        需要高亮显示的View矩形
     * @param parentLayer 当前界面添加Layer的父布局
     */
    public void applyDebug(ViewGroup parentLayer, Rect rect, AdComponent ad) {
        View oldView = parentLayer.findViewWithTag("debug");
        if (oldView != null) {
            parentLayer.removeView(oldView);
        }


        // closeArea is a reused field, and OverlayView keeps the Rect it is given by reference. A
        // later applyDebug on the same manager therefore also changes the rect that any
        // still-attached earlier overlay draws.
        closeArea.set(rect);
        Logger.d("DBGLYFCTRY", "applyDebug , closeRectArea = " + closeArea.toString());
        Logger.d("DBGLYFCTRY", "applyDebug , view width = " + parentLayer.getWidth() + " , height = " + parentLayer.getHeight());
        View v = createDebugView(closeArea, parentLayer, ad);
        v.setTag("debug");
        parentLayer.addView(v);
    }
}
