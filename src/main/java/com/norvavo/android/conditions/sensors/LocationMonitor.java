package com.norvavo.android.conditions.sensors;

import android.Manifest;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.norvavo.android.conditions.Condition;
import com.norvavo.android.conditions.PermissionChecker;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.logging.Logger;
import com.norvavo.android.protocol.JsonPuts;
import com.norvavo.android.protocol.model.ConditionFilters;

import javax.inject.Inject;

import org.json.JSONObject;

public class LocationMonitor {
    private static final String TAG = LocationMonitor.class.getSimpleName();

    @Inject
    LocationManager locationManager;

    @Inject
    TelephonyManager telephonyManager;

    @Inject
    PermissionChecker permissions;

    public LocationMonitor() {
        AppComponentHolder.get().inject(this);
    }

    /**
     * Requests the location updates and, with the location permission, the cell location ones.
     */
    public void start() {
        requestUpdates.run();
        if (permissions.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CELL_LOCATION);
        }
    }

    public void stop() {
        // remove location listener
        locationManager.removeUpdates(locationListener);

        // remove telephone listener
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

    Runnable requestUpdates = new Runnable() {
        public void run() {
            long minTime = 1000 * 60 * 5;
            float minDistance = 0;

            if (permissions.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, locationListener);
            else
                Logger.logWarning(TAG, "network Permission denied for requesting location updates (ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION)");

            if (isProviderEnabled(LocationManager.GPS_PROVIDER) && permissions.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);
            else
                Logger.logWarning(TAG, "gps Permission denied for requesting location updates (ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION)");
        }
    };

    final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            final Condition condition = new LocationCondition(location);
            condition.refresh();
            reportCondition(condition);
        }

        @Override
        public void onProviderDisabled(String provider) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    };

    private final PhoneStateListener phoneListener = new PhoneStateListener() {

        @Override
        public void onCellLocationChanged(CellLocation cellLocation) {
            final Condition condition = new CellCondition(cellLocation);
            condition.refresh();
            reportCondition(condition);
        }
    };

    void reportCondition(Condition condition) {
        JSONObject jsonObject = new JSONObject();
        JsonPuts.put(jsonObject, "location", condition.toJson());
        AppComponentHolder.get().getLogic().handleCondition(jsonObject, ConditionFilters.Filter.LOCATION);
    }

    // true when the provider is known to the location manager
    boolean isProviderEnabled(String provider) {
        return locationManager.getAllProviders().contains(provider);
    }
}
