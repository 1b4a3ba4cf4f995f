/*
 * Stand-in for the prayer-timings service's /v1/timings answer (method 4, Umm al-Qura), computed
 * with the adhan library. The place's zone is approximated from its longitude (round(lng / 15)
 * hours). Midnight is the middle of sunset (Maghrib) to the next day's sunrise.
 */
package stubserver;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.Date;

class Timings {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    /** The timings JSON for the day that the instant falls on at that place. */
    static String json(long unixSeconds, double latitude, double longitude) {
        ZoneOffset zone = ZoneOffset.ofHours((int) Math.round(longitude / 15));
        LocalDate day = Instant.ofEpochSecond(unixSeconds).atOffset(zone).toLocalDate();
        Coordinates place = new Coordinates(latitude, longitude);
        CalculationParameters parameters = CalculationMethod.UMM_AL_QURA.getParameters();
        PrayerTimes times = new PrayerTimes(place, components(day), parameters);
        PrayerTimes next = new PrayerTimes(place, components(day.plusDays(1)), parameters);
        Date midnight = new Date((times.maghrib.getTime() + next.sunrise.getTime()) / 2);
        HijrahDate hijri = HijrahDate.from(day);
        return "{\"code\":200,\"data\":{\"timings\":{"
                + "\"Fajr\":\"" + time(times.fajr, zone) + "\","
                + "\"Sunrise\":\"" + time(times.sunrise, zone) + "\","
                + "\"Dhuhr\":\"" + time(times.dhuhr, zone) + "\","
                + "\"Asr\":\"" + time(times.asr, zone) + "\","
                + "\"Maghrib\":\"" + time(times.maghrib, zone) + "\","
                + "\"Isha\":\"" + time(times.isha, zone) + "\","
                + "\"Midnight\":\"" + time(midnight, zone) + "\"},"
                + "\"date\":{\"gregorian\":{\"date\":\"" + day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")) + "\"},"
                + "\"hijri\":{\"date\":\"" + String.format("%02d-%02d-%04d", hijri.get(ChronoField.DAY_OF_MONTH),
                hijri.get(ChronoField.MONTH_OF_YEAR), hijri.get(ChronoField.YEAR)) + "\"}}}}";
    }

    private static DateComponents components(LocalDate day) {
        return new DateComponents(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
    }

    private static String time(Date date, ZoneOffset zone) {
        return date.toInstant().atOffset(zone).format(TIME);
    }
}
