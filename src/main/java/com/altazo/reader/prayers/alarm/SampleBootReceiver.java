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

    SampleAlarmReceiver alarm = new SampleAlarmReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. Alarms are rebuilt from the last saved response, so they use
        // the times of the last fetched day.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            String prayerTimes = Session.Read(context, "PrayerTimes");
            // An empty value means the times were never fetched or were cleared after a connection
            // error.
            if (!prayerTimes.equals("")){
                startPrayersAlarm(context, prayerTimes);
            }
        }
    }


    private void startPrayersAlarm(Context context, String _response) {
        try {
            final JSONObject j_response = new JSONObject(_response);
            if (j_response.getInt("code") == 200) {
                final JSONObject data_response = j_response.getJSONObject("data");
                final JSONObject result_response = data_response.getJSONObject("timings");

                Log.d("Response Data", result_response.toString());
                String fajr, dhuhr, maghrib, asr, isha;

                fajr = result_response.getString("Fajr");
                setAlarm(context, 1, context.getString(R.string.fajr), fajr);

                // Read only, so ids 2 and 7 get no alarm here. A missing key still throws and
                // skips the prayers after it.
                result_response.getString("Sunrise");

                dhuhr = result_response.getString("Dhuhr");
                setAlarm(context, 3, context.getString(R.string.dhuhr), dhuhr);

                asr = result_response.getString("Asr");
                setAlarm(context, 4, context.getString(R.string.asr), asr);

                maghrib = result_response.getString("Maghrib");
                setAlarm(context, 5, context.getString(R.string.maghrib), maghrib);

                isha = result_response.getString("Isha");
                setAlarm(context, 6, context.getString(R.string.isha), isha);

                result_response.getString("Midnight");

            }
        } catch (JSONException e) {
            Log.e("Error.JSONException", e.toString());
        }
    }

    private void setAlarm(Context context, int id, String prayerTitle, String prayerTime){
        boolean notifyPrayerIsOn = Session.ReadBoolean(context, "Notification", Boolean.valueOf(true));
        // Here the default is true for every id, unlike SampleAlarmReceiver, where sunrise and
        // midnight default off.
        boolean status = Session.ReadBoolean(context, "prayer" + id, Boolean.valueOf(true));
        if(notifyPrayerIsOn && status)
            alarm.setAlarm(context, prayerTime, prayerTitle, id, false);
        else
            alarm.setAlarm(context, prayerTime, prayerTitle, id, true);
    }

}
