// Stand-in for Google Play services' analytics Tracker: it drops the fields and hits it is handed
// and sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void set(String key, String value) {
    }

    public void setScreenName(String screenName) {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void send(Map<String, String> params) {
    }
}
