package com.google.android.gms.location;

// Stand-in for Play services' LocationCallback (the real one needs Google Play services),
// written from the callers in this app.

public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
