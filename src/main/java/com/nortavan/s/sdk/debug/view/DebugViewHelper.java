/*
 * Creates a DebugViewer2 overlay for a StrategyLayout, sized to the layout's final width and
 * height and given a red background at alpha factor 0.3 via DisplayUtil. applyDebug tags the
 * overlay "debug" and adds it as the layout's topmost child. For splash ads it also stores the
 * overlay in DebugViewManager.currentView, so DebugViewManager.refresh() can redraw it.
 */
package com.nortavan.s.sdk.debug.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.nortavan.s.sdk.client.AdType;
import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.common.util.DisplayUtil;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.view.strategy.StrategyLayout;

public class DebugViewHelper {

    static View createView(Rect area, Rect selection, StrategyLayout parent, AdComponent ad) {
        Context context = parent.getContext();
        View v = new DebugViewer2(context, parent, ad, area, selection);
        v.setLayoutParams(new ViewGroup.LayoutParams(parent.getFinalWidth(), parent.getFinalHeight()));
        v.setBackgroundColor(DisplayUtil.withAlpha(Color.RED, 0.3f));

        return v;
    }

    /**
     * @param area        需要高亮显示的View矩形
     * @param parentLayer 当前界面添加Layer的父布局
     */
    public void applyDebug(StrategyLayout parentLayer, Rect area, Rect selection, AdComponent ad) {
        Logger.d("DBGLYFCTRY2", "applyDebug , view width = " + parentLayer.getWidth() + " , height = " + parentLayer.getHeight());
        View v = createView(area, selection, parentLayer, ad);
        if (ad.getAdRequest().getAdType() == AdType.SPLASH) {
            DebugViewManager.currentView = v;
        }
        // DebugViewManager.applyDebug looks up this "debug" tag to remove an earlier overlay. This
        // method adds its overlay without removing any existing one.
        v.setTag("debug");
        parentLayer.addView(v);
    }
}
