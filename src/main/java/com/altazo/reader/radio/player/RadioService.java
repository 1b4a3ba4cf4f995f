/*
 * Streams at most one URL at a time through a single MediaPlayer and reports each change as a
 * status string on the default EventBus. Calls come in two ways: bound clients call playOrPause,
 * and the notification's buttons come back as start commands to onStartCommand. Both paths end in
 * pause, resume or stop. Those helpers share mediaPlayer, currentUrl and prepared, and release
 * resets all three together.
 */
package com.altazo.reader.radio.player;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.altazo.quran.notification.NotificationChannelManager;
import com.altazo.reader.R;
import com.altazo.reader.live.Constants;

import org.greenrobot.eventbus.EventBus;

/**
 * Streams one URL with MediaPlayer and posts its status strings on the default EventBus. While a
 * stream is playing or paused it runs in the foreground with a small notification whose buttons
 * send PLAY_ACTION (pause or resume) and CLOSE_ACTION (stop) back here.
 */
public class RadioService extends Service {

    public static final String LOADING = "PlaybackStatus_LOADING";
    public static final String PLAYING = "PlaybackStatus_PLAYING";
    public static final String PAUSED = "PlaybackStatus_PAUSED";
    public static final String STOPPED = "PlaybackStatus_STOPPED";
    public static final String ERROR = "PlaybackStatus_ERROR";

    /**
     * Each startForeground call uses this id, so every showNotification replaces the one
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 555;
    private static final String CHANNEL_ID = "radio_channel";

    private final IBinder binder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    private String currentUrl;
    /**
     * False from play until onPrepared fires, and again after release; while it is false the
     * player must not be started or paused.
     */
    private boolean prepared;

    public class LocalBinder extends Binder {
        RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as no action, so the call only returns START_NOT_STICKY.
        String action = intent != null ? intent.getAction() : null;
        if (Constants.ACTION.PLAY_ACTION.equals(action)) {
            // A press while the stream is still loading is ignored, because the player is not
            // prepared yet.
            if (mediaPlayer != null && prepared) {
                if (mediaPlayer.isPlaying())
                    pause();
                else
                    resume();
            }
        } else if (Constants.ACTION.CLOSE_ACTION.equals(action)) {
            stop();
            // stop only releases the player and leaves the foreground; stopSelf also ends the
            // started state that play began.
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    public void playOrPause(String url) {
        // With the same URL and a player open, a press while still loading cancels the load
        // through stop; otherwise it toggles. Any other URL, or no open player, goes to the else
        // branch. For example, if A is playing and B is requested, A is released with no STOPPED
        // post, then LOADING is posted for B.
        if (mediaPlayer != null && url.equals(currentUrl)) {
            if (!prepared)
                stop();
            else if (mediaPlayer.isPlaying())
                pause();
            else
                resume();
        } else {
            release();
            play(url);
        }
    }

    private void play(String url) {
        currentUrl = url;
        prepared = false;
        // Started as well as bound, so the stream outlives the screen that bound it.
        startService(new Intent(this, RadioService.class));

        mediaPlayer = new MediaPlayer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // prepareAsync reports here when the stream is ready; resume then starts it, goes
                // foreground and posts PLAYING.
                prepared = true;
                resume();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Logged before release, which clears currentUrl.
                Log.e("RadioService", "error " + what + "/" + extra + " on " + currentUrl);
                release();
                stopForeground(true);
                EventBus.getDefault().post(ERROR);
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener and post STOPPED.
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });

        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            // LOADING is posted only once prepareAsync was accepted; a failure in setDataSource
            // posts ERROR instead.
            EventBus.getDefault().post(LOADING);
        } catch (Exception e) {
            Log.e("RadioService", "cannot open " + url, e);
            release();
            EventBus.getDefault().post(ERROR);
        }
    }

    private void pause() {
        mediaPlayer.pause();
        // The notification is rebuilt with the play icon and stays in the foreground, so a paused
        // stream can still be resumed from it.
        showNotification(false);
        EventBus.getDefault().post(PAUSED);
    }

    private void resume() {
        mediaPlayer.start();
        showNotification(true);
        EventBus.getDefault().post(PLAYING);
    }

    private void stop() {
        release();
        stopForeground(true);
        EventBus.getDefault().post(STOPPED);
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cleared even when no player was open, so a later playOrPause with that URL opens a new
        // stream rather than toggling.
        prepared = false;
        currentUrl = null;
    }

    private void showNotification(boolean playing) {
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_small);
        views.setTextViewText(R.id.radio_title, getString(R.string.live_broadcast));
        views.setImageViewResource(R.id.radio_play, playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // Different actions and request codes keep the two PendingIntents separate, and
        // FLAG_UPDATE_CURRENT refreshes them on each rebuild.
        views.setOnClickPendingIntent(R.id.radio_play, actionIntent(Constants.ACTION.PLAY_ACTION, 1));
        views.setOnClickPendingIntent(R.id.radio_close, actionIntent(Constants.ACTION.CLOSE_ACTION, 2));

        startForeground(NOTIFICATION_ID, NotificationChannelManager.createSmallMediaNotificcation(
                this, CHANNEL_ID, getString(R.string.live_broadcast), views).build());
    }

    private PendingIntent actionIntent(String action, int requestCode) {
        Intent intent = new Intent(this, RadioService.class).setAction(action);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23, so it is added only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags |= PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getService(this, requestCode, intent, flags);
    }
}
