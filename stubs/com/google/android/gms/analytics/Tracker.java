// Stand-in for Google Play services' analytics Tracker: it keeps its fields and the hits it is
// handed, and sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<String, String>();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public String get(String key) {
        return fields.get(key);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableExceptionReporting(boolean enable) {
        set("&exception", String.valueOf(enable));
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        set("&ate", String.valueOf(enable));
    }

    public void enableAutoActivityTracking(boolean enable) {
        set("&auto", String.valueOf(enable));
    }

    /** Records a hit: the tracker's fields with the hit's own on top. */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        hits.add(hit);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
