/*
 * Looks up the running app's own icon resource ID through PackageManager, and unregisters a
 * broadcast receiver while dropping any failure of the unregister call itself.
 */
package com.norvavo.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class AppInfoUtils {

    public static int getAppIconResId(Context context) {
        int res = 0;
        PackageManager pkgManager = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pkgManager.getApplicationInfo(context.getPackageName(), 0);
            // If getApplicationInfo throws NameNotFoundException, res keeps its initial 0, so
            // callers get 0 instead of an exception.
            res = appInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            // try to continue
        }

        return res;
    }

    public static void unregisterSafely(Context context, BroadcastReceiver receiver) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }

        if (receiver == null) {
            throw new IllegalArgumentException("Receiver must not be null");
        }

        // Null arguments are rejected above and still throw; any exception from
        // unregisterReceiver, such as for a receiver that was never registered, is dropped.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            // no-op
        }
    }

}
