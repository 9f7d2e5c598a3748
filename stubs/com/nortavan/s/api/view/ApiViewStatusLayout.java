/*
 * Stand-in for the client of the ad SDK's own ad server (not reachable from this build): the
 * layout a bound ad's view is wrapped in; it reports the ad shown once it is first on screen.
 */
package com.nortavan.s.api.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public class ApiViewStatusLayout extends FrameLayout {

    private Runnable onShown;

    private ApiViewStatusLayout(Context context, Runnable onShown) {
        super(context);
        this.onShown = onShown;
    }

    /**
     * Wraps the view: onShown runs when it is first on screen, onClick on a tap of a clickable
     * view.
     */
    public static ApiViewStatusLayout wrap(View view, List<View> clickableViews, Runnable onShown,
                                           final Runnable onClick) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ApiViewStatusLayout layout = new ApiViewStatusLayout(view.getContext(), onShown);
        layout.addView(view);
        if (clickableViews != null) {
            for (View clickable : clickableViews) {
                clickable.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClick.run();
                    }
                });
            }
        }
        return layout;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (onShown != null) {
            final Runnable shown = onShown;
            onShown = null;
            post(shown);
        }
    }
}
