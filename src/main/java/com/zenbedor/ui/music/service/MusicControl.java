/*
 * Gives the app one shared entry point for playback: commands and queries are passed straight to
 * the AudioPlayer singleton, and a sleep timer pauses playback after a set number of seconds.
 * playList also sends the start action to MusicService, so playback is driven through the service.
 * The fields closetimesec, startsettime and timerclosemusic are shared by setTimeStop,
 * getStopTime, closeTimeStop and the timer callback, and at most one timer is pending at a time.
 */
package com.zenbedor.ui.music.service;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.utils.KwTimer;

import java.util.ArrayList;

public class MusicControl {
    int closetimesec = 0;
    long startsettime = 0;
    private static MusicControl g_instance;

    /**
     * Creates the shared instance on the first call; the null check has no locking around it.
     */
    public static MusicControl getInstance() {
        if (g_instance == null) {
            g_instance = new MusicControl();
        }
        return g_instance;
    }

    MusicControl() {
    }

    /**
     * AudioPlayer gets the list and start index first; the start action then makes
     * MusicService.onStartCommand call AudioPlayer.play() on that list.
     */
    public void playList(ArrayList<MusicItem> music, int index, String param) {
        AudioPlayer.getInstance().playList(music, index, param);
        MusicService.startPlayerService();
    }

    public MusicItem getPlayMusic() {
        return AudioPlayer.getInstance().getPlayMusic();
    }

    public ArrayList<MusicItem> getPlayList() {
        return AudioPlayer.getInstance().getPlayList();
    }


    public void Pause() {
        AudioPlayer.getInstance().Pause();
    }

    public void removeMusicFromList(MusicItem m) {
        AudioPlayer.getInstance().removeMusicFromList(m);
    }

    public void setPlayMode(int mode) {
        AudioPlayer.getInstance().setPlayMode(mode);
    }

    public int getPlayMode() {
        return AudioPlayer.getInstance().getPlayMode();
    }

    public void Resume() {
        AudioPlayer.getInstance().Resume();
    }

    public void PlayOrResume() {
        AudioPlayer.getInstance().PlayOrResume();
    }

    public boolean isPlaying() {
        return AudioPlayer.getInstance().isPlaying();
    }

    public int getDuration() {
        return AudioPlayer.getInstance().getDuration();
    }

    public int getCurrentPosition() {
        return AudioPlayer.getInstance().getCurrentPosition();
    }

    public void seek(int pos) {
        AudioPlayer.getInstance().seek(pos);
    }

    public void nextMusic() {
        AudioPlayer.getInstance().nextMusic();
    }

    public void preMusic() {
        AudioPlayer.getInstance().preMusic();
    }

    /**
     * Reports whole minutes left on the sleep timer, rounded down. It returns -1 when no timer is
     * pending, when elapsed time is negative because the clock moved back, or when time is already
     * up. Under one minute left it reports 1. Example: closetimesec 600 and 150 s elapsed gives
     * 450 / 60 = 7.
     */
    public int getStopTime() {
        if (timerclosemusic == null) {
            return -1;
        }
        long nowt = System.currentTimeMillis();
        long xt = (nowt - startsettime) / 1000;
        if (xt < 0)
            return -1;
        else {
            if (closetimesec <= xt) {
                return -1;
            }
        }
        if (closetimesec - xt < 60)
            return 1;
        return (int)(closetimesec - xt) / 60;
    }

    /**
     * Non-null exactly while a sleep timer is pending; the timer callback and closeTimeStop both
     * reset it to null.
     */
    KwTimer timerclosemusic = null;

    /**
     * A call while a timer is pending is ignored, so closeTimeStop must run first to change the
     * duration. idx is in seconds, as getStopTime compares it with elapsed milliseconds divided by
     * 1000.
     */
    public void setTimeStop(int idx) {
        if (timerclosemusic != null) {
            return;
        }

        closetimesec = idx;
        startsettime = System.currentTimeMillis();
        timerclosemusic = new KwTimer(new KwTimer.Listener() {
            @Override
            public void onTimer(KwTimer timer) {
                // Once it fires, playback pauses and the state is cleared, so getStopTime returns
                // -1 and setTimeStop accepts a new timer.
                timer.stop();
                Pause();
                timerclosemusic = null;
                startsettime = 0;
            }
        });

        timerclosemusic.start(closetimesec * 1000);
    }

    /**
     * closetimesec keeps its value, but getStopTime ignores it once timerclosemusic is null.
     */
    public void closeTimeStop() {
        if (timerclosemusic != null) {
            timerclosemusic.stop();
            timerclosemusic = null;
            startsettime = 0;
        }
    }
}
