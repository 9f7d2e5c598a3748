package com.huewu.pla.lib.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * Stand-in for the PLA (staggered list) library's list, which is not served: a scrolling list
 * that lays the adapter's items out in columns, each item going to the shortest column, between
 * a header row and a footer row. List positions count the header: position 0 is the header,
 * items are 1..n and the footer is n+1. The column count comes from setColumnCount or the
 * layout's app:columnCount (2 by default). Every item has its own view (none are recycled); a
 * change of the adapter's data rebinds them, handing each position its old view to reuse.
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {
    private final ScrollView mScroll;
    private final Columns mColumns;
    /** Slots for the subclass's header and footer rows. */
    protected final FrameLayout mHeaderSlot;
    protected final FrameLayout mFooterSlot;
    private ListAdapter mAdapter;
    /** The view type of each item view, by position. */
    private int[] mTypes = new int[0];
    private int mColumnCount = 2;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private boolean mTouching;
    protected OnScrollListener mOnScrollListener;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebind();
        }

        @Override
        public void onInvalidated() {
            rebind();
        }
    };

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(PLA_AbsListView view, int scrollState);

        void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public PLA_AbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attr = getResources().getIdentifier("columnCount", "attr", context.getPackageName());
        if (attrs != null && attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {attr});
            mColumnCount = Math.max(1, a.getInt(0, mColumnCount));
            a.recycle();
        }
        mScroll = new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (mTouching) setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                reportScroll();
            }
        };
        mScroll.setVerticalScrollBarEnabled(false);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        mHeaderSlot = new FrameLayout(context);
        mColumns = new Columns(context);
        mFooterSlot = new FrameLayout(context);
        content.addView(mHeaderSlot, new LinearLayout.LayoutParams(-1, -2));
        content.addView(mColumns, new LinearLayout.LayoutParams(-1, -2));
        content.addView(mFooterSlot, new LinearLayout.LayoutParams(-1, -2));
        mScroll.addView(content, new FrameLayout.LayoutParams(-1, -2));
        addView(mScroll, new FrameLayout.LayoutParams(-1, -1));
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(mObserver);
        mColumns.removeAllViews();
        rebind();
    }

    public void setColumnCount(int count) {
        mColumnCount = Math.max(1, count);
        mColumns.requestLayout();
    }

    /** Header, items and footer. */
    public int getCount() {
        // The count always includes one header row and one footer row, even when both slots are
        // empty, unlike the PLA list, whose count includes only the header and footer views
        // actually added.
        return (mAdapter == null ? 0 : mAdapter.getCount()) + 2;
    }

    @Override
    public Object getItemAtPosition(int position) {
        int index = position - 1;
        return mAdapter != null && index >= 0 && index < mAdapter.getCount() ? mAdapter.getItem(index) : null;
    }

    public int getFirstVisiblePosition() {
        return visible()[0];
    }

    public int getLastVisiblePosition() {
        return visible()[1];
    }

    public void setSelection(final int position) {
        mScroll.post(new Runnable() {
            @Override
            public void run() {
                mScroll.scrollTo(0, topOf(position));
            }
        });
    }

    public void smoothScrollToPosition(final int position) {
        mScroll.post(new Runnable() {
            @Override
            public void run() {
                mScroll.smoothScrollTo(0, topOf(position));
            }
        });
    }

    protected boolean isAtTop() {
        return mScroll.getScrollY() == 0;
    }

    /** Called after each scroll with whether the footer row has come into view. */
    protected void onScrolled(boolean footerVisible) {
    }

    /** Binds every position again, handing each its old view when the view type still fits. */
    private void rebind() {
        int n = mAdapter == null ? 0 : mAdapter.getCount();
        View[] old = new View[mColumns.getChildCount()];
        for (int i = 0; i < old.length; i++) old[i] = mColumns.getChildAt(i);
        int[] oldTypes = mTypes;
        mColumns.removeAllViews();
        mTypes = new int[n];
        for (int i = 0; i < n; i++) {
            mTypes[i] = mAdapter.getItemViewType(i);
            View reuse = i < old.length && i < oldTypes.length && mTypes[i] == oldTypes[i] ? old[i] : null;
            mColumns.addView(mAdapter.getView(i, reuse, mColumns));
        }
    }

    /** The top of a position's row within the scrolled content. */
    private int topOf(int position) {
        if (position <= 0) return 0;
        if (position - 1 < mColumns.getChildCount()) return mColumns.getTop() + mColumns.getChildAt(position - 1).getTop();
        return mFooterSlot.getTop();
    }

    /** First and last positions whose rows show in the scroll view. */
    private int[] visible() {
        int top = mScroll.getScrollY(), bottom = top + mScroll.getHeight();
        int first = Integer.MAX_VALUE, last = -1;
        int n = mColumns.getChildCount();
        for (int p = 0; p <= n + 1; p++) {
            View v = p == 0 ? mHeaderSlot : p > n ? mFooterSlot : mColumns.getChildAt(p - 1);
            int vTop = p == 0 || p > n ? v.getTop() : mColumns.getTop() + v.getTop();
            if (v.getHeight() > 0 && vTop + v.getHeight() > top && vTop < bottom) {
                first = Math.min(first, p);
                last = Math.max(last, p);
            }
        }
        return first == Integer.MAX_VALUE ? new int[] {0, -1} : new int[] {first, last};
    }

    private void reportScroll() {
        int[] v = visible();
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(this, v[0], v[1] - v[0] + 1, getCount());
        }
        onScrolled(v[1] == getCount() - 1);
    }

    private void setScrollState(int state) {
        if (mScrollState == state) return;
        mScrollState = state;
        if (mOnScrollListener != null) mOnScrollListener.onScrollStateChanged(this, state);
    }

    /** After the finger lifts, the list flings until two looks 50 ms apart find it still. */
    private final Runnable mSettle = new Runnable() {
        int lastY = -1;

        @Override
        public void run() {
            if (mTouching) return;
            if (mScroll.getScrollY() == lastY) {
                lastY = -1;
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            } else {
                lastY = mScroll.getScrollY();
                postDelayed(this, 50);
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
            if (mScrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                removeCallbacks(mSettle);
                post(mSettle);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** The items: each goes to the column that is shortest so far; a tap on one is an item click. */
    private class Columns extends ViewGroup {
        private int[] mLefts = new int[0];
        private int[] mTops = new int[0];
        private View mDownChild;
        private float mDownX, mDownY;
        private final int mSlop;

        Columns(Context context) {
            super(context);
            mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int width = MeasureSpec.getSize(widthSpec);
            int colWidth = width / mColumnCount;
            int[] heights = new int[mColumnCount];
            int n = getChildCount();
            mLefts = new int[n];
            mTops = new int[n];
            for (int i = 0; i < n; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) continue;
                LayoutParams lp = child.getLayoutParams();
                int hs = lp != null && lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(MeasureSpec.makeMeasureSpec(colWidth, MeasureSpec.EXACTLY), hs);
                int col = 0;
                for (int c = 1; c < mColumnCount; c++) {
                    if (heights[c] < heights[col]) col = c;
                }
                mLefts[i] = col * colWidth;
                mTops[i] = heights[col];
                heights[col] += child.getMeasuredHeight();
            }
            int height = 0;
            for (int h : heights) height = Math.max(height, h);
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount() && i < mTops.length; i++) {
                View child = getChildAt(i);
                child.layout(mLefts[i], mTops[i], mLefts[i] + child.getMeasuredWidth(),
                        mTops[i] + child.getMeasuredHeight());
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    mDownChild = null;
                    for (int i = 0; i < getChildCount(); i++) {
                        View c = getChildAt(i);
                        if (c.getVisibility() == VISIBLE && mDownX >= c.getLeft() && mDownX < c.getRight()
                                && mDownY >= c.getTop() && mDownY < c.getBottom()) {
                            mDownChild = c;
                        }
                    }
                    return mDownChild != null;
                case MotionEvent.ACTION_UP:
                    View child = mDownChild;
                    mDownChild = null;
                    if (child != null && Math.abs(ev.getX() - mDownX) < mSlop && Math.abs(ev.getY() - mDownY) < mSlop) {
                        int index = indexOfChild(child);
                        if (index >= 0) {
                            performItemClick(child, index + 1, mAdapter.getItemId(index));
                        }
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    mDownChild = null;
                    return true;
                default:
                    return mDownChild != null;
            }
        }
    }
}
