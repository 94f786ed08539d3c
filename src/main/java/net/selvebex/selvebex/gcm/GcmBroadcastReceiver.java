package net.selvebex.selvebex.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM push broadcast and hands it to GcmIntentService while holding a wake lock.
 * GcmIntentService releases it with completeWakefulIntent once the intent is handled.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName service = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
    }
}
