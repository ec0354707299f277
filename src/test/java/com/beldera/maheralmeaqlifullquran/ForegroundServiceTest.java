/*
 * Robolectric tests that press buttons on a MainActivity opened from the surah list. Robolectric
 * only records the service intent the activity sends, so each test builds the ForegroundService
 * from that intent by hand. ShadowMediaPlayer gets a fake stream for the link, and idle() moves
 * the paused main looper forward so the prepared, completion and broadcast callbacks actually run.
 * The assertions check the button visibility, the stored "aktif_play" flag, the progress dialog
 * and whether the service stopped itself.
 */
package com.beldera.maheralmeaqlifullquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {

    static final String LINK = "https://server12.mp3quran.net/maher/001.mp3";

    /**
     * JUnit creates a fresh instance for each test, so every test starts on its own activity
     * opened at position 0.
     */
    MainActivity activity = MainTest.openFromMain(0);

    /** Presses Play and starts the service with the intent that MainActivity sent. */
    ServiceController<ForegroundService> play() {
        activity.play.performClick();
        // The intent from getNextStartedService is used up by this call, so later calls return the
        // next intent the activity sends, such as STOP.
        return Robolectric.buildService(ForegroundService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
    }

    void idle(long millis) {
        // Time only moves when this is called; idleFor runs every main-looper task that falls due
        // within the given span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    boolean aktifPlay() {
        return activity.getSharedPreferences("getmaids", 0).getBoolean("aktif_play", false);
    }

    @Test
    public void playBuffersPlaysAndEnds() {
        // MediaInfo(5000, 100) makes a stream 5000 ms long whose preparation finishes 100 ms after
        // prepareAsync.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LINK), new ShadowMediaPlayer.MediaInfo(5000, 100));
        activity.play.performClick();
        Intent sent = shadowOf(activity).getNextStartedService();
        assertEquals(ForegroundService.START, sent.getAction());
        assertEquals(LINK, sent.getStringExtra("sound"));
        assertEquals(LINK, sent.getStringExtra("LINK_UTAMA"));
        assertEquals("Al-Fatihah", sent.getStringExtra("nama"));
        assertFalse(sent.getBooleanExtra("repeat", true));
        assertTrue(aktifPlay());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ForegroundService service = Robolectric.buildService(ForegroundService.class, sent).create().startCommand(0, 1).get();
        assertEquals("Al-Fatihah", shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
        // 200 ms passes the 100 ms preparation, so the player starts and the "play" broadcast
        // reaches the activity.
        idle(200);
        assertFalse(dialog.isShowing());
        assertTrue(service.player.isPlaying());

        // 6000 ms passes the 5000 ms length, so completion triggers end() and its "end" broadcast.
        idle(6000);
        assertEquals(View.VISIBLE, activity.play.getVisibility());
        assertFalse(aktifPlay());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void stopStopsTheService() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LINK), new ShadowMediaPlayer.MediaInfo(5000, 100));
        ServiceController<ForegroundService> service = play();
        idle(200);
        activity.stop.performClick();
        Intent sent = shadowOf(activity).getNextStartedService();
        assertEquals(ForegroundService.STOP, sent.getAction());
        // startId 2 goes to the same service instance that is already playing.
        service.withIntent(sent).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(aktifPlay());
    }

    @Test
    public void repeatStopsThenLoops() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LINK), new ShadowMediaPlayer.MediaInfo(5000, 100));
        // Turning repeat on is expected to send a STOP intent before anything has played.
        activity.check.performClick();
        assertEquals("Repeat is ON", ShadowToast.getTextOfLatestToast());
        assertEquals(ForegroundService.STOP, shadowOf(activity).getNextStartedService().getAction());

        ForegroundService service = play().get();
        // 12000 ms covers more than two 5000 ms passes, so the stream must have looped and still
        // be playing.
        idle(12000);
        assertTrue(service.player.isLooping());
        assertTrue(service.player.isPlaying());
        assertEquals(View.GONE, activity.play.getVisibility());
    }

    @Test
    public void reopenedWhileBufferingShowsPlaying() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LINK), new ShadowMediaPlayer.MediaInfo(5000, 100));
        play();
        // The activity is rebuilt without extras after the service has started; the "play"
        // broadcast that arrives later must still show Stop.
        activity = Robolectric.setupActivity(MainActivity.class);
        idle(200);
        assertEquals(View.VISIBLE, activity.stop.getVisibility());
    }

    @Test
    public void cancelStopsBuffering() {
        activity.play.performClick();
        shadowOf(activity).getNextStartedService();
        activity.mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle(0) runs the tasks already queued without moving the clock forward.
        idle(0);
        assertEquals(ForegroundService.STOP, shadowOf(activity).getNextStartedService().getAction());
        assertEquals(View.VISIBLE, activity.play.getVisibility());
    }

    @Test
    public void unplayableLinkEnds() {
        // The exception makes setDataSource throw inside onStartCommand, so end() runs before any
        // time passes.
        ShadowMediaPlayer.addException(DataSource.toDataSource(LINK), new IOException("unreachable"));
        ForegroundService service = play().get();
        idle(0);
        assertEquals(View.VISIBLE, activity.play.getVisibility());
        assertFalse(aktifPlay());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
