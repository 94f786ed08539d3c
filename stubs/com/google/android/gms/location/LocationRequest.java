// Stand-in for Google Play services' LocationRequest (play-services-location isn't served):
// how often and how precisely FusedLocationApi asks for locations.
package com.google.android.gms.location;

public class LocationRequest {

    /** The most precise locations (GPS where there is one). */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /** Block-level precision (about 100 m), from the network. */
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public int getPriority() {
        return priority;
    }
}
