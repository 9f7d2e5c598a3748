package com.zenbedor.folkking;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.test.WithStartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start on its host, Robolectric: the content-server stand-in answers the app's
 * servers, MainActivity starts as the launcher does, the privacy notice is accepted, and the app
 * runs until the main screen is up with the first list and its pictures. Prints the texts on
 * screen and writes target/start.png. Not a test (mvn test skips it):
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends WithStartedApp {

    @Test
    public void mainScreen() throws Exception {
        MainActivity activity = start();
        // the first list and its pictures come in over some seconds of the app's clock
        run(9000);
        Bitmap shot = draw();
        StringBuilder texts = new StringBuilder();
        texts(activity.getWindow().getDecorView(), texts);
        System.out.println("On screen:" + texts);
        // The path is relative to the working directory, so the file lands in target/ only when
        // run from the project's directory.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }

    /**
     * Walks the view tree depth first and appends each non-empty text, one per indented line. A
     * view that is not VISIBLE, or lies wholly outside the WIDTH by HEIGHT window, is skipped
     * along with all its children.
     */
    static void texts(View v, StringBuilder out) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // A view partly on screen still counts. For example, x at -50 with width 100 ends at 50,
        // which is above 0, so it is kept.
        if (v.getVisibility() != View.VISIBLE || at[0] >= WIDTH || at[0] + v.getWidth() <= 0
                || at[1] >= HEIGHT || at[1] + v.getHeight() <= 0) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("\n  ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
