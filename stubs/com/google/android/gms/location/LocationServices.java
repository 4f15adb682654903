// Stand-in for Google Play services' location entry point: the last known fix comes from the
// device's LocationManager, GPS first, else network; null when there is none.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Tasks;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return () -> {
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return Tasks.forResult(fix != null ? fix : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        };
    }
}
