/*
 * Static logging helpers that take a tag and text. logElapsed formats the time since a start in
 * milliseconds, with a checkpoint number (for example "2 elapsed: 150ms"), and passes it to
 * logInfo.
 */
package net.selvebex.selvebex.auxiliary;

// Logging is switched off: all output methods do nothing.
public class DebugLog {

    public static void logVerbose(String tag, String text) {
    }

    public static void logInfo(String tag, String text) {
    }

    public static void logDebug(String tag, String text) {
    }

    public static void logWarning(String tag, String text) {
    }

    public static void logElapsed(String tag, long startTime, int checkPoint) {
        String text = checkPoint + " elapsed: " + (System.currentTimeMillis() - startTime) + "ms";
        logInfo(tag, text);
    }
}
