/*
 * Holds a receiver together with a handler callback. stopWatching both unregisters the receiver
 * and cancels any pending run of that callback.
 */
package com.norvavo.android.conditions.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;

import com.norvavo.android.util.AppInfoUtils;

public class DelayedReceiverHolder {
    Context context;
    Handler handler;
    BroadcastReceiver receiver;
    private Runnable callback;


    public void stopWatching() {
        AppInfoUtils.unregisterSafely(context, receiver);
        handler.removeCallbacks(callback);
    }

}
