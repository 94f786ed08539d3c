/*
 * Static helpers for Unix time in seconds, waiting on a latch through interrupts, and checking the
 * device SDK level.
 */
package com.norvavo.android.util;

import android.os.Build;

import java.util.concurrent.CountDownLatch;

public final class SystemUtils {

    public static long currentUnixTimeSeconds() {
        // The fraction is truncated, so 1999 ms gives 1 second.
        return (long)(System.currentTimeMillis() / 1000.0);
    }

    public static void awaitUninterruptibly(CountDownLatch latch) {
        if (latch == null) {
            throw new IllegalArgumentException("Countdown latch must not be null");
        }

        boolean advance = false;
        while (!advance) {
            // Each interrupt is swallowed and the wait resumes, so the method returns only once
            // the latch reaches zero.
            try {
                latch.await();
                advance = true;
            } catch (InterruptedException e) {
                /* ignore */
            }

        }

    }

    public static boolean isSdkAtLeast(int version) {
        boolean atLeast = true;
        // An equal level counts, so SDK 21 with version 21 returns true.
        if (android.os.Build.VERSION.SDK_INT < version) {
            atLeast = false;
        }

        return atLeast;
    }

}
