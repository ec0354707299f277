/*
 * Runs a single playback at a time as a foreground service, driven only by the action of each
 * start intent. A START intent saves the name and link extras, posts a low-importance notification
 * and swaps any old MediaPlayer for a new one that prepares off the main thread. The player
 * callbacks report back to the app through package-scoped broadcasts. end() sends the final
 * broadcast, clears the static flag and falls through to stop(). stop() releases the player and
 * removes the service from the foreground.
 */
package com.beldera.maheralmeaqlifullquran;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays one stream in the foreground. The start action plays "sound"; once it is buffered the
 * service broadcasts ACTION_MAIN to MainActivity, and again with "end" = "end" when the stream
 * completes or cannot be played. The stop action stops playing.
 */
public class ForegroundService extends Service {

    /**
     * Static, so other classes can read it without binding; this class only ever sets it to false,
     * and only in end(), so a STOP intent leaves it unchanged.
     */
    public static boolean IS_SERVICE_RUNNING = false;
    /**
     * An intent whose action matches neither constant does nothing except return START_NOT_STICKY.
     */
    static final String START = "com.marothiatechs.foregroundservice.action.startforeground";
    static final String STOP = "com.marothiatechs.foregroundservice.action.stopforeground";
    MediaPlayer player;
    /**
     * Kept in fields so that send() can repeat them in every broadcast after the start intent has
     * gone.
     */
    String nama, sound, LINK_UTAMA;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (START.equals(intent.getAction())) {
            nama = intent.getStringExtra("nama");
            sound = intent.getStringExtra("sound");
            LINK_UTAMA = intent.getStringExtra("LINK_UTAMA");
            // The "play" channel must exist before the builder below can post to it; creating it
            // again on a later START just updates the existing channel.
            NotificationChannel channel = new NotificationChannel("play", "Playback", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new Notification.Builder(this, "play").setContentTitle(nama)
                    .setSmallIcon(android.R.drawable.ic_media_play).setContentIntent(open).setOngoing(true).build();
            // The id is fixed at 1, so a second START replaces the same notification rather than
            // adding one.
            startForeground(1, notification);
            // Drops the player from an earlier START, so a new request never leaves two streams
            // playing.
            release();
            player = new MediaPlayer();
            // While looping, MediaPlayer restarts at the end instead of calling the completion
            // listener, so end() never fires for a repeated stream.
            player.setLooping(intent.getBooleanExtra("repeat", false));
            player.setOnPreparedListener(mp -> {
                mp.start();
                // The "end" extra doubles as a status field: "play" here, "end" from end().
                send("play");
            });
            player.setOnCompletionListener(mp -> end());
            player.setOnErrorListener((mp, what, extra) -> {
                end();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and run end() a second time.
                return true;
            });
            // setDataSource throws at once on a bad link, for example an IOException, and that
            // case ends the same way as an asynchronous error.
            try {
                player.setDataSource(sound);
                player.prepareAsync();
            } catch (Exception e) {
                end();
            }
        } else if (STOP.equals(intent.getAction())) {
            stop();
        }
        return START_NOT_STICKY;
    }

    /**
     * setPackage keeps the broadcast inside this app. The link goes out under "stream" even though
     * it came in under "sound".
     */
    void send(String end) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setPackage(getPackageName());
        intent.putExtra("nama", nama);
        intent.putExtra("stream", sound);
        intent.putExtra("LINK_UTAMA", LINK_UTAMA);
        intent.putExtra("end", end);
        sendBroadcast(intent);
    }

    void end() {
        send("end");
        IS_SERVICE_RUNNING = false;
        stop();
    }

    /**
     * Shared by the STOP action and end(). Called directly, it neither broadcasts nor touches the
     * static flag.
     */
    void stop() {
        release();
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    /**
     * The null check makes this idempotent, so calling it on start, on stop and in onDestroy is
     * harmless.
     */
    void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        // Usually a no-op after stop(); it covers a service destroyed without passing through
        // stop().
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }
}
