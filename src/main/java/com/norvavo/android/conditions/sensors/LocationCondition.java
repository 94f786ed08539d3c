package com.norvavo.android.conditions.sensors;

import android.location.Location;
import android.location.LocationManager;

import com.norvavo.android.Applause;
import com.norvavo.android.conditions.Condition;
import com.norvavo.android.config.ApplauseConfig;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.logging.Logger;
import com.norvavo.android.protocol.JsonPuts;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class LocationCondition implements Condition{
	private static final String TAG = LocationCondition.class.getSimpleName();

    @Inject
    ApplauseConfig config;

    @Inject
	LocationManager locationManager;

    JSONObject data = new JSONObject();
    Location location = null;

    public LocationCondition() {
        AppComponentHolder.get().inject(this);
    }

    public LocationCondition(Location location) {
        this();
        this.location = location;
    }

    @Override
	public void refresh(){
		// get last known location
        if (location == null)
            location = fetchLastKnownLocation();

		addLocationInfo(location);
	}

	void addLocationInfo(Location location) {
        if (location == null)
            return;

		JSONObject geo = new JSONObject();
		JsonPuts.put(data, "geo", geo);

		if(config.mode == Applause.Mode.QA) {
			JsonPuts.put(geo, "latitude", location.getLatitude());
			JsonPuts.put(geo, "longitude", location.getLongitude());
			if (location.hasAltitude()) {
				JsonPuts.put(geo, "altitude", location.getAltitude());
			}
			if (location.hasAccuracy()) {
				JSONObject acc = new JSONObject();
				float hacc = location.getAccuracy();
				JsonPuts.put(acc, "horizontal", hacc);
				JsonPuts.put(acc, "vertical", hacc);
				JsonPuts.put(geo, "accuracy", acc);
			}
		}
		else{
			double latitudeRes = Math.round(location.getLatitude() * 1000) / 1000.0;
			double longitudeRes = Math.round(location.getLongitude() * 1000) / 1000.0;

			JsonPuts.put(geo, "latitude", latitudeRes);
			JsonPuts.put(geo, "longitude", longitudeRes);
		}
	}

	@Override
	public JSONObject toJson() {
		return data;
	}

    Location fetchLastKnownLocation() {
        Location location = null;
        try {
            List<String> providers = this.locationManager.getProviders(true);
            for (int i = providers.size() - 1; i >= 0; i--) {
                location = this.locationManager.getLastKnownLocation(providers.get(i));
				if (location != null)
					break;
            }
        } catch (SecurityException e) {
            Logger.logWarning(TAG, "Permission denied for fetching last known GPS location (ACCESS_FINE_LOCATION)");
        }

        return location;
    }
}
