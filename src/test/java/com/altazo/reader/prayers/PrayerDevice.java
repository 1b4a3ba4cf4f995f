package com.altazo.reader.prayers;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altazo.reader.R;
import com.altazo.reader.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper for the prayer screens: the device's location (permission, location on, a GPS fix)
 * and the rows shown. Robolectric keeps one LocationManager per context, so the fix is given to
 * the application's and to the screen's.
 */
public final class PrayerDevice {

    private PrayerDevice() {
    }

    /** Builds and shows the prayer screen for the intent, the device at lat, lng. */
    public static PrayerTimesActivity open(Intent intent, double lat, double lng) {
        return open(PrayerTimesActivity.class, intent, lat, lng).get();
    }

    /** Builds and shows the given screen for the intent, the device at lat, lng. */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent, double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        fix(TestSupport.context(), lat, lng);
        fix(controller.get(), lat, lng);
        return controller.setup();
    }

    private static void fix(Context context, double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Waits for the seven rows and returns the row at position i. */
    public static RecyclerView.ViewHolder row(Activity activity, int i) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 7 && list.findViewHolderForAdapterPosition(6) != null);
        return list.findViewHolderForAdapterPosition(i);
    }

    public static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }
}
