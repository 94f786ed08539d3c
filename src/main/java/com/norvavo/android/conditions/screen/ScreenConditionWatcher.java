/*
 * Reports orientation and rotation to the app's logic under the screen filter each time the
 * configuration changes.
 */
package com.norvavo.android.conditions.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.protocol.JsonPuts;
import com.norvavo.android.protocol.model.ConditionFilters;
import com.norvavo.android.util.AppInfoUtils;

import org.json.JSONObject;

/**
 * Uses broadcasts to update its state
 */
public class ScreenConditionWatcher extends BroadcastReceiver {

    Context context;

    /**
     * Registers this receiver for configuration changes.
     */
    public void startWatching(Context context) {
        this.context = context;
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
    }

    /**
     * Unregisters this receiver.
     */
    public void stopWatching() {
        AppInfoUtils.unregisterSafely(context, this);
    }

    /**
     * Reports the screen orientation when the configuration has changed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
            // A new condition per broadcast re-reads the display from the receiving context, so
            // the values are current.
            ScreenCondition condition = new ScreenCondition(context);
            // Calling addOrientation instead of refresh keeps the payload to orientation and
            // rotation, without size, density or colors.
            condition.addOrientation();
            JSONObject payload = new JSONObject();
            // The payload nests those two keys under screen.
            JsonPuts.put(payload, "screen", condition.toJson());
            AppComponentHolder.get().getLogic().handleCondition(payload,
                ConditionFilters.Filter.SCREEN);
        }
    }


}
