/*
 * Forwards battery broadcasts to the app's logic as power conditions. startWatching makes a new
 * BatteryCondition, so change tracking restarts from its defaults. onReceive hands each intent to
 * that condition, refreshes it and sends only non-empty results.
 */
package com.norvavo.android.conditions.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.protocol.JsonPuts;
import com.norvavo.android.protocol.model.ConditionFilters;
import com.norvavo.android.util.AppInfoUtils;

import org.json.JSONObject;

public class PowerConditionWatcher extends BroadcastReceiver {
    Context context;
    BatteryCondition batteryCondition;

    /**
     * Registers this receiver for battery changes; the sticky one arrives at once.
     */
    public void startWatching(Context context) {
        this.context = context;
        batteryCondition = new BatteryCondition();
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * The context is set by startWatching, which must run before this is called.
     */
    public void stopWatching() {
        AppInfoUtils.unregisterSafely(context, this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            JSONObject payload = new JSONObject();
            // The intent is set before refresh, so refresh uses it instead of fetching the sticky
            // one.
            batteryCondition.setBatteryIntent(intent);
            batteryCondition.refresh();
            JSONObject batteryDescription = batteryCondition.toJson();
            // An empty result means nothing changed enough, so nothing is sent.
            if (batteryDescription.length() > 0) {
                JsonPuts.put(payload, "power", batteryDescription);
                AppComponentHolder.get().getLogic().handleCondition(payload, ConditionFilters.Filter.POWER);
            }
        }
    }

}
