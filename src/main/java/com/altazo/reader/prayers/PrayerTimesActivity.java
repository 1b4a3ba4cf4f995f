/*
 * Shows the day's prayer times for a stored, passed-in or device location, a live countdown to the
 * next prayer, and a compass whose arrow points along the qibla bearing. onCreate restores the
 * last coordinates and the cached API response through Session, then either draws the cache with
 * fillPrayerTimes or calls requestPrayerTimes. Fixes from the fused location client and
 * coordinates from the caller's extras feed that same path. fillPrayerTimes builds seven Prayer
 * rows, passes each to setAlarm, picks the next prayer with checkTime and starts
 * showTimeToNextPrayer. Separately, fetch_GPS computes a great-circle bearing, stores it in prefs
 * under "kiblat_derajat", and the Compass listener rotates the dial and arrow on each azimuth.
 */
package com.altazo.reader.prayers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.hassanjamil.hqibla.Compass;
import com.hassanjamil.hqibla.GPSTracker;
import com.altazo.reader.R;
import com.altazo.reader.apps.CountriesActivity;
import com.altazo.reader.classes.Session;
import com.altazo.reader.database.VolleySingleton;
import com.altazo.reader.prayers.alarm.SampleAlarmReceiver;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PrayerTimesActivity extends AppCompatActivity {
    private static String TAG = "Altazo";
    /**
     * Backing list shared with mAdapter. fillPrayerTimes only appends, so callers clear it first,
     * and the next-prayer search relies on indices 0 to 6 holding Fajr, Sunrise, Dhuhr, Asr,
     * Maghrib, Isha and Midnight in that order.
     */
    private List<Prayer> prayerList = new ArrayList<>();
    private PrayerAdapter mAdapter;
    private ImageView qiblatIndicator;
    private ImageView imageDial;
    private TextView tvAngle;
    private ProgressBar progressBar;
    /**
     * Receives the single high-accuracy fix asked for by requestNewLocationData. It stores the
     * coordinates, refreshes the address label and reloads the times. onPause and onStop
     * unregister it, so a fix still pending when the screen leaves the foreground is dropped.
     */
    private LocationCallback mLocationCallback = new LocationCallback(){
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location mLastLocation = locationResult.getLastLocation();
            Log.d("mLastLocation", mLastLocation.toString());
            latitude = mLastLocation.getLatitude();
            longitude = mLastLocation.getLongitude();
            altitude = mLastLocation.getAltitude();
            // Stored as decimal strings so the next onCreate can read them back with
            // Double.parseDouble.
            Session.Write(getApplicationContext(), "latitude", latitude + "");
            Session.Write(getApplicationContext(), "longitude", longitude + "");
            Session.Write(getApplicationContext(), "altitude", altitude + "");
            setLocationAddress(latitude, longitude);
            //load new
            requestPrayerTimes(latitude, longitude);
        }
    };
    /**
     * Request code used by requestLocationAccessPermission from the location label, and the only
     * code onActivityResult acts on.
     */
    private static final int LOC_REQ_CODE = 1;
    private static final int PLACE_PICKER_REQ_CODE = 2;
    private TextView txtToday, txtDate, txtHigiriDate, txtLocation, txtNextPrayerTime, txtTimeToNextPrayer;
    /**
     * Last coordinates from any source: the cache, the caller's extras, the last known location or
     * a fresh fix. Each source that sets them also writes them to Session.
     */
    double latitude, longitude, altitude;
    boolean isNightMode;

    /**
     * One receiver instance, used by setAlarm both to schedule and to switch off each alarm id.
     */
    SampleAlarmReceiver alarm = new SampleAlarmReceiver();

    /**
     * onCreate wires views, restores or fetches the prayer times and sets up the compass. prefs is
     * assigned before setupCompass, because getBearing and fetch_GPS read and write the stored
     * bearing through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayer_times);
        setTitle(R.string.prayer_times);
        // Read once here. It only affects the action bar colour below.
        isNightMode = Session.ReadBoolean(getApplicationContext(), "NightMode", false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (isNightMode)
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark)));
        }

        // In right-to-left layouts the date panel gets a mirrored background drawable.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            RelativeLayout layout = findViewById(R.id.prayer_date_panel);
            // setBackground exists only from API 16, so older devices use the deprecated setter.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                layout.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.date_prayer_rtl));
            } else {
                layout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.date_prayer_rtl));
            }
        }

        // From API 23, whenever the package is not exempt from battery optimization, the system
        // exemption prompt opens. This happens on every creation until the user grants the
        // exemption.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        }

        txtToday = findViewById(R.id.txtToday);
        txtDate = findViewById(R.id.txtDate);
        txtHigiriDate = findViewById(R.id.txtHigiriDate);
        txtLocation = findViewById(R.id.txtLocation);
        txtNextPrayerTime = findViewById(R.id.txtNextPrayerTime);
        txtTimeToNextPrayer = findViewById(R.id.txtTimeToNextPrayer);
        progressBar = findViewById(R.id.progressBar);

        // Holds the qibla bearing and the permission flag. It must exist before setupCompass runs
        // a few lines below.
        prefs = getSharedPreferences("", MODE_PRIVATE);
        // First tracker. fetch_GPS replaces it on each call, and onStop releases it and sets the
        // field to null.
        gps = new GPSTracker(PrayerTimesActivity.this);
        qiblatIndicator = findViewById(R.id.imgGiblah);
        imageDial = findViewById(R.id.imgCompass);
        tvAngle = findViewById(R.id.tvHeading);

        // The arrow stays hidden (GONE after both calls) until a bearing is known.
        qiblatIndicator.setVisibility(View.INVISIBLE);
        qiblatIndicator.setVisibility(View.GONE);

        setupCompass();

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // The adapter keeps this same list instance, so clearing or adding rows and then calling
        // notifyDataSetChanged is enough to redraw.
        mAdapter = new PrayerAdapter(prayerList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // Created before any getUserLocation call below. requestNewLocationData later replaces it.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        String latString = Session.Read(getApplicationContext(), "latitude");
        String lonString = Session.Read(getApplicationContext(), "longitude");
        String altString = Session.Read(getApplicationContext(), "altitude");
        String address = Session.Read(getApplicationContext(), "address");
        // The cached location is used only when all three stored strings are non-empty. A value
        // that does not parse as a double throws NumberFormatException here.
        if (latString.length() > 0 && lonString.length() > 0 && altString.length() > 0) {
            latitude = Double.parseDouble(latString);
            longitude = Double.parseDouble(lonString);
            altitude = Double.parseDouble(altString);

            // A stored address longer than one trimmed character is shown as it is. Otherwise the
            // coordinates are geocoded again.
            if (address.trim().length() > 1) {
                txtLocation.setText(address);
            } else {
                setLocationAddress(latitude, longitude);
            }
            String response = Session.Read(getApplicationContext(), "PrayerTimes");

            if (!response.equals("")) {
                // The cached response is redrawn when offline or when its saved date equals
                // today's short date. A fresh request is made only when online and the day has
                // changed.
                String savedPrayerDate = Session.Read(getApplicationContext(), "PrayerDate");
                Log.d("load savedPrayerDate", savedPrayerDate);
                //request to load today times
                if (Session.CheckConnectivityStatus(getApplicationContext()) && !savedPrayerDate.equals(Session.getCurrentShortDate())) {
                    Log.d(TAG, "Request new prayer times");
                    requestPrayerTimes(latitude, longitude);
                } else {
                    //load saved data
                    Log.d(TAG, "Load saved prayer times");
                    fillPrayerTimes(response);
                }
            } else {
                // No cached response yet, so the times are requested for the restored coordinates,
                // whatever the connectivity; requestPrayerTimes itself shows a toast when offline.
                Log.d(TAG, "Request new prayer times");
                //request to load today times
                requestPrayerTimes(latitude, longitude);
            }
        } else if (!(getIntent().getExtras() != null && getIntent().getExtras().containsKey("lat") && getIntent().getExtras().containsKey("lng"))) {
            // Without coordinates from the caller, the device location is asked for. A fix
            // arriving later would otherwise replace the place the caller chose.
            getUserLocation();
        }

        // Runs after the restore above, so the caller's "lat"/"lng" string extras override the
        // stored place. Their times are requested even if cached times were just drawn. Altitude
        // keeps its earlier value.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("lat") && getIntent().getExtras().containsKey("lng")) {
            latitude = Double.parseDouble(getIntent().getStringExtra("lat"));
            longitude = Double.parseDouble(getIntent().getStringExtra("lng"));
            Session.Write(getApplicationContext(), "latitude", latitude + "");
            Session.Write(getApplicationContext(), "longitude", longitude + "");
            setLocationAddress(latitude, longitude);
            // Old rows are removed at once so the screen does not show the previous place while
            // the request is pending.
            prayerList.clear();
            mAdapter.notifyDataSetChanged();
            requestPrayerTimes(latitude, longitude);
        }

        // Tapping the location label offers the current location or the countries list, but only
        // once fine location is granted. Without it, the permission is requested instead.
        txtLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLocationAccessPermitted()) {
                    // Options are matched back by their localized strings in the click handler.
                    final CharSequence[] items = {getString(R.string.current_location), getString(R.string.select_location)};
                    AlertDialog.Builder builder = new AlertDialog.Builder(PrayerTimesActivity.this);
                    builder.setTitle(getString(R.string.change_location));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // Do something with the selection
                            if (items[item].equals(getString(R.string.current_location))) {
                                //Update current location
                                prayerList.clear();
                                // The list is emptied before the fix arrives. The fix handler then
                                // calls requestPrayerTimes, which clears again and refills.
                                mAdapter.notifyDataSetChanged();
                                getUserLocation();
                            } else if (items[item].equals(getString(R.string.select_location))) {
                                //Select your location from the countries list
                                startActivity(new Intent(PrayerTimesActivity.this, CountriesActivity.class));
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    requestLocationAccessPermission();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Above API 25 the base context is wrapped by Session.wrap with the app's language code.
        // Older versions get the ViewPump wrapper instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            super.attachBaseContext(Session.wrap(newBase, Session.getLangCode(newBase)));
        else
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, and the call still falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOC_REQ_CODE && resultCode == RESULT_OK) {
            showPlacePicker();
        }
    }

    /**
     * Checks fine location only, while checkPermissions requires both coarse and fine.
     */
    private boolean isLocationAccessPermitted() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationAccessPermission() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOC_REQ_CODE);
    }

    private void showPlacePicker() {
    }

    //LOCATION
    FusedLocationProviderClient mFusedLocationClient;
    /**
     * Uses the cached last location when there is one, and otherwise asks for one fresh fix.
     * Either way the coordinates flow into Session, the address label and requestPrayerTimes. With
     * permissions missing it requests them, and the grant handler calls back into this method.
     */
    private void getUserLocation() {
        if (checkPermissions()) {
            if (isLocationEnabled()) {
                mFusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        // getLastLocation yields null when the device holds no recent fix; a failed
                        // task is taken the same way.
                        Location location = task.isSuccessful() ? task.getResult() : null;
                        // No usable last location, so a single new fix is requested. Its result
                        // arrives in mLocationCallback.
                        if (location == null) {
                            requestNewLocationData();
                        } else {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            altitude = location.getAltitude();
                            Session.Write(getApplicationContext(), "latitude", latitude + "");
                            Session.Write(getApplicationContext(), "longitude", longitude + "");
                            Session.Write(getApplicationContext(), "altitude", altitude + "");
                            Log.d("location", location.toString());
                            setLocationAddress(latitude, longitude);
                            //load new
                            requestPrayerTimes(latitude, longitude);
                        }
                    }
                });
            }else {
                // Neither provider is on, so the user is sent to the system location settings.
                // Nothing reloads on return from there.
                Toast.makeText(this, "Turn on location", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        } else {
            // Asked with REQUEST_CODE, which onRequestPermissionsResult handles.
            requestPermissions();
        }
    }

    /**
     * Only reached from getUserLocation after checkPermissions has passed, which is why the lint
     * warning is suppressed.
     */
    @SuppressLint("MissingPermission")
    private void requestNewLocationData() {
        // Zero intervals and setNumUpdates(1) ask for one fix as soon as possible. It is delivered
        // on the calling thread's looper, which is the main thread when called from the Task
        // listener.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);
        // The field is reassigned here, so the removeLocationUpdates calls in onPause and onStop
        // target this client.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback,
                Looper.myLooper());
    }

    /**
     * Both coarse and fine location must be granted for the fused-location and compass paths.
     */
    private boolean checkPermissions() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
    }

    //onRequestPermissionsResult
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, which is the coarse permission given the order
        // in requestPermissions. On a grant, both the prayer location and the qibla bearing are
        // fetched.
        if (requestCode == REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getUserLocation();
                // Recorded in prefs, the same store that holds the bearing.
                SaveBoolean("permission_granted", true);
                tvAngle.setText(getResources().getString(R.string.msg_permission_granted));
                qiblatIndicator.setVisibility(View.INVISIBLE);
                qiblatIndicator.setVisibility(View.GONE);
                fetch_GPS();
            }
        }
    }

    /**
     * Code shared by requestPermissions and onRequestPermissionsResult.
     */
    private final static int REQUEST_CODE = 44;
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either the network or the GPS provider counts as enabled.
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Reverse-geocodes one address for the coordinates and shows it on the label. An empty result
     * or an IOException returns early and leaves the label and stored address unchanged.
     */
    private void setLocationAddress(double lat, double lng) {
        try {
            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(this, Locale.getDefault());

            // Geocoder.getFromLocation blocks the calling thread, here the main thread, until it
            // answers.
            addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses == null || addresses.isEmpty()) {
                return;
            }

            String locality = addresses.get(0).getLocality();
            String country = addresses.get(0).getCountryName();
            // An address without a locality shows the country alone.
            String label = locality == null ? country : locality + ", " + country;
            // Saved so that the next onCreate can show the label without geocoding again.
            txtLocation.setText(label);
            Session.Write(getApplicationContext(), "address", label);
        } catch (IOException e) {
        }
    }

    /**
     * Fetches the day's timings for lat/lng with Volley. Offline, it only shows a toast. On
     * success the raw JSON is cached with today's short date and drawn. On a NoConnectionError a
     * retry dialog is offered.
     */
    private void requestPrayerTimes(final double lat, final double lng) {
        if (!Session.CheckConnectivityStatus(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        } else {
            // The timestamp is whole Unix seconds, so the milliseconds are truncated by the
            // division. Together with the coordinates and a fixed method parameter it forms the
            // request URL.
            long timeInSeconds = System.currentTimeMillis() / 1000L;
            String time = Long.valueOf(timeInSeconds).toString();
            String url = Session.ServerUrl(getApplicationContext(), "https://api.aladhan.com/v1/timings/" + time + "?latitude=" + lat + "&longitude=" + lng + "&method=4");
            Log.d("JSON_URL", url);
            // The dialog is dismissed in the error listener, or at the end of onResponse once the
            // response has been drawn.
            final ProgressDialog pDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage(getString(R.string.loading));
            pDialog.show();

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.d("Response", response);
                                // The raw response and today's short date are stored together.
                                // onCreate compares that date to decide whether the cache is still
                                // valid.
                                Session.Write(getApplicationContext(), "PrayerTimes", response);
                                String savedPrayerDate = Session.getCurrentShortDate();
                                Log.d("new savedPrayerDate", savedPrayerDate);
                                Session.Write(getApplicationContext(), "PrayerDate", savedPrayerDate);
                                // Cleared because fillPrayerTimes appends, and a repeated response
                                // would otherwise double the rows.
                                prayerList.clear();
                                mAdapter.notifyDataSetChanged();
                                fillPrayerTimes(response);
                                pDialog.dismiss();
                            } catch (Exception ex) {
                                Log.e("Error.Exception", ex.toString());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Handle error
                            Log.e("Error.Response", error.toString());
                            // Only a NoConnectionError offers a retry dialog. Every other failure
                            // just closes the progress dialog.
                            if (error instanceof NoConnectionError) {
                                Session.showMessageOKCancel(PrayerTimesActivity.this, getString(R.string.no_service_internet),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Retry empties the cached response and stamps
                                                // today's date before asking again for the same
                                                // coordinates.
                                                Session.Write(getApplicationContext(), "PrayerTimes", "");
                                                String savedPrayerDate = Session.getCurrentShortDate();
                                                Log.d("renew savedPrayerDate", savedPrayerDate);
                                                Session.Write(getApplicationContext(), "PrayerDate", savedPrayerDate);
                                                prayerList.clear();
                                                mAdapter.notifyDataSetChanged();
                                                requestPrayerTimes(lat, lng);
                                                dialog.dismiss();
                                            }
                                        }, true, getString(R.string.prayer_times), getString(R.string.retry));
                            }
                            pDialog.dismiss();
                        }
                    });
            // Initial timeout of 0 ms, one retry, and the default backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
        }
    }

    /**
     * Parses a response whose "code" is 200. It fills the date labels from data.date, appends
     * seven rows from data.timings, and passes each one to setAlarm, plus one extra update alarm.
     * Any other code changes nothing. A JSONException is logged, and rows appended before it stay
     * in the list.
     */
    private void fillPrayerTimes(String response) {
        JSONObject jsonResponse;
        try {
            jsonResponse = new JSONObject(response);
            int status = jsonResponse.getInt("code");
            if (status == 200) {
                JSONObject data = jsonResponse.getJSONObject("data");
                JSONObject date = data.getJSONObject("date");
                JSONObject gregorian = date.getJSONObject("gregorian");
                // Dashes become slashes, for example "01-02-2020" turns into "01/02/2020".
                txtDate.setText(gregorian.getString("date").replace("-", "/"));
                String languageCode = Session.getLangCode(getApplicationContext());
                // The day name comes from the device clock in the app's language, not from the
                // date in the response.
                Locale locale = new Locale(languageCode);
                SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEEE", locale);
                Date now = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(now);
                boolean isJumea = false;
                // On a Friday the Dhuhr row is titled with the aljumea string. Its alarm still
                // uses the plain Dhuhr title, as seen below.
                if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                    isJumea = true;
                }
                txtToday.setText(dayNameFormat.format(now));
                JSONObject hijri = date.getJSONObject("hijri");
                txtHigiriDate.setText(hijri.getString("date").replace("-", "/"));

                // Alarm id 120 is scheduled daily at "01:00" under the title "UpdatePrayerTimes".
                // Ids 1 to 7 belong to the prayer rows.
                setAlarm(getApplicationContext(), 120, "UpdatePrayerTimes", "01:00");
                JSONObject timings = data.getJSONObject("timings");
                Log.d("Response Data", timings.toString());
                String fajr_time = timings.getString("Fajr");
                // Each row gets the 12-hour display text and the raw "HH:mm" value. The
                // next-prayer search below parses getNotes in "HH:mm".
                Prayer fajr = new Prayer(getString(R.string.fajr), formatTime(fajr_time), fajr_time, 1, false);
                prayerList.add(fajr);
                setAlarm(getApplicationContext(), 1, getString(R.string.fajr), fajr_time);

                String sunrise_time = timings.getString("Sunrise");
                Prayer sunrise = new Prayer(getString(R.string.sunrise), formatTime(sunrise_time), sunrise_time, 2, false);
                prayerList.add(sunrise);
                setAlarm(getApplicationContext(), 2, getString(R.string.sunrise), sunrise_time);

                String dhuhr_time = timings.getString("Dhuhr");
                Prayer dhuhr = new Prayer(isJumea ? getString(R.string.aljumea) : getString(R.string.dhuhr), formatTime(dhuhr_time), dhuhr_time, 3, false);
                prayerList.add(dhuhr);
                setAlarm(getApplicationContext(), 3, getString(R.string.dhuhr), dhuhr_time);

                String asr_time = timings.getString("Asr");
                Prayer asr = new Prayer(getString(R.string.asr), formatTime(asr_time), asr_time, 4, false);
                prayerList.add(asr);
                setAlarm(getApplicationContext(), 4, getString(R.string.asr), asr_time);

                String maghrib_time = timings.getString("Maghrib");
                Prayer maghrib = new Prayer(getString(R.string.maghrib), formatTime(maghrib_time), maghrib_time, 5, false);
                prayerList.add(maghrib);
                setAlarm(getApplicationContext(), 5, getString(R.string.maghrib), maghrib_time);

                String isha_time = timings.getString("Isha");
                Prayer isha = new Prayer(getString(R.string.isha), formatTime(isha_time), isha_time, 6, false);
                prayerList.add(isha);
                setAlarm(getApplicationContext(), 6, getString(R.string.isha), isha_time);

                String midnight_time = timings.getString("Midnight");
                // Midnight is index 6, the last row. The search below wraps from it back to Fajr.
                Prayer midnight = new Prayer(getString(R.string.midnight), formatTime(midnight_time), midnight_time, 7, false);
                prayerList.add(midnight);
                setAlarm(getApplicationContext(), 7, getString(R.string.midnight), midnight_time);

                // Defaults are Midnight as previous and Fajr as next. The chain tests the windows
                // 0→1 through 5→6 and then 6→0. The first window that contains now marks its end
                // row as next. For example, at 14:00 with Dhuhr at 12:10 and Asr at 15:30, window
                // 2→3 matches: Asr is next and 12:10 is previous.
                String prevPrayerTime = prayerList.get(6).getNotes();
                String nextPrayerTime = prayerList.get(0).getNotes();
                String nextPrayerName = prayerList.get(0).getTitle();
                if (checkTime(prayerList.get(0).getNotes(), prayerList.get(1).getNotes())) {
                    prevPrayerTime = prayerList.get(0).getNotes();
                    nextPrayerTime = prayerList.get(1).getNotes();
                    nextPrayerName = prayerList.get(1).getTitle();
                    prayerList.get(1).setIsNext(true);
                }else if (checkTime(prayerList.get(1).getNotes(), prayerList.get(2).getNotes())) {
                    prevPrayerTime = prayerList.get(1).getNotes();
                    nextPrayerTime = prayerList.get(2).getNotes();
                    nextPrayerName = prayerList.get(2).getTitle();
                    prayerList.get(2).setIsNext(true);
                }else if (checkTime(prayerList.get(2).getNotes(), prayerList.get(3).getNotes())) {
                    prevPrayerTime = prayerList.get(2).getNotes();
                    nextPrayerTime = prayerList.get(3).getNotes();
                    nextPrayerName = prayerList.get(3).getTitle();
                    prayerList.get(3).setIsNext(true);
                }else if (checkTime(prayerList.get(3).getNotes(), prayerList.get(4).getNotes())) {
                    prevPrayerTime = prayerList.get(3).getNotes();
                    nextPrayerTime = prayerList.get(4).getNotes();
                    nextPrayerName = prayerList.get(4).getTitle();
                    prayerList.get(4).setIsNext(true);
                }else if (checkTime(prayerList.get(4).getNotes(), prayerList.get(5).getNotes())) {
                    prevPrayerTime = prayerList.get(4).getNotes();
                    nextPrayerTime = prayerList.get(5).getNotes();
                    nextPrayerName = prayerList.get(5).getTitle();
                    prayerList.get(5).setIsNext(true);
                }else if (checkTime(prayerList.get(5).getNotes(), prayerList.get(6).getNotes())) {
                    prevPrayerTime = prayerList.get(5).getNotes();
                    nextPrayerTime = prayerList.get(6).getNotes();
                    nextPrayerName = prayerList.get(6).getTitle();
                    prayerList.get(6).setIsNext(true);
                }else if (checkTime(prayerList.get(6).getNotes(), prayerList.get(0).getNotes())) {
                    prevPrayerTime = prayerList.get(6).getNotes();
                    nextPrayerTime = prayerList.get(0).getNotes();
                    nextPrayerName = prayerList.get(0).getTitle();
                    prayerList.get(0).setIsNext(true);
                }else {
                    // Reached when now sits exactly on a boundary minute, because checkTime uses
                    // strict bounds. Fajr is marked, and the default times are kept.
                    prayerList.get(0).setIsNext(true);
                }
                // This header shows the next time in 12-hour form. The list rows are redrawn after
                // the isNext flags are set.
                txtNextPrayerTime.setText(formatTime(nextPrayerTime));

                mAdapter.notifyDataSetChanged();
                Log.d("prevPrayerTime", prevPrayerTime);
                showTimeToNextPrayer(nextPrayerTime, nextPrayerName, prevPrayerTime);
            }
        } catch (JSONException ex) {
            Log.e("Error.JSONException", ex.toString());
        }
    }

    /**
     * Hours come from the first two characters and minutes from index 3 onward. For example,
     * "13:45" becomes "01:45 PM", with the AM/PM marker taken from the default locale. Any text
     * after the minutes makes Integer.parseInt throw NumberFormatException.
     */
    private String formatTime(String time) {
        return new SimpleDateFormat("hh:mm aa").format(new Date(2019, 12, 1, Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(3))));
    }

    /**
     * Returns true when the current minute lies strictly between startTime and endTime. All three
     * values are parsed with "HH:mm" onto the same reference day, so they compare directly. An
     * unparsable time logs the error and returns false.
     */
    private boolean checkTime(String startTime, String endTime) {
        SimpleDateFormat dateFormat = null;
        try {
            dateFormat = new SimpleDateFormat("HH:mm");

            Date date1 = dateFormat.parse(startTime);
            Date date3 = dateFormat.parse(endTime);
            // Formatting and reparsing drops the date and the seconds, which puts now on the same
            // reference day as the two bounds.
            Date now = dateFormat.parse(dateFormat.format(new Date()));
            Time time1 = new Time(date1.getTime());
            Time time3 = new Time(date3.getTime());
            Time timeNow = new Time(now.getTime());

            //Next Day begins after Midnight
            boolean isNextDay = time3.getTime() < time1.getTime();
            // When the end is earlier than the start, the window crosses midnight and is tested in
            // two halves.
            Log.d("IsNextDay", isNextDay + "");
            //endTime is before startTime, user jumps to the next day
            if (isNextDay) {
                // First half: from the start until 23:59. A current minute of exactly 23:59 fails
                // both halves.
                Date endOfDay = dateFormat.parse("23:59");
                Date startOfNextDay = dateFormat.parse(startTime);
                Time t2 = new Time(endOfDay.getTime());
                Time t3 = new Time(startOfNextDay.getTime());
                if (timeNow.after(t3) && timeNow.before(t2)) {
                    Log.d("TimeDif Next Day", "Ok: " + t3 + ", " + t2 + "," + timeNow);
                    return true;
                } else {
                    Log.d("TimeDif Next Day", "No: " + t3 + ", " + t2 + "," + timeNow);
                }
                // Second half: from 00:00 until the end. For example, start 23:30, end 00:15 and
                // now 00:05 fail the first half and pass here.
                Date midnightStart = dateFormat.parse("00:00");
                Date endOfNextDay = dateFormat.parse(endTime);
                Time t4 = new Time(midnightStart.getTime());
                Time t5 = new Time(endOfNextDay.getTime());
                Log.d("TimeDif time", "Ok: " + t4.getTime() + ", " + t5.getTime() + "," + timeNow.getTime());
                if (timeNow.after(t4) && timeNow.before(t5)) {
                    Log.d("TimeDif Next Day2", "Ok: " + t4 + ", " + t5 + "," + timeNow);
                    return true;
                } else {
                    Log.d("TimeDif Next Day2", "No: " + t4 + ", " + t5 + "," + timeNow);
                }
            }
            // Same-day window. When the end is before the start this test cannot pass, so the wrap
            // case relies on the two halves above.
            if (timeNow.after(time1) && timeNow.before(time3)) {
                Log.d("TimeDif", "Ok: " + time1 + ", " + time3 + "," + timeNow);
                return true;
            } else {
                Log.d("TimeDif", "No: " + time1 + ", " + time3 + "," + timeNow);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    private Date parseDate(String date) {
        try {
            return new SimpleDateFormat("HH:mm", Locale.US).parse(date);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    /**
     * Starts a one-second countdown that shows the time left until the next prayer and fills
     * progressBar. All times are "HH:mm" parsed on the same day. difference is the span from the
     * previous prayer to the next one, and leftTime is the time left until the next one.
     */
    private void showTimeToNextPrayer(String nextPrayerTime, final String nextPrayerName, String prevPrayerTime) {
        SimpleDateFormat dateFormat = null;
        try {
            dateFormat = new SimpleDateFormat("HH:mm");
            long difference = 0;
            String currentTime = dateFormat.format(Calendar.getInstance().getTime());
            Date now = dateFormat.parse(currentTime.toUpperCase());
            Date date1 = dateFormat.parse(prevPrayerTime.toUpperCase());
            Date date2 = dateFormat.parse(nextPrayerTime.toUpperCase());
            Log.d("times", currentTime + ", " + prevPrayerTime + ", " + nextPrayerTime);
            // The span between the two prayers on the reference day. It is negative when the next
            // prayer comes after midnight.
            difference = date2.getTime() - date1.getTime();
            Log.d("main difference", difference + "");
            //Next Day begins after Midnight
            boolean isNextDay = date2.getTime() < date1.getTime();
            Log.d("IsNextDay", isNextDay + "");
            // Wrap case, where the span is split at midnight. For example, prev 23:30 and next
            // 00:15 give 30 min plus 15 min, for 45 min in total.
            if (isNextDay) {
                Date date3 = dateFormat.parse(prevPrayerTime.toUpperCase());
                // "24:00" parses (leniently) as the next day's 00:00, the end of the day.
                Date date4 = dateFormat.parse("24:00");
                long difference1 = date4.getTime() - date3.getTime();
                Log.d("first difference", difference1 + "");
                Date date5 = dateFormat.parse("00:00");
                Date date6 = dateFormat.parse(nextPrayerTime.toUpperCase());
                long difference2 = date6.getTime() - date5.getTime();
                Log.d("second difference", difference2 + "");
                difference = difference1 + difference2;
                Log.d("new difference", difference + "");
            }
            // For example, prev 12:00, next 15:30 and now 13:00 give a difference of 3.5 h and a
            // leftTime of 2.5 h. The first tick then shows 02:30:00. A next prayer earlier in the
            // day than now falls after midnight.
            long leftTime = date2.getTime() - now.getTime();
            if (leftTime < 0) {
                leftTime += 24 * 60 * 60 * 1000;
            }
            Log.d("leftTime", leftTime + ", " +  now.getTime() + ", " + date1.getTime() + ", " +  date2.getTime());
            // The cast applies to difference before the division. A 3.5 h span gives 12600
            // seconds, which becomes the progress maximum.
            int diffInSeconds = (int) difference / 1000;
            int max = 100;
            int progressValue = (max / diffInSeconds);
            progressBar.setMax(diffInSeconds);

            Log.d("final difference", difference + "");
            if (difference < 0) {
                difference = difference * -1;
            }
            // The bar starts empty. The first tick then sets it to the seconds left, and later
            // ticks move it down toward zero.
            progressBar.setProgress(0);
            // A countdown from an earlier fill is cancelled, so only one writes the header.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Ticks every 1000 ms on the main thread, starting from leftTime, which is always
            // under 24 h.
            countDownTimer = new CountDownTimer(leftTime, 1000) {
                public void onTick(long millisUntilFinished) {
                    // The timer runs for the time left, so it ends at the next prayer.
                    int seconds = (int) (millisUntilFinished / 1000) % 60;
                    // Hours use modulo 24, which never wraps because leftTime stays under a day.
                    int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                    int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
                    txtTimeToNextPrayer.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds) + " " + getString(R.string.left_until) + " " + nextPrayerName);
                    // Progress counts the seconds remaining against the maximum of diffInSeconds
                    // set above.
                    progressBar.setProgress((int) (millisUntilFinished / 1000));
                }

                public void onFinish() {
                    // At the prayer time the bar is set to 100, and the header keeps its last
                    // tick's text.
                    progressBar.setProgress(100);
                }
            }.start();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    SharedPreferences prefs;
    /**
     * Only one countdown runs at a time. showTimeToNextPrayer cancels the previous one, and
     * onDestroy cancels the last.
     */
    private CountDownTimer countDownTimer;

    /**
     * An alarm is active when the global "Notification" flag (default true) and the per-id flag
     * "prayer"+alarmId are both true. The per-id default is true for every title except sunrise
     * and midnight. The last argument to alarm.setAlarm is false for an active alarm and true
     * otherwise.
     */
    private void setAlarm(Context context, int alarmId, String title, String time) {
        String appName = context.getString(R.string.app_name);
        String message = context.getString(R.string.prayer_times);
        Boolean enable_notification = Session.ReadBoolean(context, "Notification", true);
        Boolean enable_alarm_default = (!title.equals(context.getString(R.string.sunrise)) && !title.equals(context.getString(R.string.midnight)));
        Boolean enable_alarm = Session.ReadBoolean(context, "prayer" + alarmId, enable_alarm_default);
        // Both branches register the same id, time and title, so each id is passed along on every
        // fill, whether its alarm is active or not.
        if (enable_notification && enable_alarm) {
            alarm.setAlarm(context, time, title, alarmId, false);
        } else {
            alarm.setAlarm(context, time, title, alarmId, true);
        }
    }

    //QIBLA Compass
    GPSTracker gps;
    /**
     * Created in setupCompass. It is started in onStart and onResume, and stopped in onPause and
     * onStop.
     */
    private Compass compass;
    /**
     * The last azimuth rendered. Both adjust methods overwrite it, so each animation starts from
     * the previous reading.
     */
    private float currentAzimuth;

    /**
     * Shows the bearing when permission is already held. Otherwise it asks for permission from API
     * 23 on, or tries GPS directly on older versions. The Compass listener is then registered, and
     * every azimuth drives both the dial and the arrow.
     */
    private void setupCompass() {
        if (checkPermissions()) {
            getBearing();
        } else {
            tvAngle.setText(getResources().getString(R.string.msg_permission_not_granted_yet));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions();
            }else{
                fetch_GPS();
            }
        }

        compass = new Compass(this);
        Compass.CompassListener cl = new Compass.CompassListener() {
            @Override
            public void onNewAzimuth(final float azimuth) {
                adjustGambarDial(azimuth);
                adjustArrowQiblat(azimuth);
            }
        };
        compass.setListener(cl);
    }

    /**
     * A stored bearing above 0.0001 counts as already computed and is shown while GPS has no fix.
     * Otherwise it is recomputed from GPS, as the user may have moved.
     */
    public void getBearing(){
        // Reads the bearing saved by fetch_GPS. A missing bearing reads as 0.0f, which always
        // leads to fetch_GPS.
        float derajat = GetFloat("kiblat_derajat");
        if (derajat > 0.0001 && gps.getLocation() == null) {
            String detailLokasiPengguna;
            if (gps.getLocation() != null) {
                detailLokasiPengguna = getResources().getString(R.string.your_location) + gps.getLocation().getLatitude() + ", " +
                        gps.getLocation().getLongitude() + " ";
            } else {
                detailLokasiPengguna = getResources().getString(R.string.unable_to_get_your_location);
            }
            // Rounded to whole degrees, with English digits, so a bearing of 136.7 shows as "137".
            String bearing = String.format(Locale.ENGLISH, "%.0f", derajat) + " " + getResources().getString(R.string.degree);
            tvAngle.setText(bearing);
            qiblatIndicator.setVisibility(View.VISIBLE);
        }else{
            fetch_GPS();
        }
    }
    /**
     * Rotates the dial about its centre from the previous azimuth to the new one, both negated, so
     * the dial turns against the device's heading.
     */
    public void adjustGambarDial(float azimuth) {
        Animation an = new RotateAnimation(-currentAzimuth, -azimuth,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        currentAzimuth = azimuth;

        an.setDuration(500);
        an.setRepeatCount(0);
        // Fill-after keeps the final angle once the 500 ms animation ends. Without it, the view
        // would snap back to 0°.
        an.setFillAfter(true);

        imageDial.startAnimation(an);
    }
    public void adjustArrowQiblat(float azimuth) {
        float derajat = GetFloat("kiblat_derajat");
        // Both angles are offset by the stored qibla bearing, so the arrow ends on it. A bearing
        // of 0 hides the arrow.
        Animation an = new RotateAnimation(-currentAzimuth + derajat, -azimuth + derajat,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        currentAzimuth = azimuth;

        an.setDuration(500);
        an.setRepeatCount(0);
        an.setFillAfter(true);

        qiblatIndicator.startAnimation(an);
        // The arrow shows whenever a bearing is stored. For example, a bearing of 137 at azimuth
        // 90 ends at a rotation of 47°.
        if (derajat > 0) {
            qiblatIndicator.setVisibility(View.VISIBLE);
        }else {
            qiblatIndicator.setVisibility(View.INVISIBLE);
            qiblatIndicator.setVisibility(View.GONE);
        }
    }
    /**
     * Builds a fresh tracker and computes the great-circle bearing from its fix to the fixed Mecca
     * point. The result is saved for getBearing and adjustArrowQiblat. Coordinates within 0.001 of
     * 0,0 are treated as no fix yet.
     */
    public void fetch_GPS() {
        gps = new GPSTracker(PrayerTimesActivity.this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            gps.getLatitude();
            gps.getLongitude();
            getResources().getString(R.string.your_location);
            Log.e("TAG", "GPS is on");
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
            // A tracker without a fix reports 0,0 here, so the arrow stays hidden and a not-ready
            // message is shown.
            if (Math.abs(latitude) < 0.001 && Math.abs(longitude) < 0.001) {
                qiblatIndicator.setVisibility(View.INVISIBLE);
                qiblatIndicator.setVisibility(View.GONE);
                tvAngle.setText(getResources().getString(R.string.location_not_ready));
            }else {

                /* Mecca coordinates [21.4225° N, 39.8261° E] */
                final double mecca_longitude = 39.826206;
                // Worked case: a user at latitude 0 and longitude 39.826206 has a longitude
                // difference of 0, so atan2 of 0 and a positive value gives 0°, due north.
                final double mecca_latitude = 21.422487;

                // convert to radians
                double lat_Kabah = Math.toRadians(mecca_latitude);
                double lat_user = Math.toRadians(latitude);
                double delta_lon = Math.toRadians(mecca_longitude - longitude);

                // calculate Qibla direction as the great circle bearing towards Mecca
                double qibla = Math.atan2(Math.sin(delta_lon) * Math.cos(lat_Kabah), Math.cos(lat_user) * Math.sin(lat_Kabah) - Math.sin(lat_user) * Math.cos(lat_Kabah) * Math.cos(delta_lon));

                // convert qibla from radians to degree.
                qibla= Math.toDegrees(qibla);
                // qibla is between -180 and +180 (negative means west of north), so correct it by adding 360.
                float qiblah=(float)((qibla + 360) % 360);
                // Adding 360 before the modulo maps a raw bearing of -60 to 300.
                SaveFloat("kiblat_derajat", qiblah);
                String bearing = String.format(Locale.ENGLISH, "%.0f", qiblah) + " " + getResources().getString(R.string.degree);
                tvAngle.setText(bearing);
                qiblatIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            // can't get location
            gps.showSettingsAlert();
            // No provider is available, so the settings alert is shown and the arrow is hidden.
            qiblatIndicator.setVisibility(View.INVISIBLE);
            qiblatIndicator.setVisibility(View.GONE);
            tvAngle.setText(getResources().getString(R.string.pls_enable_location));
        }
    }
    /**
     * Small wrappers over prefs. apply writes asynchronously, while the in-memory value is visible
     * at once to the getters.
     */
    public void SaveBoolean(String Key, Boolean value) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(Key, value);
        prefsEditor.apply();
    }
    public Boolean GetBoolean(String Key) {
        return prefs.getBoolean(Key, false);
    }
    public void SaveFloat(String Key, Float value) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putFloat(Key, value);
        prefsEditor.apply();
    }
    /**
     * 0.0f stands for no stored bearing, and both getBearing and adjustArrowQiblat treat it that
     * way.
     */
    public Float GetFloat(String Key) {
        return prefs.getFloat(Key, 0.0f);
    }
    /**
     * The compass starts both here and in onResume, so each return to the foreground calls
     * compass.start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "start compass");
        if (compass != null) {
            compass.start(this);
        }
    }
    /**
     * Sensor listening and any pending single-fix request both stop while the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (compass != null) {
            compass.stop();
        }
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }
    /**
     * Restarts the compass that onPause stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (compass != null) {
            compass.start(this);
        }
    }
    /**
     * Also releases the GPS tracker and nulls the field. fetch_GPS creates a new tracker whenever
     * it runs again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "stop compass");
        if (compass != null) {
            compass.stop();
        }
        if (gps != null) {
            gps.stopUsingGPS();
            gps = null;
        }
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }
    /**
     * Cancelling the countdown stops ticks from writing to views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
