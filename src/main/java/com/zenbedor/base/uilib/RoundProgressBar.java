/*
 * Draws a circular progress indicator: a light grey full circle as the track, a coloured arc over
 * it for the current value, and the percentage text in the centre. setProgress clamps the value
 * and redraws; onDraw recomputes all the geometry from the current size on each call.
 */
package com.zenbedor.base.uilib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A round progress indicator: a ring filled clockwise from the top, with the percentage inside. */
public class RoundProgressBar extends View {
    private static final int MAX = 100;
    private int mProgress;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 0 to 100; values outside are held to that range. */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = ScreenUtility.dip2px(3);
        // The radius keeps one stroke width inside the smaller side, so the ring fits in a view
        // that is not square. Example: a 100 by 80 view with a 6px stroke gets radius 34.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(Color.rgb(0xff, 0x66, 0x99));
        // Starts at -90 degrees, the top of the circle. At 25 percent the arc sweeps 90 degrees
        // clockwise to the right.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(radius * 0.6f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Offsetting by half of ascent plus descent centres the glyphs on cy rather than placing
        // the baseline there.
        canvas.drawText(mProgress + "%", cx, cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
    }
}
