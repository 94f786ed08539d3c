package com.norvavo.android.logic;

import com.norvavo.android.conditions.bluetooth.BluetoothConditionWatcher;
import com.norvavo.android.conditions.power.PowerConditionWatcher;
import com.norvavo.android.conditions.receiver.ReceiverHolder;
import com.norvavo.android.conditions.screen.ScreenConditionWatcher;
import com.norvavo.android.conditions.sensors.LocationMonitor;
import com.norvavo.android.conditions.telephony.PhoneStateMonitor;
import com.norvavo.android.conditions.timer.DelayedReceiverHolder;
import com.norvavo.android.logging.Logger;
import com.norvavo.android.protocol.model.ConditionFilters;

import java.util.EnumSet;

/**
 * Tracks condition hooks and releases them.
 *
 */
public class ConditionHooks {

    public static final String TAG = ConditionHooks.class.getSimpleName();

    /**
     * Check whether a given condition is already hooked.
     *
     * @return
     */
    public boolean isHooked(ConditionFilters.Filter condition) {
        return hookedFilters.contains(condition);
    }

    /**
     * Unhook all known condition watchers.
     */
    public void unhookAll() {
        Logger.logVerbose(TAG, "Unhooking all condition watcher subsystems");
        // Iterates over all filter values but unhooks only hooked ones, so no warning is logged
        // for the rest.
        for (ConditionFilters.Filter filter : ConditionFilters.Filter.values()) {
            if (isHooked(filter)) {
                unhook(filter);
            }
        }
        Logger.logDebug(TAG, "Unhooked all condition watcher subsystems");
    }

    /**
     * Unhook a single watcher.
     *
     * @param filter
     */
    public void unhook(ConditionFilters.Filter filter) {
        // Unhooking an unhooked filter logs a warning and changes nothing.
        if (!isHooked(filter)) {
            Logger.logWarning(TAG, "Attempted to unhook condition filter "+filter.toString() +" when it wasn't hooked");
            return;
        }

        switch (filter) {
            case SCREEN:
                screenWatcher.stopWatching();
                break;
            case POWER:
                powerWatcher.stopWatching();
                break;
            case LOCATION:
                locationWatcher.stop();
                break;
            // NETWORK owns two watchers, the network receiver and Bluetooth, and stops both.
            case NETWORK:
                networkWatcher.stopWatching();
                bluetoothWatcher.stopWatching();
                break;
            case TELEPHONY:
                telephonyWatcher.stopListening();
                break;
            case SYSTEM:
                systemWatcher.stopWatching();
                break;
            // A filter with no watcher case here is still removed from the set below.
            default:
                break;
        }

        // The filter is removed only after its watcher stop call returns, so isHooked stays true
        // if that call throws.
        hookedFilters.remove(filter);
    }

    // Hooks
    ScreenConditionWatcher screenWatcher;
    PowerConditionWatcher powerWatcher;
    LocationMonitor locationWatcher;
    DelayedReceiverHolder systemWatcher;
    ReceiverHolder networkWatcher;
    PhoneStateMonitor telephonyWatcher;
    BluetoothConditionWatcher bluetoothWatcher;

    /**
     * Set of filters currently hooked.
     */
    private EnumSet<ConditionFilters.Filter> hookedFilters = EnumSet.noneOf(ConditionFilters.Filter.class);
}
