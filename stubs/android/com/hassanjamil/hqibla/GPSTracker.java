package com.hassanjamil.hqibla;

// Stand-in for the GPSTracker class of the hqibla library (no registry serves it here), written
// from the callers in this app: the device location from LocationManager.

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

public class GPSTracker implements LocationListener {

    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 10;

    private final Context context;
    private final LocationManager locationManager;
    private boolean canGetLocation;
    private boolean listening;
    private Location location;

    public GPSTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        getLocation();
    }

    /**
     * The newest fix of the enabled providers the app may read, or null when there is none. Also
     * starts listening for updates on them.
     */
    public Location getLocation() {
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        canGetLocation = gps || network;

        boolean fine = granted(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarse = fine || granted(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (network && coarse)
            use(LocationManager.NETWORK_PROVIDER);
        if (gps && fine)
            use(LocationManager.GPS_PROVIDER);
        listening = listening || (network && coarse) || (gps && fine);
        return location;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /** Asks the user to turn location on, opening the location settings on yes. */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("Location")
                .setMessage("Location is off. Open the settings to turn it on?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
        listening = false;
    }

    private void use(String provider) {
        if (!listening)
            locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
        keepNewer(locationManager.getLastKnownLocation(provider));
    }

    private void keepNewer(Location candidate) {
        if (candidate != null && (location == null || candidate.getTime() >= location.getTime()))
            location = candidate;
    }

    private boolean granted(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
