package com.google.android.gms.location;

// Stand-in for Play services' LocationServices (the real one needs Google Play services), written
// from the callers in this app.

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
