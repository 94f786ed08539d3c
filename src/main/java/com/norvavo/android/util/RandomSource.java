/*
 * Holds one shared static Random and declares an empty Marker interface.
 */
package com.norvavo.android.util;

import java.util.Random;

public class RandomSource extends BufferConfig {

    private static Random random = new Random();

    public static interface Marker
    {

    }

}
