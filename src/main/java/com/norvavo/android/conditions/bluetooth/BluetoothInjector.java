package com.norvavo.android.conditions.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.norvavo.android.di.DefaultAppComponent;

/**
 * Fills the package-private fields of this package's classes for DefaultAppComponent.
 */
public class BluetoothInjector {

    public static void inject(BluetoothConditionWatcher watcher, DefaultAppComponent component) {
        watcher.context = component.getContext();
        watcher.adapter = BluetoothAdapter.getDefaultAdapter();
    }
}
