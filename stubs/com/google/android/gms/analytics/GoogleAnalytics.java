// Stand-in for Google Play services' GoogleAnalytics (play-services-analytics isn't served here,
// and the on-device service it talks to can't run): only the members the app calls.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final Context context;
    private int localDispatchPeriod;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    /** A tracker carrying the tracking id that the given XML config names. */
    public Tracker newTracker(int configResId) {
        Tracker tracker = new Tracker();
        try {
            XmlResourceParser parser = context.getResources().getXml(configResId);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                    event = parser.next()) {
                if (event == XmlPullParser.START_TAG
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    tracker.set("&tid", parser.nextText());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable tracker config " + configResId, e);
        }
        return tracker;
    }
}
