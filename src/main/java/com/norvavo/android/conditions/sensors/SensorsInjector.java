package com.norvavo.android.conditions.sensors;

import android.content.Context;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.norvavo.android.di.DefaultAppComponent;

/**
 * Fills the package-private fields of this package's classes for DefaultAppComponent.
 */
public class SensorsInjector {

    public static void inject(CellCondition condition, DefaultAppComponent component) {
        condition.telephonyManager = (TelephonyManager) component.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        condition.config = component.getConfig();
    }

    public static void inject(LocationCondition condition, DefaultAppComponent component) {
        condition.config = component.getConfig();
        condition.locationManager = (LocationManager) component.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static void inject(LocationMonitor monitor, DefaultAppComponent component) {
        monitor.locationManager = (LocationManager) component.getContext().getSystemService(Context.LOCATION_SERVICE);
        monitor.telephonyManager = (TelephonyManager) component.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        monitor.permissions = component.getPermissionChecker();
    }
}
