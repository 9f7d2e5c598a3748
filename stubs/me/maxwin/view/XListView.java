/*
 * Header height is set straight from the finger's travel and snaps to 0 or full height, unlike the
 * library's XListView, which scrolls the header back into place with a Scroller animation.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AbsListView;

/**
 * Stand-in for XListView, which is not served: the staggered list of PLA_AbsListView with pull
 * to refresh (drag the list down from its top past the header's height and let go) and load
 * more at its end (scroll to the footer, or tap it). The listener hears of a refresh, of a
 * load-more, and, once, of the header's first layout, which the app uses to start its first load.
 */
public class XListView extends PLA_AbsListView {
    private static final float DRAG_RATE = 1.8f;
    private final FrameLayout mHeader;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    private final TextView mFooter;
    private final int mHeaderContentHeight;
    private IXListViewListener mListener;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private boolean mPullRefreshing;
    private boolean mPullLoading;
    private boolean mPulling;
    private float mLastY;

    public interface IXListViewListener {
        void onRefresh(boolean visible);

        void onLoadMore();

        void onHeaderViewGlobalLayout();
    }

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderContentHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderTime = new TextView(context);
        mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        texts.addView(mHeaderHint);
        texts.addView(mHeaderTime);
        mHeader = new FrameLayout(context);
        mHeader.addView(texts, new FrameLayout.LayoutParams(-1, mHeaderContentHeight, Gravity.BOTTOM));
        mHeaderSlot.addView(mHeader, new FrameLayout.LayoutParams(-1, 0));
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setVisibility(GONE);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooterSlot.addView(mFooter, new FrameLayout.LayoutParams(-1, mHeaderContentHeight));
        mHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mListener == null) return;
                mHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mListener.onHeaderViewGlobalLayout();
            }
        });
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setCustomOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mPullLoading = false;
        mFooter.setText("查看更多");
        mFooter.setVisibility(enable ? VISIBLE : GONE);
    }

    /** Hides the footer: there is nothing more to load. */
    public void setFootViewNull() {
        setPullLoadEnable(false);
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText("最近更新: " + time);
    }

    /** Starts a refresh as a pull would, showing the header when visible, and tells the listener. */
    public void startRefresh(boolean visible) {
        if (mPullRefreshing) return;
        mPullRefreshing = true;
        if (visible) {
            mHeaderHint.setText("正在刷新...");
            setHeaderHeight(mHeaderContentHeight);
        }
        if (mListener != null) mListener.onRefresh(visible);
    }

    public void stopRefresh() {
        mPullRefreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooter.setText("查看更多");
        }
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading) return;
        mPullLoading = true;
        mFooter.setText("正在加载...");
        if (mListener != null) mListener.onLoadMore();
    }

    @Override
    protected void onScrolled(boolean footerVisible) {
        if (footerVisible && getCount() > 2) startLoadMore();
    }

    private int headerHeight() {
        return mHeader.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeader.setLayoutParams(lp);
    }

    /** A drag down at the top of the list pulls the header out; letting go past its height refreshes. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && !mPullRefreshing && isAtTop() && (dy > 0 || headerHeight() > 0)) {
                    setHeaderHeight((int) (headerHeight() + dy / DRAG_RATE));
                    mHeaderHint.setText(headerHeight() > mHeaderContentHeight ? "松开刷新数据" : "下拉刷新");
                    if (!mPulling) {
                        mPulling = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    if (headerHeight() > mHeaderContentHeight) {
                        startRefresh(true);
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
