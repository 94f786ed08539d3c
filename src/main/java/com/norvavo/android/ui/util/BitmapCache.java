/*
 * An LRU cache of bitmaps keyed by string whose limit counts bytes, each entry weighing its row
 * bytes times its height.
 */
package com.norvavo.android.ui.util;

import android.graphics.Bitmap;

public class BitmapCache extends android.support.v4.util.LruCache<String, Bitmap>{
    public BitmapCache(int maxSizeBytes) {
        super(maxSizeBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
