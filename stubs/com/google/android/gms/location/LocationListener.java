// Stand-in for Google Play services' location LocationListener (play-services-location isn't
// served): told of each new location from FusedLocationApi.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
