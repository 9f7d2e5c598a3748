package com.nortavan.s.sdk.view.nativead;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.NativeAdData;
import com.nortavan.s.sdk.client.NativeAdListener;
import com.nortavan.s.sdk.client.data.AdDataListener;
import com.nortavan.s.sdk.client.data.BindParameters;
import com.nortavan.s.sdk.client.feedlist.AdView;
import com.nortavan.s.sdk.common.runtime.event.AdEvent;
import com.nortavan.s.sdk.common.runtime.event.EventDispatcher;
import com.nortavan.s.sdk.core.ad.data.AdComponent;

import java.util.Collections;

/**
 * A feed-list ad that the SDK renders itself from a loaded native ad: binding adds the ad's text
 * and a close button to the given view (a ViewGroup) and returns the ad's view. Its exposure, click,
 * close ("dismiss") and errors go to the load's listener as events carrying this ad; the listener
 * given to bindAdData is not called.
 */
public class TemplateAdView implements AdView {

    private final AdComponent component;
    private final NativeAdData ad;

    public TemplateAdView(AdComponent component, NativeAdData ad) {
        this.component = component;
        this.ad = ad;
    }

    @Override
    public Object bindAdData(BindParameters parameters, AdDataListener listener) {
        // The view in parameters must be a ViewGroup, or this cast throws. Both the ad's view and
        // the close button are added to it.
        final ViewGroup parent = (ViewGroup) parameters.getView();
        TextView content = new TextView(parent.getContext());
        content.setText(ad.getTitle() + "\n" + ad.getDesc());
        final TextView close = new TextView(parent.getContext());
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        close.setPadding(24, 12, 24, 12);
        // The close sits over the top right corner, so the text keeps clear of its width.
        close.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The padding is in pixels. For example, a close text 60 px wide plus its 24 + 24 padding
        // measures 108, so the text keeps 108 px free on the right.
        content.setPadding(0, 0, close.getMeasuredWidth(), 0);
        final View view = ad.bindView(content, null, null, Collections.<View>singletonList(content), close,
                new NativeAdListener() {
                    @Override
                    public void onADExposed() {
                        send("exposure", TemplateAdView.this);
                    }

                    @Override
                    public void onADClicked() {
                        send("click", TemplateAdView.this);
                    }

                    @Override
                    public void onAdError(AdError adError) {
                        // Errors carry the AdError itself, not this ad.
                        send("error", adError);
                    }
                });
        // With no view, nothing is added to the parent and the close button gets no click
        // listener.
        if (view == null) {
            return null;
        }
        // The ad's view is added before the close so the close is drawn over it. Its top-end
        // gravity holds only when the parent is a FrameLayout.
        parent.addView(view);
        parent.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both views leave the parent before dismiss is sent, so a listener already sees
                // the ad gone.
                parent.removeView(view);
                parent.removeView(close);
                send("dismiss", TemplateAdView.this);
            }
        });
        return view;
    }

    private void send(String action, Object data) {
        EventDispatcher.dispatch(AdEvent.obtain(action, component, data));
    }

    @Override
    public void resume() {
        ad.resume();
    }
}
