/*
 * Serves as the app's home screen. It picks a default font by layout direction and opens the local
 * database. It sets up the navigation drawer, and when online and the matching stored flags are
 * unset it registers the device for push messages and pulls the Languages and Site_Content tables
 * from the server. Taps on dashboard tiles reach openActivity, which matches the view against each
 * tile id and starts the matching screen. The language label shows the name stored in the local
 * Languages table for the current code and is refreshed after a successful sync. Back presses
 * close an open drawer first, and otherwise need a second press within three seconds to leave.
 */
package com.altazo.reader.apps;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.altazo.quran.UI.Activities.QuranSplashActivity;
import com.altazo.reader.R;
import com.altazo.reader.alroqia.AlroqiaActivity;
import com.altazo.reader.azkar.AzkarActivity;
import com.altazo.reader.azkar.AzkarInfoActivity;
import com.altazo.reader.classes.Session;
import com.altazo.reader.database.MyDatabase;
import com.altazo.reader.database.RemoteDatabase;
import com.altazo.reader.imams.ImamsActivity;
import com.altazo.reader.live.LiveBroadcastActivity;
import com.altazo.reader.partners.PartnersActivity;
import com.altazo.reader.prayers.PrayerTimesActivity;
import com.altazo.reader.rest.APICallBack;
import com.altazo.reader.rest.APIFunction;
import com.altazo.reader.rituals.RitualsActivity;
import com.altazo.reader.tourism.TourismActivity;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class DashboardActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    /**
     * Opened in onCreate before anything else uses it; setDefaultLanguage and the Sibha tile both
     * query it.
     */
    private MyDatabase dbHandler;
    /**
     * Assigned in onCreate and written by setDefaultLanguage, both at startup and from the sync
     * success callback.
     */
    private TextView txtLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Right-to-left layouts get the Arabic font file and all others the English one. The
        // interceptor is installed before setContentView so the views it inflates pick up the
        // chosen font.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            ViewPump.init(ViewPump.builder()
                    .addInterceptor(new CalligraphyInterceptor(
                            new CalligraphyConfig.Builder()
                            .setDefaultFontPath("font/arabic_font.ttf")
                            .setFontAttrId(R.attr.fontPath)
                            .build()))
                    .build());
        } else {
            ViewPump.init(ViewPump.builder()
                    .addInterceptor(new CalligraphyInterceptor(
                            new CalligraphyConfig.Builder()
                                    .setDefaultFontPath("font/english_font.otf")
                                    .setFontAttrId(R.attr.fontPath)
                                    .build()))
                    .build());
        }

        setContentView(R.layout.activity_dashboard);
        setTitle(R.string.app_name);

        // NightMode is reset to false on every dashboard start; other screens, such as
        // HowToSayActivity, read this flag to tint their action bar.
        Session.WriteBoolean(getApplicationContext(), "NightMode", false);

        // The database must be open before initDrawer, syncDatabase and setDefaultLanguage run,
        // because setDefaultLanguage reads the Languages table from it.
        dbHandler = new MyDatabase(getApplicationContext(), null, null, 1);
        dbHandler.openDatabase();

        initDrawer();
        registerDevice();
        syncDatabase();

        txtLanguage = findViewById(R.id.txtLanguage);
        setDefaultLanguage();

        txtLanguage.setOnClickListener(view -> {
            startActivity(new Intent(DashboardActivity.this, LanguageActivity.class));
        });

        Bundle extras = getIntent().getExtras();
        // A message extra is shown in a non-cancelable dialog titled by the title extra; its
        // button clears the key from the extras bundle and dismisses the dialog.
        if(extras != null && extras.containsKey("message")) {
            Session.showMessageOKCancel(this, extras.getString("message"),
                    (dialog, id) -> {
                        extras.remove("message");
                        dialog.dismiss();
                    }, false,
                    getIntent().getStringExtra("title"), "");
            // getExtras() is a copy: the message is removed from the intent itself, so a
            // recreated dashboard does not show it again.
            getIntent().removeExtra("message");
        }
    }

    // The click listener of all options
    public void openActivity(View v)
    {
        // Each branch compares the tapped view by identity with the view found for a tile id. Any
        // tapped view that matches none of the listed tiles falls through to the feature-soon
        // toast.
        if(v == findViewById(R.id.lnrScanCode))
            startActivity(new Intent(DashboardActivity.this, ScanCodeActivity.class));
        else if(v == findViewById(R.id.lnrAzkar))
            startActivity(new Intent(DashboardActivity.this, AzkarActivity.class));
        else if(v == findViewById(R.id.lnrPrayerTimes))
            startActivity(new Intent(DashboardActivity.this, PrayerTimesActivity.class));
        else if(v == findViewById(R.id.lnrFatwa))
            startActivity(new Intent(DashboardActivity.this, FatwaActivity.class));
        else if(v == findViewById(R.id.lnrLiveBroadcast))
            startActivity(new Intent(DashboardActivity.this, LiveBroadcastActivity.class));
        else if(v == findViewById(R.id.lnrHowSay))
            startActivity(new Intent(DashboardActivity.this, HowToSayActivity.class));
        else if(v == findViewById(R.id.lnrTourism))
            startActivity(new Intent(DashboardActivity.this, TourismActivity.class));
        else if(v == findViewById(R.id.lnrQuran)) {
            // The Quran screen takes its language from a static field, so the current code is set
            // on that field just before launching it.
            QuranSplashActivity.langCode = Session.getLangCode(this);
            startActivity(new Intent(DashboardActivity.this, QuranSplashActivity.class));
        }
        else if(v == findViewById(R.id.lnrSibha))
        {
            // Sibha entries are Azkar rows with azkar_type=2 in the current language. With exactly
            // one such row, its detail screen opens directly with the id passed as a string (row 7
            // becomes "7") and its name. With zero or several rows, the list screen opens under
            // the Sibha title, filtered by azkar_type=2 only.
            String where = "azkar_type=2 And Language_ID IN (Select _id FROM Languages Where Code='" + Session.getLangCode(this) +"') ";
            Cursor c = dbHandler.loadRows("Azkar", where);
            if(c.getCount() == 1)
            {
                c.moveToFirst();

                int resId = c.getInt(c.getColumnIndex("_id"));
                String resName = c.getString(c.getColumnIndex("azkar_name"));
                Intent intent = new Intent(DashboardActivity.this, AzkarInfoActivity.class);
                intent.putExtra("azkar_id", resId+"");
                intent.putExtra("azkar_name", resName);
                startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(DashboardActivity.this, AzkarActivity.class);
                intent.putExtra("title", getString(R.string.str_sibha));
                intent.putExtra("where", "azkar_type=2");
                startActivity(intent);
            }
            // The cursor is closed after either branch has built and started its intent.
            c.close();
        }
        else if(v == findViewById(R.id.lnrImams))
            startActivity(new Intent(DashboardActivity.this, ImamsActivity.class));
        else if(v == findViewById(R.id.lnrAlroqia))
            startActivity(new Intent(DashboardActivity.this, AlroqiaActivity.class));
        else if(v == findViewById(R.id.lnrHajjUmrah))
            startActivity(new Intent(DashboardActivity.this, RitualsActivity.class));
        else
            Toast.makeText(DashboardActivity.this, R.string.feature_soon, Toast.LENGTH_SHORT).show();

    }

    private void initDrawer()
    {
        // The drawer and its toggle are built only when the activity has a support action bar.
        if (getSupportActionBar() != null)
        {
            drawerLayout = findViewById(R.id.dashboard_drawer);
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
            drawerLayout.addDrawerListener(drawerToggle);
            // Aligns the toggle icon with the drawer's current open or closed state once the
            // listener is attached.
            drawerToggle.syncState();

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            navigationView = findViewById(R.id.nv);
            navigationView.setNavigationItemSelectedListener(item -> {
                switch(item.getItemId())
                {
                    case R.id.settings:
                        startActivity(new Intent(DashboardActivity.this, SettingsPrefActivity.class));
                        return true;
                    case R.id.language:
                        startActivity(new Intent(DashboardActivity.this, LanguageActivity.class));
                        return true;
                    case R.id.send_feedback:
                        Session.sendFeedback(DashboardActivity.this);
                        return true;
                    case R.id.partners:
                        startActivity(new Intent(DashboardActivity.this, PartnersActivity.class));
                        return true;
                    case R.id.help:
                        startActivity(new Intent(DashboardActivity.this, IntroActivity.class));
                        return true;
                }

                // Ids not listed above also return true, which marks the tapped item as selected.
                return true;
            });
        }
    }

    private void syncDatabase()
    {
        // Runs only when online and until the first success. IsUpdatedFirstTime is written only in
        // onSuccess, so an error leaves it unset and the next onCreate tries again.
        if(!Session.CheckConnectivityStatus(getApplicationContext()) || Session.ReadBoolean(getApplicationContext(), "IsUpdatedFirstTime", false))
            return;

        Log.i("SyncDatabase", "Update Database First time");
        APIFunction api = new APIFunction(DashboardActivity.this);
        String[] tables = new String[]{
                "Languages",
                "Site_Content"};

        api.syncDatabase(tables, new APICallBack() {

            @Override
            public void onSuccess(Object result) {
                // Re-reads the label because the synced Languages table may now hold the name for
                // the current code.
                setDefaultLanguage();
                Session.WriteBoolean(getApplicationContext(), "IsUpdatedFirstTime", true);
            }

            @Override
            public void onError(Throwable th) {
            }
        });
    }

    private void setDefaultLanguage()
    {
        String langCode = Session.getLangCode(getApplicationContext());
        // Looks up the display name for the stored code. An empty result shows the bare label; a
        // name such as English gives "label: English".
        String langName = dbHandler.getColumnValue("Languages", "Name", "Code='" + langCode + "'");
        if(langName.length() > 0)
            txtLanguage.setText(getString(R.string.option_language) + ": " + langName);
        else
            txtLanguage.setText(getString(R.string.option_language));
    }

    private void registerDevice() {
        // Registration and topic subscription each check their own flag and connectivity
        // separately, so one can run without the other. SubscribeToTopic sets its flag only when
        // the subscription succeeds.
        if(!Session.ReadBoolean(getApplicationContext(), "IsFCMRegistered", false)) {
            if(Session.CheckConnectivityStatus(getApplicationContext()))
                new RegisterDevice(getApplicationContext()).execute();
        }
        if(!Session.ReadBoolean(getApplicationContext(), "IsSubscribeToTopic", false)) {
            if(Session.CheckConnectivityStatus(getApplicationContext()))
                new SubscribeToTopic(getApplicationContext()).execute();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Above Android 7.1 the base context is wrapped with the stored language code; on 7.1 and
        // below only the ViewPump wrapper is applied.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1)
            super.attachBaseContext(Session.wrap(newBase, Session.getLangCode(newBase)));
        else
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The help item is added by title only, with no id, so onOptionsItemSelected tells it
        // apart by comparing titles.
        MenuItem item = menu.add(getString(R.string.action_help));
        item.setIcon(R.mipmap.ic_help);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The drawer toggle handles the home button first. Other items are matched by their title
        // text, and an item with no title is treated as a back press.
        if(drawerToggle.onOptionsItemSelected(item))
            return true;
        if(item.getTitle() != null) {
            String title = item.getTitle().toString();
            if (title.equals(getString(R.string.action_settings))) {
                startActivity(new Intent(DashboardActivity.this, SettingsPrefActivity.class));
                return true;
            } else if(title.equals(getString(R.string.action_help))) {
                startActivity(new Intent(DashboardActivity.this, IntroActivity.class));
                return true;
            }
        } else
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set by the first back press and cleared three seconds later by a delayed task; a second
     * press inside that window runs the default back behaviour.
     */
    boolean doubleBackToExitPressedOnce = false;
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
            // The Handler is created on the UI thread, so the reset also runs there and needs no
            // synchronisation with onBackPressed.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 3000);
        }
    }

    /**
     * Static, so it holds only the application context passed in rather than the activity. The
     * token fetch is itself asynchronous, so doInBackground only starts it and returns "OK" at
     * once. The token is sent to RemoteDatabase and the topic subscription is made later, in the
     * completion listener.
     */
    private static class RegisterDevice extends AsyncTask<Integer, Void, String>
    {
        final Context context;
        RegisterDevice(Context context) {
            this.context = context;
        }
        @Override
        protected String doInBackground(Integer... progress) {
            // Get token
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(task -> {
                        // On failure the exception is logged and no token is sent or subscribed.
                        if (!task.isSuccessful()) {
                            Log.w("RegisterDevice", "getInstanceId failed", task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        // Log
                        Log.d("RegisterDevice", "token:" + token);
                        RemoteDatabase.RegisterDevice(context, token);
                        FirebaseMessaging.getInstance().subscribeToTopic("notifications");
                    });

            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Subscribes to the notifications topic and writes IsSubscribeToTopic only in the success
     * listener, so a failed subscription is tried again on a later dashboard start.
     */
    private static class SubscribeToTopic extends AsyncTask<Integer, Void, String>
    {
        @Override
        protected String doInBackground(Integer... progress) {
            FirebaseMessaging.getInstance().subscribeToTopic("notifications")
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Session.WriteBoolean(context, "IsSubscribeToTopic", true);
                            Log.d("SubscribeToTopic", "Subscribe To Topic Success");
                        }
                    });

            return "OK";
        }

        /**
         * Application context from registerDevice, used by the success listener to write the flag.
         */
        private final Context context;
        private SubscribeToTopic(Context context) {
            this.context = context;
        }
        @Override
        protected void onPostExecute(String result) {

        }
    }

}
