package com.nortavan.test;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.SdkConfiguration;
import com.nortavan.s.sdk.client.splash.SplashAdListener;
import com.nortavan.s.sdk.core.ad.data.AdConfig;
import com.nortavan.s.sdk.core.ad.data.AdFactory;
import com.nortavan.sdk.ads.AdRequestParams;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/** Starts the ad SDK as the app does and gives an activity with an empty content frame. */
public final class SdkFixture {

    private SdkFixture() {
    }

    public static FrameLayout startWithContent() {
        AdRequest.init(RuntimeEnvironment.getApplication(), new SdkConfiguration.Builder().setAppName("test").build());
        // setup() takes the activity through create, start and resume, so the content frame sits
        // in a live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        return content;
    }

    /** Gives the request these configs, as a retry hands its configs on. */
    public static AdRequest withConfigs(AdRequest request, AdConfig... configs) {
        // The configs are stored under this ext-object key in the order they are given. The same
        // request comes back, so calls can be chained.
        AdRequestParams.setExtObject(request, "ad_request_response_data", new AdFactory(Arrays.asList(configs), false));
        return request;
    }

    /** A splash listener that adds each event's name to events ("error <code>" for an error). */
    public static SplashAdListener recordingSplashListener(final List<String> events) {
        return new SplashAdListener() {
            @Override
            public void onAdError(AdError adError) {
                events.add("error " + adError.getCode());
            }

            @Override
            public void onAdClicked() {
                events.add("click");
            }

            @Override
            public void onAdDismissed() {
                events.add("dismiss");
            }

            @Override
            public void onAdExposure() {
                events.add("exposure");
            }

            @Override
            public void onAdShow() {
                events.add("show");
            }
        };
    }

    /**
     * A listener of the given type that adds the name of each method called to events ("onAdError
     * <code>" for an error) and the ads of onAdLoaded to loaded.
     */
    public static <T> T recording(Class<T> type, final List<String> events, final List<Object> loaded) {
        // equals, hashCode and toString go to this plain object. They are not recorded as events,
        // and the proxy can still be compared and printed.
        final Object self = new Object();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(self, args);
            }
            // args is null for methods without parameters. Only a first argument of type AdError
            // gets its code added.
            if (args != null && args[0] instanceof AdError) {
                events.add(method.getName() + " " + ((AdError) args[0]).getCode());
            } else {
                events.add(method.getName());
            }
            if (method.getName().equals("onAdLoaded")) {
                // The first argument of onAdLoaded must be a List. Any other type here fails with
                // a ClassCastException.
                loaded.addAll((List<?>) args[0]);
            }
            // Returning null only works for void methods. A listener method with a primitive
            // return type would throw NullPointerException on the proxy.
            return null;
        }));
    }

    /** The first TextView under root whose text contains part, or null. */
    public static TextView findText(View root, String part) {
        // The search is depth-first with the parent before its children, so the first match in
        // tree order wins. The match is by substring.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
