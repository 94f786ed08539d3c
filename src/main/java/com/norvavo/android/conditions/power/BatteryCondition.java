/*
 * Turns a battery-changed intent into a JSON object holding only what changed since the last
 * refresh. The int and String fields keep the last reported values. Each update method reads one
 * extra, compares it with its field and writes a key only on a change; temperature and voltage
 * need a relative change above a threshold. Status and plug go straight into result, and the other
 * values go into batteryInfo, which refresh attaches as battery only when non-empty. Without
 * setBatteryIntent, refresh fetches the sticky battery intent once through the context and reuses
 * it.
 */
package com.norvavo.android.conditions.power;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.norvavo.android.conditions.Condition;
import com.norvavo.android.protocol.JsonPuts;

import org.json.JSONObject;

public class BatteryCondition implements Condition {
    Context context;
    JSONObject result;
    JSONObject batteryInfo;
    private Intent batteryIntent;
    int temperature;
    int voltage;
    int level;
    int status;
    int plugged;
    int health;
    String technology;


    /**
     * Equal values never count; a -1 on either side or an old value of 0 always counts; otherwise
     * the relative difference, new divided by old minus 1 taken without sign, must exceed
     * significantRatio. With 0.05, an old 300 and a new 314 give 0.047, which is not significant,
     * while 316 gives 0.053, which is.
     */
    private boolean isSignificantChange(int newValue, int oldValue, float significantRatio) {
        if (newValue == oldValue) {
            return false;
        }
        if (newValue == -1 || oldValue == -1 || oldValue == 0) {
            return true;
        }
        float ratio = ((float) newValue) / ((float) oldValue);
        ratio = ratio >= 1.0f ? ratio - 1.0f : 1.0f - ratio;
        if (ratio > significantRatio) {
            return true;
        }
        return false;
    }


    private void updateStatus() {
        int newStatus = this.batteryIntent.getIntExtra("status", -1);
        // Only a changed code writes state; codes 2 to 5 map to charging, battery, not charging
        // and charged, and any other changed code, such as a missing extra's -1, writes unknown.
        if (this.status != newStatus) {
            String state = "unknown";
            switch (newStatus) {
                case 2:
                    state = "charging";
                    break;
                case 3:
                    state = "battery";
                    break;
                case 4:
                    state = "not charging";
                    break;
                case 5:
                    state = "charged";
                    break;
            }
            JsonPuts.put(this.result, "state", state);
            this.status = newStatus;
        }
    }


    private void updatePlugged() {
        int newPlugged = this.batteryIntent.getIntExtra("plugged", -1);
        if (this.plugged != newPlugged) {
            String plug = null;
            switch (newPlugged) {
                case 1:
                    plug = "ac";
                    break;
                case 2:
                    plug = "usb";
                    break;
                case 4:
                    plug = "wireless";
                    break;
            }
            // Codes other than 1, 2 and 4, such as 0 or a missing -1, write no plug key. plugged
            // is still updated below, so a later return to the same plug is reported again.
            if (!TextUtils.isEmpty(plug)) {
                JsonPuts.put(this.result, "plug", plug);
            }

            this.plugged = newPlugged;
        }
    }


    private void updateLevel() {
        int newLevel = this.batteryIntent.getIntExtra("level", -1);
        int scale = this.batteryIntent.getIntExtra("scale", -1);
        if (scale > 0) {
            // Converts to a truncated percentage: level 57 on scale 200 gives 28.5, stored as 28.
            // With no positive scale the raw level is used.
            newLevel = (int) ((((float) newLevel) / ((float) scale)) * 100.0f);
        }
        // A reading equal to the stored level writes nothing; this includes a first reading equal
        // to the field's initial 0.
        if (this.level != newLevel) {
            JsonPuts.put(this.batteryInfo, "level", newLevel);
        }

        this.level = newLevel;
    }


    private void updateHealth() {
        int newHealth = this.batteryIntent.getIntExtra("health", -1);
        // Any changed code outside 2 to 7 is written as unknown.
        if (this.health != newHealth) {
            String health = "unknown";
            switch (newHealth) {
                case 2:
                    health = "good";
                    break;
                case 3:
                    health = "overheat";
                    break;
                case 4:
                    health = "dead";
                    break;
                case 5:
                    health = "over voltage";
                    break;
                case 6:
                    health = "unspecified failure";
                    break;
                case 7:
                    health = "cold";
                    break;
            }
            JsonPuts.put(this.batteryInfo, "health", health);
            this.health = newHealth;
        }
    }

    private void updateTechnology() {
        String newTechnology = this.batteryIntent.getStringExtra("technology");
        // A null or empty technology is ignored, and the previous value is kept.
        if (!TextUtils.isEmpty(newTechnology)) {
            if (!newTechnology.equals(this.technology)) {
                JsonPuts.put(this.batteryInfo, "technology", newTechnology);
            }
            this.technology = newTechnology;
        }
    }


    private void updateTemperature() {
        int newTemperature = this.batteryIntent.getIntExtra("temperature", -1);
        // The stored temperature changes only when a change is reported. Slow drift therefore adds
        // up against the last reported value until it passes 5 percent.
        if (isSignificantChange(newTemperature, this.temperature, 0.05f)) {
            JsonPuts.put(this.batteryInfo, "temperature", newTemperature);
            this.temperature = newTemperature;
        }
    }


    private void updateVoltage() {
        int newVoltage = this.batteryIntent.getIntExtra("voltage", -1);
        // With 0.023, an old 4000 and a new 4100 give 0.025 and are reported, while 4080 gives
        // 0.02 and is not.
        if (isSignificantChange(newVoltage, this.voltage, 0.023f)) {
            JsonPuts.put(this.batteryInfo, "voltage", newVoltage);
            this.voltage = newVoltage;
        }
    }

    private void updateAll() {
        // Without an intent, for example when no sticky broadcast was found, nothing is written
        // and the result stays empty.
        if (this.batteryIntent != null) {
            updateStatus();
            updatePlugged();
            updateLevel();
            updateHealth();
            updateTechnology();
            updateTemperature();
            updateVoltage();
        }
    }

    @Override
    public void refresh() {
        if (this.batteryIntent == null) {
            this.batteryIntent = this.context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        }
        // New objects each time mean toJson holds only this refresh's changes, while the fields
        // keep the baseline for comparison.
        this.result = new JSONObject();
        this.batteryInfo = new JSONObject();
        updateAll();
        if (this.batteryInfo.length() > 0) {
            JsonPuts.put(this.result, "battery", this.batteryInfo);
        }
    }

    public void setBatteryIntent(Intent batteryIntent) {
        this.batteryIntent = batteryIntent;
    }

    @Override
    public JSONObject toJson() {
        return this.result;
    }

}
