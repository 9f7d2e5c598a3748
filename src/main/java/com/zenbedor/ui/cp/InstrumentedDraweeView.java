package com.zenbedor.ui.cp;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.SystemClock;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * A Fresco drawee view that times the loads of its image: its controller listener (getListener)
 * reports each load's outcome and time to the PerfListener given by initInstrumentation. As a
 * SimpleDraweeView it can't be made before Fresco is initialized (NullPointerException).
 */
public class InstrumentedDraweeView extends SimpleDraweeView {
    private String mTag;
    private PerfListener mPerfListener;
    /**
     * -1 means no load is being timed. Each outcome below resets it, so a load is reported at most
     * once.
     */
    private long mStartMs = -1;

    private final ControllerListener<ImageInfo> mListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onSubmit(String id, Object callerContext) {
            // A new submit restarts the clock, even when an earlier load was never reported.
            mStartMs = SystemClock.uptimeMillis();
        }

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            // Only a load whose submit came after the last report or initInstrumentation is
            // reported.
            if (mStartMs >= 0 && mPerfListener != null) {
                mPerfListener.reportSuccess(mTag, SystemClock.uptimeMillis() - mStartMs);
            }
            mStartMs = -1;
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            if (mStartMs >= 0 && mPerfListener != null) {
                mPerfListener.reportFailure(mTag, SystemClock.uptimeMillis() - mStartMs);
            }
            mStartMs = -1;
        }

        @Override
        public void onRelease(String id) {
            // A release before the final image or a failure counts as a cancellation. After an
            // outcome mStartMs is already -1, so a release then reports nothing.
            if (mStartMs >= 0 && mPerfListener != null) {
                mPerfListener.reportCancellation(mTag, SystemClock.uptimeMillis() - mStartMs);
            }
            mStartMs = -1;
        }
    };

    public InstrumentedDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    /** The tag names this view's loads in the reports; a load under way is not reported. */
    public void initInstrumentation(String tag, PerfListener perfListener) {
        mTag = tag;
        mPerfListener = perfListener;
        mStartMs = -1;
    }

    /**
     * Nothing is timed unless this listener is set on the controller that loads the image.
     */
    public ControllerListener<ImageInfo> getListener() {
        return mListener;
    }
}
