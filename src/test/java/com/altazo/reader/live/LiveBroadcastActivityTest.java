/*
 * Robolectric tests of the live screen's radio and video buttons, with the radio running in a
 * RadioService instance built for each test. The @Before method clears the RadioManager singleton
 * and registers that service's binder, so binding reaches it. Tests press screen buttons or the
 * notification's buttons, then read the service's player, the button icons and the notification
 * count. The @After method tears down any screen that was opened, in lifecycle order.
 */
package com.altazo.reader.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.altazo.reader.R;
import com.altazo.reader.TestSupport;
import com.altazo.reader.classes.Session;
import com.altazo.reader.radio.player.RadioManager;
import com.altazo.reader.radio.player.RadioService;
import com.altazo.reader.tourism.TourismActivityTest;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
public class LiveBroadcastActivityTest {

    /**
     * The application context, used for binding, notifications and started services.
     */
    private final Application app = (Application) TestSupport.context();
    private RadioService service;
    private ActivityController<LiveBroadcastActivity> controller;

    @Before
    public void wireService() {
        // RadioManager is one per process; each test starts it afresh on its own service.
        ReflectionHelpers.setStaticField(RadioManager.class, "instance", null);
        service = Robolectric.buildService(RadioService.class).create().get();
        // Registering the binder makes a bindService call for RadioService connect to this
        // instance, so player() reads the same player the screen drives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
                service.onBind(new Intent(app, RadioService.class)));
    }

    @After
    public void close() {
        // Only set once a test has opened the live screen through open.
        if (controller != null)
            controller.pause().stop().destroy();
    }

    private LiveBroadcastActivity open(Intent intent) {
        controller = Robolectric.buildActivity(LiveBroadcastActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Builds the stream URL from a file name. Registered media info and the expected data sources
     * then match what the player is given.
     */
    private String stream(String name) {
        return Session.ServerUrl(app, "https://files.example/uploads/" + name);
    }

    private int icon(LiveBroadcastActivity activity, int id) {
        // The shadow reports the resource id the button's drawable was loaded from, which is
        // compared with the play and pause drawables.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** ButterKnife's buttons take one click per main-loop turn, as a user's taps are. */
    private static void tap(LiveBroadcastActivity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
    }

    private MediaPlayer player() {
        // Reads the service's private player, which is null before anything plays and after the
        // close button.
        return ReflectionHelpers.getField(service, "mediaPlayer");
    }

    /** Clicks a button of the service's notification and hands the intent it sends to the service. */
    private void tapNotification(int button) {
        // Takes the first posted notification and inflates its remote views into real views, so
        // that a button can be clicked.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        View views = notification.contentView.apply(app, new FrameLayout(app));
        // Cleared first so that the next started service is the one this click sends.
        shadowOf(app).clearStartedServices();
        views.findViewById(button).performClick();
        Intent sent = shadowOf(app).getNextStartedService();
        // Robolectric records the started service without delivering it, so the intent is handed
        // to onStartCommand by hand with start id 1.
        service.onStartCommand(sent, 0, 1);
    }

    @Test
    public void soundButtonsPlayPauseAndSwitchStreams() throws Exception {
        LiveBroadcastActivity activity = open(TourismActivityTest.openTile(R.id.lnrLiveBroadcast));
        // Both streams get media info with a 60 s duration, since the shadow player cannot prepare
        // a source it has no info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream("mecca_radio.wav")), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream("medina_radio.wav")), new ShadowMediaPlayer.MediaInfo(60000, 0));

        tap(activity, R.id.btnMeccaSound);
        // The loading toast appears at once, before playback has started.
        assertEquals(activity.getString(R.string.loading), ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.idleUntil(() -> player() != null && player().isPlaying()));
        assertEquals(DataSource.toDataSource(stream("mecca_radio.wav")), shadowOf(player()).getDataSource());
        // While Mecca plays, its button shows pause and Medina's shows play, and exactly one
        // notification is posted.
        assertEquals(R.drawable.ic_pause_black, icon(activity, R.id.btnMeccaSound));
        assertEquals(R.drawable.ic_play_arrow_black, icon(activity, R.id.btnMedinaSound));
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
        TestSupport.save(activity, "live");

        // A second tap on the playing stream pauses it.
        tap(activity, R.id.btnMeccaSound);
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black, icon(activity, R.id.btnMeccaSound));

        // Tapping the other stream switches the player's data source to it and swaps the two
        // icons.
        tap(activity, R.id.btnMedinaSound);
        assertTrue(TestSupport.idleUntil(() -> player() != null && player().isPlaying()));
        assertEquals(DataSource.toDataSource(stream("medina_radio.wav")), shadowOf(player()).getDataSource());
        assertEquals(R.drawable.ic_pause_black, icon(activity, R.id.btnMedinaSound));
        assertEquals(R.drawable.ic_play_arrow_black, icon(activity, R.id.btnMeccaSound));

        // The notification's play button pauses Medina and the screen's icon follows. Its close
        // button then releases the player and removes the notification.
        tapNotification(R.id.radio_play);
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black, icon(activity, R.id.btnMedinaSound));
        tapNotification(R.id.radio_close);
        assertEquals(null, player());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void aReopenedScreenFollowsTheRunningStreamBeforeAnyTap() {
        Intent intent = TourismActivityTest.openTile(R.id.lnrLiveBroadcast);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream("mecca_radio.wav")), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The radio still plays from an earlier visit when the screen opens.
        RadioManager.with(app).playOrPause(stream("mecca_radio.wav"));
        // Started through the manager before the screen exists, so the screen can learn of it only
        // from the running service.
        assertTrue(TestSupport.idleUntil(() -> player() != null && player().isPlaying()));

        LiveBroadcastActivity activity = open(intent);
        // Two notification taps pause and then resume. Playing again, the screen shows pause on
        // the Mecca button although nothing was tapped on the screen.
        tapNotification(R.id.radio_play);
        tapNotification(R.id.radio_play);
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.ic_pause_black, icon(activity, R.id.btnMeccaSound));
    }

    @Test
    public void videoButtonsOpenThePlayerOnTheStoredIds() {
        LiveBroadcastActivity activity = open(TourismActivityTest.openTile(R.id.lnrLiveBroadcast));
        activity.findViewById(R.id.btnMeccaVideo).performClick();
        Intent mecca = shadowOf(activity).getNextStartedActivity();
        // The started intent carries the stored video id and the title, and the player screen
        // loads the embed URL built from that id.
        assertEquals("MeccaLive01", mecca.getStringExtra("id"));
        YouTubePlayerActivity player = Robolectric.buildActivity(YouTubePlayerActivity.class, mecca).setup().get();
        assertEquals(activity.getString(R.string.txt_mecca), player.getTitle().toString());
        assertEquals("https://www.youtube.com/embed/MeccaLive01",
                shadowOf((WebView) player.findViewById(R.id.web_view)).getLastLoadedUrl());

        activity.findViewById(R.id.btnMedinaVideo).performClick();
        Intent medina = shadowOf(activity).getNextStartedActivity();
        assertEquals("MedinaLive1", medina.getStringExtra("id"));
        assertEquals(activity.getString(R.string.txt_medina), medina.getStringExtra("title"));
    }

    @Test
    public void emptyTableSyncsAndAFailingStreamToastsNoStream() {
        TestSupport.useServer();
        // Opened directly rather than from the tile; medina_radio being set marks that the empty
        // table's sync has finished.
        LiveBroadcastActivity activity = open(new Intent(app, LiveBroadcastActivity.class));
        assertTrue(TestSupport.idleUntil(() -> activity.medina_radio != null));
        // Makes preparing the Mecca stream throw, so the tap shows the no-stream toast and leaves
        // no player in the service.
        ShadowMediaPlayer.addException(DataSource.toDataSource(stream("mecca_radio.wav")), new IOException("no stream"));
        tap(activity, R.id.btnMeccaSound);
        assertEquals(activity.getString(R.string.no_stream), ShadowToast.getTextOfLatestToast());
        assertEquals(null, player());
    }
}
