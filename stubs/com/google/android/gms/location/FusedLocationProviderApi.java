// Stand-in for Google Play services' FusedLocationProviderApi (play-services-location isn't
// served): the last location and location updates, taken from the
// platform's LocationManager. Without a location permission it has no location and sends none.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, PlatformListener> listeners =
            new HashMap<LocationListener, PlatformListener>();

    /** The most recent location any enabled provider knows, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = locationManager(client);
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    /**
     * Asks the platform for updates from the provider that fits the request's priority, on the
     * main thread. The same listener asked again keeps one registration with the new request.
     * Updates stop when the client is disconnected.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       LocationListener listener) {
        LocationManager locationManager = locationManager(client);
        String provider = provider(locationManager, request.getPriority());
        if (provider == null) {
            return;
        }
        PlatformListener platformListener = listeners.get(listener);
        if (platformListener == null) {
            platformListener = new PlatformListener(client, locationManager, listener);
            listeners.put(listener, platformListener);
        }
        try {
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0f,
                    platformListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            listeners.remove(listener);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** GPS for high accuracy when enabled, else the network, else the passive provider. */
    private static String provider(LocationManager locationManager, int priority) {
        List<String> enabled = locationManager.getProviders(true);
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                && enabled.contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (enabled.contains(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        if (enabled.contains(LocationManager.PASSIVE_PROVIDER)) {
            return LocationManager.PASSIVE_PROVIDER;
        }
        return null;
    }

    private class PlatformListener implements android.location.LocationListener {
        private final GoogleApiClient client;
        private final LocationManager locationManager;
        private final LocationListener listener;

        PlatformListener(GoogleApiClient client, LocationManager locationManager,
                         LocationListener listener) {
            this.client = client;
            this.locationManager = locationManager;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!client.isConnected()) {
                locationManager.removeUpdates(this);
                listeners.remove(listener);
                return;
            }
            listener.onLocationChanged(location);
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
}
