/*
 * Hosts playback as an Android service. On creation it goes foreground through Notifier and
 * initializes AudioPlayer, and each start intent carrying a known action becomes one AudioPlayer
 * call. Static helpers let other code send those actions, or start and bind the service. A static
 * ConnectStatus, changed by connect, disconnect, the connection callbacks and onDestroy, tracks
 * the binding across the app's life. If the service is destroyed while the app is not exiting,
 * onDestroy marks it disconnected and calls connect, which starts and binds it again.
 */
package com.zenbedor.ui.music.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.ThreadMessageHandler;
import com.zenbedor.core.observers.IAppObserver;
import com.zenbedor.folkking.App;

public class MusicService extends Service {
    /**
     * NO_CONNECT before the first bind, BINDING or REBINDING once bindService succeeds, CONNECTED
     * after the callback, and DISCONNECTED after disconnect, a reported loss, or a destroy outside
     * app exit.
     */
    private enum ConnectStatus {
        NO_CONNECT, BINDING, CONNECTED, DISCONNECTED, REBINDING
    }

    private static final String TAG = "MusicService";
    private static KwServiceConnection connection = new KwServiceConnection();
    private static ConnectStatus status = ConnectStatus.NO_CONNECT;
    private PowerManager.WakeLock mWakelock;
    private static String ACTION_START = "ACTION_START";
    private static String ACTION_PREVIOUS = "ACTION_PREVIOUS";
    private static String ACTION_NEXT = "ACTION_NEXT";
    private static String ACTION_PAUSE = "ACTION_PAUSE";
    private static String ACTION_STOP = "ACTION_STOP";
    private static String ACTION_GONE = "ACTION_GONE";

    private static ThreadMessageHandler downloadThreadHandler;
    /**
     * Acts only from NO_CONNECT or DISCONNECTED, so repeat calls while binding or connected do
     * nothing. Starting the service before binding keeps it running after an unbind until
     * stopService. If bindService returns false, status is unchanged and a later call tries again.
     */
    public static void connect() {
        KwDebug.mustMainThread();
        if (status != ConnectStatus.NO_CONNECT && status != ConnectStatus.DISCONNECTED) {
            return;
        }
        Context cxt = App.getInstance().getApplicationContext();
        Intent service = new Intent(cxt, MusicService.class);
        cxt.startService(service);
        boolean bsucc = cxt.bindService(service, connection, Context.BIND_AUTO_CREATE);
        if (bsucc) {
            if (status == ConnectStatus.NO_CONNECT) {
                status = ConnectStatus.BINDING;
            } else {
                status = ConnectStatus.REBINDING;
            }
        }
    }

    /**
     * Acts only from CONNECTED. If unbinding and stopping destroy the service while
     * App.isExiting() is false, onDestroy calls connect and the service comes back.
     */
    public static void disconnect() {
        KwDebug.mustMainThread();
        if (status != ConnectStatus.CONNECTED) {
            return;
        }
        status = ConnectStatus.DISCONNECTED;
        Context cxt = App.getInstance().getApplicationContext();
        App.getInstance().getApplicationContext().unbindService(connection);
        Intent service = new Intent(cxt, MusicService.class);
        App.getInstance().getApplicationContext().stopService(service);
    }

    public static boolean isConnected() {
        return status == ConnectStatus.CONNECTED;
    }

    private static class KwServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            status = ConnectStatus.DISCONNECTED;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogMgr.i(TAG, "ServiceConnected");
            LogMgr.i("service","musicservice start");
            // Only the first binding runs init; a REBINDING after onDestroy skips it.
            if (status == ConnectStatus.BINDING) {
                init();
            }
            status = ConnectStatus.CONNECTED;
        }
    }

    private static void init() {
    }
    public MusicService() {
        super();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        LogMgr.d("DENSITY", "onCreate--");
        // Notifier.init stores the service and notification manager and calls startForeground, so
        // it must run before any showPlayInfo or stopForeground call.
        Notifier.getInstance().init(this);

        AudioPlayer.getInstance().initplayer();
    }

    @Override
    public final void onDestroy() {
        LogMgr.i("service","musicservice stop");
        Notifier.getInstance().stopForeground();
        // On app exit, status returns to NO_CONNECT and the directory KwDirs gives for 6 is
        // deleted. Otherwise connect sees DISCONNECTED, rebinds, and sets REBINDING.
        if (App.isExiting()) {
            status = ConnectStatus.NO_CONNECT;
            KwFileUtils.deleteFile(KwDirs.getDir(6));
        } else {
            status = ConnectStatus.DISCONNECTED;
            connect();
        }
    }

    @Override
    public final void onLowMemory() {
        //内存过低时通知观察者
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
            @Override
            public void call() {
                ob.IAppObserver_OnLowMemory();
            }
        });
        super.onLowMemory();
        System.gc();
    }


    public static void startPlayerService() {
        Intent intent = new Intent(App.getInstance(), MusicService.class);
        intent.setAction(ACTION_START);
        App.getInstance().startService(intent);
    }

    public static void playerPreviousService() {
        Intent intent = new Intent(App.getInstance(), MusicService.class);
        intent.setAction(ACTION_PREVIOUS);
        App.getInstance().startService(intent);
    }

    public static void playerNextService() {
        Intent intent = new Intent(App.getInstance(), MusicService.class);
        intent.setAction(ACTION_NEXT);
        App.getInstance().startService(intent);
    }

    /**
     * Sends no action, so onStartCommand is not involved; this only asks the system to stop the
     * service.
     */
    public static void stopPlayerService() {
        Intent intent = new Intent(App.getInstance(), MusicService.class);
        App.getInstance().stopService(intent);
    }

    public static void startPauseService() {
        Intent intent = new Intent(App.getInstance(), MusicService.class);
        intent.setAction(ACTION_PAUSE);
        App.getInstance().startService(intent);
    }

    /**
     * A null intent, a missing action or an unknown action does nothing. START_NOT_STICKY tells
     * the system not to recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            if (ACTION_START.equals(intent.getAction())) {
                AudioPlayer.getInstance().play();
            } else if (ACTION_PREVIOUS.equals(intent.getAction())) {
                AudioPlayer.getInstance().preMusic();
            } else if (ACTION_NEXT.equals(intent.getAction())) {
                AudioPlayer.getInstance().nextMusic();
            } else if (ACTION_PAUSE.equals(intent.getAction())) {
                AudioPlayer.getInstance().Pause();
            }
        }
        return Service.START_NOT_STICKY;
    }
}
