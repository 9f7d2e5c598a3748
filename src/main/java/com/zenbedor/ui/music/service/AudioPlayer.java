package com.zenbedor.ui.music.service;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IMusicObserver;

import java.util.ArrayList;
import java.util.Random;

/**
 * The music player behind MusicControl and MusicService: one MediaPlayer, the play list and the
 * index of its current track, and the play mode. Each change is told to the IMusicObserver
 * observers and to the notification of MusicService (Notifier). Runs on the UI thread.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
    private static final String TAG = "AudioPlayer";

    /** Plays the list round; after the last track comes the first. */
    public static final int PLAYMODE_CICLELIST = 0;
    /** Plays the current track again and again. */
    public static final int PLAYMODE_SINGLE = 1;
    /** Plays a track of the list picked at random. */
    public static final int PLAYMODE_RAND = 2;

    private static AudioPlayer g_instance;

    private MediaPlayer player;
    private ArrayList<MusicItem> playlist = new ArrayList<MusicItem>();
    private int curindex = -1;
    /** The track the player holds, from play() on; null when it holds none. */
    private MusicItem loaded;
    private boolean prepared;
    private int playmode;
    private final Random random = new Random();

    /**
     * Created on first call, with no locking, like the rest of the class this is used from the UI
     * thread.
     */
    public static AudioPlayer getInstance() {
        if (g_instance == null) {
            g_instance = new AudioPlayer();
        }
        return g_instance;
    }

    private AudioPlayer() {
        // The mode setPlayMode saved last time; until one is saved, the list plays round.
        playmode = ConfMgr.getIntValue("appconfig", "musicplaymode", PLAYMODE_CICLELIST);
    }

    public void initplayer() {
        // The player and its listeners are made once; later calls keep the same player.
        if (player != null) {
            return;
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
    }

    /**
     * Takes the list and the index of the track to play; play() starts it. param names the list
     * the tracks come from.
     */
    public void playList(ArrayList<MusicItem> list, int index, String param) {
        if (list == null) {
            return;
        }
        // The caller's list object itself becomes the play list, so the caller's later changes to
        // it show here.
        playlist = list;
        // Clamped into the list: with 3 tracks, index 7 gives 2 and index -2 gives 0; an empty
        // list gives -1, so getPlayMusic returns null.
        curindex = list.isEmpty() ? -1 : Math.max(0, Math.min(index, list.size() - 1));
        // The track already loaded keeps playing; Resume then sees getPlayMusic() != loaded and
        // loads the new one.
        notifyObservers(new MessageManager.Caller<IMusicObserver>() {
            @Override
            public void call() {
                ob.IMusicObserver_ChangeMusic();
            }
        });
    }

    /** Plays the current track from its start, unless the player already holds it. */
    public void play() {
        final MusicItem music = getPlayMusic();
        // Compared by identity. This also covers a track still preparing, so a second call doesn't
        // restart it.
        if (music == null || music == loaded) {
            return;
        }
        initplayer();
        loaded = music;
        // Until onPrepared, duration, position and seek are held off, and Resume calls play()
        // instead of start().
        prepared = false;
        String src = TextUtils.isEmpty(music.url) ? music.filepath : music.url;
        try {
            player.reset();
            player.setDataSource(src);
            player.prepareAsync();
        } catch (Exception e) {
            LogMgr.e(TAG, e);
            // Cleared so the next play() tries this track again instead of returning early.
            loaded = null;
            return;
        }
        // PlayStart means loading has begun; PlayRealStart comes from onPrepared once the sound
        // starts.
        notifyObservers(new MessageManager.Caller<IMusicObserver>() {
            @Override
            public void call() {
                ob.IMusicObserver_PlayStart();
            }
        });
        Notifier.getInstance().showPlayInfo(music);
    }

    public MusicItem getPlayMusic() {
        if (curindex < 0 || curindex >= playlist.size()) {
            return null;
        }
        return playlist.get(curindex);
    }

    public ArrayList<MusicItem> getPlayList() {
        return playlist;
    }

    public void Pause() {
        if (!isPlaying()) {
            return;
        }
        player.pause();
        notifyPlayState(false);
    }

    public void Resume() {
        // A track still preparing also lands in play(), which returns at once; onPrepared starts
        // it.
        if (!prepared || getPlayMusic() != loaded) {
            play();
            return;
        }
        if (!player.isPlaying()) {
            player.start();
            notifyPlayState(true);
        }
    }

    public void PlayOrResume() {
        if (isPlaying()) {
            Pause();
        } else {
            Resume();
        }
    }

    public boolean isPlaying() {
        return prepared && player != null && player.isPlaying();
    }

    /** In milliseconds; 0 until the track is ready. */
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public void seek(int pos) {
        if (prepared) {
            player.seekTo(pos);
        }
    }

    public void nextMusic() {
        skip(1);
    }

    public void preMusic() {
        skip(-1);
    }

    /** Goes step tracks on in the list, or to a random one in random mode, and plays it. */
    private void skip(int step) {
        int size = playlist.size();
        if (size == 0) {
            return;
        }
        if (playmode == PLAYMODE_RAND && size > 1) {
            // Never the same track twice in a row: with 5 tracks and curindex 2, nextInt(4) gives
            // 0..3, so the new index is 3, 4, 0 or 1.
            curindex = (curindex + 1 + random.nextInt(size - 1)) % size;
        } else {
            // Wraps both ways: curindex 0, step -1, size 5 gives ((-1 % 5) + 5) % 5 = 4.
            curindex = ((curindex + step) % size + size) % size;
        }
        // Lets play() reload even when the index didn't change, as with a single-track list.
        loaded = null;
        play();
    }

    public void setPlayMode(int mode) {
        playmode = mode;
        ConfMgr.setIntValue("appconfig", "musicplaymode", mode, false);
    }

    public int getPlayMode() {
        return playmode;
    }

    /** Takes the track off the list; when it was the one playing, the next one plays. */
    public void removeMusicFromList(MusicItem m) {
        int index = playlist.indexOf(m);
        if (index < 0) {
            return;
        }
        // Read before reset(), which stops the sound.
        boolean wasPlaying = isPlaying();
        playlist.remove(index);
        // A track before the current one shifts the current one down by one.
        if (index < curindex) {
            curindex--;
        } else if (index == curindex) {
            loaded = null;
            prepared = false;
            if (player != null) {
                player.reset();
            }
            // The track after the removed one now sits at its index; removing the last of 5 gives
            // 4 % 4 = 0, the first.
            curindex = playlist.isEmpty() ? -1 : index % playlist.size();
            if (wasPlaying) {
                play();
            } else {
                notifyPlayState(false);
            }
        }
        notifyObservers(new MessageManager.Caller<IMusicObserver>() {
            @Override
            public void call() {
                ob.IMusicObserver_ChangeMusic();
            }
        });
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        notifyObservers(new MessageManager.Caller<IMusicObserver>() {
            @Override
            public void call() {
                ob.IMusicObserver_PlayRealStart();
            }
        });
        Notifier.getInstance().showPlayInfo(loaded);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        notifyObservers(new MessageManager.Caller<IMusicObserver>() {
            @Override
            public void call() {
                ob.IMusicObserver_PlayComplete();
            }
        });
        if (playmode == PLAYMODE_SINGLE) {
            // Cleared so play() restarts the same track instead of returning early.
            loaded = null;
            play();
        } else {
            nextMusic();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogMgr.e(TAG, "play error " + what + " " + extra);
        // The track can't be played: the player is left empty and the controls show it stopped.
        loaded = null;
        prepared = false;
        mp.reset();
        notifyPlayState(false);
        // True marks the error handled, so MediaPlayer doesn't also call onCompletion, which would
        // skip on.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, final int percent) {
        notifyObservers(new MessageManager.Caller<IMusicObserver>() {
            @Override
            public void call() {
                ob.IMusicObserver_PlayProgress(percent);
            }
        });
    }

    /** PlayPause carries the state now: true when playing, as its observers show it. */
    private void notifyPlayState(final boolean playing) {
        notifyObservers(new MessageManager.Caller<IMusicObserver>() {
            @Override
            public void call() {
                ob.IMusicObserver_PlayPause(playing);
            }
        });
        if (loaded != null) {
            Notifier.getInstance().showPlayInfo(loaded);
        }
    }

    private void notifyObservers(MessageManager.Caller<IMusicObserver> caller) {
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, caller);
    }
}
