/*
 * Compares the running API level, parsed from the string Build.VERSION.SDK, against a minimum.
 */
package com.norvavo.android.device;

import android.os.Build;

public final class SdkVersion {

    public static boolean isSdkAtLeast( int runningApiNumber ) {
        return Integer.parseInt( Build.VERSION.SDK ) >= runningApiNumber;
    }

}
