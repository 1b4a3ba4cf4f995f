/*
 * Robolectric tests of the prayer times screen: the seven rows, the next-prayer header and
 * countdowns, the dates, reuse of saved times, the offline toast, and when countdowns stop. Times
 * come either from the server set by TestSupport.useServer, read back from what the screen saved
 * under "PrayerTimes", or from saveTimes, written relative to the current clock so that a chosen
 * prayer is next. PrayerDevice opens each screen with location permission and a GPS location and
 * waits for the rows. The main looper's clock is then advanced to run the countdowns.
 */
package com.altazo.reader.prayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altazo.reader.R;
import com.altazo.reader.TestSupport;
import com.altazo.reader.apps.DashboardActivity;
import com.altazo.reader.classes.Session;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimesTest {

    /**
     * Row order and the keys of the timings object, matched by index.
     */
    private static final String[] KEYS = {"Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha", "Midnight"};

    private final Context context = TestSupport.context();

    @Test
    public void showsTheDaysTimesAtTheFixAndReusesThemTheSameDay() throws Exception {
        TestSupport.useServer();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.lnrPrayerTimes).performClick();
        PrayerTimesActivity screen = PrayerDevice.open(shadowOf(dashboard).getNextStartedActivity(), 21.4225, 39.8262);

        // On Friday the third row takes the Friday prayer's title instead of Dhuhr.
        boolean friday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
        int[] titles = {R.string.fajr, R.string.sunrise, friday ? R.string.aljumea : R.string.dhuhr, R.string.asr,
                R.string.maghrib, R.string.isha, R.string.midnight};
        // Waits for all seven rows before reading the times the screen saved.
        PrayerDevice.row(screen, 6);
        JSONObject timings = new JSONObject(Session.Read(context, "PrayerTimes")).getJSONObject("data").getJSONObject("timings");
        String[] shown = new String[7];
        String next = null;
        for (int i = 0; i < 7; i++) {
            RecyclerView.ViewHolder row = PrayerDevice.row(screen, i);
            assertEquals(context.getString(titles[i]), PrayerDevice.text(row, R.id.txtPrayerName));
            shown[i] = PrayerDevice.text(row, R.id.txtPrayerTime);
            LocalTime time = LocalTime.parse(timings.getString(KEYS[i]));
            // Saved times are 24-hour "HH:mm", and rows show them in 12-hour form, e.g. "13:05"
            // becomes "01:05 PM".
            assertEquals(time.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)), shown[i]);
            // Only one row may show its countdown, since a second visible one fails the null
            // check; that row's time and name also appear in the header.
            if (row.itemView.findViewById(R.id.txtNextPrayerTime).getVisibility() == View.VISIBLE) {
                assertEquals(null, next);
                next = timings.getString(KEYS[i]);
                assertEquals(shown[i], text(screen, R.id.txtNextPrayerTime));
                assertTrue(text(screen, R.id.txtTimeToNextPrayer).endsWith(context.getString(titles[i])));
            }
        }
        // The countdown shows the time left until the next prayer.
        long left = Duration.between(LocalTime.now().withSecond(0).withNano(0), LocalTime.parse(next)).toMinutes();
        // The span from now, seconds dropped, to the next prayer is negative when that prayer is
        // after midnight, so a day is added and taken modulo 1440: now 23:30 and Fajr 04:50 give
        // -1120, then 320.
        left = (left + 24 * 60) % (24 * 60);
        // The header begins with "HH:MM:SS". Hours and minutes must agree to within one minute,
        // allowing for a minute boundary passing meanwhile.
        String[] hms = text(screen, R.id.txtTimeToNextPrayer).substring(0, 8).split(":");
        long shownLeft = Long.parseLong(hms[0]) * 60 + Long.parseLong(hms[1]);
        assertTrue(shownLeft + " vs " + left, Math.abs(shownLeft - left) <= 1);

        // The Gregorian and Hijri dates follow the day at UTC+3, while the weekday follows the
        // device's default time zone.
        LocalDate meccaDay = LocalDate.now(ZoneOffset.ofHours(3));
        assertEquals(meccaDay.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(screen, R.id.txtDate));
        assertEquals(HijrahDate.from(meccaDay).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(screen, R.id.txtHigiriDate));
        assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date()), text(screen, R.id.txtToday));

        // Reopened the same day with no server to reach, the saved times are shown.
        Session.Write(context, "Server", "http://127.0.0.1:9");
        PrayerTimesActivity again = PrayerDevice.open(new Intent(context, PrayerTimesActivity.class), 21.4225, 39.8262);
        for (int i = 0; i < 7; i++) {
            assertEquals(shown[i], PrayerDevice.text(PrayerDevice.row(again, i), R.id.txtPrayerTime));
        }
    }

    @Test
    public void offlineShowsNoInternet() {
        TestSupport.useServer();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PrayerTimesActivity screen = PrayerDevice.open(new Intent(context, PrayerTimesActivity.class), 21.4225, 39.8262);
        // With no network the screen toasts no_internet and the list stays empty.
        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** The countdowns run for the time left, not the span since the previous prayer, and end at zero. */
    @Test
    public void countdownsEndAtTheNextPrayer() throws Exception {
        LocalTime now = LocalTime.now();
        // Skipped near the end of the day, so that now plus 2 minutes stays on the same day.
        assumeTrue(now.isBefore(LocalTime.of(23, 57)));
        // Asr, 2 minutes away, becomes the next prayer; its row is index 3.
        saveTimes(now, -300, -240, -180, 2, 60, 120, 180);

        PrayerTimesActivity screen = PrayerDevice.open(new Intent(context, PrayerTimesActivity.class), 21.4225, 39.8262);
        TextView rowCountdown = PrayerDevice.row(screen, 3).itemView.findViewById(R.id.txtNextPrayerTime);
        // With under ten minutes left, the header starts with "00:0" and Asr's row shows its
        // countdown.
        assertTrue(text(screen, R.id.txtTimeToNextPrayer), text(screen, R.id.txtTimeToNextPrayer).startsWith("00:0"));
        assertEquals(View.VISIBLE, rowCountdown.getVisibility());

        // Three minutes takes the clock past Asr: the header stops at zero with no minus sign, the
        // progress bar is at 100, and the row countdown is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        String header = text(screen, R.id.txtTimeToNextPrayer);
        assertTrue(header, header.startsWith("00:00:0"));
        assertFalse(header, header.contains("-"));
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.GONE, rowCountdown.getVisibility());
        assertFalse(rowCountdown.getText().toString().contains("-"));
    }

    /** A second fill (a city chosen) cancels the first countdown, and closing cancels the last. */
    @Test
    public void onlyTheLastFillsCountdownRunsAndNoneOnceClosed() throws Exception {
        LocalTime now = LocalTime.now();
        // The lower bound keeps now minus 60 minutes on today.
        assumeTrue(now.isAfter(LocalTime.of(1, 5)) && now.isBefore(LocalTime.of(23, 50)));
        TestSupport.useServer();
        // Saved today, every time in the past hour: the next prayer, Fajr, is 23 hours away.
        String saved = saveTimes(now, -60, -50, -40, -30, -20, -10, -5);
        // The lat and lng extras make the screen fetch again. The wait ends once the saved
        // response differs from the one written above.
        Intent city = new Intent(context, PrayerTimesActivity.class).putExtra("lat", "21.4225").putExtra("lng", "39.8262");
        PrayerTimesActivity screen = PrayerDevice.open(PrayerTimesActivity.class, city, 21.4225, 39.8262).get();
        assertTrue(TestSupport.idleUntil(() -> !Session.Read(context, "PrayerTimes").equals(saved)));

        // Advances the clock by the header's whole remaining time plus two seconds, so the
        // countdown now running should have just reached zero.
        String[] hms = text(screen, R.id.txtTimeToNextPrayer).substring(0, 8).split(":");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(Long.parseLong(hms[0])).plusMinutes(Long.parseLong(hms[1]))
                .plusSeconds(Long.parseLong(hms[2]) + 2));
        String header = text(screen, R.id.txtTimeToNextPrayer);
        assertTrue(header, header.startsWith("00:00:0"));

        // A further screen is opened and its header read, then it is destroyed; five more seconds
        // of clock must leave that header unchanged.
        ActivityController<PrayerTimesActivity> closed = PrayerDevice.open(PrayerTimesActivity.class,
                new Intent(context, PrayerTimesActivity.class), 21.4225, 39.8262);
        PrayerDevice.row(closed.get(), 6);
        header = text(closed.get(), R.id.txtTimeToNextPrayer);
        closed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(header, text(closed.get(), R.id.txtTimeToNextPrayer));
    }

    /** Saves today's times for Mecca as the server answers them, each minutes[i] from now. */
    private String saveTimes(LocalTime now, int... minutes) throws Exception {
        // Writes the shape the screen reads back (code 200, "HH:mm" timings and a date object)
        // with the location and today's short date, so that the saved times count as today's.
        // Returns the JSON written.
        JSONObject timings = new JSONObject();
        for (int i = 0; i < 7; i++) {
            timings.put(KEYS[i], now.plusMinutes(minutes[i]).format(DateTimeFormatter.ofPattern("HH:mm")));
        }
        JSONObject date = new JSONObject().put("gregorian", new JSONObject().put("date", "17-12-2026"))
                .put("hijri", new JSONObject().put("date", "08-07-1448"));
        JSONObject response = new JSONObject().put("code", 200)
                .put("data", new JSONObject().put("timings", timings).put("date", date));
        Session.Write(context, "latitude", "21.4225");
        Session.Write(context, "longitude", "39.8262");
        Session.Write(context, "altitude", "0");
        Session.Write(context, "PrayerTimes", response.toString());
        Session.Write(context, "PrayerDate", Session.getCurrentShortDate());
        return response.toString();
    }

    private static String text(PrayerTimesActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
