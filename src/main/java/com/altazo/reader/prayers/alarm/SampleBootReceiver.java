/*
 * Rebuilds the prayer alarms after the device boots, using the last prayer-times response
 * SampleAlarmReceiver saved under "PrayerTimes". It parses code, data and timings, sets the 01:00
 * refresh with id 120 and then one alarm per prayer with ids 1 to 7. The private setAlarm picks
 * set or cancel from the Notification switch and the per-prayer flag, then delegates to a
 * SampleAlarmReceiver.
 */
package com.altazo.reader.prayers.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.altazo.reader.R;
import com.altazo.reader.classes.Session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the repeating alarm when the user reboots his or her Android device.
 */
public class SampleBootReceiver extends BroadcastReceiver {

    /**
     * Used only as a helper for its public setAlarm.
     */
    SampleAlarmReceiver alarm = new SampleAlarmReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            String prayerTimes = Session.Read(context, "PrayerTimes");
            // An empty value means nothing was saved, or SampleAlarmReceiver cleared it after a
            // NoConnectionError, so no alarms are set.
            if (!prayerTimes.equals("")){
                startPrayersAlarm(context, prayerTimes);
            }
        }
    }


    private void startPrayersAlarm(Context context, String _response) {
        try {
            final JSONObject j_response = new JSONObject(_response);
            // Any other code skips every alarm, including the refresh.
            if (j_response.getInt("code") == 200) {
                final JSONObject data_response = j_response.getJSONObject("data");
                final JSONObject result_response = data_response.getJSONObject("timings");

                Log.d("Response Data", result_response.toString());
                // The 01:00 refresh (id 120) is set again too, as the prayer screen sets it.
                setAlarm(context, 120, "UpdatePrayerTimes", "01:00");
                String fajr, sunrise, dhuhr, maghrib, asr, isha, midnight;

                fajr = result_response.getString("Fajr");
                setAlarm(context, 1, context.getString(R.string.fajr), fajr);

                // A missing key throws and skips the prayers after it.
                sunrise = result_response.getString("Sunrise");
                setAlarm(context, 2, context.getString(R.string.sunrise), sunrise);

                dhuhr = result_response.getString("Dhuhr");
                setAlarm(context, 3, context.getString(R.string.dhuhr), dhuhr);

                asr = result_response.getString("Asr");
                setAlarm(context, 4, context.getString(R.string.asr), asr);

                maghrib = result_response.getString("Maghrib");
                setAlarm(context, 5, context.getString(R.string.maghrib), maghrib);

                isha = result_response.getString("Isha");
                setAlarm(context, 6, context.getString(R.string.isha), isha);

                midnight = result_response.getString("Midnight");
                setAlarm(context, 7, context.getString(R.string.midnight), midnight);

            }
        } catch (JSONException e) {
            Log.e("Error.JSONException", e.toString());
        }
    }

    /**
     * An alarm is set only when both the Notification switch and this prayer's flag are on;
     * otherwise it is cancelled, so a prayer turned off does not keep its earlier alarm.
     */
    private void setAlarm(Context context, int id, String prayerTitle, String prayerTime){
        boolean notifyPrayerIsOn = Session.ReadBoolean(context, "Notification", true);
        // As in SampleAlarmReceiver, sunrise and midnight default off.
        boolean defaultOn = (!(prayerTitle.equals(context.getString(R.string.sunrise))) && !(prayerTitle.equals(context.getString(R.string.midnight))));
        // For the refresh, id 120 reads "prayer120" with default on, so it is set unless
        // Notification is off, and its message UpdatePrayerTimes with id 120 makes
        // SampleAlarmReceiver fetch new times.
        boolean status = Session.ReadBoolean(context, "prayer" + id, defaultOn);
        if(notifyPrayerIsOn && status)
            alarm.setAlarm(context, prayerTime, prayerTitle, id, false);
        else
            alarm.setAlarm(context, prayerTime, prayerTitle, id, true);
    }

}
