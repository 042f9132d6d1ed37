package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/**
 * Stand-in for Google's fused location LocationResult (a device service, handed on to
 * android.location.LocationManager): the locations of one update.
 */
public class LocationResult {

    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public List<Location> getLocations() { return locations; }
}
