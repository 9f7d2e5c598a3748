/*
 * Tests setting a wallpaper-list video as the live wallpaper, and the wallpaper service's engine.
 * The first test confirms the wallpaper dialog from the player, then checks the file saved under
 * DCIM, the stored "wp_data" setting and the picker intent naming LiveWallpaperService, then
 * starts an engine and checks it plays that file muted. The second drives an engine through
 * changes to its file and mute settings, phone call states, visibility and the loss of its
 * surface. startEngine calls the engine's callbacks in the order the system does and reaches its
 * MediaPlayer through reflection.
 */
package com.zenbedor.ui.wallpaper;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.telephony.TelephonyManager;
import android.view.View;

import com.zenbedor.folkking.App;
import com.zenbedor.folkking.R;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.ui.video.VideoControl;
import com.zenbedor.ui.wallpaper.utils.WallpaperUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveWallpaperServiceTest.HostWallpaperManager.class)
public class LiveWallpaperServiceTest extends WithStartedApp {

    /**
     * The host's wallpaper manager, with no live wallpaper set. Robolectric's own shadow of it
     * can't load on SDK 35: it names SDK 36's android.app.wallpaper.WallpaperDescription.
     */
    @Implements(WallpaperManager.class)
    public static class HostWallpaperManager {
        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            return null;
        }
    }

    /**
     * The wallpaper sub-tab's first video has id 4, so the save step writes wallpaper/4.mp4.
     */
    private final File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "wallpaper/4.mp4");
    /**
     * Set by startEngine, so a test can call the same engine's visibility and surface callbacks.
     */
    private WallpaperService.Engine engine;

    /**
     * The host plays any video (ten seconds) and has the system's live wallpaper picker. It has no
     * video sizes: the engine, never attached to a window here, couldn't size its surface.
     */
    @Before
    public void hostPlaysVideosAndPicksLiveWallpapers() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(10000, 100);
            }
        });
        // Registers an activity for ACTION_CHANGE_LIVE_WALLPAPER, so the app's request to open the
        // picker resolves.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.wallpaper.livepicker";
        picker.activityInfo.name = "com.android.wallpaper.livepicker.LiveWallpaperChange";
        shadowOf(App.getInstance().getPackageManager()).addResolveInfoForIntent(
                new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER), picker);
        // Granted before any engine exists, since the call-state checks below rely on the engine
        // following the phone's state.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void setsAWallpaperListVideoAsTheLiveWallpaperWhichItsEnginePlays() {
        start();
        // Sub-tab 2 holds the wallpapers, and position 1 is its first video, id 4.
        View list = videoPage(2);
        ((XListView) list.findViewById(R.id.waterfall_list)).performItemClick(list, 1, 0);
        ActivityController<PlayAnimActivity> player = Robolectric.buildActivity(PlayAnimActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        runPlayer(player, 1500);
        // On a wallpaper-list video the player offers this button, which opens the set-wallpaper
        // dialog.
        View button = VideoControl.getInstance().getHolder().rootview.findViewById(R.id.tagbtnpanel);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.mutepanel).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runPlayer(player, 2000);
        // The download writes the video's bytes to the saved path.
        assertEquals(32, saved.length());
        assertEquals(saved.getAbsolutePath(), WallpaperUtil.getWallpaperSetting(App.getInstance(), "wp_data"));
        // Once the file is saved, the player opens the picker naming this app's
        // LiveWallpaperService component.
        Intent pick = shadowOf(player.get()).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, pick.getAction());
        assertEquals(new ComponentName(App.getInstance(), LiveWallpaperService.class),
                pick.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        player.pause().stop().destroy();
        // a video pushed to the main screen asks from there; the picker's answer carries no data
        WallpaperUtil.startWallpaperPreview(activity, activity.getPackageName(), LiveWallpaperService.class.getName());
        // Delivers RESULT_OK with null data, so the result handling has to cope without an intent.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);

        MediaPlayer played = startEngine();
        assertEquals(DataSource.toDataSource(saved.getAbsolutePath()), shadowOf(played).getDataSource());
        assertTrue(shadowOf(played).isReallyPlaying());
        // The saved wallpaper plays at volume 0, muted by default.
        assertEquals(0f, shadowOf(played).getLeftVolume(), 0);
    }

    @Test
    public void theEngineFollowsItsSettingsItsVisibilityAndPhoneCalls() {
        Context app = App.getInstance();
        // Written before the engine starts, so the engine reads this path when it creates its
        // player.
        WallpaperUtil.updateWallpaperSetting(app, "wp_data", "/sdcard/a.mp4");
        MediaPlayer player = startEngine();
        assertEquals(DataSource.toDataSource("/sdcard/a.mp4"), shadowOf(player).getDataSource());
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);

        WallpaperUtil.updateWallpaperSetting(app, "wp_mute", "false");
        // Lets the changed setting reach the engine before the volume is read.
        settle();
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call silences the player, and an idle state restores the unmuted volume.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0);

        WallpaperUtil.updateWallpaperSetting(app, "wp_data", "/sdcard/b.mp4");
        settle();
        assertEquals(DataSource.toDataSource("/sdcard/b.mp4"), shadowOf(player).getDataSource());
        assertTrue(shadowOf(player).isReallyPlaying());
        // Hiding the wallpaper pauses playback, and showing it resumes.
        engine.onVisibilityChanged(false);
        assertFalse(shadowOf(player).isReallyPlaying());
        engine.onVisibilityChanged(true);
        assertTrue(shadowOf(player).isReallyPlaying());

        // muted by the user, the wallpaper stays muted after a call
        WallpaperUtil.updateWallpaperSetting(app, "wp_mute", "true");
        settle();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // With wp_mute set, the volume stays at 0 when the call ends.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        // Losing the surface releases the player, which ends in State.END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** The service's engine on its surface, as the system starts a live wallpaper; its player. */
    private MediaPlayer startEngine() {
        // Creates the service, then asks it for its engine.
        engine = Robolectric.buildService(LiveWallpaperService.class).create().get().onCreateEngine();
        // onCreate runs before onSurfaceCreated, as the system calls them, and settle lets posted
        // work run.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        settle();
        // The engine's mPlayer field holds an object whose mMediaPlayer field is the MediaPlayer
        // the assertions inspect.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "mPlayer"), "mMediaPlayer");
    }

    private static void settle() {
        // Advances the main looper's clock by 500 ms, running each task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
    }

    private void runPlayer(ActivityController<PlayAnimActivity> player, int ms) {
        View screen = player.get().getWindow().getDecorView();
        // Each pass lays out the window at WIDTH by HEIGHT and runs 20 ms, so 1500 ms makes 75
        // passes.
        for (int t = 0; t < ms; t += 20) {
            screen.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, WIDTH, HEIGHT);
            run(20);
        }
    }
}
