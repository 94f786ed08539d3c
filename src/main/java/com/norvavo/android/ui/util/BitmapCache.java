package com.norvavo.android.ui.util;

import android.graphics.Bitmap;

public class BitmapCache extends ext.com.a.a.a_2<String, Bitmap>{
    @Override
    protected int a(String key, Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
