/*
 * Checks AlroqiaActivity under Robolectric through its views and its private mediaPlayer field.
 * The first test registers a duration for the local audio file. It then checks that the first play
 * saves the file, that the seek bar and play icon follow the player, that the repeat button
 * toggles looping, and that destroying the activity clears the player. The second test points the
 * app at TestSupport's server, opens the screen with no extras and waits for the sound name to
 * arrive.
 */
package com.altazo.reader.alroqia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.altazo.reader.R;
import com.altazo.reader.TestSupport;
import com.altazo.reader.tourism.TourismActivityTest;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
public class AlroqiaActivityTest {

    /**
     * Read by reflection; it is null once the activity has released it.
     */
    private static MediaPlayer player(AlroqiaActivity activity) {
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    private static int icon(AlroqiaActivity activity) {
        // getCreatedFromResId tells which drawable resource the button now shows.
        return shadowOf(((ImageButton) activity.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playDownloadsOnceThenPlaysPausesSeeksAndLoops() throws Exception {
        ActivityController<AlroqiaActivity> controller = Robolectric.buildActivity(AlroqiaActivity.class,
                TourismActivityTest.openTile(R.id.lnrAlroqia)).setup();
        AlroqiaActivity activity = controller.get();
        assertEquals(activity.getString(R.string.alroqia), activity.getTitle().toString());
        assertTrue(((TextView) activity.findViewById(R.id.txtName)).getText().toString()
                .contains(activity.getString(R.string.maher_al_mueaqly)));
        assertEquals("alroqia.wav", activity.alroqia_sound);

        File file = new File(activity.getDir("alroqia", Context.MODE_PRIVATE), "alroqia.wav");
        // ShadowMediaPlayer needs media info for the exact data source the activity will set. Here
        // that is a 120000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(120000, 0));
        activity.findViewById(R.id.btnPlay).performClick();
        // Playing waits on saving the file and on the async prepare, so the looper runs until the
        // player reports playing, for up to twenty seconds.
        assertTrue(TestSupport.idleUntil(() -> player(activity) != null && player(activity).isPlaying()));
        assertTrue(file.exists());
        assertEquals(R.drawable.ic_pause_black, icon(activity));

        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // The bar's range is the duration in milliseconds.
        assertEquals(120000, seekBar.getMax());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds of looper time should move progress near 3000; 2900 leaves 100 ms of
        // slack.
        assertTrue(seekBar.getProgress() >= 2900);
        TestSupport.save(activity, "alroqia");
        // A drag on the bar reports fromUser; the player follows it.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The seek must land within 200 ms of 60000.
        assertEquals(60000, player(activity).getCurrentPosition(), 200);

        activity.findViewById(R.id.btn_rest).performClick();
        // btn_rest toggles looping on the live player, first on and then off.
        assertTrue(player(activity).isLooping());
        activity.findViewById(R.id.btn_rest).performClick();
        assertFalse(player(activity).isLooping());

        activity.findViewById(R.id.btnPlay).performClick();
        assertFalse(player(activity).isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black, icon(activity));
        controller.pause().stop().destroy();
        // Destroying the activity releases the player and clears the field.
        assertNull(player(activity));
    }

    @Test
    public void missingAudioNameSyncsSiteContent() {
        TestSupport.useServer();
        AlroqiaActivity activity = Robolectric.buildActivity(AlroqiaActivity.class,
                new Intent(TestSupport.context(), AlroqiaActivity.class)).setup().get();
        // The intent carries no extras, so the name is awaited from the server sync for up to
        // twenty seconds.
        assertTrue(TestSupport.idleUntil(() -> "alroqia.wav".equals(activity.alroqia_sound)));
    }
}
