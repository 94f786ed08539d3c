/*
 * Holds a mutable static default buffer size of 16 KiB for subclasses.
 */
package com.norvavo.android.util;

public abstract class BufferConfig {

    protected static int bufferSize = 16 * 1024;

}
