/*
 * Turns accelerometer listening on and off for shake detection. This only happens while config is
 * in QA mode with client logging and the detector is not suspended; otherwise enable and disable
 * change nothing. shakeEnabled records the last accepted request. register and unregister check
 * the registered flag, so the listener is not added twice or removed when absent.
 */
package com.norvavo.android.util;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.norvavo.android.Applause;
import com.norvavo.android.config.ApplauseConfig;
import com.norvavo.android.logging.Logger;

public class ShakeDetector {

    SensorEventListener listener;
    private boolean registered;
    SensorManager sensorManager;
    ApplauseConfig config;
    boolean suspended;

    boolean shakeEnabled;

    public void enable() {
        updateListening(true);
    }

    void updateListening(boolean listening) {
        // When this gate fails, shakeEnabled keeps its earlier value, and a direct register call
        // follows that value.
        if (config.mode == Applause.Mode.QA && config.clientLogging && !suspended) {
            this.shakeEnabled = listening;
            Logger.logDebug("APPLAUSE", "Is shake detector enabled? : " + listening);
            if (listening) {
                register();
            } else {
                unregister();
            }

        }

    }

    public void disable() {
        updateListening(false);
    }

    public void unregister() {
        if (registered) {
            this.sensorManager.unregisterListener(listener);
            registered = false;
        }

    }

    public void register() {
        // only register when enabled
        if (shakeEnabled && !registered) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            registered = true;
        }
    }

    /**
     * Calls disable on garbage collection, which unregisters only if the gate in updateListening
     * still passes.
     */
    @Override
    protected void finalize() {
        disable();
        try {
            super.finalize();
        } catch (Throwable throwable) {
            // no-op
        }

    }

}
