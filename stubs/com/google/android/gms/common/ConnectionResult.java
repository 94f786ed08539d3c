// Stand-in for Google Play services' ConnectionResult (play-services-basement isn't used here):
// the result of a connection attempt, with only the members called.
package com.google.android.gms.common;

public class ConnectionResult {

    /** The connection succeeded; the stand-ins always report this. */
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
