package com.norvavo.android.conditions.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.norvavo.android.Applause;
import com.norvavo.android.Sdk;
import com.norvavo.android.conditions.bluetooth.BluetoothConditionWatcher;
import com.norvavo.android.conditions.power.BatteryCondition;
import com.norvavo.android.conditions.screen.ScreenConditionWatcher;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.di.FakeApi;
import com.norvavo.android.logic.BaseClient;
import com.norvavo.android.protocol.JsonPayload;
import com.norvavo.android.protocol.login.LoginResponse;
import com.norvavo.android.protocol.model.ConditionFilters;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Device conditions: each watcher's report reaches the message store through the client's
 * condition filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConditionsTest {

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void screenChangeIsQueuedWithOrientationAndRotation() throws Exception {
        Sdk.start(Applause.Mode.PRODUCTION);

        new ScreenConditionWatcher().onReceive(app, new Intent(Intent.ACTION_CONFIGURATION_CHANGED));

        JSONObject message = Sdk.onlyStoredMessage();
        assertEquals("CONDITION", message.getString("group"));
        JSONObject screen = message.getJSONObject("data").getJSONObject("screen");
        assertEquals("portrait", screen.getString("orientation"));
        assertEquals(0, screen.getInt("rotation"));
        assertFalse(screen.has("width"));
    }

    @Test
    public void bluetoothBondChangeIsQueuedWithTheDeviceAndBothStates() throws Exception {
        Sdk.start(Applause.Mode.PRODUCTION);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice headphones = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        ShadowBluetoothDevice shadow = shadowOf(headphones);
        shadow.setName("Headphones");
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        shadow.setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES)));

        new BluetoothConditionWatcher().onReceive(app, bondChange(headphones));

        JSONObject device = Sdk.onlyStoredMessage().getJSONObject("data").getJSONObject("networking")
                .getJSONObject("interfaces").getJSONObject("bluetooth").getJSONObject("medium")
                .getJSONArray("paired-devices").getJSONObject(0);
        assertEquals("00:11:22:33:44:55", device.getString("mac"));
        assertEquals("Headphones", device.getString("name"));
        assertEquals("bonded", device.getString("state"));
        assertEquals("bonding", device.getString("previous-state"));
        assertEquals("audio/video", device.getJSONObject("class").getString("major"));
        assertEquals("headphones", device.getJSONObject("class").getString("minor"));
    }

    @Test
    public void bondChangeOfADeviceWithoutAClassLeavesTheSharedEmptyPayloadEmpty() throws Exception {
        Sdk.start(Applause.Mode.PRODUCTION);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");

        new BluetoothConditionWatcher().onReceive(app, bondChange(device));

        JSONObject queued = Sdk.onlyStoredMessage().getJSONObject("data").getJSONObject("networking")
                .getJSONObject("interfaces").getJSONObject("bluetooth").getJSONObject("medium")
                .getJSONArray("paired-devices").getJSONObject(0);
        assertEquals("bonded", queued.getString("state"));
        assertEquals("bonding", queued.getString("previous-state"));
        assertEquals("{}", JsonPayload.EMPTY.toString());
    }

    @Test
    public void locationNeedsThePermissionAndIsRoundedOutsideQa() throws Exception {
        Sdk.start(Applause.Mode.PRODUCTION);
        LocationMonitor monitor = new LocationMonitor();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        monitor.requestUpdates.run();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        monitor.requestUpdates.run();
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

        shadowOf(locations).simulateLocation(fix());
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject geo = Sdk.onlyStoredMessage().getJSONObject("data")
                .getJSONObject("location").getJSONObject("geo");
        assertEquals(52.123, geo.getDouble("latitude"), 0);
        assertEquals(4.988, geo.getDouble("longitude"), 0);
        assertFalse(geo.has("altitude"));
        assertFalse(geo.has("accuracy"));
        monitor.stop();
    }

    @Test
    public void qaModeSendsTheExactFix() throws Exception {
        Sdk.start(Applause.Mode.QA);

        new LocationMonitor().locationListener.onLocationChanged(fix());

        JSONObject geo = Sdk.onlyStoredMessage().getJSONObject("data")
                .getJSONObject("location").getJSONObject("geo");
        assertEquals(52.1234567, geo.getDouble("latitude"), 0);
        assertEquals(4.9876543, geo.getDouble("longitude"), 0);
        assertEquals(12.5, geo.getDouble("altitude"), 0);
        assertEquals(8.0, geo.getJSONObject("accuracy").getDouble("horizontal"), 0);
    }

    @Test
    public void onlyTheSessionsFilteredConditionsAreQueued() throws Exception {
        Sdk.start(Applause.Mode.PRODUCTION);

        for (ConditionFilters.Filter filter : ConditionFilters.Filter.values()) {
            AppComponentHolder.get().getLogic().handleCondition(new JSONObject().put("from", filter.name()), filter);
        }

        List<String> queued = new ArrayList<String>();
        for (JSONObject message : Sdk.storedMessages()) {
            queued.add(message.getJSONObject("data").getString("from"));
        }
        // The default session config filters screen, location and networking.
        assertEquals("[SCREEN, LOCATION, NETWORK]", queued.toString());
    }

    @Test
    public void afterAnOkLoginAScreenChangeIsQueuedUntilAFailedLoginUnhooksTheWatchers() throws Exception {
        FakeApi api = FakeApi.install();
        api.answers.add(FakeApi.response(LoginResponse.Status.OK, "key-1"));
        api.answers.add(FakeApi.response(LoginResponse.Status.BAD_CREDENTIALS, "unused"));
        BaseClient client = AppComponentHolder.get().getLogic();

        client.login("ann@example.com", "secret");
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject message = Sdk.onlyStoredMessage();
        assertEquals("CONDITION", message.getString("group"));
        assertEquals("portrait", message.getJSONObject("data").getJSONObject("screen").getString("orientation"));

        client.login("ann@example.com", "wrong");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Sdk.storedMessages().size());
    }

    @Test
    public void batteryReportsOnlyChangedFieldsAndSignificantDrifts() throws Exception {
        BatteryCondition battery = new BatteryCondition();

        JSONObject first = refresh(battery, 300, 4000, 50);
        assertEquals("charging", first.getString("state"));
        assertEquals("ac", first.getString("plug"));
        JSONObject info = first.getJSONObject("battery");
        assertEquals(50, info.getInt("level"));
        assertEquals("good", info.getString("health"));
        assertEquals("Li-ion", info.getString("technology"));
        assertEquals(300, info.getInt("temperature"));
        assertEquals(4000, info.getInt("voltage"));

        // Temperature +4.7 % and voltage +2.25 % are below their 5 % and 2.3 % thresholds.
        assertEquals("{\"battery\":{\"level\":51}}", refresh(battery, 314, 4090, 51).toString());
        // Measured against the last reported values, +5.3 % and +2.5 % are reported.
        assertEquals("{\"battery\":{\"temperature\":316,\"voltage\":4100}}",
                refresh(battery, 316, 4100, 51).toString());
    }

    private static JSONObject refresh(BatteryCondition battery, int temperature, int voltage, int level) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("status", 2).putExtra("plugged", 1).putExtra("health", 2)
                .putExtra("level", level).putExtra("scale", 100).putExtra("technology", "Li-ion")
                .putExtra("temperature", temperature).putExtra("voltage", voltage);
        battery.setBatteryIntent(intent);
        battery.refresh();
        return battery.toJson();
    }

    private static Intent bondChange(BluetoothDevice device) {
        return new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING);
    }

    private static Location fix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.1234567);
        location.setLongitude(4.9876543);
        location.setAltitude(12.5);
        location.setAccuracy(8f);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
