package com.google.android.gms.location;

import android.app.Activity;

/**
 * Stand-in for Google's LocationServices (a device service, handed on to
 * android.location.LocationManager): gives the fused location client.
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
