package com.zenbedor.ui.music.service;

import android.os.Looper;

import com.zenbedor.base.bean.MusicItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's rules as the player page and the notification use them, on the host's media player. */
@RunWith(RobolectricTestRunner.class)
public class MusicControlTest {

    /**
     * The same instance serves every test, so stop() below ends any timer and pauses after each
     * one, and startService() resets the play mode.
     */
    private final MusicControl control = MusicControl.getInstance();
    /** Track length in ms the host's media player gives every source; a "broken" one fails at 500 ms. */
    private int length = 3000;

    @Before
    public void startService() {
        // Asked for each source as it is set, so a test that changes length before play() gets
        // tracks of that length.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(length, 0);
                if (source.equals(DataSource.toDataSource("http://media.example/music/broken.mp3"))) {
                    // The "broken" track fails 500 ms into playback, which run(600) in the first
                    // test passes.
                    info.scheduleErrorAtOffset(500, 1, -1004);
                }
                return info;
            }
        });
        Robolectric.buildService(MusicService.class).create();
        // Every test starts in list loop, since an earlier test may have left single or random.
        control.setPlayMode(AudioPlayer.PLAYMODE_CICLELIST);
    }

    @After
    public void stop() {
        control.closeTimeStop();
        control.Pause();
    }

    private static ArrayList<MusicItem> tracks(String... names) {
        ArrayList<MusicItem> list = new ArrayList<MusicItem>();
        for (int i = 0; i < names.length; i++) {
            MusicItem m = new MusicItem();
            m.id = i + 1;
            m.name = names[i];
            m.url = "http://media.example/music/" + names[i] + ".mp3";
            list.add(m);
        }
        return list;
    }

    /** Plays the list from index as a tap on a list row does (the service's start command plays it). */
    private void play(ArrayList<MusicItem> list, int index) {
        control.playList(list, index, "test");
        // playList alone does not start playback here; the 10 ms idle then runs whatever the
        // player posted.
        AudioPlayer.getInstance().play();
        run(10);
    }

    private static void run(long ms) {
        // The main looper is paused, so track ends and the sleep timer fire only when this moves
        // its clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private String playing() {
        return control.getPlayMusic().name;
    }

    @Test
    public void theNextTrackFollowsThePlayMode() {
        play(tracks("a", "b", "c"), 2);
        assertTrue(control.isPlaying());
        assertEquals(3000, control.getDuration());
        // list loop: after the last track comes the first, before the first the last
        run(3000);
        assertEquals("a", playing());
        control.preMusic();
        assertEquals("c", playing());
        // single: the track plays again
        control.setPlayMode(AudioPlayer.PLAYMODE_SINGLE);
        // 3100 ms is just past one 3000 ms track, so the track has ended once and started again.
        run(3100);
        assertEquals("c", playing());
        assertTrue(control.isPlaying());
        // random: another track of the list
        control.setPlayMode(AudioPlayer.PLAYMODE_RAND);
        // Five steps in a row, each to a track other than the one playing.
        for (int i = 0; i < 5; i++) {
            String before = playing();
            control.nextMusic();
            assertTrue(!before.equals(playing()));
        }
        // a track that can't be played stops the player
        play(tracks("broken"), 0);
        run(600);
        assertFalse(control.isPlaying());
        // After the error the duration reads 0, not the 3000 ms of a playable track.
        assertEquals(0, control.getDuration());
    }

    @Test
    public void removingTracksFromThePlaylist() {
        ArrayList<MusicItem> list = tracks("a", "b", "c");
        play(list, 1);
        // Removing a track that is not playing leaves playback as it is.
        control.removeMusicFromList(list.get(0));
        assertEquals("b", playing());
        // the track playing: the next one plays in its place
        control.removeMusicFromList(control.getPlayMusic());
        run(10);
        assertEquals("c", playing());
        assertTrue(control.isPlaying());
        control.removeMusicFromList(control.getPlayMusic());
        // With the list empty, nothing is current and nothing plays.
        assertNull(control.getPlayMusic());
        assertFalse(control.isPlaying());
    }

    @Test
    public void theSleepTimerPausesOnce() {
        // One hour, so no track ends and restarts while the timer runs.
        length = 3600000;
        play(tracks("a"), 0);
        // 150 s is 2.5 minutes, reported as 2 whole minutes; the pause lands at 150 000 ms, which
        // is 120 000 + 30 000 below.
        control.setTimeStop(150);
        // a second time while one runs is ignored; minutes left, rounded down
        control.setTimeStop(30);
        assertEquals(2, control.getStopTime());
        run(120000);
        assertTrue(control.isPlaying());
        run(30000);
        assertFalse(control.isPlaying());
        assertEquals(-1, control.getStopTime());
        // played again, it is not paused again
        control.Resume();
        // Well past the 150 s of the spent timer.
        run(400000);
        assertTrue(control.isPlaying());
        // a timer called off does not pause
        control.setTimeStop(60);
        control.closeTimeStop();
        run(120000);
        assertTrue(control.isPlaying());
    }
}
