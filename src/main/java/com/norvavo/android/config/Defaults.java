/*
 * Enumerates configuration properties, each pairing a string key with a Boolean default. The two
 * TRUE entries use Boolean.TRUE and the false ones are autoboxed. Only the default value has a
 * getter.
 */
package com.norvavo.android.config;

/**
 * Configuration properties and their default values.
 */
public enum Defaults {
    CLIENT_LOGGING("CLIENT_LOGGING", Boolean.TRUE),
    CHECK_EMULATOR("CHECK_EMULATOR", Boolean.TRUE),
    ANONYMOUS_MODE("ANONYMOUS_MODE", false),
    WITH_UTEST("WITH_UTEST", false);

    private final String key;
    private final Boolean defaultValue;

    Defaults ( String key, Boolean value ) {
        this.key = key;
        this.defaultValue = value;
    }

    public Boolean getDefaultValue() {
        return defaultValue;
    }
}
