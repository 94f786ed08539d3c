/*
 * Server kinds, each tagged with an integer code; UNKNOWN carries -1.
 */
package com.norvavo.android.config.key;

public enum ServerType {

    SAAS(0),

    ON_PREMISE(1),

    UNKNOWN(-1);

    int code;

    private ServerType(int code) {
        this.code = code;
    }


}
