/*
 * Builds and posts the single foreground notification for MusicService, with a custom layout that
 * shows the current track and buttons broadcasting to NotificationReceiver. MusicService.onCreate
 * calls init, which stores the service and notification manager and goes foreground with an empty
 * notification. showPlayInfo later replaces that notification under the same id. Each build reads
 * AudioPlayer's playing state at that moment to pick the play or pause icon, so the notification
 * changes only when it is rebuilt.
 */
package com.zenbedor.ui.music.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.folkking.App;
import com.zenbedor.folkking.MainActivity;
import com.zenbedor.folkking.R;

public class Notifier {

    public static final String CHANNEL_ID = "channel_id_audio";
    public static final String CHANNEL_ID_DEFAULT = "channel_id_default";
    public static final String CHANNEL_NAME = "channel_name_audio";
    public static final String EXTRA_NOTIFICATION = "com.sktcm.app.doctor.utils.audio.notification_dark";
    /**
     * startForeground and notify share this id, so showPlayInfo updates the foreground
     * notification in place instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 0x111;
    private static Notifier g_instance;
    private MusicService playerService;
    private NotificationManager notificationManager;
    private String packageName;
    private boolean isDark;


    private Notifier() {
    }


    public static Notifier getInstance() {
        if (g_instance == null) {
            g_instance = new Notifier();
        }
        return g_instance;
    }

    /**
     * Must run before showPlayInfo or stopForeground, which use the fields set here.
     */
    public void init(MusicService playerService) {
        this.playerService = playerService;
        notificationManager = (NotificationManager) playerService.getSystemService(Context.NOTIFICATION_SERVICE);
        packageName = App.getInstance().getPackageName();
        this.playerService.startForeground(NOTIFICATION_ID, buildNotification(null));
    }

    /**
     * A tap on the notification body opens the package's launch intent. On Android O and later the
     * channel is registered on every build; registering an existing channel id does not create a
     * duplicate.
     */
    private Notification buildNotification(MusicItem mi) {
        PackageManager packageManager = App.getInstance().getPackageManager();
        Intent nfIntent = packageManager.getLaunchIntentForPackage(packageName);
        Intent intent = new Intent(App.getInstance(), MainActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(App.getInstance(), 0, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder nb = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The channel id is passed on every version, and the compat builder ignores it below O.
        nb = new NotificationCompat.Builder(App.getInstance(), CHANNEL_ID)
                .setContentIntent(pendingIntent).setSmallIcon(R.mipmap.ic_launcher);
        nb = nb.setContent(getRemoteViews(playerService, mi));
        return nb.build();
    }

    /**
     * A null item, as at init, gets blank text and the icon but no click handlers, so the buttons
     * do nothing until a track is shown. For a real item, an empty name or artist keeps the
     * layout's default text. Request codes 1, 2 and 3 keep the three broadcasts apart, because
     * PendingIntents differing only in extras would otherwise be merged.
     */
    private RemoteViews getRemoteViews(Context context, MusicItem mi) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_item);

        if (mi == null) {
            remoteViews.setTextViewText(R.id.title, "");
            remoteViews.setTextViewText(R.id.artist, "");
            remoteViews.setImageViewResource(R.id.playbtn, getPlayIconRes());
        } else {
            if (!TextUtils.isEmpty(mi.name)) {
                remoteViews.setTextViewText(R.id.title, mi.name);
            }
            if (!TextUtils.isEmpty(mi.artist)) {
                remoteViews.setTextViewText(R.id.artist, mi.artist);
            }
            //play
            remoteViews.setImageViewResource(R.id.playbtn, getPlayIconRes());
            Intent intentPlay = new Intent(NotificationReceiver.ACTION_STATUS_BAR).setPackage(context.getPackageName());
            intentPlay.putExtra(NotificationReceiver.EXTRA, NotificationReceiver.EXTRA_PLAY);
            PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(context, 1, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.playbtn, pendingIntentPlay);

            Intent intentNext = new Intent(NotificationReceiver.ACTION_STATUS_BAR).setPackage(context.getPackageName());
            intentNext.putExtra(NotificationReceiver.EXTRA, NotificationReceiver.EXTRA_NEXT);
            PendingIntent pendingIntentNext = PendingIntent.getBroadcast(context, 2, intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.nextbtn, pendingIntentNext);


            Intent intentClose = new Intent(NotificationReceiver.ACTION_STATUS_BAR).setPackage(context.getPackageName());
            intentClose.putExtra(NotificationReceiver.EXTRA, NotificationReceiver.EXTRA_CLOSE);
            PendingIntent pendingIntentClose = PendingIntent.getBroadcast(context, 3, intentClose, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.closebtn, pendingIntentClose);
        }
        return remoteViews;
    }

    /**
     * Reads the player state when called, so the icon reflects the moment of the build.
     */
    private int getPlayIconRes() {
        if (AudioPlayer.getInstance().isPlaying()) {
            return R.drawable.pause_n;
        }
        return R.drawable.play_n;
    }

    public void stopForeground() {
        // Passing true also removes the notification.
        playerService.stopForeground(true);
    }

    public void showPlayInfo(MusicItem mi) {
        notificationManager.notify(NOTIFICATION_ID, buildNotification(mi));
    }
}
