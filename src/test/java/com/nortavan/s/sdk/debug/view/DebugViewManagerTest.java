/*
 * Draws debug overlays onto a Robolectric activity's content frame and checks single pixels of a
 * bitmap the content is drawn into. Native graphics mode is used so that drawing fills real pixels
 * that can be read back. DebugViewManager marks a close rect and the last touch point.
 * DebugViewHelper frames an area inside a StrategyLayout that is moved down the screen. tearDown
 * switches the debug flag off and clears the static touch point, because both outlive a single
 * test.
 */
package com.nortavan.s.sdk.debug.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.core.ad.DebugState;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.view.strategy.StrategyLayout;
import com.nortavan.sdk.config.SdkSettings;
import com.nortavan.test.SdkFixture;
import com.zenbedor.test.Loopers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DebugViewManagerTest {

    @After
    public void tearDown() {
        SdkSettings.getInstance().setDebugEnabled(false);
        // touchPoint is static, so it is cleared here rather than left for the next test;
        // touchRadius is left as set.
        DebugState.touchPoint = null;
    }

    @Test
    public void overlaysAreDrawnOverTheActivity() {
        final FrameLayout content = SdkFixture.startWithContent();
        // The bitmap below is sized from the content's width and height, and createBitmap rejects
        // a width of zero, so the test waits for layout first.
        Loopers.runUntil(() -> content.getWidth() > 0, 5000);
        SdkSettings.getInstance().setDebugEnabled(true);
        AdComponent ad = new AdComponent(new AdRequest.Builder(content.getContext()).setCodeId("overlay").build(), null);

        // the close area tinted red and the last touch circled in red, over the whole content
        DebugState.touchPoint = new Point(150, 150);
        // A circle centred at (150,150) with radius 20 passes through (170,150), which is the
        // pixel checked red below.
        DebugState.touchRadius = 20;
        new DebugViewManager().applyDebug(content, new Rect(0, 0, 100, 50), ad);
        // an ad area framed in red, in a strategy layout below
        StrategyLayout layout = new StrategyLayout(content.getContext());
        content.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        // The layout is 200 pixels high and moved down by 200, so it covers content y 200 to 400,
        // and the pixel (50,205) checked below lies at (50,5) inside it.
        layout.setTranslationY(200);
        new DebugViewHelper().applyDebug(layout, new Rect(0, 0, 100, 100), new Rect(40, 40, 60, 60), ad);
        // Waits until the helper has added its single child and that child has been laid out to
        // the layout's full height of 200.
        Loopers.runUntil(() -> layout.getChildCount() == 1 && layout.getChildAt(0).getHeight() == 200, 5000);

        Bitmap shot = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(shot));
        // (50,25) lies inside the close rect (0,0)-(100,50), so it gets the translucent red over
        // the empty background.
        assertEquals(Color.argb(76, 255, 0, 0), shot.getPixel(50, 25));
        assertEquals(Color.RED, shot.getPixel(170, 150));
        // (120,100) lies outside the close rect, about 58 pixels from the touch centre (well
        // beyond the 20-pixel ring), and above the strip that starts at y 200.
        assertEquals(Color.TRANSPARENT, shot.getPixel(120, 100));
        assertEquals(Color.RED, shot.getPixel(50, 205));
    }
}
