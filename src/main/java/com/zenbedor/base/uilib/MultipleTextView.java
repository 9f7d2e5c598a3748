/*
 * Lays out a group of tag TextViews built from a list of strings, wrapping them from line to line.
 * setTextViews replaces all children and gives each tag a rounded, outlined background plus click
 * and long-click handlers that report its list position to the listener. onMeasure and onLayout
 * walk the children with the same wrapping rule, so their results only agree while the two loops
 * stay identical; a change to one must be made to the other.
 */
package com.zenbedor.base.uilib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * A set of words shown as tags that flow from line to line. A tap on a tag is an item click; a
 * long press asks for the tag to be closed (removed), which the listener decides.
 */
public class MultipleTextView extends ViewGroup {
    private OnMultipleTVItemClickListener mListener;
    /**
     * One value, 8dp in pixels, sets the gap between tags and between lines, the horizontal
     * padding and the corner radius. Half of it sets the vertical padding.
     */
    private final int mSpacing = ScreenUtility.dip2px(8);

    public interface OnMultipleTVItemClickListener {
        void onMultipleTVItemClick(View view, int position);

        void onCloseClick(View view, int position);
    }

    public MultipleTextView(Context context) {
        super(context);
    }

    public MultipleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMultipleTVItemClickListener(OnMultipleTVItemClickListener listener) {
        mListener = listener;
    }

    public void setTextViews(List<String> texts) {
        removeAllViews();
        for (int i = 0; i < texts.size(); i++) {
            // Copied to a final local so each listener keeps its own index. The index refers to
            // the list given here and is not renumbered until setTextViews is called again.
            final int position = i;
            TextView tv = new TextView(getContext());
            tv.setText(texts.get(i));
            tv.setTextColor(Color.DKGRAY);
            tv.setPadding(mSpacing, mSpacing / 2, mSpacing, mSpacing / 2);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(mSpacing);
            bg.setStroke(1, Color.GRAY);
            tv.setBackground(bg);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) mListener.onMultipleTVItemClick(v, position);
                }
            });
            tv.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mListener != null) mListener.onCloseClick(v, position);
                    // Returning true only when a listener exists marks the long press as handled,
                    // so no click follows it. Without a listener the event is left unhandled.
                    return mListener != null;
                }
            });
            addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each tag may be as wide as the whole view and as tall as it needs; its own size then
            // decides where it lands.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // A tag wraps only when it is not first on its line and its right edge would pass
            // maxRight, so a first tag wider than the room stays on its line. Example: width 300,
            // no padding, spacing 16, tags 120 and 150 wide: after the first tag x is 136, and 136
            // + 150 = 286 fits; a third tag 40 wide would start at 302 and wraps.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            // x carries a trailing spacing after every tag, which becomes the next tag's start in
            // the wrap test.
            x += child.getMeasuredWidth() + mSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The width is always the size given by the parent. The height is the bottom of the last
        // line plus padding, limited by the height spec.
        setMeasuredDimension(width, resolveSize(y + lineHeight + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The same wrap rule as onMeasure, applied to the laid-out width, so the tags land where
        // they were counted.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + mSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
