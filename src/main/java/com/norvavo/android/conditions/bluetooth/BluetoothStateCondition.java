/*
 * Builds a JSON description of the local Bluetooth adapter and its paired devices for the
 * Condition interface. refresh runs only when an adapter is set; it fills result and a nested
 * adapterInfo object, which it attaches as medium. toJson returns that same result object. Both
 * objects live as long as the instance, so a later refresh overwrites their keys in place.
 * describeDevice is static and is shared with BluetoothConditionWatcher.
 */
package com.norvavo.android.conditions.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import com.norvavo.android.conditions.Condition;
import com.norvavo.android.device.BluetoothDeviceDescriptor;
import com.norvavo.android.protocol.JsonPuts;

import org.json.JSONArray;
import org.json.JSONObject;

public class BluetoothStateCondition implements Condition {
    BluetoothAdapter adapter;
    JSONObject adapterInfo = new JSONObject();
    JSONObject result = new JSONObject();

    /**
     * A null device, or one without a Bluetooth class, yields a new empty object instead of a
     * description.
     */
    public static JSONObject describeDevice(BluetoothDevice device) {
        if (device == null || device.getBluetoothClass() == null) {
            return new JSONObject();
        }
        BluetoothClass clazz = device.getBluetoothClass();
        JSONObject description = new JSONObject();
        // The state is the device's own bond state, mapped through
        // BluetoothConditionWatcher.bondStateName.
        JsonPuts.put(description, "state", BluetoothConditionWatcher.bondStateName(device.getBondState()));
        JsonPuts.put(description, "name", device.getName());
        JsonPuts.put(description, "mac", device.getAddress());

        // Major and minor names both come from a BluetoothDeviceDescriptor built on the device
        // class.
        BluetoothDeviceDescriptor descriptor = new BluetoothDeviceDescriptor(clazz);
        JSONObject classInfo = new JSONObject();
        JsonPuts.put(description, "class", classInfo);
        JsonPuts.put(classInfo, "major", descriptor.getMajorClassName());
        JsonPuts.put(classInfo, "minor", descriptor.getDeviceClassName());
        return description;
    }

    @Override
    public void refresh() {
        // With no adapter nothing is written, and toJson returns whatever result already holds,
        // which is empty if refresh never ran with an adapter.
        if (this.adapter != null) {
            addDeviceName();
            addMac();
            addState();
            addAvailability();
            addPairedDevices();
            JsonPuts.put(this.result, "medium", this.adapterInfo);
        }
    }

    @Override
    public JSONObject toJson() {
        return result;
    }

    void addDeviceName() {
        // A NullPointerException raised here is swallowed, so device-name is left out or keeps its
        // earlier value, and the later steps of refresh still run.
        try {
            JsonPuts.put(this.adapterInfo, "device-name", this.adapter.getName());
        } catch (NullPointerException e) {
        }
    }

    /**
     * This is written to result, while the name, availability and paired devices go to
     * adapterInfo, which refresh puts in result as "medium".
     */
    void addMac() {
        JsonPuts.put(this.result, "mac", this.adapter.getAddress());
    }

    void addState() {
        String state = "unknown";
        // Codes 10 to 13 map to off, turning on, on and turning off; any other code leaves
        // unknown.
        switch (this.adapter.getState()) {
            case 10:
                state = "off";
                break;
            case 11:
                state = "turning on";
                break;
            case 12:
                state = "on";
                break;
            case 13:
                state = "turning off";
                break;
        }
        JsonPuts.put(this.result, "state", state);
    }

    void addAvailability() {
        String availability = "unknown";
        // Codes 20, 21 and 23 map to none, connectable and discoverable; any other code, 22 for
        // example, leaves unknown.
        switch (this.adapter.getScanMode()) {
            case 20:
                availability = "none";
                break;
            case 21:
                availability = "connectable";
                break;
            case 23:
                availability = "discoverable";
                break;
        }
        JsonPuts.put(this.adapterInfo, "availability", availability);
    }

    void addPairedDevices() {
        JSONArray pairedDevices = new JSONArray();
        // Each bonded device is described in full, including its own bond state; devices without a
        // Bluetooth class appear as empty objects.
        for (BluetoothDevice device : this.adapter.getBondedDevices()) {
            pairedDevices.put(describeDevice(device));
        }
        JsonPuts.put(this.adapterInfo, "paired-devices", pairedDevices);
    }
}
