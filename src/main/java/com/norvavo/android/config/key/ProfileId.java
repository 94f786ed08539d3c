package com.norvavo.android.config.key;

/**
 * Set of known profiles.
 */
public enum ProfileId {
    /**
     * Points to default profile.
     */
    DEFAULT ( 0 ),
    /**
     * Points to SDK profile.
     */
    SDK ( 1 ),
    /**
     * Points to BETA profile.
     */
    BETA ( 2 ),

    /**
     * Unknown profile.
     */
    UNKNOWN(-1);

    /**
     * Package-private numeric code; UNKNOWN uses -1, apart from the non-negative codes of known
     * profiles.
     */
    int code;

    ProfileId(int code) {
        this.code = code;
    }
}
