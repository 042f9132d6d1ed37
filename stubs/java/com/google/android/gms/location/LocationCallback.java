package com.google.android.gms.location;

/**
 * Stand-in for Google's fused location LocationCallback (a device service, handed on to
 * android.location.LocationManager): receives the updates of a request.
 */
public class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
