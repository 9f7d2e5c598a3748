/*
 * Debug View drawn over an ad that shows the shared DebugState. It fills the ad's area in
 * translucent red, draws an optional highlight rect in translucent blue and marks the last touch
 * point with a red ring and dot. When strategy debugging is also on and the ad's registered
 * Strategy reports isRealy, it first draws DebugState.pointArea and each recorded point as a
 * 5-pixel black square. Nothing is drawn unless SdkSettings has debugging on. The view keeps only
 * area and offsetY itself, so callers update DebugState and then invalidate, for example via
 * DebugViewManager.refresh.
 */
package com.nortavan.s.sdk.debug.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.nortavan.s.sdk.client.AdType;
import com.nortavan.s.sdk.common.util.DisplayUtil;
import com.nortavan.sdk.config.SdkSettings;
import com.nortavan.s.sdk.core.ServiceLocator;
import com.nortavan.s.sdk.core.ad.DebugState;
import com.nortavan.s.sdk.core.ad.StrategyRegistry;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.view.strategy.Strategy;

import java.util.List;

class OverlayView extends View {
    Paint areaPaint = new Paint();
    Paint highlightPaint = new Paint();
    Paint fillPaint = new Paint();
    Paint circlePaint = new Paint();
    Paint pointPaint = new Paint();
    Paint labelPaint = new Paint();
    Paint gridPaint = new Paint();
    AdComponent adInfo = null;

    Rect area = new Rect();
    ViewGroup parent;
    int width, height;
    /**
     * Vertical shift added to each recorded point's y before it is drawn.
     */
    int offsetY = 0;

    public OverlayView(Context context, ViewGroup parent, AdComponent ad, Rect area, int width, int height, int offsetY) {
        super(context);
        adInfo = ad;
        this.area = area;
        this.parent = parent;
        this.width = width;
        this.height = height;
        this.offsetY = offsetY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (SdkSettings.getInstance().isDebugEnabled()) {
            // The registry is looked up through ServiceLocator on every draw and is used only in
            // the strategy branch below.
            StrategyRegistry strategyRegistry = (StrategyRegistry) ServiceLocator.getService(StrategyRegistry.class);
            highlightPaint.setColor(DisplayUtil.withAlpha(Color.BLUE, 0.3f));
            areaPaint.setColor(DisplayUtil.withAlpha(Color.RED, 0.3f));
            circlePaint.setColor(Color.RED);
            circlePaint.setStrokeWidth(5);
            circlePaint.setStyle(Paint.Style.STROKE);

            pointPaint.setColor(Color.BLACK);
            pointPaint.setTextSize(DisplayUtil.dpToPx(getContext(), 25.0));

            labelPaint.setColor(Color.BLACK);
            labelPaint.setTextSize(DisplayUtil.dpToPx(getContext(), 11.0));


            // Points are drawn before the area fill and the highlight, so those translucent layers
            // paint over them.
            if (SdkSettings.getInstance().isStrategyDebugEnabled()) {
                Strategy strategy = strategyRegistry.findStrategy(adInfo.getAdRequest());
                if (strategy != null && strategy.isRealy()) {

                    if (DebugState.pointArea != null) {
                        canvas.drawRect(DebugState.pointArea, pointPaint);
                    }

                    // DebugState.points is read directly and must be non-null whenever this branch
                    // runs.
                    List<Point> points = DebugState.points;
                    int pointSize = points.size();
                    for (int i = 0; i < pointSize; i++) {
                        Point p = points.get(i);
                        int psr = 5;
                        // For information-flow ads, x is relative to the area's left edge. With
                        // area.left 40, offsetY 200 and point (10,30) the square is 50,230,55,235.
                        // Other ad types use p.x as is, giving 10,230,15,235.
                        if (AdType.INFORMATION_FLOW == adInfo.getAdRequest().getAdType()) {
                            int startX1 = area.left + p.x;
                            int startY1 = offsetY + p.y;
                            Rect pointRect = new Rect(startX1, startY1, startX1 + psr, startY1 + psr);
                            canvas.drawRect(pointRect, pointPaint);
                        } else {

                            int startX = p.x;
                            int startY = offsetY + p.y;
                            Rect pointRect = new Rect(startX, startY, startX + psr, startY + psr);
                            canvas.drawRect(pointRect, pointPaint);
                        }
                    }
                }
            }


            canvas.drawRect(area, areaPaint);

            if (DebugState.highlightRect != null) {
                canvas.drawRect(DebugState.highlightRect, highlightPaint);
            }
            Point tp = DebugState.touchPoint;

            if (tp != null) {
                // The ring uses DebugState.touchRadius with a 5-pixel stroke. The 2-pixel rect
                // uses the same stroke paint, so it shows as a small outline at the touch
                // position.
                canvas.drawCircle(tp.x, tp.y, DebugState.touchRadius, circlePaint);
                int startX = tp.x;
                int startY = tp.y;
                Rect pointRect = new Rect(startX, startY, startX + 2, startY + 2);
                canvas.drawRect(pointRect, circlePaint);
            }
        }
    }
}
