/*
 * Holds a telephony manager and a listener; stopListening detaches the listener by passing
 * LISTEN_NONE to listen.
 */
package com.norvavo.android.conditions.telephony;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneStateMonitor {
    private static final String TAG = PhoneStateMonitor.class.getSimpleName();
    TelephonyManager telephonyManager;

    /**
     * Listens to telephony state changes.
     */
    private PhoneStateListener listener;


    public void stopListening() {
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
    }

}
