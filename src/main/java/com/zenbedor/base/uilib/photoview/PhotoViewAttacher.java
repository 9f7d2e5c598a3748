/*
 * Drives an ImageView's matrix from touch gestures. Three matrices work together: mBase fits the
 * drawable into the padded view, mSupp holds the user's zoom and pan, and mDraw, their product, is
 * what the view shows. Every change goes through apply, which combines the matrices, bounds the
 * picture in mRect and shifts mSupp so the picture stays on screen. mRect then feeds the edge test
 * used while scrolling, and update resets both matrices when the drawable or the view size
 * changes.
 */
package com.zenbedor.base.uilib.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the picture starts fitted and centred; two fingers zoom, one
 * finger moves a zoomed picture, a double tap steps through 1, the medium and the maximum scale,
 * and a single tap is reported to the OnViewTapListener. While the picture can still move the
 * way the finger goes, the view keeps the touch; at an edge it may let its parent (a pager)
 * take it, if allowed.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    /**
     * Lower bound of the zoom. Scale 1 means the fitted picture, because scale is read from mSupp
     * alone.
     */
    private static final float MIN_SCALE = 1f;
    private final ImageView mView;
    private final Matrix mBase = new Matrix();
    private final Matrix mSupp = new Matrix();
    private final Matrix mDraw = new Matrix();
    private final RectF mRect = new RectF();
    private final GestureDetector mGestures;
    private final ScaleGestureDetector mScaleGestures;
    private float mMediumScale = 1.75f;
    private float mMaximumScale = 3f;
    private boolean mAllowParentInterceptOnEdge = true;
    private OnViewTapListener mTapListener;

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public PhotoViewAttacher(ImageView view) {
        mView = view;
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setOnTouchListener(this);
        view.addOnLayoutChangeListener(this);
        mScaleGestures = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale() * factor;
                // A step that would pass a bound is reduced to land exactly on it. Example: at
                // scale 2.8 with maximum 3, a factor of 1.2 (giving 3.36) becomes 3 / 2.8, about
                // 1.07.
                if (scale > mMaximumScale || scale < MIN_SCALE) {
                    factor = Math.max(MIN_SCALE, Math.min(mMaximumScale, scale)) / getScale();
                }
                mSupp.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        mGestures = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mTapListener != null) {
                    mTapListener.onViewTap(mView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Double taps cycle 1, then medium, then maximum, then back to 1. The 0.01 margin
                // stops a scale already at a target from counting as below it. With the defaults,
                // 1 goes to 1.75, 1.75 to 3, and 3 back to 1.
                float next = scale < mMediumScale - 0.01f ? mMediumScale
                        : scale < mMaximumScale - 0.01f ? mMaximumScale : MIN_SCALE;
                // setScale replaces mSupp, so any pan is dropped and the zoom is centred on the
                // tap point.
                setScale(next, e.getX(), e.getY(), true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scrolls are ignored while two fingers are zooming, so a pinch does not also pan
                // the picture.
                if (mScaleGestures.isInProgress()) {
                    return false;
                }
                // dx and dy are the old position minus the new one, so negating them moves the
                // picture with the finger. apply then pulls back any move past the picture's
                // edges.
                mSupp.postTranslate(-dx, -dy);
                apply();
                ViewParent parent = mView.getParent();
                if (parent != null && mAllowParentInterceptOnEdge && Math.abs(dx) > Math.abs(dy)) {
                    // Only for a mostly horizontal move: a finger going right (dx < 0) at the left
                    // edge, or going left at the right edge, hands the touch back to the parent.
                    // The 0.5px margin absorbs rounding.
                    boolean atEdge = dx < 0 ? mRect.left >= -0.5f : mRect.right <= mView.getWidth() + 0.5f;
                    if (atEdge) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mTapListener = listener;
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        mAllowParentInterceptOnEdge = allow;
    }

    public void setMediumScale(float scale) {
        mMediumScale = scale;
    }

    public void setMaximumScale(float scale) {
        mMaximumScale = scale;
    }

    /**
     * Reads only the x scale of mSupp, because every zoom here scales x and y by the same factor
     * and apply only translates.
     */
    float getScale() {
        float[] v = new float[9];
        mSupp.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** Zooms to the scale about the point given in view pixels, at once (animate is not needed). */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        // Replaces mSupp outright, dropping any pan. The scale is not clamped here.
        mSupp.setScale(scale, scale, focalX, focalY);
        apply();
    }

    /** Fits the new picture and drops any zoom. */
    public void update() {
        Drawable d = mView.getDrawable();
        int w = mView.getWidth() - mView.getPaddingLeft() - mView.getPaddingRight();
        int h = mView.getHeight() - mView.getPaddingTop() - mView.getPaddingBottom();
        mSupp.reset();
        mBase.reset();
        // A missing drawable, a view not yet laid out, or a drawable without an intrinsic size
        // leaves mBase as the identity.
        if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            mBase.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /** Keeps the picture on screen (centred where it is smaller than the view) and shows it. */
    private void apply() {
        // With no drawable the view's matrix is left unchanged.
        Drawable d = mView.getDrawable();
        if (d == null) {
            return;
        }
        // mDraw maps drawable pixels to view pixels: first the base fit, then the user's zoom and
        // pan.
        mDraw.set(mBase);
        mDraw.postConcat(mSupp);
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDraw.mapRect(mRect);
        float dx = shift(mRect.left, mRect.right, mView.getWidth());
        float dy = shift(mRect.top, mRect.bottom, mView.getHeight());
        // The correction also goes into mSupp, so the next gesture starts from the bounded
        // position.
        mSupp.postTranslate(dx, dy);
        mDraw.postTranslate(dx, dy);
        mRect.offset(dx, dy);
        mView.setImageMatrix(mDraw);
    }

    /**
     * Returns the move along one axis. A picture no larger than the view is centred; a larger one
     * moves only when a gap shows at one side. Example, size 100: a span of 20 to 80 gives (100 -
     * 60) / 2 - 20 = 0; 10 to 200 gives -10; -150 to 80 gives 20.
     */
    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // The view claims the touch at each press so a parent pager cannot take a pan away;
        // onScroll hands it back at an edge.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Both detectors see every event. The scale detector goes first, so isInProgress is up to
        // date when onScroll runs.
        mScaleGestures.onTouchEvent(ev);
        mGestures.onTouchEvent(ev);
        // Returning true keeps the whole gesture here, so the view's own onTouchEvent never sees
        // these events.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
        // Only a change of size refits the picture; moving the view keeps the current zoom.
        if (r - l != or - ol || b - t != ob - ot) {
            update();
        }
    }
}
