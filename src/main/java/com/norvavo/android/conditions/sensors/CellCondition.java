package com.norvavo.android.conditions.sensors;

import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.norvavo.android.Applause;
import com.norvavo.android.device.SdkVersion;
import com.norvavo.android.conditions.Condition;
import com.norvavo.android.config.ApplauseConfig;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.logging.Logger;
import com.norvavo.android.protocol.JsonPuts;

import javax.inject.Inject;

import org.json.JSONObject;

public class CellCondition implements Condition {
	private static final String TAG = CellCondition.class.getSimpleName();

	@Inject
	TelephonyManager telephonyManager;

    @Inject
    ApplauseConfig config;

	JSONObject data = new JSONObject();
    CellLocation cellLocation;

    public CellCondition() {
        AppComponentHolder.get().inject(this);
    }

    public CellCondition(CellLocation cellLocation) {
        this();
        this.cellLocation = cellLocation;
    }

    private void addCellInfo(CellLocation cellLocation) {
		if(cellLocation == null)
			return;

		JSONObject cell = new JSONObject();

        if (cellLocation instanceof GsmCellLocation) {
            GsmCellLocation gsm = (GsmCellLocation) cellLocation;
            JsonPuts.put(cell, "type", "gsm");
            JsonPuts.put(cell, "cell-id", gsm.getCid());
            JsonPuts.put(cell, "location-area-code", gsm.getLac());
            if (SdkVersion.isSdkAtLeast(9)) {
                JsonPuts.put(cell, "primary-scrambling-code", gsm.getPsc());
            }

        } else if (cellLocation instanceof CdmaCellLocation) {
            CdmaCellLocation cdma = (CdmaCellLocation) cellLocation;
            JsonPuts.put(cell, "type", "cdma");
            JsonPuts.put(cell, "base-station-id", cdma.getBaseStationId());
            JsonPuts.put(cell, "base-station-lat", cdma.getBaseStationLatitude());
            JsonPuts.put(cell, "base-station-lng", cdma.getBaseStationLongitude());
            JsonPuts.put(cell, "network-id", cdma.getNetworkId());
            JsonPuts.put(cell, "system-id", cdma.getSystemId());
        }

        if (config.mode == Applause.Mode.QA)
            JsonPuts.put(data, "cell", cell);
	}

	@Override
	public void refresh(){
		// get last known cell location
        if(cellLocation == null)
            cellLocation = fetchCellLocation();

		addCellInfo(cellLocation);
	}

	@Override
	public JSONObject toJson() {
		return data;
	}

    CellLocation fetchCellLocation() {
        CellLocation location = null;
        try {
            location = telephonyManager.getCellLocation();
        } catch (SecurityException ignored) {
            Logger.logWarning(TAG, "Permission denied for fetching last know cell location (ACCESS_COARSE_LOCATION)");
        }

        return location;
    }
}
