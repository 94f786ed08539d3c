/*
 * A callback that paints its content onto a given canvas, as CustomViewWrapper asks it to.
 */
package com.norvavo.android.ui.util;

import android.graphics.Canvas;

public interface CanvasDrawer {
    public void draw(Canvas canvas);
}
