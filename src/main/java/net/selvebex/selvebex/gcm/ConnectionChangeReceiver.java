/*
 * On every broadcast it receives, ignores the intent and asks PusherUtils to reconnect if needed.
 */
package net.selvebex.selvebex.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.selvebex.selvebex.auxiliary.PusherUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PusherUtils.reconnectIfNeeded(context);
    }
}
