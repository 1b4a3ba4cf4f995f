/*
 * Drives the country-and-city picker end to end under Robolectric. A prayer-times screen opens the
 * picker through its location dialog, and the country list is filtered first through the search
 * box and then through the toolbar SearchView. The chosen country opens a second instance of the
 * same activity that lists its cities, and the chosen city reopens prayer times with that city's
 * lat and lng extras. A second test checks that cities fetched once are read back from the local
 * table when the server no longer answers. The helpers find a started intent by its target class,
 * drive the toolbar search and click list rows.
 */
package com.altazo.reader.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.altazo.reader.R;
import com.altazo.reader.TestSupport;
import com.altazo.reader.classes.Session;
import com.altazo.reader.prayers.PrayerDevice;
import com.altazo.reader.prayers.PrayerTimesActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CountriesActivityTest {

    private final Context context = TestSupport.context();

    @Test
    public void aChosenCityOpensItsPrayerTimes() {
        TestSupport.useServer();
        PrayerTimesActivity mecca = PrayerDevice.open(new Intent(context, PrayerTimesActivity.class), 21.4225, 39.8262);
        // The first Fajr time is captured now so the last assertion can prove the later screen
        // computed different times.
        String meccaFajr = PrayerDevice.text(PrayerDevice.row(mecca, 0), R.id.txtPrayerTime);
        mecca.findViewById(R.id.txtLocation).performClick();
        // Item 1 of the location dialog starts the picker; started() skips any other intents
        // queued before it.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        CountriesActivity countries = Robolectric.buildActivity(CountriesActivity.class, started(mecca, CountriesActivity.class)).setup().get();
        ListView list = countries.findViewById(R.id.list_view);
        // The unfiltered count, kept so the test can check that clearing the box brings back the
        // whole list.
        int all = list.getAdapter().getCount();
        EditText box = countries.findViewById(R.id.inputSearch);
        box.setText("Pakistan");
        // Filtering takes effect asynchronously, so the test idles until the count changes instead
        // of reading it at once.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Pakistan", ((Map<?, ?>) list.getAdapter().getItem(0)).get("country"));
        box.setText("");
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == all);
        search(countries, "Indonesia");
        // Waiting for any count below all, then asserting exactly one, tells a filter that never
        // ran apart from one that matched too much.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() < all);
        assertEquals(1, list.getAdapter().getCount());
        click(list, 0);

        // The city level uses the same activity class and is told apart by the code extra that the
        // country row passes on.
        Intent citiesIntent = started(countries, CountriesActivity.class);
        assertEquals("ID", citiesIntent.getStringExtra("code"));
        CountriesActivity cities = Robolectric.buildActivity(CountriesActivity.class, citiesIntent).setup().get();
        ListView cityList = cities.findViewById(R.id.list_view);
        // The city adapter may not exist yet when setup returns, so the wait checks for null
        // before counting the two served cities.
        TestSupport.idleUntil(() -> cityList.getAdapter() != null && cityList.getAdapter().getCount() == 2);
        search(cities, "Jak");
        TestSupport.idleUntil(() -> cityList.getAdapter().getCount() == 1);
        click(cityList, 0);

        Intent jakartaIntent = started(cities, PrayerTimesActivity.class);
        // The coordinates travel as strings, not doubles.
        assertEquals("-6.2", jakartaIntent.getStringExtra("lat"));
        assertEquals("106.8", jakartaIntent.getStringExtra("lng"));
        // This is opened with the same pair as the first screen, so a changed Fajr time shows that
        // the intent's lat and lng extras were used.
        PrayerTimesActivity jakarta = PrayerDevice.open(jakartaIntent, 21.4225, 39.8262);
        TestSupport.idleUntil(() -> !meccaFajr.equals(PrayerDevice.text(PrayerDevice.row(jakarta, 0), R.id.txtPrayerTime)));
        assertNotEquals(meccaFajr, PrayerDevice.text(PrayerDevice.row(jakarta, 0), R.id.txtPrayerTime));
    }

    @Test
    public void citiesComeFromTheLocalTableOnceFetched() {
        TestSupport.useServer();
        Intent intent = new Intent(context, CountriesActivity.class).putExtra("code", "SA").putExtra("country", "Saudi Arabia");
        ListView fetched = Robolectric.buildActivity(CountriesActivity.class, intent).setup().get().findViewById(R.id.list_view);
        // The first instance must fetch from the server, so the test waits for its three rows to
        // arrive.
        TestSupport.idleUntil(() -> fetched.getAdapter() != null && fetched.getAdapter().getCount() == 3);

        // The server setting now points at a port the test expects to refuse, and the second
        // instance is asserted right after setup without idling, so its three rows must come from
        // what the first run stored.
        Session.Write(context, "Server", "http://127.0.0.1:9");
        ListView local = Robolectric.buildActivity(CountriesActivity.class, intent).setup().get().findViewById(R.id.list_view);
        assertEquals(3, local.getAdapter().getCount());
    }

    /**
     * Drains the activity's queue of started intents until one targets screen. If none matches,
     * getNextStartedActivity returns null and the loop fails with a NullPointerException.
     */
    private static Intent started(Activity from, Class<?> screen) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(screen.getName()));
        return intent;
    }

    /**
     * Waits for the search action to be inflated and clicks it to expand the SearchView, then sets
     * the query without submitting it; the list therefore has to filter on text change.
     */
    private static void search(Activity activity, String query) {
        View decor = activity.getWindow().getDecorView();
        TestSupport.idleUntil(() -> decor.findViewById(R.id.action_search) != null);
        decor.findViewById(R.id.action_search).performClick();
        find(decor).setQuery(query, false);
    }

    /**
     * A depth-first walk of the view tree that returns the first SearchView found, or null when
     * the subtree holds none.
     */
    private static SearchView find(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // The row view is built from the adapter, so the listener gets the same view, position and
        // id that a real tap would give it.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }
}
