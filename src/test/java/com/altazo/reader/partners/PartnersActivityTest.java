/*
 * Opens the partners screen from the dashboard's navigation drawer. It then waits for the synced
 * table to show two companies and checks the drawn centre pixel of the first row's logo.
 */
package com.altazo.reader.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.altazo.reader.R;
import com.altazo.reader.TestSupport;
import com.altazo.reader.apps.DashboardActivity;
import com.altazo.reader.apps.DashboardActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartnersActivityTest {

    @Test
    public void emptyTableIsSyncedThenCompaniesShowWithLogos() {
        DashboardActivity dashboard = DashboardActivityTest.settledDashboard();
        ((NavigationView) dashboard.findViewById(R.id.nv)).getMenu().performIdentifierAction(R.id.partners, 0);
        // The drawer menu item's action, run directly, started the partners screen without the
        // drawer being opened.
        ActivityController<PartnersActivity> controller = Robolectric.buildActivity(PartnersActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup();
        // Two laid-out rows mark the end of the sync, and the list is read again afterwards.
        assertTrue(TestSupport.idleUntil(() -> ((RecyclerView) controller.get().findViewById(R.id.recycler_view)).getChildCount() == 2));
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        // Row texts are joined with a newline after each.
        assertEquals("Partner One\nPartner Two\n", DashboardActivityTest.texts(list));
        ImageView logo = list.getChildAt(0).findViewById(R.id.imgLogo);
        // The first logo's placeholder file is a blue shape (the row placeholder is grey).
        assertTrue(TestSupport.idleUntil(() -> centre(logo) == 0xFF2196F3));
    }

    /**
     * Native graphics mode makes draw produce real pixels. The view must already be laid out,
     * since createBitmap rejects a width or height of zero. The middle pixel is read, e.g. (50,
     * 50) for a 100 by 100 view.
     */
    private static int centre(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }
}
