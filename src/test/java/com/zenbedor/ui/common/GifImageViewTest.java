/*
 * Draws GifImageView with native graphics onto a real bitmap, with ShadowGifMovie installed as the
 * movie shadow. The view is built from an attribute set naming a raw GIF and a paused flag,
 * measured at a fixed width, and then drawn at two movie times to read the frame colour.
 */
package com.zenbedor.ui.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenbedor.folkking.R;
import com.zenbedor.test.ShadowGifMovie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGifMovie.class)
public class GifImageViewTest {

    /** raw/loading.gif: 8 by 8, a pink frame then a blue one, 200 ms each. */
    @Test
    public void playsTheGifOfItsRawResourceScaledToItsWidth() {
        // The attributes name the raw GIF and start the view paused, so isGif() and isPaused()
        // hold before any measuring.
        GifImageView view = new GifImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.gif, "@raw/loading")
                        .addAttribute(R.attr.paused, "true").build());
        assertTrue(view.isGif());
        assertTrue(view.isPaused());

        // The width is exactly 80 and the height is left unspecified, so the 8 by 8 GIF scaled to
        // the width gives a measured height of 80.
        view.measure(View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(80, view.getMeasuredHeight());
        view.layout(0, 0, 80, 80);

        Bitmap shot = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // At movie time 0 the first frame is drawn; the corner pixel (75, 75) shows its colour.
        assertEquals(0xffff6699, shot.getPixel(75, 75));
        // 300 ms falls in the second frame's span of 200 to 400 ms, so the same pixel takes the
        // second colour.
        view.setMovieTime(300);
        view.draw(new Canvas(shot));
        assertEquals(0xff3399ff, shot.getPixel(75, 75));
    }
}
