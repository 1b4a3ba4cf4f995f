/*
 * Opens the imams screen from a first-run dashboard and checks its two tabs and the imam listed
 * for each prayer once the data has loaded.
 */
package com.altazo.reader.imams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.altazo.reader.R;
import com.altazo.reader.TestSupport;
import com.altazo.reader.apps.DashboardActivity;
import com.altazo.reader.apps.DashboardActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImamsActivityTest {

    @Test
    public void todaysImamsOfMeccaAndMedinaAfterTheSync() {
        TestSupport.useServer();
        DashboardActivity dashboard = DashboardActivityTest.firstRunDashboard();
        dashboard.findViewById(R.id.lnrImams).performClick();
        ImamsActivity imams = Robolectric.buildActivity(ImamsActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        TabLayout tabs = imams.findViewById(R.id.tab_layout);
        assertEquals("Mecca", tabs.getTabAt(0).getText().toString());
        assertEquals("Medina", tabs.getTabAt(1).getText().toString());
        ViewPager pager = imams.findViewById(R.id.pager);
        // The pager's text contains "Isha" only after the rows are filled, so this is the wait for
        // the data; the two pages are then read one by one.
        assertTrue(TestSupport.idleUntil(() -> DashboardActivityTest.texts(pager).contains("Isha")));
        String mecca = DashboardActivityTest.texts(pager.getChildAt(0));
        // The text comes back joined with newlines, prayer name then imam, so the prefix checks
        // the first two pairs in order. The message shows the whole text on failure.
        assertTrue(mecca, mecca.startsWith("Fajr\nSheikh Abdullah\nDhuhr\nSheikh Yusuf\n"));
        assertTrue(DashboardActivityTest.texts(pager.getChildAt(1)).startsWith("Fajr\nSheikh Khalid\n"));
    }
}
