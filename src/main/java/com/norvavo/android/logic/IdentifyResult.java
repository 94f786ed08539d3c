package com.norvavo.android.logic;

/**
 * OK is the success value; each other value names a distinct failure.
 */
public enum IdentifyResult {
    OK,
    WRONG_APPLICATION,

    WRONG_MODE,

    WRONG_LIBRARY,

    // We were unable to get backend online
    OFFLINE,
}
