package com.altazo.reader.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.altazo.reader.R;
import com.altazo.reader.apps.DashboardActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * App settings kept in the default SharedPreferences (shared with the settings screen), and
 * small helpers used across the screens.
 */
public class Session {

    // Key of the language code chosen on the language screen.
    public static final String LANG_CODE = "LangCode";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String Read(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void Write(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean ReadBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void WriteBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean CheckConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The saved language code, or the device's language when none was chosen.
     */
    public static String getLangCode(Context context) {
        String code = Read(context, LANG_CODE);
        if (code.length() > 0)
            return code;
        return Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * A context in the given language (texts and layout direction), wrapped by ViewPump so the
     * Calligraphy fonts apply.
     */
    public static ContextWrapper wrap(Context context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        Context localized = context.createConfigurationContext(config);
        return ViewPumpContextWrapper.wrap(localized);
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    public static String getCurrentShortDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    public static String GetDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0)
            id = GetUniqueID(context);
        return id;
    }

    /**
     * A random id made on first use and kept under "UniqueId".
     */
    public static String GetUniqueID(Context context) {
        String id = Read(context, "UniqueId");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            Write(context, "UniqueId", id);
        }
        return id;
    }

    /**
     * A message dialog. A null title shows none, an empty positiveText shows OK, and Cancel is
     * added only when showCancel is true.
     */
    public static void showMessageOKCancel(Context context, String message, DialogInterface.OnClickListener okListener,
                                           boolean showCancel, String title, String positiveText) {
        if (positiveText == null || positiveText.length() == 0)
            positiveText = context.getString(android.R.string.ok);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveText, okListener);
        if (title != null)
            builder.setTitle(title);
        if (showCancel)
            builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    public static void sendFeedback(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.feedback_chooser)));
    }

    /**
     * Posts a notification on the given channel. Tapping it opens the dashboard with the
     * "message" and "title" extras, which the dashboard shows.
     */
    public static void sendNotification(Context context, String message, int id, String title, String channel) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent intent = new Intent(context, DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("message", message);
        intent.putExtra("title", title);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);
        notificationManager.notify(id, builder.build());
    }

    /**
     * The server setting ("Server", e.g. "http://127.0.0.1:8765"): when set, the url's scheme,
     * host and port are replaced by it, its path and query kept; when empty, url is returned as is.
     */
    public static String ServerUrl(Context context, String url) {
        String server = Read(context, "Server");
        int scheme = url.indexOf("://");
        if (server.length() == 0 || scheme < 0)
            return url;
        int end = scheme + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0)
            end++;
        while (server.endsWith("/"))
            server = server.substring(0, server.length() - 1);
        return server + url.substring(end);
    }
}
