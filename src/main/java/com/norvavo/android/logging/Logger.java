/*
 * Static helpers that each map to one android.util.Log level: v, e, d, i and w. Every call reads
 * the CLIENT_LOGGING default again instead of caching it, so the flag governs each message on its
 * own.
 */
package com.norvavo.android.logging;

import android.util.Log;

import com.norvavo.android.config.Defaults;

/**
 * Provides a simple wrapper around logging that only logs when client logging is enabled.
 */
public final class Logger {

    public static void logVerbose(String tag, String msg) {
        if (Defaults.CLIENT_LOGGING.getDefaultValue()) {
            Log.v(tag, msg);
        }
    }

    /**
     * Passes the throwable to Log.e so its stack trace is written with the message, whereas
     * logError writes the message alone.
     */
    public static void logException(String tag, String msg, Throwable ex) {
        if (Defaults.CLIENT_LOGGING.getDefaultValue()) {
            Log.e(tag, msg, ex);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (Defaults.CLIENT_LOGGING.getDefaultValue()) {
            Log.d(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (Defaults.CLIENT_LOGGING.getDefaultValue()) {
            Log.i(tag, msg);
        }
    }

    public static void logWarning(String tag, String msg) {
        if (Defaults.CLIENT_LOGGING.getDefaultValue()) {
            Log.w(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (Defaults.CLIENT_LOGGING.getDefaultValue()) {
            Log.e(tag, msg);
        }
    }
}
