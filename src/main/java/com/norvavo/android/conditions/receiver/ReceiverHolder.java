package com.norvavo.android.conditions.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.norvavo.android.util.AppInfoUtils;

/**
 * Holds a BroadcastReceiver that can be stopped.
 */
public class ReceiverHolder {
    /**
     * The context is never assigned here, so it has to be set before stopWatching is called.
     */
    private static final String TAG = ReceiverHolder.class.getSimpleName();
    Context context;

    private BroadcastReceiver receiver;

    /**
     * Stops the receiver.
     */
    public void stopWatching() {
        // The receiver is unregistered through AppInfoUtils; this holder does not track whether it
        // was ever registered.
        AppInfoUtils.unregisterSafely(context, receiver);
    }

}
