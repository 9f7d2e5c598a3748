package com.zenbedor.ui.comic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager that stops intercepting touches and arrow-key paging while a view touch mode is on,
 * and keeps one fake drag open for the length of that mode. It also lets touches through to views
 * registered by id for a given page, and turns exceptions from the base touch handling into an
 * unhandled event.
 */
public class ViewPagerCompat extends ViewPager {
    private boolean mViewTouchMode = false;
    private List<ViewFocus> lateralTouchViews = new ArrayList<ViewFocus>();

    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each registered view id and page is checked on every intercepted touch; duplicates are kept.
     */
    public void addConflict(int id, int position) {
        lateralTouchViews.add(new ViewFocus(id, position));
    }

    /**
     * Beginning and ending the fake drag only on a real change means repeated calls with the same
     * value open or close at most one drag.
     */
    public void setViewTouchMode(boolean b) {
        if (b && !isFakeDragging()) {
            this.beginFakeDrag();
        } else if (!b && isFakeDragging()) {
            this.endFakeDrag();
        }

        this.mViewTouchMode = b;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (mViewTouchMode) {
            return false;
        }
        for (int i = 0; i < lateralTouchViews.size(); ++i) {
            View checkBlock = findViewById(lateralTouchViews.get(i).id);
            // The registered view is only honoured while its page is current, and a touch inside
            // its hit rect is not taken by the pager.
            if (checkBlock != null
                    && getCurrentItem() == lateralTouchViews.get(i).itemPosition) {
                // touches inside a conflicting view are left to that view
                Rect lv = new Rect();
                checkBlock.getHitRect(lv);
                if (lv.contains((int) e.getX(), (int) e.getY())) {
                    return false;
                }
            }

        }

        return super.onInterceptTouchEvent(e);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Any exception from the base handling makes the event count as unhandled.
        try {
            return super.onTouchEvent(e);
        } catch (Exception exc) {
            // do nothing
            return false;
        }
    }

    @Override
    public boolean arrowScroll(int direction) {
        if (mViewTouchMode) {
            return false;
        }

        // Only left and right keys page; up and down are reported as not handled.
        if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
            return super.arrowScroll(direction);
        }
        return false;
    }

    public class ViewFocus {
        int id = 0;
        int itemPosition = 0;

        public ViewFocus(int id, int itemPosition) {
            this.id = id;
            this.itemPosition = itemPosition;
        }
    }
}
