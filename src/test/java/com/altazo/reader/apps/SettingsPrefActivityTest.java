/*
 * Checks two preferences reached from the dashboard drawer. With notifications turned off, a
 * prayer alarm no longer adds a notification, so the count stays at the one posted before. With
 * night mode on, screens opened afterwards take the dark primary colour; this is checked by
 * drawing a later partners screen into a bitmap and sampling a pixel near its top-left corner.
 */
package com.altazo.reader.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.google.android.material.navigation.NavigationView;
import com.altazo.reader.R;
import com.altazo.reader.TestSupport;
import com.altazo.reader.partners.PartnersActivity;
import com.altazo.reader.prayers.alarm.SampleAlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics make drawing into a Bitmap produce real pixel colours for topLeftPixel to
 * sample.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsPrefActivityTest {

    private final Context context = TestSupport.context();

    @Test
    public void notificationOffSilencesAlarmsAndNightModeColoursBars() {
        DashboardActivity dashboard = DashboardActivityTest.settledDashboard();
        NavigationView nav = dashboard.findViewById(R.id.nv);
        nav.getMenu().performIdentifierAction(R.id.settings, 0);
        SettingsPrefActivity settings = Robolectric.buildActivity(SettingsPrefActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        ListView list = settings.findViewById(android.R.id.list);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        prayerAlarm();
        assertEquals(1, shadowOf(notifications).size());
        // Preference rows are clicked by position with no view: row 0 is the notification switch
        // and row 1 is night mode.
        list.performItemClick(null, 0, 0); // Notification: on -> off
        prayerAlarm();
        // Still one, because the second alarm posted nothing.
        assertEquals(1, shadowOf(notifications).size());

        list.performItemClick(null, 1, 1); // NightMode: off -> on
        settings.finish();
        nav.getMenu().performIdentifierAction(R.id.partners, 0);
        Activity partners = Robolectric.buildActivity(PartnersActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        assertEquals(ContextCompat.getColor(context, R.color.colorPrimary_dark), topLeftPixel(partners));
    }

    private void prayerAlarm() {
        // The receiver is called directly with the title, message and id extras that an alarm
        // delivers.
        new SampleAlarmReceiver().onReceive(context, new Intent(context, SampleAlarmReceiver.class)
                .putExtra("title", "Reader | Prayer times").putExtra("message", "Fajr").putExtra("id", 1));
    }

    private static int topLeftPixel(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // (4, 4) lies just inside the top-left corner, within the coloured bar that the test
        // compares with colorPrimary_dark.
        return bitmap.getPixel(4, 4);
    }
}
