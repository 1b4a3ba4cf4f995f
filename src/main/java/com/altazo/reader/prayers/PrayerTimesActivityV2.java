/*
 * Shows today's prayer times for one place beside a qibla compass, and schedules an alarm for each
 * prayer. Coordinates come from saved session values, from lat and lng intent extras, or from the
 * fused location client; these feed setLocationAddress for the place label and requestPrayerTimes
 * for the network call. The JSON response is cached in the session with today's short date, and
 * fillPrayerTimes turns it into seven Prayer rows, schedules their alarms and marks the next
 * prayer with checkTime. Separately, fetch_GPS computes the bearing to the Kaaba and stores it in
 * preferences as kiblat_derajat, which the Compass listener reads on every azimuth update to
 * rotate the dial and the arrow. The latitude, longitude and altitude fields are shared by every
 * location path, and lifecycle methods start and stop the compass and location updates.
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
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

public class PrayerTimesActivityV2 extends AppCompatActivity {
    /**
     * Rows shown by the RecyclerView, in the order Fajr, Sunrise, Dhuhr, Asr, Maghrib, Isha,
     * Midnight at indexes 0 to 6 once filled; the next-prayer marking reads them by index. The
     * list is handed to PrayerAdapter in onCreate, and every change to it here is followed by
     * notifyDataSetChanged.
     */
    private List<Prayer> prayerList = new ArrayList<>();
    private PrayerAdapter mAdapter;
    FusedLocationProviderClient mFusedLocationClient;
    /**
     * Alarm scheduler used by setAlarm; each prayer uses its own id, 1 to 7, and the daily refresh
     * uses 120.
     */
    SampleAlarmReceiver alarm = new SampleAlarmReceiver();
    /**
     * Read once in onCreate from the session key NightMode, default false, and used only to tint
     * the action bar.
     */
    boolean isNightMode=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayer_times_v2);
        this.setTitle(R.string.prayer_times);
        isNightMode=Session.ReadBoolean(getApplicationContext(),"NightMode",false);

        if (getSupportActionBar() != null){
            //enable back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            //set title bar color
            if (isNightMode) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark)));
            }
        }

        // From API 23 the system exemption dialog is opened whenever the app is not yet exempt
        // from battery optimization, so it appears on each creation until the user allows it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        }

        txtLocation=findViewById(R.id.txtLocation);
        prefs =  getSharedPreferences("", MODE_PRIVATE);//to save values like booleans

        // Created before setupCompass, because getBearing calls gps.getLocation and needs a
        // tracker in place.
        gps = new GPSTracker(this);

        qiblatIndicator = findViewById(R.id.imgGiblah);
        imageDial = findViewById(R.id.imgCompass);

        tvAngle=findViewById(R.id.tvHeading);

        // The arrow stays hidden until a bearing is known; fetch_GPS, getBearing or
        // adjustArrowQiblat make it visible again.
        qiblatIndicator.setVisibility(View.INVISIBLE);
        qiblatIndicator.setVisibility(View.GONE);

        // May ask for location permission; the answer arrives in onRequestPermissionsResult, which
        // then starts both the prayer location lookup and fetch_GPS.
        setupCompass();


        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        mAdapter = new PrayerAdapter(prayerList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // get last saved prayer times
        String saved_latitude = Session.Read(getApplicationContext(), "latitude");
        String saved_longitude = Session.Read(getApplicationContext(), "longitude");
        String saved_altitude = Session.Read(getApplicationContext(), "altitude");
        String saved_address = Session.Read(getApplicationContext(), "address");
        // Saved coordinates count only when latitude, longitude and altitude were all stored; both
        // device-location paths write all three.
        if (saved_latitude.length() > 0 && saved_longitude.length() > 0 && saved_altitude.length() > 0) {
            latitude = Double.parseDouble(saved_latitude);
            longitude = Double.parseDouble(saved_longitude);
            altitude = Double.parseDouble(saved_altitude);
            // An address of fewer than two characters after trimming is treated as missing and is
            // looked up again by reverse geocoding.
            if(saved_address.trim().length()>1)
                txtLocation.setText(saved_address);
            else
                setLocationAddress(latitude, longitude);

            // The cached raw response lives under PrayerTimes, and an empty string means nothing
            // is cached.
            String prayerTimes= Session.Read(getApplicationContext(),"PrayerTimes");
            if(!prayerTimes.equals("")) {
                String saved_prayerDate = Session.Read(getApplicationContext(), "PrayerDate");
                Log.d("load savedPrayerDate", saved_prayerDate);
                // Cached times are refreshed online only when the device is connected and the
                // stored date differs from today's short date; offline, the last cached times are
                // shown as they are. For example, times saved one day and opened the next day with
                // a connection trigger a new request.
                if(Session.CheckConnectivityStatus(getApplicationContext()) && !saved_prayerDate.equals(Session.getCurrentShortDate())){
                    Log.d(TAG, "Request new prayer times");
                    // get prayer times from online
                    requestPrayerTimes(latitude, longitude);
                }else{
                    Log.d(TAG, "Load saved prayer times");
                    fillPrayerTimes(prayerTimes);
                }
            }else{
                Log.d(TAG, "Request new prayer times");
                requestPrayerTimes(latitude, longitude);
            }
        } else if (!(getIntent().getExtras() != null && getIntent().getExtras().containsKey("lat") && getIntent().getExtras().containsKey("lng"))) {
            // Without coordinates from the caller, the device location is asked for. A fix
            // arriving later would otherwise replace the place the caller chose.
            getUserLocation();
        }


        // Caller coordinates take precedence: they overwrite the saved latitude and longitude, the
        // rows built from cache above are cleared, and times are requested for the new place. Both
        // extras must be numeric strings for Double.parseDouble.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("lat") && getIntent().getExtras().containsKey("lng")) {
            latitude = Double.parseDouble(getIntent().getStringExtra("lat"));
            longitude = Double.parseDouble(getIntent().getStringExtra("lng"));
            Session.Write(getApplicationContext(), "latitude", "" + latitude);
            Session.Write(getApplicationContext(), "longitude", "" + longitude);
            setLocationAddress(latitude, longitude);
            prayerList.clear();
            mAdapter.notifyDataSetChanged();
            requestPrayerTimes(latitude, longitude);
        }

        txtLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The change-location menu is offered only when both location permissions are
                // held; otherwise the permission request is made and no dialog opens.
                if (checkPermissions()) {
                    final CharSequence[] items = {getString(R.string.current_location), getString(R.string.select_location)};

                    AlertDialog.Builder builder = new AlertDialog.Builder(PrayerTimesActivityV2.this);
                    builder.setTitle(getString(R.string.change_location));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // The chosen row is matched by its localized text, so the two entries
                            // must stay different strings.
                            if (items[item].equals(getString(R.string.current_location))) {
                                prayerList.clear();
                                mAdapter.notifyDataSetChanged();
                                getUserLocation();
                            } else if (items[item].equals(getString(R.string.select_location))) {
                                // This activity starts CountriesActivity without waiting for a
                                // result.
                                Intent i=new Intent(PrayerTimesActivityV2.this, CountriesActivity.class);
                                startActivity(i);
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    requestPermissions();
                }
            }
        });

        ImageView imgLocation=findViewById(R.id.imgLocation);
        // Same as choosing current location in the dialog, but without a permission check here;
        // getUserLocation checks and requests permission itself.
        imgLocation.setOnClickListener(view->{
            prayerList.clear();
            mAdapter.notifyDataSetChanged();
            getUserLocation();
        });

        ImageView imgSearch=findViewById(R.id.imgSearch);
        imgSearch.setOnClickListener(view->{
            Intent i=new Intent(this, CountriesActivity.class);
            startActivity(i);
        });
    }
    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Above API 25 the base context is wrapped by Session.wrap with the saved language code;
        // older versions get only the ViewPump wrapper.
        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Session.wrap(newBase, Session.getLangCode(newBase)));
        }
        else {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like back; every item still reaches the default
        // handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    // GPS Location
    double latitude;
    double longitude;
    double altitude;
    @SuppressLint("MissingPermission")
    private void getUserLocation() {
        if (checkPermissions()) {
            // check if location is enabled
            if (isLocationEnabled()) {
                // The last known location can be null, for example after a reboot, and a failed
                // task gives none either. In that case a single fresh fix is requested instead.
                mFusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        Location location = task.isSuccessful() ? task.getResult() : null;
                        if (location == null) {
                            requestNewLocationData();
                        } else {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            altitude = location.getAltitude();
                            // save location data
                            Session.Write(getApplicationContext(), "latitude", "" + latitude);
                            Session.Write(getApplicationContext(), "longitude", "" + longitude);
                            Session.Write(getApplicationContext(), "altitude", "" + altitude);
                            Log.d("location", location.toString());
                            setLocationAddress(latitude, longitude);
                            requestPrayerTimes(latitude, longitude);
                            // remove GPS request
                            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                        }
                    }
                });
            } else {
                Toast.makeText(this, "Turn on location", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        } else {
            // check permission
            requestPermissions();
        }
    }

    // GPS Location
    @SuppressLint("MissingPermission")
    private void requestNewLocationData() {
        // One high-accuracy update with zero intervals: the first reading is delivered as soon as
        // it is available, and setNumUpdates(1) ends the request after it.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);
        // The request uses the shared mLocationCallback, which getUserLocation, onPause and onStop
        // remove.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Results come on the calling thread's looper; this method is called from a Task
        // completion listener, which runs on the main thread, so the callback may touch views.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
    }
    // GPS Location
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location mLastLocation = locationResult.getLastLocation();
            Log.d("mLastLocation", mLastLocation.toString());
            latitude = mLastLocation.getLatitude();
            longitude = mLastLocation.getLongitude();
            altitude = mLastLocation.getAltitude();
            // save location data
            Session.Write(getApplicationContext(), "latitude", "" + latitude);
            Session.Write(getApplicationContext(), "longitude", "" + longitude);
            Session.Write(getApplicationContext(), "altitude", "" + altitude);
            setLocationAddress(latitude, longitude);
            // get prayer times from online
            requestPrayerTimes(latitude, longitude);
        }
    };

    /**
     * Shared by requestPermissions and onRequestPermissionsResult; results with any other code are
     * only passed to the default handler.
     */
    private static final int REQUEST_CODE = 44;
    private TextView txtLocation;
    // GPS Location
    private boolean checkPermissions() {
        // Both coarse and fine location must be granted; either one alone counts as no permission.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
    // GPS Location
    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
    }
    // GPS Location
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getUserLocation();
                SaveBoolean("permission_granted", true);
                tvAngle.setText(getResources().getString(R.string.msg_permission_granted));
                qiblatIndicator.setVisibility(View.INVISIBLE);
                qiblatIndicator.setVisibility(View.GONE);
                fetch_GPS();
            }
        }
    }
    // GPS Location
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either the network or the GPS provider counts as enabled.
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Reverse-geocodes one address on the calling thread and shows it, also saving it as the
     * session address so the next launch can skip the lookup. On an IOException or an empty result
     * both the label and the saved address stay unchanged.
     */
    private void setLocationAddress(double latitude, double longitude) {
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(this, Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            // no address may be known for the location
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            // Only the first entry is read, since at most one was asked for.
            String city = addresses.get(0).getLocality();
            String country = addresses.get(0).getCountryName();
            // An address without a city shows the country alone.
            String label = city == null ? country : city + ", " + country;
            txtLocation.setText(label);
            Session.Write(getApplicationContext(), "address", label);
        } catch (IOException e) {
        }
    }

    /**
     * Fetches one day's timings for the given coordinates and, on success, caches the raw JSON
     * with today's date and rebuilds the list. When offline it returns at once with a toast,
     * before any spinner is shown. The parameters shadow the fields, so the retry handler below
     * reuses exactly these coordinates rather than later field values.
     */
    private void requestPrayerTimes(double latitude, double longitude) {
        if (!Session.CheckConnectivityStatus(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            return;
        }
        // The current instant goes into the path as Unix seconds, for example 1700000000123 ms
        // becomes 1700000000.
        Long tsLong = System.currentTimeMillis() / 1000;
        String ts = tsLong.toString();
        // Session.ServerUrl receives the full URL, and its return value is what gets logged and
        // requested.
        String URL = Session.ServerUrl(getApplicationContext(), "https://api.aladhan.com/v1/timings/"+ts+"?latitude=" + latitude + "&longitude=" + longitude + "&method=4");
        Log.d("JSON_URL", URL);

        final ProgressDialog progressDialog;
        // The spinner is dismissed by both listeners; on success only after fillPrayerTimes has
        // returned.
        progressDialog = new ProgressDialog(PrayerTimesActivityV2.this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("Response", response);
                            // The raw response is cached with today's date before parsing;
                            // onCreate compares this date to choose between cache and network.
                            Session.Write(getApplicationContext(),"PrayerTimes", response);
                            String todayShortDate=Session.getCurrentShortDate();
                            Log.d("new savedPrayerDate",todayShortDate);
                            Session.Write(getApplicationContext(),"PrayerDate", todayShortDate);
                            //clear all prayers
                            prayerList.clear();
                            mAdapter.notifyDataSetChanged();
                            // fill prayer times and set alarm
                            fillPrayerTimes(response);
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            Log.e("Error.Exception", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error.Response", error.toString());

                // Only a NoConnectionError offers the retry dialog; any other error just closes
                // the spinner and leaves the list as it was.
                if(error instanceof NoConnectionError){
                    Session.showMessageOKCancel(PrayerTimesActivityV2.this,getString(R.string.no_service_internet),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry empties the cached response and stamps today's date
                                    // before asking again, so if the app closes before the retry
                                    // finishes, the next onCreate finds no cache and requests
                                    // anew.
                                    Session.Write(getApplicationContext(),"PrayerTimes", "");
                                    String todayShortDate=Session.getCurrentShortDate();
                                    Log.d("renew savedPrayerDate",todayShortDate);
                                    Session.Write(getApplicationContext(),"PrayerDate", todayShortDate);
                                    //clear all prayers
                                    prayerList.clear();
                                    mAdapter.notifyDataSetChanged();

                                    // The retry passes through the same offline check and spinner
                                    // as the first attempt.
                                    requestPrayerTimes(latitude,longitude);

                                    dialog.dismiss();
                                }
                            },true,getString(R.string.prayer_times),getString(R.string.retry));
                }
                // Runs for every error type, also right after the retry dialog has been shown.
                progressDialog.dismiss();
            }
        });
        // Volley's arguments are the initial timeout in milliseconds, the number of retries and
        // the backoff multiplier; one retry is allowed here.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide Volley queue, whose listeners are delivered on the main thread,
        // so they can update views directly.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Parses a cached or fresh response, appends seven Prayer rows, schedules an alarm for each
     * and one for the daily refresh. Rows are appended rather than replaced, so callers clear
     * prayerList first, and the index-based marking below needs exactly these seven. Any code
     * other than 200 leaves the list untouched; a missing key ends parsing with a logged
     * JSONException, possibly after some rows and alarms were already added.
     */
    private void fillPrayerTimes(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            if (code == 200) {
                JSONObject jdata = jsonObject.getJSONObject("data");

                JSONObject jdate = jdata.getJSONObject("date");
                JSONObject gregorian = jdate.getJSONObject("gregorian");
                String newLang=Session.getLangCode(getApplicationContext());
                Locale locale = new Locale(newLang);
                SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEEE", locale);
                Date date = new Date();
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // True only on Friday in the device's time zone.
                boolean isJumaa = c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;

                JSONObject hijri = jdate.getJSONObject("hijri");
                // set tomorrow alarm
                setAlarm(getApplicationContext(),120,"UpdatePrayerTimes", "01:00");
                JSONObject timings = jdata.getJSONObject("timings");
                //Print data
                Log.d("Response Data", timings.toString());
                //get data values
                //Fajr
                String Fajr = timings.getString("Fajr");
                // Each row takes the localized name, the time reformatted by formatTime, the raw
                // API time, the same number later used as its alarm id, and false.
                Prayer prayer = new Prayer(getString(R.string.fajr), formatTime(Fajr), Fajr,1,false);
                prayerList.add(prayer);
                // set alarm
                setAlarm(getApplicationContext(),1,getString(R.string.fajr), Fajr);
                //Sunrise
                String Sunrise = timings.getString("Sunrise");
                prayer = new Prayer(getString(R.string.sunrise), formatTime(Sunrise), Sunrise,2,false);
                prayerList.add(prayer);
                // set alarm
                setAlarm(getApplicationContext(),2,getString(R.string.sunrise), Sunrise);
                //Dhuhr
                String Dhuhr = timings.getString("Dhuhr");
                // On Friday only the row title changes to the Jumaa string; the alarm below still
                // uses the Dhuhr name with id 3.
                if (isJumaa) {
                    prayer = new Prayer(getString(R.string.aljumea), formatTime(Dhuhr), Dhuhr,3,false);
                } else
                    prayer = new Prayer(getString(R.string.dhuhr), formatTime(Dhuhr), Dhuhr,3,false);
                prayerList.add(prayer);
                // set alarm
                setAlarm(getApplicationContext(),3,getString(R.string.dhuhr), Dhuhr);
                //Asr
                String Asr = timings.getString("Asr");
                prayer = new Prayer(getString(R.string.asr), formatTime(Asr), Asr,4,false);
                prayerList.add(prayer);
                // set alarm
                setAlarm(getApplicationContext(),4,getString(R.string.asr), Asr);
                //Maghrib
                String Maghrib = timings.getString("Maghrib");
                prayer = new Prayer(getString(R.string.maghrib), formatTime(Maghrib), Maghrib,5,false);
                prayerList.add(prayer);
                // set alarm
                setAlarm(getApplicationContext(),5,getString(R.string.maghrib), Maghrib);
                //Isha
                String Isha = timings.getString("Isha");
                prayer = new Prayer(getString(R.string.isha), formatTime(Isha), Isha,6,false);
                prayerList.add(prayer);
                // set alarm
                setAlarm(getApplicationContext(),6,getString(R.string.isha), Isha);
                //Midnight
                String Midnight = timings.getString("Midnight");
                prayer = new Prayer(getString(R.string.midnight), formatTime(Midnight), Midnight,7,false);
                prayerList.add(prayer);
                // set alarm
                setAlarm(getApplicationContext(),7,getString(R.string.midnight), Midnight);

//-------mark next prayer
                String prevPrayerTime =  prayerList.get(6).getNotes();
                String prevPrayer_name =  prayerList.get(6).getTitle();
                String currentTime=prayerList.get(0).getNotes();
                String currentPrayerName = prayerList.get(0).getTitle();
                if(checkTime(prayerList.get(0).getNotes(),prayerList.get(1).getNotes())){
                    prevPrayerTime =  prayerList.get(0).getNotes();
                    prevPrayer_name =  prayerList.get(0).getTitle();
                    currentTime=prayerList.get(1).getNotes();
                    currentPrayerName = prayerList.get(1).getTitle();
                    //set isNextPrayer
                    prayerList.get(1).setIsNext(true);
                }else if(checkTime(prayerList.get(1).getNotes(),prayerList.get(2).getNotes())){
                    prevPrayerTime =  prayerList.get(1).getNotes();
                    prevPrayer_name =  prayerList.get(1).getTitle();
                    currentTime=prayerList.get(2).getNotes();
                    currentPrayerName = prayerList.get(2).getTitle();
                    //set isNextPrayer
                    prayerList.get(2).setIsNext(true);
                }else if(checkTime(prayerList.get(2).getNotes(),prayerList.get(3).getNotes())){
                    prevPrayerTime =  prayerList.get(2).getNotes();
                    prevPrayer_name =  prayerList.get(2).getTitle();
                    currentTime=prayerList.get(3).getNotes();
                    currentPrayerName = prayerList.get(3).getTitle();
                    //set isNextPrayer
                    prayerList.get(3).setIsNext(true);
                }else if(checkTime(prayerList.get(3).getNotes(),prayerList.get(4).getNotes())){
                    prevPrayer_name =  prayerList.get(4).getTitle();
                    prevPrayerTime =  prayerList.get(3).getNotes();
                    currentTime=prayerList.get(4).getNotes();
                    currentPrayerName = prayerList.get(4).getTitle();
                    //set isNextPrayer
                    prayerList.get(4).setIsNext(true);
                }else if(checkTime(prayerList.get(4).getNotes(),prayerList.get(5).getNotes())){
                    prevPrayerTime =  prayerList.get(4).getNotes();
                    prevPrayer_name =  prayerList.get(4).getTitle();
                    currentTime=prayerList.get(5).getNotes();
                    currentPrayerName = prayerList.get(5).getTitle();
                    //set isNextPrayer
                    prayerList.get(5).setIsNext(true);
                }else if(checkTime(prayerList.get(5).getNotes(),prayerList.get(6).getNotes())){
                    prevPrayerTime =  prayerList.get(5).getNotes();
                    prevPrayer_name =  prayerList.get(5).getTitle();
                    currentTime=prayerList.get(6).getNotes();
                    currentPrayerName = prayerList.get(6).getTitle();
                    //set isNextPrayer
                    prayerList.get(6).setIsNext(true);
                } else if(checkTime(prayerList.get(6).getNotes(),prayerList.get(0).getNotes())){
                    prevPrayerTime =  prayerList.get(6).getNotes();
                    prevPrayer_name =  prayerList.get(6).getTitle();
                    currentTime=prayerList.get(0).getNotes();
                    currentPrayerName = prayerList.get(0).getTitle();
                    //set isNextPrayer
                    prayerList.get(0).setIsNext(true);
                }else{
                    currentTime=prayerList.get(0).getNotes();
                    currentPrayerName = prayerList.get(0).getTitle();
                    //set isNextPrayer
                    prayerList.get(0).setIsNext(true);
                }
                // One notify covers all seven added rows and the next-prayer flag.
                mAdapter.notifyDataSetChanged();
                Log.d("prevPrayerTime", prevPrayerTime);
            }
        } catch (JSONException e) {
            Log.e("Error.JSONException", e.toString());
        }
    }

    /**
     * Turns a 24-hour API time into 12-hour text: the first two characters give the hour and
     * everything after the colon gives the minute, so 13:45 becomes 01:45 followed by the PM
     * marker of the default locale. Only the time fields of the built Date reach the output, and
     * the input must have the HH:mm shape.
     */
    private String formatTime(String timing) {
        return new SimpleDateFormat("hh:mm aa").format(
                new Date(2019, 12, 1, Integer.parseInt(timing.substring(0,2)), Integer.parseInt(timing.substring(3)))
        );
    }

    /**
     * Returns true when the current minute lies strictly between two HH:mm times. Parsing all
     * three with one format, with now formatted to HH:mm and parsed back, puts them on the same
     * reference day, so only time of day is compared. Both endpoints are excluded, and a parse
     * failure is logged and gives false.
     */
    private boolean checkTime(String startTime, String endTime){
        boolean isCurrent=false;
        try {
            //Here,   format your date/time as HH:mm (24-hour format)
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date starttime = sdf.parse(startTime);
            Date endtime = sdf.parse(endTime);
            String sNow = sdf.format(new Date());
            Date nowTime = sdf.parse(sNow);

            // time is Long format
            Time s = new Time(starttime.getTime());
            Time e = new Time(endtime.getTime());
            Time n = new Time(nowTime.getTime());

            // check if next day is included in the range
            boolean isNextDay=false;
            if(e.getTime()<s.getTime()){
                isNextDay=true;
            }
            Log.d("IsNextDay",""+isNextDay);
            // check if now is between the two times
            if(isNextDay) {
                // check the first day
                String strEndofDay = "23:59";
                Date endofDayTime = sdf.parse(strEndofDay);
                Time eod = new Time(endofDayTime.getTime());

                if (n.after(s) && n.before(eod)) {
                    isCurrent = true;
                    Log.d("TimeDif Next Day", "Ok: " + s + ", " + eod+ ","+n);
                }else {
                    Log.d("TimeDif Next Day", "No: " + s + ", " + eod+ ","+n);
                    // check the next day
                    String  strStartofDay = "00:00";
                    Date strStartofDayTime = sdf.parse(strStartofDay);
                    Time sod = new Time(strStartofDayTime.getTime());
                    Time endNextDay=new Time(endtime.getTime());
                    Log.d("TimeDif time", "Ok: " + sod.getTime() + ", " + endNextDay.getTime()+ ","+n.getTime());
                    if (n.after(sod) && n.before(endNextDay)) {
                        isCurrent = true;
                        Log.d("TimeDif Next Day2", "Ok: " + sod + ", " + endNextDay+ ","+n);
                    }else {
                        Log.d("TimeDif Next Day2", "No: " + sod + ", " + endNextDay+ ","+n);
                    }
                }
            }
            if (isCurrent) {
                return true;
            }
            // The ordinary same-day test; for a midnight-crossing range that matched neither half
            // it stays false, because the end precedes the start.
            if(n.after(s) && n.before(e)) {
                isCurrent = true;
                Log.d("TimeDif", "Ok: " + s + ", " + e + ","+n);
            }else {
                Log.d("TimeDif", "No: " + s + ", " + e+ ","+n);
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return isCurrent;
    }

    private Date parseDate(String date) {
        try {
            return new SimpleDateFormat("HH:mm", Locale.US).parse(date);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    /**
     * Hands the prayer to the shared alarm receiver with a final flag that is false only when the
     * global Notification switch, default on, and the per-prayer switch named prayer plus id are
     * both on. The per-prayer default is on, except for names equal to the localized Sunrise or
     * Midnight strings; so id 2 with no stored prayer2 value is passed true. Matching is by
     * localized text, so callers must pass exactly those strings.
     */
    private void setAlarm(Context context, int id,String name, String time){
        String appName = context.getString(R.string.app_name);
        String title=context.getString(R.string.prayer_times);

        boolean isNotificationOn=Session.ReadBoolean(context,"Notification",true);
        boolean sunriseOff=name.equals(context.getString(R.string.sunrise)) || name.equals(context.getString(R.string.midnight));
        boolean isPrayerOptionOn=Session.ReadBoolean(context,"prayer"+id,!sunriseOff);
        if(isNotificationOn && isPrayerOptionOn) {
            alarm.setAlarm(context, time, name, id, false);
        }else{
            alarm.setAlarm(context, time, name, id,true);
        }
    }

    //compass
    private Compass compass;
    private float currentAzimuth;
    private ImageView imageDial; // Compass dial image
    private ImageView qiblatIndicator; // Compass pointer image
    private TextView tvAngle; // Textview to show azimuth value

    GPSTracker gps; //Get location coordinates
    SharedPreferences prefs;


    /**
     * With permission already granted, shows a stored or freshly computed qibla bearing; otherwise
     * it shows a waiting message and asks for permission from API 23, while older versions compute
     * the bearing directly. In every case it then creates the Compass and attaches a listener; the
     * compass is started in onStart and onResume.
     */
    private void setupCompass() {
        //if permission granted
        if(checkPermissions()){
            //get bearing from saved coordinates to mecca
            getBearing();
        }else {
            tvAngle.setText(getResources().getString(R.string.msg_permission_not_granted_yet));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // check permission
                requestPermissions();
            } else {
                fetch_GPS();
            }
        }

        // initialize your android device sensor capabilities
        compass = new Compass(this);
        // Each new azimuth reading rotates the dial and then the arrow.
        Compass.CompassListener cl = new Compass.CompassListener() {
            @Override
            public void onNewAzimuth(final float azimuth) {
                adjustGambarDial(azimuth);
                adjustArrowQiblat(azimuth);
            }
        };

        compass.setListener(cl);
    }


    public void getBearing() {
        // A stored bearing of 0.0001 or less counts as not computed yet, so an exact bearing of 0
        // is recomputed each time. A stored one is shown only while GPS has no fix; with a fix the
        // bearing is computed again, as the user may have moved.
        float bearing = GetFloat("kiblat_derajat");
        //if the mecca bearing is calculated from saved location
        if (bearing > 0.0001 && gps.getLocation() == null) {
            float my_lat=0;
            float my_long=0;
            String loc="";
            if(gps.getLocation()!=null){
                loc=getResources().getString(R.string.your_location);
                my_lat= (float) gps.getLocation().getLatitude();
                my_long=(float) gps.getLocation().getLongitude();
            }else{
                loc=getResources().getString(R.string.unable_to_get_your_location);
            }

            // Rounded to whole degrees with English digits, so 135.6 shows as 136 followed by the
            // degree string.
            String derajat = String.format(Locale.ENGLISH, "%.0f", bearing) + " " + getResources().getString(R.string.degree);
            tvAngle.setText(derajat);
            qiblatIndicator.setVisibility(View.VISIBLE);
        }
        else {
            fetch_GPS();
        }
    }



    /**
     * Rotates the dial around its centre from the previous reading to the new one with negated
     * angles, so it turns against the device heading; at azimuth 90 the dial ends turned 90
     * degrees anticlockwise. setFillAfter keeps that final angle after the 500 ms animation.
     */
    public void adjustGambarDial(float azimuth)
    {
        Animation an = new RotateAnimation(-currentAzimuth, -azimuth , Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        currentAzimuth = azimuth;
        an.setDuration(500);
        an.setRepeatCount(0);
        an.setFillAfter(true);
        imageDial.startAnimation(an);
    }

    /**
     * The arrow is shown only when a positive bearing is stored; a missing key reads as 0 and
     * hides it.
     */
    public void adjustArrowQiblat(float azimuth)
    {
        float bearing = GetFloat("kiblat_derajat");
        // The arrow is offset by the stored bearing from the dial's rotation, so it ends on it.
        Animation an = new RotateAnimation(-currentAzimuth+bearing , -azimuth+bearing , Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        currentAzimuth = azimuth;
        an.setDuration(500);
        an.setRepeatCount(0);
        an.setFillAfter(true);
        qiblatIndicator.startAnimation(an);

        if(bearing > 0.f) {
            qiblatIndicator.setVisibility(View.VISIBLE);
        }else {
            qiblatIndicator.setVisibility(View.INVISIBLE);
            qiblatIndicator.setVisibility(View.GONE);
        }
    }


    // call this function to locate users current position
    public void fetch_GPS()
    {
        gps = new GPSTracker(this);

        // check if GPS enabled
        if(gps.canGetLocation()){
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();

            String loc_title=getResources().getString(R.string.your_location);
            Log.e("TAG", "GPS is on");

            double latitude1 = gps.getLatitude();
            double longitude1 = gps.getLongitude();

            // Readings where both latitude and longitude are within 0.001 of zero are treated as
            // no fix yet.
            if(Math.abs(latitude1) < 0.001 && Math.abs(longitude1) < 0.001) {
                qiblatIndicator.setVisibility(View.INVISIBLE);
                qiblatIndicator.setVisibility(View.GONE);
                tvAngle.setText(getResources().getString(R.string.location_not_ready));
            }
            else {
                double latitude2 = 21.422487; //latitude of Kaaba
                double longitude2 = 39.826206;    //longitude of Kaaba

                double lat1 = Math.toRadians(latitude2);
                double lat2 = Math.toRadians(latitude1);

                // Forward-azimuth formula with the user as start and the Kaaba as end: atan2 of y
                // and x gives the initial great-circle bearing clockwise from true north, in
                // radians between minus pi and pi.
                double dl = Math.toRadians(longitude2 - longitude1);

                double y = Math.sin(dl) * Math.cos(lat1);
                double x = Math.cos(lat2) * Math.sin(lat1) - Math.sin(lat2) * Math.cos(lat1) * Math.cos (dl);

                double bearing_rad = Math.atan2(y, x);

                // Shifts the result into 0 to 360: minus 45 degrees becomes 315, and 90 stays 90.
                // A user due south of the Kaaba on its meridian gets dl 0, y 0 and x positive, so
                // the bearing is 0, which getBearing and adjustArrowQiblat treat as no stored
                // bearing.
                float bearing_x = (float) ((Math.toDegrees(bearing_rad) +360) % 360 );

                SaveFloat("kiblat_derajat",bearing_x);

                String derajat = String.format(Locale.ENGLISH, "%.0f", bearing_x) + " " + getResources().getString(R.string.degree);
                tvAngle.setText(derajat);

                // visible now all work at addListener of the sensor
                qiblatIndicator.setVisibility(View.VISIBLE);

            }
        } else {
            // show settings alert
            gps.showSettingsAlert();
            qiblatIndicator.setVisibility(View.INVISIBLE);
            qiblatIndicator.setVisibility(View.GONE);
            tvAngle.setText(getResources().getString(R.string.pls_enable_location));
        }
    }

    /**
     * Preference helpers over prefs; apply writes asynchronously, and the getters return false or
     * 0 for a missing key.
     */
    public void SaveBoolean(String key, Boolean value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public Boolean GetBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void SaveFloat(String key, Float value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat(key, value);
        edit.apply();
    }

    public Float GetFloat(String key) {
        return prefs.getFloat(key, 0f);
    }

    @Override
    protected void onStart()
    {
        // The compass is started in both onStart and onResume and stopped in both onPause and
        // onStop; it is null only until setupCompass has run in onCreate.
        super.onStart();
        Log.d(TAG, "start compass");
        if(compass!=null)
            compass.start(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(compass!=null)
            compass.stop();

        // Drops any pending single-reading request so no location result arrives while paused.
        if(mFusedLocationClient!=null)
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(compass!=null)
            compass.start(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d(TAG, "stop compass");
        if(compass!=null)
            compass.stop();

        // stop Location listener
        if(gps!=null) {
            gps.stopUsingGPS();
            gps=null;
        }

        if(mFusedLocationClient!=null)
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * Tag for the onCreate and lifecycle logs; other logs use their own literal tags.
     */
    private static String TAG = "Altazo";

}
