/*
 * Holds the one static AppComponent. get() returns null until it is set, while getLogSink() falls
 * back to a silent sink.
 */
package com.norvavo.android.di;

import com.norvavo.android.logging.LogSink;

public class AppComponentHolder {

    static AppComponent component;

    public static AppComponent get() {
        return component;
    }

    public static LogSink getLogSink() {
        if (null == component) {
            return LogSink.NONE;
        } else {
            return component.getLogSink();
        }
    }
}
