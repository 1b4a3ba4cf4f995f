/*
 * Checks the Hajj and Umrah screens from end to end. The dashboard tile opens a grid of two
 * entries, and an entry opens either one checklist (Umrah) or one tab per day (Hajj), where each
 * step row has a check mark and an image. Check marks persist across reopening, recreation and the
 * slider's Done button, and the progress text is the checked share of rows: one of three gives
 * 33%. Step images are cached in the app directory "ritualDetails" and must load from there once
 * the server is unreachable. The helpers open each screen and idle the main looper, so adapters
 * have bound their rows before the rows are read, and steps() renders a checklist as one string to
 * compare.
 */
package com.altazo.reader.rituals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.altazo.reader.R;
import com.altazo.reader.TestSupport;
import com.altazo.reader.apps.DashboardActivity;
import com.altazo.reader.classes.Session;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RitualsTest {

    /**
     * A fresh dashboard is opened before each test, so the tile click gives the next activity
     * started from it.
     */
    private DashboardActivity dashboard;

    @Before
    public void openDashboard() {
        dashboard = TestSupport.dashboard();
    }

    /** The Hajj and Umrah tile; its grid syncs the empty ritual tables and rebuilds itself. */
    private RitualsActivity openGrid() {
        // The grid's first instance syncs and then recreates itself, so the helper waits for that
        // instance to be destroyed and returns controller.get(), the rebuilt grid that holds the
        // synced entries.
        dashboard.findViewById(R.id.lnrHajjUmrah).performClick();
        ActivityController<RitualsActivity> controller = Robolectric.buildActivity(RitualsActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup();
        RitualsActivity first = controller.get();
        assertTrue(TestSupport.idleUntil(first::isDestroyed));
        return controller.get();
    }

    /** Taps a grid entry (0 = Hajj, 1 = Umrah) and returns the intent it starts. */
    private static Intent tapEntry(RitualsActivity grid, int position) {
        ((RecyclerView) grid.findViewById(R.id.recycler_view)).getChildAt(position).performClick();
        // The position counts the grid's attached children, so the tapped entry must already be
        // laid out.
        return shadowOf(grid).getNextStartedActivity();
    }

    private static RitualsDetailsActivity openChecklist(Intent intent) {
        RitualsDetailsActivity details = Robolectric.buildActivity(RitualsDetailsActivity.class, intent).setup().get();
        // Idling here lets the checklist bind its rows before callers read them.
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    /** Step names and check marks of a checklist, e.g. "Ihram+ Tawaf-". */
    private static String steps(View root) {
        // Idling first lets pending binds and refreshes land before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = root.findViewById(R.id.recycler_view);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            s.append(i == 0 ? "" : " ").append(((TextView) row.findViewById(R.id.txtName)).getText())
                    .append(((CheckBox) row.findViewById(R.id.chkIsCompleted)).isChecked() ? "+" : "-");
        }
        // The progress text comes after a space, for example "33%".
        return s + " " + ((TextView) root.findViewById(R.id.txt_progress)).getText();
    }

    private static View row(View root, int position) {
        return ((RecyclerView) root.findViewById(R.id.recycler_view)).getChildAt(position);
    }

    @Test
    public void umrahChecklistStoresChecksCachesImagesAndResets() {
        RitualsActivity grid = openGrid();
        RecyclerView entries = grid.findViewById(R.id.recycler_view);
        assertEquals(2, ((GridLayoutManager) entries.getLayoutManager()).getSpanCount());
        assertEquals(2, entries.getAdapter().getItemCount());
        assertEquals("Hajj", ((TextView) entries.getChildAt(0).findViewById(R.id.txtName)).getText().toString());

        Intent umrah = tapEntry(grid, 1);
        // Umrah's entry passes its ritual_id as the string "3".
        assertEquals("3", umrah.getStringExtra("ritual_id"));
        RitualsDetailsActivity details = openChecklist(umrah);
        assertEquals("Umrah", details.getTitle().toString());
        View root = details.getWindow().getDecorView();
        ((CheckBox) row(root, 1).findViewById(R.id.chkIsCompleted)).performClick();
        // Checking Tawaf, one of three steps, gives 33%.
        assertEquals("Ihram- Tawaf+ Sa'i- 33%", steps(root));

        // Images are kept after the first load and shown from there with the server gone.
        File cache = details.getDir("ritualDetails", 0);
        // One cached file per step image; the test waits because the downloads are asynchronous.
        assertTrue(TestSupport.idleUntil(() -> cache.list().length == 3));
        Session.Write(details, "Server", "http://127.0.0.1:9");
        View again = openChecklist(umrah).getWindow().getDecorView();
        assertEquals("Ihram- Tawaf+ Sa'i- 33%", steps(again));
        // Sa'i's image must appear from the cache while the server is unreachable.
        assertTrue(TestSupport.idleUntil(() -> ((ImageView) row(again, 2).findViewById(R.id.imgIcon)).getDrawable() != null));

        // Reset clears every check, and a fresh open of the checklist reads the same cleared
        // state.
        again.findViewById(R.id.btn_rest).performClick();
        assertEquals("Ihram- Tawaf- Sa'i- 0%", steps(again));
        assertEquals("Ihram- Tawaf- Sa'i- 0%", steps(openChecklist(umrah).getWindow().getDecorView()));
    }

    @Test
    public void hajjOpensOneTabPerDayWithItsOwnChecklist() {
        Intent hajj = tapEntry(openGrid(), 0);
        ActivityController<RitualsDetailsTabActivity> controller =
                Robolectric.buildActivity(RitualsDetailsTabActivity.class, hajj).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Activity tabs = controller.get();
        TabLayout tabLayout = tabs.findViewById(R.id.tab_layout);
        ViewPager pager = tabs.findViewById(R.id.pager);
        // Two days give two tabs, and the second tab is numbered "2.".
        assertEquals(2, tabLayout.getTabCount());
        assertEquals("2. Day of Arafah", tabLayout.getTabAt(1).getText().toString());
        // instantiateItem returns the fragment the adapter already manages for that page, and its
        // view holds the day's checklist.
        View first = ((RitualsTabFragment) ((RitualsPagerAdapter) pager.getAdapter()).instantiateItem(pager, 0)).getView();
        ((CheckBox) row(first, 1).findViewById(R.id.chkIsCompleted)).performClick();
        // One of two steps checked gives 50%.
        assertEquals("Ihram- Mina+ 50%", steps(first));

        tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        View second = ((RitualsTabFragment) ((RitualsPagerAdapter) pager.getAdapter()).instantiateItem(pager, 1)).getView();
        // The second day keeps its own checks, untouched by the check on the first page.
        assertEquals("Arafah- Muzdalifah- 0%", steps(second));

        // Rotation: the system re-creates the pages' fragments, each still on its own ritual.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager restored = controller.get().findViewById(R.id.pager);
        assertEquals("Arafah- Muzdalifah- 0%", steps(((RitualsTabFragment) ((RitualsPagerAdapter) restored.getAdapter()).instantiateItem(restored, 1)).getView()));

        // After a full teardown, a fresh open from the same intent must read the stored check on
        // Mina.
        controller.pause().stop().destroy();
        Activity reopened = Robolectric.buildActivity(RitualsDetailsTabActivity.class, hajj).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager2 = reopened.findViewById(R.id.pager);
        View page = ((RitualsTabFragment) ((RitualsPagerAdapter) pager2.getAdapter()).instantiateItem(pager2, 0)).getView();
        assertEquals("Ihram- Mina+ 50%", steps(page));
    }

    @Test
    public void sliderPagesAStepAndDoneStoresIt() {
        ActivityController<RitualsDetailsActivity> checklist =
                Robolectric.buildActivity(RitualsDetailsActivity.class, tapEntry(openGrid(), 1)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        View root = checklist.get().getWindow().getDecorView();
        // Tapping the Tawaf row opens the slider at that step.
        row(root, 1).performClick();
        RitualSliderActivity slider = Robolectric.buildActivity(RitualSliderActivity.class,
                shadowOf(checklist.get()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tawaf: Start at the Black Stone.", page(slider));
        // Prev is disabled on the very first page.
        assertFalse(slider.btnPrev.isEnabled());

        click(slider.btnNext);
        click(slider.btnNext);
        // On a step's last page Next reads done_next, and going back one page restores the plain
        // next label.
        assertEquals(slider.getString(R.string.done_next), slider.btnNext.getText().toString());
        click(slider.btnPrev);
        assertEquals("Tawaf: Walk seven rounds around the Kaaba.", page(slider));
        assertEquals(slider.getString(R.string.next), slider.btnNext.getText().toString());
        click(slider.btnNext);
        click(slider.btnNext);
        // Passing Tawaf's last page moves on to Sa'i and stores Tawaf as done, so progress reads
        // 33%.
        assertEquals("Sa'i: Start at Safa.", page(slider));
        assertEquals("33%", ((TextView) slider.findViewById(R.id.txt_progress)).getText().toString());

        click(slider.btnNext);
        click(slider.btnNext);
        // On the last page of the last step Next reads done, and pressing it finishes the slider.
        assertEquals(slider.getString(R.string.done), slider.btnNext.getText().toString());
        click(slider.btnNext);
        assertTrue(slider.isFinishing());

        // Running the checklist through restart lets it reload the stored marks: two of three
        // gives 66%.
        checklist.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ihram- Tawaf+ Sa'i+ 66%", steps(root));

        // A ritual without detail rows: Next and Prev have no page to go to.
        RitualSliderActivity empty = Robolectric.buildActivity(RitualSliderActivity.class,
                new Intent().putExtra("ritual_id", "99").putExtra("step_name", "None")).setup().get();
        click(empty.btnNext);
        click(empty.btnPrev);
        // With no pages for ritual "99", neither button finishes the slider.
        assertFalse(empty.isFinishing());
    }

    @Test
    public void recycledRowGetsNoLateImageOfItsFormerRow() {
        Intent umrah = tapEntry(openGrid(), 1);
        // Tearing Glide down drops its caches and requests, so earlier loads cannot supply the
        // image.
        Glide.tearDown();
        // Rows bound with the server gone load no image.
        String server = Session.Read(dashboard, "Server");
        Session.Write(dashboard, "Server", "http://127.0.0.1:9");
        RitualsDetailsActivity details = openChecklist(umrah);
        RecyclerView rows = details.findViewById(R.id.recycler_view);
        // The first row's holder is rebound by hand below, acting as a recycled holder.
        RitualAdapter.MyViewHolder holder = (RitualAdapter.MyViewHolder) rows.getChildViewHolder(rows.getChildAt(0));
        // The first row's image downloads while its holder is recycled for the second row.
        Session.Write(dashboard, "Server", server);
        ((RitualAdapter) rows.getAdapter()).bindViewHolder(holder, 0);
        // The server is unreachable again, so the bind to position 1 fetches nothing, and row 0's
        // download is the only image that can arrive.
        Session.Write(dashboard, "Server", "http://127.0.0.1:9");
        ((RitualAdapter) rows.getAdapter()).bindViewHolder(holder, 1);
        File cache = details.getDir("ritualDetails", 0);
        // Exactly one cached file means row 0's image did download.
        assertTrue(TestSupport.idleUntil(() -> cache.list().length == 1));
        assertEquals("Tawaf", holder.title.getText().toString());
        // The title follows the second bind while the image stays empty, so row 0's late image was
        // not applied.
        assertNull(holder.img.getDrawable());
    }

    private static void click(View view) {
        view.performClick();
        // Idling after each click lets the page change and the button labels settle before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The step name and the text of the slider's current page. */
    private static String page(RitualSliderActivity slider) {
        ViewPager2 pager = slider.findViewById(R.id.view_pager);
        // Child 0 of the ViewPager2 is its internal RecyclerView, and the current page's view is
        // found there by item position.
        View current = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(pager.getCurrentItem());
        return ((TextView) current.findViewById(R.id.txt_name)).getText() + ": "
                + ((TextView) current.findViewById(R.id.txt_details)).getText();
    }

    @Test
    public void languageWithoutRitualsToastsNotFound() {
        // A language code for which there are no rituals.
        Session.Write(dashboard, Session.LANG_CODE, "fr");
        dashboard.findViewById(R.id.lnrHajjUmrah).performClick();
        RitualsActivity grid = Robolectric.buildActivity(RitualsActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        assertTrue(TestSupport.idleUntil(() -> grid.getString(R.string.not_found).equals(ShadowToast.getTextOfLatestToast())));
        // The grid's adapter holds no entries.
        assertEquals(0, ((RecyclerView) grid.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
