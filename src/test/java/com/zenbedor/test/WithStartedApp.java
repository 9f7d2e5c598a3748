package com.zenbedor.test;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.App;
import com.zenbedor.folkking.MainActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.comic.ReadComicFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.video.AnimIndicatorFragment;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app as it starts: MainActivity from the launcher, its privacy
 * notice accepted, its first frame drawn (the welcome image starts the app's init when it first
 * draws), until the main screen with its tabs is up. The content-server stand-in answers. The
 * screen is drawn with the host's native graphics, as on a device.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class WithStartedApp extends WithContentServer {

    public static final int WIDTH = 480;
    public static final int HEIGHT = 800;

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private Bitmap frame;
    /**
     * Static, so the warm-up below runs once for each time this class is loaded, not once per
     * test.
     */
    private static boolean nativeReady;

    /** MainActivity created, started and resumed for this intent, the notice still open. */
    protected MainActivity launch(Intent intent) {
        if (!nativeReady) {
            // the host's native graphics look up the java.nio classes once; that is done here, on
            // the main thread, before the app's threads decode pictures
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
            nativeReady = true;
        }
        // Granted before setup so the app's permission checks pass as it starts.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** The app started to its main screen, the privacy notice accepted. */
    protected MainActivity start() {
        return start(new Intent(App.getInstance(), MainActivity.class));
    }

    protected MainActivity start(Intent intent) {
        launch(intent);
        Dialog notice = ShadowDialog.getLatestDialog();
        // The notice is clicked only when the latest dialog is an AlertDialog that is still
        // showing. Otherwise the start goes on without clicking anything.
        if (notice instanceof AlertDialog && notice.isShowing()) {
            ((AlertDialog) notice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                // The frame is drawn inside the condition because app init starts on the welcome
                // image's first draw. Without it, getMainControl stays null until the timeout.
                draw();
                return activity.getMainControl() != null;
            }
        });
        return activity;
    }

    /** A comic's info page opened from a push (the app is started first when it isn't yet), loaded. */
    protected View comicFromPush(String id) {
        Intent push = new Intent(App.getInstance(), MainActivity.class);
        // The id goes into the JSON unescaped, so it must not hold quotes or backslashes.
        push.putExtra("comic", "{\"id\":\"" + id + "\"}");
        // On the test's first use the app is started with the push. Later calls deliver the push
        // to the running activity as a new intent.
        if (activity == null) {
            start(push);
        } else {
            controller.newIntent(push);
        }
        run(100);
        return loadedPage();
    }

    /** The video tab's page at this index, shown from the main screen and its first load in. */
    protected View videoPage(int index) {
        activity.getMainControl().setCurrentTab(1);
        run(500);
        ((ViewPager) AnimIndicatorFragment.getInstance().getView().findViewById(R.id.pager)).setCurrentItem(index);
        run(2000);
        return AnimIndicatorFragment.getInstance().getFragmentById(index).fragment.getView();
    }

    /** The comic reader that was just opened, once its first page shows. */
    protected View openedReader() {
        run(100);
        assertEquals(ReadComicFragment.Tag, FragmentControl.getInstance().getTopFragmentName());
        final View reader = FragmentControl.getInstance().getTopFragment().getView();
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                ViewPager pager = (ViewPager) reader.findViewById(R.id.comic_viewpager);
                // The page counts as shown once the pager's first child has a drawable in its
                // comic image.
                View page = pager.getChildCount() == 0 ? null : pager.getChildAt(0);
                return page != null && ((ImageView) page.findViewById(R.id.comicimage)).getDrawable() != null;
            }
        });
        return reader;
    }

    /** The page on top once its loading view is gone, drawn. */
    protected View loadedPage() {
        final View page = FragmentControl.getInstance().getTopFragment().getView();
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                // Every top page waited on here must have a loading view, or this throws.
                return page.findViewById(R.id.loading).getVisibility() != View.VISIBLE;
            }
        });
        draw();
        return page;
    }

    /** Runs the app for ms of its clock, drawing as the screen would, with its threads working. */
    protected void run(long ms) {
        // Runs in 20 ms steps, rounded up: run(100) takes 5 steps and run(30) takes 2, which is 40
        // ms of looper clock. Each step draws first, then advances the clock, then sleeps 5 ms of
        // real time.
        for (long t = 0; t < ms; t += 20) {
            draw();
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs the app, drawing, until the condition holds. */
    protected void runUntil(Loopers.Condition condition) {
        // The 60 seconds are wall-clock time, not looper time.
        Loopers.runUntil(condition, 60000);
    }

    /** The texts shown under a view, each in brackets. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // Only shown text views with non-empty text count, and they are listed in view order, e.g.
        // "[A][B]".
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            sb.append('[').append(((TextView) v).getText()).append(']');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Lays out and draws the screen as the device would show it; the frame drawn. */
    protected Bitmap draw() {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, WIDTH, HEIGHT);
        // One bitmap is reused across draws and cleared to transparent each time, so a frame
        // returned earlier is overwritten by the next draw.
        if (frame == null) {
            frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        }
        frame.eraseColor(0);
        decor.draw(new Canvas(frame));
        return frame;
    }

    /**
     * Closes the app; the next test's process starts its modules afresh. The answers still on
     * their way are let in first: the host drops the main looper's queue after a test, and the
     * app's threads that wait on it would wait on in the next.
     */
    @After
    public void closeApp() {
        // The first settle lets in answers still on their way before the activity is torn down.
        // The second catches what the module release posts.
        settle();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ModMgr.release();
        settle();
        // the file provider keeps the folders of the process it served
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Runs what is due on the main looper until nothing more has come for a while. */
    private static void settle() {
        long now = System.currentTimeMillis();
        long quietSince = now;
        long end = now + 10000;
        // Stops once nothing has run for 300 ms, or after 10 seconds in all. A queue that keeps
        // filling ends at the 10-second limit.
        while (now - quietSince < 300 && now < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            now = System.currentTimeMillis();
        }
    }
}
