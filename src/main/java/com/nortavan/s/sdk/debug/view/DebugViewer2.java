/*
 * Extends OverlayView with extra layers drawn after the base overlay while debugging is enabled.
 * These are a 30%-alpha black fill over area2, an optional 60%-alpha blue selection rect, a
 * 20-pixel blue square at DebugState's marker position and a 10-pixel red frame inside area2's
 * edges. The constructor passes area.top as the base offsetY, so the base class shifts recorded
 * points down by the area's top.
 */
package com.nortavan.s.sdk.debug.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.nortavan.s.sdk.common.util.DisplayUtil;
import com.nortavan.sdk.config.SdkSettings;
import com.nortavan.s.sdk.core.ad.DebugState;
import com.nortavan.s.sdk.core.ad.data.AdComponent;

public class DebugViewer2 extends OverlayView {

    /**
     * 初始化View
     */
    public DebugViewer2(Context context, ViewGroup parent, AdComponent ad, Rect area, Rect selection) {
        // The base class receives the same Rect as area, so area and area2 refer to one object.
        super(context, parent, ad, area, area.width(), area.height(), area.top);
        this.area2 = area;
        this.selection = selection;
    }

    Paint markerPaint = new Paint();
    Paint borderPaint = new Paint();
    Paint areaPaint2 = new Paint();
    Paint selectionPaint = new Paint();
    Rect area2;
    Rect selection;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (SdkSettings.getInstance().isDebugEnabled()) {
            areaPaint2.setColor(DisplayUtil.withAlpha(Color.BLACK, 0.3f));
            canvas.drawRect(area2, areaPaint2);

            if (selection != null) {
                selectionPaint.setColor(DisplayUtil.withAlpha(Color.BLUE, 0.6f));
                canvas.drawRect(selection, selectionPaint);
            }

            int startX = DebugState.markerX;
            int startY = DebugState.markerY;
            markerPaint.setColor(Color.BLUE);

            // The marker's top-left corner is at (markerX, markerY); for example, (100, 40) gives
            // the rect 100,40,120,60.
            int size = 20;
            Rect markerRect = new Rect(startX, startY, startX + size, startY + size);
            canvas.drawRect(markerRect, markerPaint);

            int top = area2.top;
            int left = area2.left;
            int right = area2.right;
            borderPaint.setColor(Color.RED);
            int borderSize = 10;

            // All four bars sit inside the area, and area2.height() + top equals area2.bottom. For
            // area (0,200,300,500) the top bar is 0,200,300,210 and the bottom bar is
            // 0,490,300,500.
            Rect borderT = new Rect(left, top, right, top + borderSize);
            canvas.drawRect(borderT, borderPaint);


            Rect borderL = new Rect(left, top, left + borderSize, area2.height() + top);
            canvas.drawRect(borderL, borderPaint);

            Rect borderR = new Rect(right - borderSize, top, right, area2.height() + top);
            canvas.drawRect(borderR, borderPaint);

            Rect borderB = new Rect(left, area2.height() + top - borderSize, right, top + area2.height());
            canvas.drawRect(borderB, borderPaint);
        }
    }
}
