/*
 * Checks the fatwa screen on its two paths. With the test server, opening it from the dashboard
 * tile fetches the missing content and shows it once the background work finishes. Offline with no
 * stored row, it shows the not-found string straight after setup.
 */
package com.altazo.reader.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.altazo.reader.R;
import com.altazo.reader.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FatwaActivityTest {

    @Test
    public void missingFatwaIsSyncedAndShown() {
        DashboardActivity dashboard = DashboardActivityTest.settledDashboard();
        dashboard.findViewById(R.id.lnrFatwa).performClick();
        FatwaActivity fatwa = Robolectric.buildActivity(FatwaActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        TextView content = fatwa.findViewById(R.id.txtContent);
        // The fetch is asynchronous, so the test idles until the text starts with the served
        // content.
        assertTrue(TestSupport.idleUntil(() -> content.getText().toString().startsWith("Questions about Hajj")));
    }

    @Test
    public void offlineWithoutTheRowShowsNotFound() {
        Context context = TestSupport.context();
        // No server is selected and the active network is null, so the screen cannot fetch and has
        // no row to show.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FatwaActivity fatwa = Robolectric.buildActivity(FatwaActivity.class).setup().get();
        assertEquals(context.getString(R.string.not_found), ((TextView) fatwa.findViewById(R.id.txtContent)).getText().toString());
    }
}
