// Stand-in for Google Play services' GooglePlayServicesUtil (the on-device Play services app
// can't run here): the availability check always passes.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    /** The stand-ins need no Play services app on the device, so they are always available. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Only an error the user could mend (install, update, enable) is recoverable; none occurs here. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /** A plain dialog naming the error; the request code is kept for the caller's result. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
