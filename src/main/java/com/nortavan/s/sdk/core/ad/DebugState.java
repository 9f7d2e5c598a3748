package com.nortavan.s.sdk.core.ad;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the debug overlays draw, shared across the SDK: a marker, a strategy's points and their
 * area, a highlighted rect and the last touch with its radius. Empty until set.
 */
public final class DebugState {

    /**
     * Each field is written and read on its own, so a reader may see x from one update and y from
     * another.
     */
    public static volatile int markerX;
    public static volatile int markerY;
    public static volatile Rect pointArea;
    public static volatile Rect highlightRect;
    /**
     * Copy-on-write, so the overlay can draw the points while another thread changes them.
     */
    public static final List<Point> points = new CopyOnWriteArrayList<>();
    public static volatile Point touchPoint;
    public static volatile float touchRadius;

    private DebugState() {
    }
}
