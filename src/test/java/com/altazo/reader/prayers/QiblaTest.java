/*
 * Checks the Qibla compass on both prayer-time screens: a location fix yields a bearing shown in
 * whole degrees in the heading text, and accelerometer and magnetometer readings turn the compass
 * dial and the Qibla arrow. Each test opens a screen through PrayerDevice with a latitude and
 * longitude. When compass movement is needed, shadow sensors are registered before the screen
 * opens, readings are pushed with read(), and each view's rotation target is measured with end().
 * The arrow's target minus the dial's target must equal the bearing, so the arrow stays fixed
 * relative to the dial's north while the dial follows the device.
 */
package com.altazo.reader.prayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.altazo.reader.R;
import com.altazo.reader.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QiblaTest {

    private final Context context = TestSupport.context();
    /**
     * The sensor service whose shadow takes the added sensors and delivers the readings sent by
     * read().
     */
    private final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

    @Test
    public void theBearingFromTheFixAndTheCompassTurnTheDialAndArrow() {
        // The sensors are added to the shadow manager before the screen is opened, so they already
        // exist when it starts.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        // At -6.2, 106.8 the bearing is 295.16 degrees, which the heading text shows as whole
        // degrees, "295".
        PrayerTimesActivity screen = PrayerDevice.open(new Intent(context, PrayerTimesActivity.class), -6.2, 106.8);
        assertEquals("295 " + context.getString(R.string.degree), heading(screen));

        View dial = screen.findViewById(R.id.imgCompass);
        View arrow = screen.findViewById(R.id.imgGiblah);
        // Gravity wholly along z means the device lies flat, so only the magnetic readings set the
        // direction.
        read(accelerometer, 0, 0, 9.81f);
        read(magnetometer, 0, 30, -40);
        float first = end(dial);
        // The horizontal field moves from +y to -x, a quarter turn, so the dial's target must
        // differ from the first by more than the 1-degree delta that assertNotEquals allows.
        read(magnetometer, -30, 0, -40);
        float second = end(dial);
        assertNotEquals(first, second, 1);
        // The arrow ends on the bearing, measured from the dial's north.
        assertEquals(295.16, end(arrow) - second, 0.01);
        assertEquals(View.VISIBLE, arrow.getVisibility());
    }

    /** "No fix" is judged by distance from 0,0, so a place south and west of it gets a bearing. */
    @Test
    public void aPlaceSouthAndWestOfZeroGetsABearing() {
        // Both latitude and longitude are negative here, yet the place still gets a whole-degree
        // heading of 76.
        PrayerTimesActivity screen = PrayerDevice.open(new Intent(context, PrayerTimesActivity.class), -34.6037, -58.3816);
        assertEquals("76 " + context.getString(R.string.degree), heading(screen));
        // A later place gets its own bearing, not the one stored at the first.
        PrayerTimesActivity moved = PrayerDevice.open(new Intent(context, PrayerTimesActivity.class), -6.2, 106.8);
        assertEquals("295 " + context.getString(R.string.degree), heading(moved));
    }

    /** The second screen: a place south and west of 0,0, a later place's own bearing, the arrow's end. */
    @Test
    public void theSecondScreenFindsEachPlacesBearingAndTurnsItsArrowToIt() {
        TestSupport.useServer();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        Intent intent = new Intent(context, PrayerTimesActivityV2.class);
        // The V2 screen is opened through the overload that takes the activity class, and get()
        // yields the started activity.
        Activity screen = PrayerDevice.open(PrayerTimesActivityV2.class, intent, -34.6037, -58.3816).get();
        assertEquals("76 " + context.getString(R.string.degree), heading(screen));
        // Reopening with the same intent at a new place must replace the heading of 76 with 295.
        screen = PrayerDevice.open(PrayerTimesActivityV2.class, intent, -6.2, 106.8).get();
        assertEquals("295 " + context.getString(R.string.degree), heading(screen));

        // The readings come only after the second open, so they turn the views of that screen.
        read(accelerometer, 0, 0, 9.81f);
        read(magnetometer, -30, 0, -40);
        View arrow = screen.findViewById(R.id.imgGiblah);
        // The arrow's target minus the dial's target gives the bearing of 295.16 within 0.01, as
        // on the first screen.
        assertEquals(295.16, end(arrow) - end(screen.findViewById(R.id.imgCompass)), 0.01);
        assertEquals(View.VISIBLE, arrow.getVisibility());
    }

    /**
     * Builds one SensorEvent with the three values and the current nano time, and delivers it to
     * the listeners registered on the shadow manager.
     */
    private void read(Sensor sensor, float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[]{x, y, z}).setTimestamp(System.nanoTime()).build());
    }

    /**
     * Reads the private mToDegrees of the animation now attached to the view, which is the angle
     * the rotation ends on; this relies on that animation having such a field, as RotateAnimation
     * does.
     */
    private static float end(View view) {
        return ReflectionHelpers.getField(view.getAnimation(), "mToDegrees");
    }

    /**
     * The text of tvHeading, for example "295 " followed by the degree string.
     */
    private static String heading(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tvHeading)).getText().toString();
    }
}
