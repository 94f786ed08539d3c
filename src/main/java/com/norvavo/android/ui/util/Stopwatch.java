/*
 * Logs the milliseconds since start under a label; logElapsed resets the start to zero, so each
 * measurement needs its own start call.
 */
package com.norvavo.android.ui.util;

import android.util.Log;

public class Stopwatch {
    long startTime;
    public void start() {
        startTime = System.currentTimeMillis();
    }
    public void logElapsed(String message) {
        long millis = System.currentTimeMillis() - startTime;
        Log.d("TIMER", String.format("%s timer says: %d", message, millis));
        startTime = 0;
    }
}
