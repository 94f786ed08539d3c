/*
 * Handles a server shutdown signalled by HTTP 503. On that code it shows the server's message or a
 * default, clears the session, resets the refresh flag, and restarts the main activity.
 * setActivity must run first, and it also re-arms the one-shot guard.
 */
package net.selvebex.selvebex.auxiliary;

import android.content.Intent;

import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONObject;

public class KillswitchUtils {

    private static SelvebexMainActivity mainActivity;
    private static boolean killswitchShown;

    public static void setActivity(SelvebexMainActivity a) {
        mainActivity = a;
        killswitchShown = false;
    }

    private static void showKillswitch(final JSONObject response) {
        // Before setActivity there is no activity to act on, so the call is dropped.
        if (mainActivity == null) return;
        // Only the first 503 after setActivity acts, so the restart happens once.
        if (killswitchShown) return;

        String message = "Service Unavailable";
        try {
            // A missing message field, or a null response, keeps the default text.
            message = response.getString("message");
        } catch (Exception e) {
            DebugLog.logWarning("KillswitchUtils", "no message with killswitch");
        }

        killswitchShown = true;
        UiUtils.showToast(message, mainActivity);

        mainActivity.clearSession();
        // A 503 never reaches the session call's callback, which would end the refresh in flight.
        DataPopulator.refreshingSession = false;
        mainActivity.finish();
        Intent i = new Intent(mainActivity, SelvebexMainActivity.class);
        mainActivity.startActivity(i);
    }


    public static boolean handleKillswitch(int code, JSONObject response) {
        // 503 means the service has been switched off
        if (code == 503) {
            showKillswitch(response);
            return true;
        }
        return false;
    }
}
