/*
 * Gets one device location from the fused location provider and stores it, with its street
 * address, in static fields. enable must be called first: it stores the activity and starts
 * updates through get when both location permissions are granted, or always below API 23. The
 * callback records latitude and longitude, reverse-geocodes them into address, and removes itself
 * after the first non-null fix, so each enable call yields at most one cycle of updates.
 */
package com.util.classes;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.List;
import java.util.Locale;

/**
 * The last fix is kept in static fields. address is "" until the first fix arrives, and null if
 * reverse geocoding fails.
 */
public class Locations extends Activity {

    /**
     * Set by enable and read by onRequestPermissionsResult.
     */
    private static Activity currentActivity;
    public static String address= "";
    private static String latitude;
    private static String longitude;
    /**
     * Request for the active update cycle; it is set to null once a fix has been handled.
     */
    private static LocationRequest req;

    private static LocationCallback locationCallback;

    public static void enable(Activity activity) { // starts location updates when permission is granted

        currentActivity= activity;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // runtime permissions

            try {

                int courseLocation= ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
                int fineLocation= ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.ACCESS_FINE_LOCATION);

                // Both permissions must be granted. If either is missing nothing starts, and no
                // permission request is made here.
                if (courseLocation == PackageManager.PERMISSION_GRANTED && fineLocation == PackageManager.PERMISSION_GRANTED) {

                    get(currentActivity);

                }

            } catch(Exception exception) { }

        } else { get(currentActivity); }
    }

    @SuppressLint("MissingPermission") private static void get(final Activity activity) { // request, watch and remove when no longer needed

        try {

            // Updates are requested every 60 s and accepted as often as every 5 s, but the
            // callback removes itself after the first fix.
            req= LocationRequest.create();
            req.setInterval(60000); // 60 seconds. interval for updates
            req.setFastestInterval(5000); // 5 seconds. fastest interval
            req.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            locationCallback= new LocationCallback() {

                @Override
                public void onLocationResult(final LocationResult locationResult) {

                    if(locationResult == null) { return; } // update received

                    // The loop keeps going through the rest of the batch after removal, so address
                    // ends up with the last location's address.
                    for(Location location: locationResult.getLocations()) {

                        if(location != null) {

                            // Coordinates are kept as strings and parsed back to double for
                            // geocoding.
                            latitude= String.valueOf(location.getLatitude());
                            longitude= String.valueOf(location.getLongitude());

                            address= reverseGeocode(activity, Double.valueOf(latitude), Double.valueOf(longitude));

                            // Removing the callback makes the request one-shot; a later enable
                            // call builds a new request and callback.
                            LocationServices.getFusedLocationProviderClient(activity).removeLocationUpdates(locationCallback);
                            req= null;
                        }
                    }
                }
            };

            LocationServices.getFusedLocationProviderClient(activity).requestLocationUpdates(req, locationCallback, null);

        } catch(Exception exception) { }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 99 is handled, and only the first permission in the result is checked.
        if(requestCode == 99) {

            if (permissions.length > 0) {

                String permission= permissions[0];

                if (!ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, permission)) {

                    ActivityCompat.checkSelfPermission(this, permission);
                }
            }
        }
    }

    /**
     * Returns the address lines of the first match joined with no separator. The result is "" when
     * the match has no lines, because getMaxAddressLineIndex is then -1. It is null when the
     * geocoder returns null or an empty list, or throws.
     */
    private static String reverseGeocode(Activity activity, double latitude, double longitude) { // address lines for the coordinates

        try {

            Geocoder geocoder= new Geocoder(activity, Locale.getDefault());

            // getFromLocation is a blocking lookup and is limited here to one result; it runs on
            // the thread that delivers the location callback.
            List<Address> addresses= geocoder.getFromLocation(latitude, longitude, 1);

            if (addresses == null) { throw new Exception(); }

            Address address= addresses.get(0);
            StringBuilder result= new StringBuilder("");

            for (int i= 0; i <= address.getMaxAddressLineIndex(); i++) {

                result.append(address.getAddressLine(i));
            }

            return result.toString();

        } catch (Exception exception) { return null; }
    }

}
