package com.norvavo.android.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
import java.util.Set;

/**
 * Hooks the condition watchers, tracks them and releases them.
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
     * Hooks the watcher of each given filter that is not hooked yet. It runs on the main thread,
     * whose Looper the location and cell listeners need.
     */
    public void hookAll(final Context context, final Set<ConditionFilters.Filter> filters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConditionFilters.Filter filter : filters) {
                    if (!isHooked(filter)) {
                        hook(context, filter);
                    }
                }
            }
        });
    }

    /**
     * Hook a single watcher. The tree holds no receiver for NETWORK's network half nor for SYSTEM,
     * and no listener for TELEPHONY: NETWORK hooks Bluetooth alone, and the others stay unhooked.
     */
    public void hook(Context context, ConditionFilters.Filter filter) {
        switch (filter) {
            case SCREEN:
                screenWatcher = new ScreenConditionWatcher();
                screenWatcher.startWatching(context);
                break;
            case POWER:
                powerWatcher = new PowerConditionWatcher();
                powerWatcher.startWatching(context);
                break;
            case LOCATION:
                locationWatcher = new LocationMonitor();
                locationWatcher.start();
                break;
            case NETWORK:
                bluetoothWatcher = new BluetoothConditionWatcher();
                bluetoothWatcher.startWatching();
                break;
            default:
                return;
        }
        hookedFilters.add(filter);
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
            // NETWORK owns two watchers, the network receiver and Bluetooth, and stops both; hook
            // leaves the network receiver unset.
            case NETWORK:
                if (networkWatcher != null) {
                    networkWatcher.stopWatching();
                }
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
