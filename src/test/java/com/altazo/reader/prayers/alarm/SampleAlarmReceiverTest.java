/*
 * Checks prayer alarms from end to end. Opening the prayer-times list schedules one AlarmManager
 * alarm per enabled prayer plus a refresh alarm. A row's icon toggles that row's alarm, firing an
 * alarm posts a notification, the refresh alarm fetches the new day, and the boot receiver
 * reschedules from saved times. Alarms are told apart by their PendingIntent request code, which
 * scheduled() uses as the map key, and notification ids follow the same codes. State passes
 * through Session values such as the saved PrayerTimes JSON, the per-prayer switches and the
 * Notification switch.
 */
package com.altazo.reader.prayers.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.altazo.reader.R;
import com.altazo.reader.TestSupport;
import com.altazo.reader.classes.Session;
import com.altazo.reader.prayers.PrayerDevice;
import com.altazo.reader.prayers.PrayerTimesActivity;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class SampleAlarmReceiverTest {

    private final Context context = TestSupport.context();
    private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    @Test
    public void theListSchedulesAlarmsARowTogglesItsOwnAndAnAlarmNotifies() {
        TestSupport.useServer();
        PrayerTimesActivity screen = PrayerDevice.open(new Intent(context, PrayerTimesActivity.class), 21.4225, 39.8262);
        // Row 1 is the Sunrise row, and its alarm icon is the toggle under test.
        ImageView sunriseIcon = PrayerDevice.row(screen, 1).itemView.findViewById(R.id.imgAlarmOnOff);
        // Sunrise and Midnight are off by default.
        assertEquals("[1, 3, 4, 5, 6, 120]", scheduled(alarms).keySet().toString());

        // The toggle's effect is checked on the screen's own AlarmManager.
        AlarmManager screenAlarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        // The first click turns Sunrise, alarm 2, on with the alarm_yellow_on icon; the second
        // click turns it off again with alarm_off.
        sunriseIcon.performClick();
        assertEquals(R.drawable.alarm_yellow_on, shadowOf(sunriseIcon.getDrawable()).getCreatedFromResId());
        assertTrue(scheduled(screenAlarms).containsKey(2));
        sunriseIcon.performClick();
        assertEquals(R.drawable.alarm_off, shadowOf(sunriseIcon.getDrawable()).getCreatedFromResId());
        assertFalse(scheduled(screenAlarms).containsKey(2));

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Firing alarm 1 sends its PendingIntent, and idling the main looper lets the receiver run
        // before the notification is read.
        shadowOf(alarms).fireAlarm(scheduled(alarms).get(1));
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is posted under the same id as the alarm that fired, 1.
        Notification fajr = shadowOf(notifications).getNotification(1);
        assertEquals(context.getString(R.string.app_name) + " | " + context.getString(R.string.prayer_times),
                fajr.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getString(R.string.fajr), fajr.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // With Notification off the alarm posts nothing.
        Session.WriteBoolean(context, "Notification", false);
        // Because the looper is idled after firing, a missing notification under id 3 means the
        // post was suppressed, not merely delayed.
        shadowOf(alarms).fireAlarm(scheduled(alarms).get(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(notifications).getNotification(3));
    }

    @Test
    public void theOneOClockAlarmFetchesTheNewDay() {
        TestSupport.useServer();
        // The location is set and PrayerDate is given a day long past, so the refresh has an old
        // day to replace.
        Session.Write(context, "latitude", "-6.2");
        Session.Write(context, "longitude", "106.8");
        Session.Write(context, "PrayerDate", "2000-01-01");
        // Schedules only the refresh alarm, with request code 120, at 01:00.
        new SampleAlarmReceiver().setAlarm(context, "01:00", "UpdatePrayerTimes", 120, false);

        shadowOf(alarms).fireAlarm(scheduled(alarms).get(120));
        // The fetch is asynchronous, so the test waits until PrayerDate equals today's short date.
        assertTrue(TestSupport.idleUntil(() -> Session.Read(context, "PrayerDate").equals(Session.getCurrentShortDate())));
        assertTrue(Session.Read(context, "PrayerTimes").contains("\"Fajr\""));
        // After the new day is fetched, the prayer alarms are rebuilt with the same default set of
        // codes.
        assertEquals("[1, 3, 4, 5, 6, 120]", scheduled(alarms).keySet().toString());
    }

    @Test
    public void bootReschedulesFromTheSavedTimes() {
        // The saved response keeps HH:mm strings for seven named times under data.timings.
        Session.Write(context, "PrayerTimes", "{\"code\":200,\"data\":{\"timings\":{\"Fajr\":\"04:50\",\"Sunrise\":\"06:10\","
                + "\"Dhuhr\":\"12:05\",\"Asr\":\"15:20\",\"Maghrib\":\"17:45\",\"Isha\":\"19:15\",\"Midnight\":\"23:58\"}}}");
        // No server is set here, so the boot receiver can only reschedule from the saved JSON.
        new SampleBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        Map<Integer, ScheduledAlarm> byId = scheduled(alarms);
        assertEquals("[1, 3, 4, 5, 6, 120]", byId.keySet().toString());
        Calendar fajr = Calendar.getInstance();
        // The trigger time is read back in the local calendar: "04:50" gives hour 4 and minute 50,
        // repeating every INTERVAL_DAY.
        fajr.setTimeInMillis(byId.get(1).triggerAtTime);
        assertEquals(4, fajr.get(Calendar.HOUR_OF_DAY));
        assertEquals(50, fajr.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, byId.get(1).interval);

        // Sunrise and midnight, once turned on, are scheduled at boot too.
        Session.WriteBoolean(context, "prayer2", true);
        Session.WriteBoolean(context, "prayer7", true);
        // The switch keys follow the alarm codes: prayer2 adds alarm 2 and prayer7 adds alarm 7.
        new SampleBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 120]", scheduled(alarms).keySet().toString());
    }

    /** After another id was set, cancelAlarm cancels the id it is given, not the last one set. */
    @Test
    public void cancelAlarmCancelsTheGivenPrayer() {
        SampleAlarmReceiver receiver = new SampleAlarmReceiver();
        receiver.setAlarm(context, "04:50", context.getString(R.string.fajr), 1, false);
        receiver.setAlarm(context, "12:05", context.getString(R.string.dhuhr), 3, false);
        receiver.cancelAlarm(context, 1);
        // Only Dhuhr's code 3 remains after code 1 is cancelled.
        assertEquals("[3]", scheduled(alarms).keySet().toString());
    }

    /** The scheduled alarms by their request code (the prayer's id). */
    private static Map<Integer, ScheduledAlarm> scheduled(AlarmManager manager) {
        // A TreeMap sorts the codes, so keySet() prints them in ascending order; an alarm that
        // shares a code with an earlier one replaces it in the map.
        Map<Integer, ScheduledAlarm> byId = new java.util.TreeMap<>();
        for (ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            // The request code is read from the shadow of the alarm's PendingIntent.
            byId.put(shadowOf(alarm.operation).getRequestCode(), alarm);
        }
        return byId;
    }
}
