/*
 * Checks the phrase grid and its sounds. The first test opens the screen from the dashboard tile,
 * waits for the background task to deliver the adapter, and checks the fifth cell's label and icon
 * before recording the screen with TestSupport.save. It then taps that cell twice, checking that
 * each tap creates a new MediaPlayer and that both players are released when they end. The second
 * test holds the task's background step in a list and runs it on a separate thread, showing that
 * the adapter is attached only when the main looper runs the UI step.
 */
package com.altazo.reader.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.altazo.reader.R;
import com.altazo.reader.TestSupport;
import com.altazo.reader.tourism.TourismActivityTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * Native graphics and fixed screen qualifiers give a real layout, so the grid has measured child
 * views to read and click.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
public class HowToSayActivityTest {

    @Test
    public void gridShowsTheEighteenPhrasesAndATapPlaysItsSound() throws Exception {
        HowToSayActivity activity = Robolectric.buildActivity(HowToSayActivity.class,
                TourismActivityTest.openTile(R.id.lnrHowSay)).setup().get();
        GridView grid = activity.findViewById(R.id.gridView1);
        // The adapter arrives from the task's UI-thread step, once the grid has laid it out.
        assertTrue(TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 4));
        assertEquals(18, grid.getAdapter().getCount());
        assertEquals(activity.getString(R.string.txt_mosque),
                ((TextView) grid.getChildAt(4).findViewById(R.id.grid_item_label)).getText().toString());
        assertEquals(R.drawable.ic_mosque,
                shadowOf(((ImageView) grid.getChildAt(4).findViewById(R.id.grid_item_image)).getDrawable()).getCreatedFromResId());
        TestSupport.save(activity, "how_to_say");

        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Registering the resource URI of sound_5 with a 1500 ms duration and no preparation delay
        // lets the shadow player prepare and play it; cell 4 is the one that plays this sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.altazo.reader/" + R.raw.sound_5),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());

        // A sound that has ended gives its player back.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        // Two seconds is longer than the 1500 ms duration, so both players complete and are
        // released, which leaves each one in END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    @Test
    public void gridAdapterIsSetOnTheUiThreadNotInTheBackgroundStep() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // Queued runnables are collected instead of run, so background.get(0) is the task's
        // background step and nothing has executed yet.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        HowToSayActivity activity = Robolectric.buildActivity(HowToSayActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridView1);
        Thread worker = new Thread(background.get(0));
        worker.start();
        worker.join();
        // After the background step alone the adapter is still null; only draining the main looper
        // runs the posted UI step that sets it.
        assertNull(grid.getAdapter());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(18, grid.getAdapter().getCount());
    }
}
