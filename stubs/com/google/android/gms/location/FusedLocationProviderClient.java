// Stand-in for Google Play services' fused location client, which needs Google Play services.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.tasks.Task;

public interface FusedLocationProviderClient {

    Task<Location> getLastLocation();
}
