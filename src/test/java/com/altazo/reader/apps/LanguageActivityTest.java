/*
 * Checks that picking Arabic in the language list switches the app over. The list is opened from
 * the drawer of a dashboard that has finished its first sync, and it shows two languages. Clicking
 * the second stores "ar" as the session language, finishes the list and starts the dashboard
 * again. The new dashboard lays out right to left, names the language in Arabic and serves the
 * Arabic fatwa text.
 */
package com.altazo.reader.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.altazo.reader.R;
import com.altazo.reader.TestSupport;
import com.altazo.reader.classes.Session;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    @Test
    public void choosingArabicTurnsTheAppArabic() {
        TestSupport.useServer();
        DashboardActivity dashboard = DashboardActivityTest.firstRunDashboard();
        ((NavigationView) dashboard.findViewById(R.id.nv)).getMenu().performIdentifierAction(R.id.language, 0);
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        ListView list = languages.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("العربية", ((Map<?, ?>) list.getAdapter().getItem(1)).get("name"));

        // Row 1 is the Arabic entry asserted above, and its id argument is also 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("ar", Session.getLangCode(languages));
        assertTrue(languages.isFinishing());
        Intent next = shadowOf(languages).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        DashboardActivity arabic = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
        assertEquals("Language: العربية", ((TextView) arabic.findViewById(R.id.txtLanguage)).getText().toString());

        arabic.findViewById(R.id.lnrFatwa).performClick();
        // The Arabic text is read straight after setup without idling, so it must already be in
        // the local table from the first sync.
        FatwaActivity fatwa = Robolectric.buildActivity(FatwaActivity.class, shadowOf(arabic).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) fatwa.findViewById(R.id.txtContent)).getText().toString().startsWith("لأسئلة الحج"));
    }
}
