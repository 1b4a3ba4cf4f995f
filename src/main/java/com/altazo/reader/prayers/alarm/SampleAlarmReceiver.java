package com.altazo.reader.prayers.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.altazo.reader.R;
import com.altazo.reader.classes.Session;
import com.altazo.reader.database.VolleySingleton;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When the alarm fires, this WakefulBroadcastReceiver receives the broadcast Intent
 * and either shows the prayer notification or refreshes the prayer times.
 */
public class SampleAlarmReceiver extends WakefulBroadcastReceiver {
    // The app's AlarmManager, which provides access to the system alarm services.
    private AlarmManager alarmMgr;
    // The pending intent that is triggered when the alarm fires.
    private PendingIntent alarmIntent;


    public static int _id;
    public static String _prayer, _time;

    /**
     * Only intents that carry extras are handled, and title and message must both be present. Id
     * 120 with message "UpdatePrayerTimes" refetches the times; anything else notifies, if
     * "Notification" is on (default true).
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BroadcastReceiver", "start");

        if (intent.getExtras() != null) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            int id = intent.getIntExtra("id", 0);
            if (title.trim().length() == 0)
                title = context.getString(R.string.app_name);

            if (message.equals("UpdatePrayerTimes") && id == 120){
                Log.d("UpdatePrayerTime::", title);
                // This is the first attempt; requestPrayerTimes gives up when the attempt count
                // reaches 10.
                requestPrayerTimes(context, 1);
            }else {
                boolean status = Session.ReadBoolean(context, "Notification", true);
                if (status) {
                    Session.sendNotification(context, message, id, title, "azan");

                }
            }
        }
    }


    /**
     * Sets or cancels a daily repeating alarm at the given prayer time (HH:mm). When the
     * alarm fires, the app broadcasts an Intent to this WakefulBroadcastReceiver.
     * @param context
     */
    public void setAlarm(Context context, String notes, String message, int id, boolean cancel) {
        // Each prayer id gets its own PendingIntent, keyed by the id as request code. Extras play
        // no part in matching, so cancelling finds an alarm set earlier with another time or
        // message. FLAG_UPDATE_CURRENT replaces the stored extras.
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SampleAlarmReceiver.class);
        intent.putExtra("title", context.getString(R.string.app_name) + " | " + context.getString(R.string.prayer_times));
        intent.putExtra("message", message);
        intent.putExtra("time", notes);
        intent.putExtra("id", id);

        alarmIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);



       if (cancel) {
           Log.d("Alarm::", "Cancel "+message+", "+notes);
           //Cancel alarms
           if (alarmIntent != null) {
               alarmMgr.cancel(alarmIntent);
           }
       }else{

           try {
               // Set the alarm to start at the prayer time
               Calendar calendar = Calendar.getInstance();
               // The notes must start with two-digit hours and minutes with the colon at index 2:
               // "05:07" gives 5 and 7. Any trailing text makes parseInt throw, which is caught
               // below, leaving no alarm set.
               calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(notes.substring(0, 2)));
               calendar.set(Calendar.MINUTE, Integer.parseInt(notes.substring(3)));
               calendar.set(Calendar.SECOND, 0);


               SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
               Date alarmTime = parser.parse(notes);
               Date now = new Date();

               // Formatting and reparsing reduces now to a time of day on the same day as
               // alarmTime. Example: now 14:32 and alarm 13:10 schedule tomorrow.
               now = parser.parse(parser.format(now));
               Time nowTime = new Time(now.getTime());
               Time alarmDate = new Time(alarmTime.getTime());

               Log.d("Alarm::", "Prayer:"+message+", Time:"+notes+", Now:"+calendar.getTime()+ " / "+calendar.getTimeInMillis());


               // An alarm in the current minute is still scheduled for today.
               if (nowTime.getTime() > alarmDate.getTime()) {
                   // The time has already passed today, so start tomorrow.
                   calendar.add(Calendar.DATE, 1);
                   Log.d("Alarm", "Set Tomorrow " + nowTime + ", " + calendar.getTime());
               }else{
                   Log.d("Alarm", "Set Today " + nowTime + ", " + calendar.getTime());
               }

               // If you don't have precise time requirements, use an inexact repeating alarm
               // the minimize the drain on the device battery.
               alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                       AlarmManager.INTERVAL_DAY, alarmIntent);


           } catch (Exception e) {
               e.printStackTrace();
           }
       }

        // Enable {@code SampleBootReceiver} to automatically restart the alarm when the
        // device is rebooted.
        ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // The boot receiver is enabled after every call, cancellations included.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);


        // The result is only logged.
        boolean alarmUp = (PendingIntent.getBroadcast(context, id,
                intent,
                PendingIntent.FLAG_NO_CREATE) != null);

        if (alarmUp)
        {
            Log.d("Alarm::", "Alarm is already active");
        }else{
            Log.d("Alarm::", "Alarm is not active");
        }




    }

    /**
     * Cancels the alarm.
     * @param context
     */
    public void cancelAlarm(Context context, int id) {
        // If the alarm has been set, cancel it.
        if (alarmMgr!= null) {
            // Rebuilt for the id passed, not the last PendingIntent setAlarm created.
            alarmMgr.cancel(PendingIntent.getBroadcast(context, id, new Intent(context, SampleAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
        }else{
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, SampleAlarmReceiver.class);
            // Rebuilt with the same component and request code, so it matches the one setAlarm
            // registered.
            PendingIntent pIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pIntent);
        }

        // Disable {@code SampleBootReceiver} so that it doesn't automatically restart the
        // alarm when the device is rebooted.
        ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }




    /**
     * Fetches today's timings and reschedules the alarms. It returns early at attempt 10, when
     * offline, when "PrayerDate" already equals today, or when coordinates are missing.
     */
    private void requestPrayerTimes(final Context context, int attempt) {
        if (attempt == 10){
            return;
        }

        if (!Session.CheckConnectivityStatus(context)){
            return;
        }
        String savedPrayerDate = Session.Read(context, "PrayerDate");
        Log.d("load savedPrayerDate", savedPrayerDate+"");
        if (savedPrayerDate.equals(Session.getCurrentShortDate())) {
            return;
        }

        final String lat, lng;
        lat = Session.Read(context, "latitude");
        lng = Session.Read(context, "longitude");

        if (lat.length() ==0 || lng.length() == 0){
            return;
        }

        // The date is sent as Unix seconds.
        String page_url = Session.ServerUrl(context, "https://api.aladhan.com/v1/timings/"+System.currentTimeMillis() / 1000L+"?latitude="+ lat +"&longitude="+ lng +"&method=4");
        Log.d("JSON_URL", page_url);


        final StringRequest stringRequest = new StringRequest(Request.Method.GET, page_url,
                response -> {
                    try {
                        Log.d("Response", response);
                        // The raw response is saved first so SampleBootReceiver can rebuild alarms
                        // after reboot. PrayerDate is written last and only when the alarms were
                        // set, so a bad answer lets the next call fetch again.
                        Session.Write(context, "PrayerTimes", response);
                        if (!setPrayerTimesAlarms(response, context))
                            return;
                        String today = Session.getCurrentShortDate();
                        Session.Write(context, "PrayerDate", today);
                        Log.d("new savedPrayerDate", today+"");
                    } catch (Exception e) {
                        Log.e("Error.Exception", e.toString());
                    }
                },
                error -> {
                    Log.e("Error.Response", error.toString());
                    if (error instanceof NoConnectionError) {
                        // Clearing the times makes SampleBootReceiver skip scheduling after a
                        // reboot.
                        Session.Write(context, "PrayerTimes", "");
                    }
                });

        // The arguments are the initial timeout in ms, the retry count and the backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * The response needs code 200 and data.timings. Ids 1–7 follow the order of the adapter rows.
     * A missing key throws, which is logged, and the remaining prayers keep their previous alarms.
     * Returns whether all seven were set.
     */
    private boolean setPrayerTimesAlarms(String _response, Context context){
        try {
            final JSONObject j_response = new JSONObject(_response);
            if (j_response.getInt("code") == 200) {

                final JSONObject data_response = j_response.getJSONObject("data");
                final JSONObject result_response = data_response.getJSONObject("timings");

                Log.d("Response Data", result_response.toString());
                String fajr = result_response.getString("Fajr");
                setAlarm(context, 1, context.getString(R.string.fajr), fajr);

                String Sunrise = result_response.getString("Sunrise");
                setAlarm(context, 2, context.getString(R.string.sunrise), Sunrise);

                String dhuhr = result_response.getString("Dhuhr");
                setAlarm(context, 3, context.getString(R.string.dhuhr), dhuhr);

                String asr = result_response.getString("Asr");
                setAlarm(context, 4, context.getString(R.string.asr), asr);

                String maghrib = result_response.getString("Maghrib");
                setAlarm(context, 5, context.getString(R.string.maghrib), maghrib);

                String isha = result_response.getString("Isha");
                setAlarm(context, 6, context.getString(R.string.isha), isha);

                String Midnight = result_response.getString("Midnight");
                setAlarm(context, 7, context.getString(R.string.midnight), Midnight);
                return true;
            }
        } catch (JSONException e) {
            Log.e("Error.JSONException", e.toString());
        }
        return false;
    }

    private void setAlarm(Context context, int id, String prayerTitle, String prayerTime){
        boolean notifyPrayerIsOn = Session.ReadBoolean(context, "Notification", true);
        boolean defaultOn = (!(prayerTitle.equals(context.getString(R.string.sunrise))) && !(prayerTitle.equals(context.getString(R.string.midnight))));
        boolean status = Session.ReadBoolean(context, "prayer" + id, defaultOn);
        // An alarm runs only when both the global and the per-prayer setting are on. Otherwise it
        // is cancelled so an earlier one cannot fire.
        if(notifyPrayerIsOn && status)
            setAlarm(context, prayerTime, prayerTitle, id, false);
        else
            setAlarm(context, prayerTime, prayerTitle, id, true);

    }

}
