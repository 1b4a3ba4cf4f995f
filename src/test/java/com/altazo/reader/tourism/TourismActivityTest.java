/*
 * Checks the tourism list and details screens reached from the dashboard tile. Places load from
 * the server with a department, an image and an optional sound, and images and sounds are kept in
 * the app directory "tourism" so they still work once the server is unreachable. The department,
 * liked and search filters combine on the same list, a like persists per place, and one
 * MediaPlayer held by the adapter plays one place's sound at a time. The helpers open the list and
 * idle until it has the expected rows, read text and resource ids from rows, and reach private
 * state (the adapter's player, a toast's text) by reflection. Native graphics and a fixed screen
 * size give real bitmaps and a stable layout.
 */
package com.altazo.reader.tourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;

import com.altazo.reader.R;
import com.altazo.reader.TestSupport;
import com.altazo.reader.apps.DashboardActivity;
import com.altazo.reader.classes.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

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
public class TourismActivityTest {

    /** Opens the dashboard on the stand-in server, taps the tile and returns the intent it starts. */
    public static Intent openTile(int tile) {
        // Each call opens a new dashboard, so the started intent comes from this tile click alone.
        DashboardActivity dashboard = TestSupport.dashboard();
        dashboard.findViewById(tile).performClick();
        return shadowOf(dashboard).getNextStartedActivity();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static TourismActivity openList(Intent intent, int rows) {
        // The first open syncs and recreates the screen; the controller then holds the new one.
        ActivityController<TourismActivity> controller = Robolectric.buildActivity(TourismActivity.class, intent).setup();
        // The wait's result is not asserted here; callers' row checks fail if the count is never
        // reached.
        TestSupport.idleUntil(() -> list(controller.get()).getAdapter().getItemCount() == rows);
        return controller.get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int resId(ImageView view) {
        // Gives the resource id the drawable was created from, so icons are compared without
        // reading pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsPlacesWithDepartmentsAndImages() throws Exception {
        Intent intent = openTile(R.id.lnrTourism);
        TourismActivity activity = openList(intent, 4);
        RecyclerView list = list(activity);
        View first = list.getChildAt(0);
        assertEquals("Mount of Light", text(first, R.id.txtName));
        assertEquals("Mecca", text(first, R.id.txtDept));
        assertEquals("Medina", text(list.getChildAt(2), R.id.txtDept));
        // The cached image takes the place's file name inside the app directory "tourism".
        File cached = new File(activity.getDir("tourism", Context.MODE_PRIVATE), "tour_light.png");
        // Waits for both the file write and the image to be shown in the row.
        assertTrue(TestSupport.idleUntil(() -> cached.exists()
                && ((ImageView) list.getChildAt(0).findViewById(R.id.imgIcon)).getDrawable() != null));
        TestSupport.save(activity, "tourism");

        // Reopened with the server gone, the images come from the app's cache.
        Session.Write(activity, "Server", "http://127.0.0.1:9");
        RecyclerView reopened = list(openList(intent, 4));
        // Row 3's image must now come from the cache.
        assertTrue(TestSupport.idleUntil(() -> ((ImageView) reopened.getChildAt(3).findViewById(R.id.imgIcon)).getDrawable() != null));
    }

    @Test
    public void failedSyncToastsTheError() {
        Intent intent = openTile(R.id.lnrTourism);
        // The server is made unreachable before the activity is created, so its first sync fails.
        Session.Write(TestSupport.context(), "Server", "http://127.0.0.1:9");
        Robolectric.buildActivity(TourismActivity.class, intent).setup();
        String error = TestSupport.context().getString(R.string.error) + ":";
        assertTrue(TestSupport.idleUntil(() -> shadowOf((Application) TestSupport.context()).getShownToasts().stream()
                .anyMatch(toast -> String.valueOf(ReflectionHelpers.<String>getField(shadowOf(toast), "text")).startsWith(error))));
    }

    @Test
    public void departmentLikedAndSearchFiltersNarrowTheList() {
        TourismActivity activity = openList(openTile(R.id.lnrTourism), 4);
        RecyclerView list = list(activity);
        Spinner spinner = activity.findViewById(R.id.deptName);
        // The department at position 2 leaves two places, Quba Mosque first.
        spinner.setSelection(2);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("Quba Mosque", text(list.getChildAt(0), R.id.txtName));

        // Likes the second of those two places, Mount Uhud.
        list.getChildAt(1).findViewById(R.id.imgLocation).performClick();
        Switch liked = activity.findViewById(R.id.fav_switch);
        liked.setChecked(true);
        // The liked switch on top of the department filter leaves one row.
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1));
        assertEquals("Mount Uhud", text(list.getChildAt(0), R.id.txtName));
        spinner.setSelection(1);
        // Department 1 with the liked switch on leaves no rows, so both filters apply together.
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 0));

        liked.setChecked(false);
        spinner.setSelection(0);
        // The search action expands a SearchView, which find() then locates in the decor view.
        activity.findViewById(R.id.action_search).performClick();
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        search.setQuery("mount", false);
        // The lowercase query "mount" still matches three places, and clearing it brings back all
        // four.
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 3));
        search.setQuery("", false);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 4));
    }

    @Test
    public void likeFlipsItsIconAndSurvivesReopening() {
        Intent intent = openTile(R.id.lnrTourism);
        RecyclerView list = list(openList(intent, 4));
        ImageView like = list.getChildAt(2).findViewById(R.id.imgLocation);
        // An unliked place shows tourism_like, and a click flips it to tourism_liked.
        assertEquals(R.drawable.tourism_like, resId(like));
        like.performClick();
        assertEquals(R.drawable.tourism_liked, resId(like));

        RecyclerView reopened = list(openList(intent, 4));
        // Reopening reads the stored like: row 2 is liked and row 0 is not.
        assertEquals(R.drawable.tourism_liked, resId(reopened.getChildAt(2).findViewById(R.id.imgLocation)));
        assertEquals(R.drawable.tourism_like, resId(reopened.getChildAt(0).findViewById(R.id.imgLocation)));
    }

    @Test
    public void soundDownloadsOnceThenPlaysAndPauses() {
        Intent intent = openTile(R.id.lnrTourism);
        TourismActivity activity = openList(intent, 4);
        File file = new File(activity.getDir("tourism", Context.MODE_PRIVATE), "tour_light.wav");
        // Registers a duration of 3000 ms and a preparation delay of 0 for the cached file's URI,
        // so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, android.net.Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        View row = list(activity).getChildAt(0);
        // The second place has no sound, so its sound icon is hidden.
        assertEquals(View.GONE, list(activity).getChildAt(1).findViewById(R.id.imgSound).getVisibility());
        row.findViewById(R.id.imgSound).performClick();
        // The first tap downloads the file and then plays it, so the test waits.
        assertTrue(TestSupport.idleUntil(() -> player(activity) != null && player(activity).isPlaying()));
        assertTrue(file.exists());
        row.findViewById(R.id.imgSound).performClick();
        // A second tap on the same row pauses the same player.
        assertFalse(player(activity).isPlaying());

        // Reopened with the server gone, the stored file still plays.
        Session.Write(activity, "Server", "http://127.0.0.1:9");
        TourismActivity again = openList(intent, 4);
        list(again).getChildAt(0).findViewById(R.id.imgSound).performClick();
        // The stored file plays at once, with no wait.
        assertTrue(player(again).isPlaying());
    }

    @Test
    public void anotherPlacesSoundReleasesTheFirstAndTheFirstPlaysAgain() {
        TourismActivity activity = openList(openTile(R.id.lnrTourism), 4);
        File dir = activity.getDir("tourism", Context.MODE_PRIVATE);
        // Both places' sound files are registered before any sound plays.
        for (String name : new String[]{"tour_light.wav", "tour_quba.wav"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, android.net.Uri.fromFile(new File(dir, name))),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));
        View light = list(activity).getChildAt(0).findViewById(R.id.imgSound);
        light.performClick();
        assertTrue(TestSupport.idleUntil(() -> player(activity) != null && player(activity).isPlaying()));
        MediaPlayer first = player(activity);
        // As a device's player, it refuses calls its state does not allow.
        shadowOf(first).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        // Quba's sound is still downloading when the first place is tapped again.
        list(activity).getChildAt(2).findViewById(R.id.imgSound).performClick();
        // Tapping another place releases the first player, moving it to END, even while the second
        // sound is still downloading.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        light.performClick();
        // Playing the first place again must work even though its old player was released.
        assertTrue(player(activity).isPlaying());
    }

    @Test
    public void aReusedRowKeepsItsNewPlacesImage() throws Exception {
        TourismActivity activity = openList(openTile(R.id.lnrTourism), 4);
        File dir = activity.getDir("tourism", Context.MODE_PRIVATE);
        // Both images are cached first, so Quba's image loads from its file.
        assertTrue(TestSupport.idleUntil(() -> new File(dir, "tour_light.png").exists() && new File(dir, "tour_quba.png").exists()));
        // Deleting the first place's image forces its next bind to download it.
        new File(dir, "tour_light.png").delete();
        // A server that holds back the first place's image until the row shows another place.
        CountDownLatch answer = new CountDownLatch(1);
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/files/tour_light.png"));
        // A backlog of 1 and a single accept mean this server answers exactly one request.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads the request headers up to the blank line that ends them.
                    while (!request.readLine().isEmpty()) {
                    }
                    // Holds the answer back until the latch is released.
                    answer.await();
                    // A minimal HTTP/1.1 response whose Content-Length equals the image size.
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: "
                            + png.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    socket.getOutputStream().write(png);
                } catch (IOException | InterruptedException ignored) {
                }
            }).start();
            Session.Write(activity, "Server", "http://127.0.0.1:" + server.getLocalPort());
            TourismAdapter adapter = (TourismAdapter) list(activity).getAdapter();
            // A new holder bound by hand: position 0 starts the held-back download, then position
            // 2 shows Quba from the cache.
            TourismAdapter.MyViewHolder row = adapter.createViewHolder(list(activity), 0);
            ImageView icon = row.itemView.findViewById(R.id.imgIcon);
            adapter.bindViewHolder(row, 0);
            adapter.bindViewHolder(row, 2);
            // Quba's image is shown as a RoundedBitmapDrawable before the held-back download is
            // released.
            assertTrue(TestSupport.idleUntil(() -> icon.getDrawable() instanceof RoundedBitmapDrawable));
            Drawable quba = icon.getDrawable();
            answer.countDown();
            // Gives the late image up to 3 seconds to replace the icon; the loop ends early if it
            // does.
            long end = System.currentTimeMillis() + 3000;
            TestSupport.idleUntil(() -> icon.getDrawable() != quba || System.currentTimeMillis() > end);
            // The same drawable object shows that the late image was dropped.
            assertSame(quba, icon.getDrawable());
        }
    }

    private static MediaPlayer player(TourismActivity activity) {
        // Reads the adapter's private mediaPlayer field; the tests allow it to be null until a
        // sound is tapped.
        return ReflectionHelpers.getField(list(activity).getAdapter(), "mediaPlayer");
    }

    @Test
    public void placeOpensItsDetailsWithImages() throws Exception {
        TourismActivity activity = openList(openTile(R.id.lnrTourism), 4);
        // Tapping the row opens the details screen for that place.
        list(activity).getChildAt(0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        TourismInfoActivity info = Robolectric.buildActivity(TourismInfoActivity.class, details).setup().get();
        assertEquals("Mount of Light", info.getTitle().toString());
        assertTrue(((TextView) info.findViewById(R.id.txtDetails)).getText().toString().startsWith("A mountain north-east"));
        // The location shows as "latitude,longitude".
        assertEquals("21.4576,39.8613", ((TextView) info.findViewById(R.id.txtLocation)).getText().toString());
        LinearLayout images = info.findViewById(R.id.lnrImages);
        // Two images are listed, and the second loads asynchronously.
        assertEquals(2, images.getChildCount());
        assertTrue(TestSupport.idleUntil(() -> ((ImageView) images.getChildAt(1)).getDrawable() != null));
        TestSupport.save(info, "tourism_info");
    }

    private static <T> T find(View view, Class<T> type) {
        // Searches depth first and returns the first match in pre-order, or null if no view
        // matches.
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
