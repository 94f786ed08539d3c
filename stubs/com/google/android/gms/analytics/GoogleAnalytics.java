// Stand-in for Google Play services' GoogleAnalytics (play-services-analytics isn't served here,
// and the on-device service it talks to can't run): only the members the app calls.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
