/*
 * Reacts to bond-state broadcasts by reporting a snapshot of paired Bluetooth devices to the app's
 * logic under the network filter. startWatching registers this receiver for bond changes and
 * stopWatching unregisters it. onReceive lists each bonded device except the changed one, then
 * appends the changed device with its previous and new bond states. Device entries come from
 * BluetoothStateCondition.describeDevice, and bond codes become names through bondStateName, which
 * that class also uses.
 */
package com.norvavo.android.conditions.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.protocol.JsonPuts;
import com.norvavo.android.protocol.model.ConditionFilters;
import com.norvavo.android.util.AppInfoUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BluetoothConditionWatcher extends BroadcastReceiver {
    Context context;
    BluetoothAdapter adapter;

    public BluetoothConditionWatcher() {
        AppComponentHolder.get().inject(this);
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Maps 10, 11 and 12 to none, bonding and bonded; any other code, including the -1 that
     * onReceive uses for a missing extra, gives unknown.
     */
    public static String bondStateName(int num) {
        switch (num) {
            case 10:
                return "none";
            case 11:
                return "bonding";
            case 12:
                return "bonded";
            default:
                return "unknown";
        }
    }

    /**
     * With no default adapter an empty set is returned, so onReceive then reports only the changed
     * device.
     */
    Set<BluetoothDevice> getBondedDevices() {
        return this.adapter == null ? new HashSet() : this.adapter.getBondedDevices();
    }

    public void startWatching() {
        // Needs the context field to be set before the call.
        this.context.registerReceiver(this, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    public void stopWatching() {
        AppInfoUtils.unregisterSafely(this.context, this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
            BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            JSONArray pairedDevices = new JSONArray();
            for (BluetoothDevice dev : getBondedDevices()) {
                // The changed device is skipped here and appended once below with its state
                // fields, so it is not listed twice while it is still bonded.
                if (!dev.equals(device)) {
                    pairedDevices.put(BluetoothStateCondition.describeDevice(dev));
                }
            }
            // A missing extra defaults to -1, which bondStateName reports as unknown.
            int currentState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            int previousState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
            // If the device is null or has no Bluetooth class this is an empty object, and the
            // entry then carries only previous-state and state.
            JSONObject jsonDev = BluetoothStateCondition.describeDevice(device);
            JsonPuts.put(jsonDev, "previous-state", bondStateName(previousState));
            JsonPuts.put(jsonDev, "state", bondStateName(currentState));
            pairedDevices.put(jsonDev);
            JSONObject medium = new JSONObject();
            JsonPuts.put(medium, "paired-devices", pairedDevices);
            JSONObject bluetooth = new JSONObject();
            JsonPuts.put(bluetooth, "medium", medium);
            JSONObject netInterfaces = new JSONObject();
            JsonPuts.put(netInterfaces, "bluetooth", bluetooth);
            JSONObject networking = new JSONObject();
            JsonPuts.put(networking, "interfaces", netInterfaces);
            JSONObject condition = new JSONObject();
            JsonPuts.put(condition, "networking", networking);
            // The payload nests networking, interfaces, bluetooth, medium and paired-devices in
            // that order, with the changed device last in the array.
            AppComponentHolder.get().getLogic().handleCondition(condition, ConditionFilters.Filter.NETWORK);
        }

    }

}
