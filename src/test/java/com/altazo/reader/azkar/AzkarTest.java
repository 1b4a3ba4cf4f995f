/*
 * Robolectric tests that walk the dhikr screens from the dashboard. A tile opens the list, a row
 * opens the counter screen, and the tests then check taps, the slide buttons, reset, the target
 * dialog and the play button against the count labels, the counter's private value and the
 * downloaded audio file. Each test gets a fresh dashboard from the @Before method. The helpers
 * chain: openList feeds openRow, which feeds open, and tap, shown, text and count then drive or
 * read that screen. Clicks are followed by idling the main looper, so posted work has run before
 * an assertion reads the views.
 */
package com.altazo.reader.azkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.altazo.reader.R;
import com.altazo.reader.TestSupport;
import com.altazo.reader.apps.DashboardActivity;
import com.altazo.reader.classes.Session;
import com.altazo.reader.views.CircularLines;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AzkarTest {

    /**
     * Rebuilt before each test; openList and the sibha test take the next intent from its
     * started-activity queue.
     */
    private DashboardActivity dashboard;

    @Before
    public void openDashboard() {
        dashboard = TestSupport.dashboard();
    }

    /** Clicks a dashboard tile; the list it opens syncs the empty azkar tables and rebuilds itself. */
    private AzkarActivity openList(int tile) {
        // The click only records the started intent, since Robolectric does not launch it, so the
        // next line builds the list screen from that intent by hand.
        dashboard.findViewById(tile).performClick();
        ActivityController<AzkarActivity> controller = Robolectric.buildActivity(AzkarActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup();
        AzkarActivity first = controller.get();
        // idleUntil is bounded, and wrapping it in assertTrue fails the test if the first instance
        // is never destroyed.
        assertTrue(TestSupport.idleUntil(first::isDestroyed));
        return controller.get();
    }

    /** Taps the list row at position and opens the dhikr it starts. */
    private static AzkarInfoActivity openRow(AzkarActivity list, int position) {
        // getChildAt indexes laid-out children, so position must be a row currently on screen, not
        // just any adapter position.
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        rows.getChildAt(position).performClick();
        return open(shadowOf(list).getNextStartedActivity());
    }

    private static AzkarInfoActivity open(Intent intent) {
        // setup runs create, start and resume, and idling afterwards lets work posted during those
        // callbacks finish before the caller reads the screen.
        AzkarInfoActivity info = Robolectric.buildActivity(AzkarInfoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return info;
    }

    private static void tap(AzkarInfoActivity info, int times) {
        for (int i = 0; i < times; i++) {
            // The pager and its current item are looked up on every pass because a tap that
            // reaches the target moves to the next page. ViewPager2 keeps its pages in an inner
            // RecyclerView at child 0.
            ViewPager2 pager = info.findViewById(R.id.view_pager);
            ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(pager.getCurrentItem()).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Joins the two labels with a space, giving strings such as "1/2 3 times": page 1 of 2, target
     * 3.
     */
    private static String shown(AzkarInfoActivity info) {
        return text(info, R.id.azkar_count) + " " + text(info, R.id.azkar_times);
    }

    private static String text(AzkarInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    /** The number the counter shows (CircularLines draws it and keeps no accessor). */
    private static int count(AzkarInfoActivity info) {
        // Reads the private int field by reflection; a missing or inaccessible field becomes an
        // AssertionError, so the test fails instead of throwing a checked exception.
        try {
            Field value = CircularLines.class.getDeclaredField("value");
            value.setAccessible(true);
            return value.getInt(info.azkar_counter);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search, parent before children, returning the first matching view or null.
     * String.valueOf turns a null description into the text "null".
     */
    private static View findByDescription(View view, String description) {
        if (description.contentEquals(String.valueOf(view.getContentDescription())))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByDescription(((ViewGroup) view).getChildAt(i), description);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void azkarTileListsAzkarAndCountsThroughThePages() {
        AzkarActivity list = openList(R.id.lnrAzkar);
        // The morning list shows three rows.
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        AzkarInfoActivity info = openRow(list, 0);
        assertEquals("Morning azkar", info.getTitle().toString());
        // Page 1 of 2 with a target of 3: two taps stay on page 1, and the third reaches 3 and
        // moves to page 2, whose target is 10.
        assertEquals("1/2 3 times", shown(info));
        tap(info, 2);
        assertEquals("1/2", text(info, R.id.azkar_count));
        tap(info, 1);
        assertEquals("2/2 10 times", shown(info));
        // Slide up goes back one page and slide down forward one, leaving page 2 showing.
        info.findViewById(R.id.imgSlide_up).performClick();
        assertEquals("1/2", text(info, R.id.azkar_count));
        info.findViewById(R.id.imgSlide_down).performClick();

        // The page is remembered when the screen is reopened; reset forgets it.
        AzkarInfoActivity again = open(info.getIntent());
        // Reopened from the same intent, the screen starts on page 2. After four more taps, reset
        // makes a fresh open start on page 1.
        assertEquals("2/2 10 times", shown(again));
        tap(again, 4);
        again.findViewById(R.id.btn_rest).performClick();
        assertEquals("1/2", text(open(info.getIntent()), R.id.azkar_count));
    }

    @Test
    public void sibhaKeepsEachRowsCountAndACustomTarget() {
        AzkarActivity list = openList(R.id.lnrSibha);
        assertEquals("Sibha", list.getTitle().toString());
        // One row only, which opens page 1 of 3 with a target of 33.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        AzkarInfoActivity info = openRow(list, 0);
        assertEquals("1/3 33 times", shown(info));

        // The edit control is found by its content description anywhere in the window's view tree.
        findByDescription(info.getWindow().getDecorView(), "Edit").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText target = dialog.findViewById(R.id.edt_comment);
        // The field starts at the current target. An empty submit sets an error and keeps the
        // dialog open, while "2" closes it and the header shows the new target.
        assertEquals("33", target.getText().toString());
        target.setText("");
        dialog.findViewById(R.id.buttonSubmit).performClick();
        assertNotNull(target.getError());
        assertTrue(dialog.isShowing());
        target.setText("2");
        dialog.findViewById(R.id.buttonSubmit).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1/3 2 times", shown(info));

        // Reaching the target moves on; the count stays with the row it was made on.
        tap(info, 2);
        // With target 2, two taps move to page 2, still at 33. One tap there counts 1, sliding up
        // shows page 1 still at 2, and sliding down shows page 2 still at 1.
        assertEquals("2/3 33 times", shown(info));
        tap(info, 1);
        info.findViewById(R.id.imgSlide_up).performClick();
        assertEquals(2, count(info));
        info.findViewById(R.id.imgSlide_down).performClick();
        assertEquals(1, count(info));

        // Dashboard tile opens the one sibha directly now; counts and target are kept.
        dashboard.findViewById(R.id.lnrSibha).performClick();
        // This time the tile starts the counter screen itself. It opens on page 2 with its count
        // of 1, and sliding up shows page 1 with target 2 and count 2.
        AzkarInfoActivity again = open(shadowOf(dashboard).getNextStartedActivity());
        assertEquals(1, count(again));
        again.findViewById(R.id.imgSlide_up).performClick();
        assertEquals("1/3 2 times", shown(again));
        assertEquals(2, count(again));
    }

    @Test
    public void audioIsDownloadedOnceThenPlayedAndPaused() {
        AzkarActivity list = openList(R.id.lnrAzkar);
        // Media info with a 5000 ms duration is registered for the file's URI, since the shadow
        // player needs info for a data source before it can prepare it.
        File file = new File(list.getDir("azkar", 0), "azkar_morning.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(file).toString()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        AzkarInfoActivity info = openRow(list, 0);
        // The first play shows a progress dialog while downloading. The wait ends once the player
        // is playing and that dialog is dismissed, and by then the file has content.
        info.findViewById(R.id.btn_play).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(TestSupport.idleUntil(() -> info.mediaPlayer != null && info.mediaPlayer.isPlaying()
                && !ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(file.length() > 0);
        info.findViewById(R.id.btn_play).performClick();
        assertFalse(info.mediaPlayer.isPlaying());

        // Opened again, the kept file plays at once, with no download.
        AzkarInfoActivity again = open(info.getIntent());
        // The reopened screen plays on its first click with no idling, since the file is already
        // on disk.
        again.findViewById(R.id.btn_play).performClick();
        assertTrue(again.mediaPlayer.isPlaying());

        // The second row's counter screen hides the play button.
        assertEquals(View.GONE, openRow(list, 1).findViewById(R.id.btn_play).getVisibility());
    }

    @Test
    public void aBrokenDownloadLeavesNoFile() throws Exception {
        AzkarActivity list = openList(R.id.lnrAzkar);
        File file = new File(list.getDir("azkar", 0), "azkar_morning.wav");
        // A server that sends the start of the file and then drops the connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Port 0 picks a free loopback port. Closing the server at the end of the outer try
            // makes accept throw, which ends this thread's loop.
            new Thread(() -> {
                try {
                    while (true)
                        try (Socket socket = server.accept()) {
                            BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                            // Reads the request headers up to the blank line that ends them before
                            // answering.
                            while (!request.readLine().isEmpty()) {
                            }
                            // The chunk header announces 0x400 (1024) bytes but only four follow.
                            // The socket then closes at the end of the inner try, so the client
                            // sees a truncated body.
                            socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                                    + "400\r\nRIFF").getBytes(StandardCharsets.US_ASCII));
                        }
                } catch (IOException ignored) {
                }
            }).start();
            // Stores this server's base URL under "Server", which the play click's download is
            // expected to use.
            Session.Write(list, "Server", "http://127.0.0.1:" + server.getLocalPort());
            AzkarInfoActivity info = openRow(list, 0);
            info.findViewById(R.id.btn_play).performClick();
            // Waits for the progress dialog to close after the failed download; the file check
            // runs only after the server is closed.
            assertTrue(TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        }
        assertFalse(file.exists());
    }
}
