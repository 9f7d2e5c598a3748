package com.zenbedor.base.uilib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The app's image view. It can show a drawable named at run time, show a tab's icon for its
 * normal and selected states, and tell a listener when it has been drawn for the first time.
 */
public class BaseImageView extends ImageView {
    private FirstDrawListener mFirstDrawListener;

    public interface FirstDrawListener {
        void onFirstDraw();
    }

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Heard once, after the next draw. */
    public void setFirstDrawListener(FirstDrawListener listener) {
        // invalidate forces a draw, so the listener fires even when nothing else about the view
        // changes.
        mFirstDrawListener = listener;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        FirstDrawListener listener = mFirstDrawListener;
        if (listener != null) {
            // Cleared before the call so it fires once, and a listener set from inside onFirstDraw
            // is kept for the next draw.
            mFirstDrawListener = null;
            listener.onFirstDraw();
        }
    }

    /** Shows the drawable of this name; an unknown name leaves the image as it is. */
    public void setBkImage(String drawableName) {
        int id = drawableId(getContext(), drawableName);
        // getIdentifier gives 0 for an unknown name.
        if (id != 0) {
            setImageResource(id);
        }
    }

    /**
     * Shows the icon of the tab of this name: drawable tab_&lt;name&gt;, and tab_&lt;name&gt;_sel while
     * the tab is selected or pressed.
     */
    public void setStatusImage(String tabName, Context context) {
        int normal = drawableId(context, "tab_" + tabName);
        int selected = drawableId(context, "tab_" + tabName + "_sel");
        // Without the normal drawable nothing changes; without the _sel one, the normal drawable
        // shows in every state.
        if (normal == 0) {
            return;
        }
        StateListDrawable states = new StateListDrawable();
        if (selected != 0) {
            states.addState(new int[] {android.R.attr.state_selected}, context.getResources().getDrawable(selected));
            states.addState(new int[] {android.R.attr.state_pressed}, context.getResources().getDrawable(selected));
        }
        // The empty state set matches everything, and StateListDrawable takes the first match, so
        // this entry must stay last.
        states.addState(new int[0], context.getResources().getDrawable(normal));
        setImageDrawable(states);
    }

    private static int drawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
