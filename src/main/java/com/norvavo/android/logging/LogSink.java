/*
 * A logging target taking a tag, message, prefix and throwable; NONE discards every call.
 */
package com.norvavo.android.logging;

public interface LogSink {
    void log(String tag, String msg, String prefix, Throwable e);

    LogSink NONE = new LogSink() {
        @Override
        public void log(String tag, String msg, String prefix, Throwable e) {
        }
    };
}
