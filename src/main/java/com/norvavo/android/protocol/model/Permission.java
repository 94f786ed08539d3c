/*
 * Three permission levels a client configuration can carry, stored in JSON by name.
 */
package com.norvavo.android.protocol.model;

public enum Permission {
    FULL, DONT_LOG, NONE
}
