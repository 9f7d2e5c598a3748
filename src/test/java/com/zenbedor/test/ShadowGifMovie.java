/*
 * Robolectric shadow for Movie that decodes a GIF's frames into bitmaps with the JDK's ImageIO
 * reader and keeps, for each frame, the time in ms at which it ends. setTime stores a time, and
 * draw paints the frame whose span holds it; width, height and duration come from the first frame
 * and the last end time.
 */
package com.zenbedor.test;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;

/**
 * Plays GIFs for android.graphics.Movie, which is native and missing from Robolectric: decodes
 * the frames and their delays with the JDK's GIF reader, and draws the frame at the set time.
 * Frames are taken whole (the test GIFs redraw their whole area each frame).
 */
@Implements(Movie.class)
public class ShadowGifMovie {
    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    /**
     * Cumulative end times in ms, one per frame in the same order as frames.
     */
    private final List<Integer> ends = new ArrayList<Integer>();
    private int time;

    @Implementation
    protected static Movie decodeStream(InputStream is) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(is));
        // The Movie is built through its long-argument constructor by reflection, and its shadow
        // is then filled in.
        Movie movie = ReflectionHelpers.callConstructor(Movie.class,
                ReflectionHelpers.ClassParameter.from(long.class, 1L));
        ShadowGifMovie shadow = Shadow.extract(movie);
        int end = 0;
        // getNumImages(true) reads the whole stream to count the frames.
        for (int i = 0; i < reader.getNumImages(true); i++) {
            BufferedImage image = reader.read(i);
            int w = image.getWidth(), h = image.getHeight();
            shadow.frames.add(Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888));
            // Delays come in hundredths of a second: delays 5 and 10 give ends 50 and 150, so
            // duration is 150.
            end += 10 * delay(reader.getImageMetadata(i));
            shadow.ends.add(end);
        }
        return movie;
    }

    /** The frame's delay in hundredths of a second, from its graphic control extension. */
    private static int delay(IIOMetadata metadata) {
        Node n = ((Node) metadata.getAsTree("javax_imageio_gif_image_1.0")).getFirstChild();
        for (; n != null; n = n.getNextSibling()) {
            if ("GraphicControlExtension".equals(n.getNodeName())) {
                NamedNodeMap a = n.getAttributes();
                // The first GraphicControlExtension node gives the delay; with none, the frame
                // lasts 0 ms.
                return Integer.parseInt(a.getNamedItem("delayTime").getNodeValue());
            }
        }
        return 0;
    }

    @Implementation
    protected int width() {
        return frames.get(0).getWidth();
    }

    @Implementation
    protected int height() {
        return frames.get(0).getHeight();
    }

    @Implementation
    protected int duration() {
        return ends.get(ends.size() - 1);
    }

    @Implementation
    protected boolean setTime(int ms) {
        time = ms;
        return true;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        draw(canvas, x, y, null);
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y, Paint paint) {
        int i = 0;
        // Picks the first frame whose end is after the time, capped at the last: with ends 50 and
        // 150, time 0 draws frame 0, time 60 frame 1, and time 200 still frame 1.
        while (i < ends.size() - 1 && time >= ends.get(i)) {
            i++;
        }
        canvas.drawBitmap(frames.get(i), x, y, paint);
    }
}
